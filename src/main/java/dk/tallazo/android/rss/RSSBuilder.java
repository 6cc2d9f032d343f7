package dk.tallazo.android.rss;

import dk.tallazo.android.core.LogWrapper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.LinkedList;

/**
 * A class dealing with building the actual Feed Object.
 * Calls on processTag upon encountering a event
 */
public class RSSBuilder
{

	private static final String LOG_TAG = RSSBuilder.class.getSimpleName();

	/**
	 * Constants to store what type of match was found in the model
	 */
	public static final int
	NO_MATCH = 0,
	RSS_RELATED_MATCH = 1,
	ITEM_RELATED_MATCH = 2;


	private RSSModel model;
	private RSSFeed currentFeed;
	private RSSArticle currentArticle;


	public RSSBuilder(RSSModel model)
	{
		this.model = model;
	}

	/**
	 * Called when the RSSHandler is updating articles of an existing feed
	 * @param feed the feed to update
	 */
	public void setFeed(RSSFeed feed)
	{
		this.currentFeed = feed;
	}

	/**
	 * Called when RSSHandler is creating a new feed
	 * @param url the URL of the new feed
	 */
	public void createFeed(URL url)
	{
		// Replaces the target with a fresh feed; later matches fill this object.
		this.currentFeed = new RSSFeed();
		this.currentFeed.url = url;

	}

	public RSSFeed getFeed()
	{
		return currentFeed;
	}

	/**
	 * When the RSSHandler encounters a event this method is called.
	 * If the tag matches a pattern in the current RSSModel it will fill up the correct field,
	 * given by the model-field requirement.
	 * @param tagList the current sequence of open tags
	 * @param value the tag content, or null for a start tag
	 * @return the type of match found in the model
	 */
	public int processTag(LinkedList<String> tagList, String value)
	{
		int retVal = NO_MATCH;
		// The model matches on the whole path of open tags, not just the innermost tag name.
		RSSModel.EntityInfo ei = model.matchEntity(tagList);
		if (ei != null)
		{
			//We have a match
			if (ei.isForItem) {
				retVal = ITEM_RELATED_MATCH;
			}
			else {
				retVal = RSS_RELATED_MATCH;
			}

			// RSSHandler passes null only for start tags. On end tags it passes the trimmed text,
			// which may be empty but is never null.
			if (value == null) //This is a startTag
			{
				if (ei.isItemDelimiter)
				{
					//Start the process of creating a new article
					currentArticle = new RSSArticle();
				}
			}
			else //this is a endTag
			{
				// addArticle gets whatever currentArticle holds, so the delimiter's start tag must
				// have created it first.
				if (ei.isItemDelimiter) {
					//Finish and add the new article to the feed
					currentFeed.addArticle(currentArticle);
				}
				else {
					//Determine under what object this should be set. Currently feed or article?
					Object o;
					if (ei.isForItem) {
						o = currentArticle;
					} else {
						o = currentFeed;
					}
					// Only fields declared directly on RSSArticle or RSSFeed are searched. A
					// String can be stored only in a String-typed field; any other type throws,
					// and that is logged below.
					Field[] fields = o.getClass().getDeclaredFields();
					for (Field f : fields)
					{
						if (ei.fieldName.equals(f.getName()))
						{
							try
							{
								LogWrapper.i(LOG_TAG, "Setting value " + value + " for " + f.getName());
								// Needed for fields that are not public.
								f.setAccessible(true);
								f.set(o, value);
							}
							catch (Exception e)
							{
								LogWrapper.e(LOG_TAG, "Setting tagList for object " + o + " failed: ", e);
							}
						}
					}
				}
			}
		}
		return retVal;
	}
}
