package dk.tallazo.android.rss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class to store RSS feeds
 *
 */
public class RSSFeed {

	private static final String LOG_TAG = RSSFeed.class.getSimpleName();


	public String category;
	public String link;
	public String description;
	public String language;
	public String pubDate;
	public String title;
	public URL url;

	public String image;

	public String customName;
	public boolean enabled;
	public ResourceWrapper icon;

	/**
	 * Starts at 0, so a new feed always counts as expired on its first getArticleList(true).
	 */
	private long lastUpdateTime;

	// Use milliseconds for time measures
	public long updatePeriod = 1000*60*15; //15 min

	private ReentrantLock updateLock;
	private ArrayList<RSSArticle> articleList;
	private RSSHandler rssHandler;
	private int updateIndex;
	protected RSSFeedListener feedListener;
	private Handler handler;

	public RSSFeed()
	{
		updateLock = new ReentrantLock();
		articleList = new ArrayList<RSSArticle>(30);

		//Initialize the handler with the standard RSSModel
		rssHandler = new RSSHandler();
		updateIndex = 0;
	}

	public RSSFeed(RSSModel model)
	{
		updateLock = new ReentrantLock();
		articleList = new ArrayList<RSSArticle>(30);

		//Initialize the handler with the given RSSModel
		rssHandler = new RSSHandler(model);
		updateIndex = 0;
	}


	/**
	 * The Handler binds to the calling thread's Looper, so listener callbacks run on that thread.
	 * It is created only on the first call.
	 */
	public void setFeedListener(RSSFeedListener listener) {
		this.feedListener = listener;
		if (handler == null) {
			handler = new Handler();
		}
	}

	/**
	 * Returns an ordered list of the Articles.
	 * The list is sorted according to the internal order that the handler
	 * places articles.
	 * @param updateIfExpired Set to true if articles should be fetched if the feed has expired.
	 * @return a copy of the article list
	 * @throws TallazoException
	 */
	public List<RSSArticle> getArticleList(boolean updateIfExpired) throws TallazoException {
		//Check for updates on the artiles;
		if (hasExpired() && updateIfExpired)
			updateArticles();

		//Get all the articles
		return new ArrayList<RSSArticle>(articleList);

	}

	public RSSArticle[] getArticles(boolean update) throws TallazoException {
		// If the copy's size differs from the live list, toArray allocates a new array, so the
		// result always matches the copy.
		return getArticleList(update).toArray(new RSSArticle[articleList.size()]);
	}

	/**
	 * Sets a title that identifies the RSSFeed
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleIconId(int drawableId) {
		this.icon = new ResourceWrapper(drawableId);
	}

	/**
	 * Sets an icon that identifies the RSSFeed
	 */
	public void setImageUrl(URL url) {
		// Only fetches when no icon is set, so an icon from setTitleIconId takes precedence.
		if(this.icon == null) {
			LogWrapper.i(LOG_TAG, "No feed icon was set, trying to fetch it from URL: " + url);
			try {
				InputStream is = url.openStream();
				Bitmap bmp = BitmapFactory.decodeStream(is); 
				this.icon = new ResourceWrapper(bmp);
				is.close();
			} catch (IOException e) {
				LogWrapper.w(LOG_TAG, "Could not fetch feed thumbnail: " + url);
			}
		}
	}

	/**
	 * Expired once more than updatePeriod ms have passed. With the 15 min default and a last
	 * update at t, this is true after t + 900000.
	 */
	public boolean hasExpired()
	{
		long now = System.currentTimeMillis();
		long pastTime = now-updatePeriod;
		if (lastUpdateTime < pastTime)
			return true;
		else
			return false;
	}

	/**
	 * Adds an article to the internal order of articles for this feed.
	 */
	protected void addArticle(RSSArticle a)
	{
		// updateIndex is where the next article of the current pass is expected. If this article
		// already exists further ahead, everything between is treated as stale and removed.
		// Example: list [A,B,C], index 0, incoming C gives [C] with index 1.
		if (articleList.contains(a)) //We have seen this article earlier in the articles
		{
			boolean deletedAtLeast1 = false;
			//Delete the articles, since we now know that these are old articles
			while (updateIndex < articleList.indexOf(a))
			{
				articleList.remove(updateIndex);
				deletedAtLeast1=true;
			}
			//Accept this article, and skip to next
			updateIndex++;
			//if something was really deleted we need to tell the adapter about this :-(
			if (deletedAtLeast1) {
				notifyFeedListener();
			}
		}
		else
		{  //this is a new article or the first 
			//Add this article and bump the index
			articleList.add(updateIndex++, a);
			notifyFeedListener();
		}
	}

	private void updateArticles() throws TallazoException
	{
		// tryLock makes a concurrent caller skip instead of wait, so it gets the current list
		// while another thread updates.
		if (updateLock.tryLock()) { //Update the articles
			try {
				LogWrapper.i(LOG_TAG, "Updating articles for feed: " + title);
				// Restarts the merge from the top of the list for this pass.
				updateIndex = 0;
				// If parsing throws, the exception leaves before the timestamp and trimming. The
				// feed stays expired and the remaining tail is not removed.
				rssHandler.updateArticles(this);

				//update the update time stamp
				lastUpdateTime = System.currentTimeMillis();

				//Delete articles thats arent updated
				boolean deletedAtLeast1 = false;
				// Articles past updateIndex were not seen in this pass and are dropped.
				while (updateIndex < articleList.size()) {
					articleList.remove(updateIndex);
					deletedAtLeast1 = true;
				}
				if (deletedAtLeast1) {
					notifyFeedListener();
				}
			} finally {
				updateLock.unlock();
			}
		} // Don't update the articles: Some other thread is updating
		else {
			LogWrapper.d(LOG_TAG, "Updating articles for feed (" + title + ") skipped because an update is running");
		}
	}

	private void notifyFeedListener() {
		if (feedListener != null && handler != null) {
			//Allocate a new array first to avoid ConcurrentModificationExceptions
			final RSSArticle[] array = new RSSArticle[articleList.size()];
			articleList.toArray(array);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Rechecked because the listener may be cleared before the post runs.
					if (feedListener != null) {
						feedListener.feedUpdated(RSSFeed.this, array);
					}
				}
			});
		}
	}
}
