/*
 * Holds one RSS item as public string fields, which RSSBuilder fills by field name through
 * reflection. Two articles are treated as the same item when their title and guid match, which
 * RSSFeed relies on when merging a refreshed feed into its list. The publish date stays as raw
 * text and is only parsed when formatted for display.
 */
package dk.tallazo.android.rss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.utils.datetime.TimeConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class to store RSS Articles
 *
 */
public class RSSArticle {

	private static final String LOG_TAG = RSSArticle.class.getSimpleName();

	public long feedId;
	public long articleId;

	public String source;
	public String category;
	public String title;
	public String description;
	public String body;
	public String pubDate;
	public String comments;
	public String link;
	public String author;
	public String guid;

	//Thumbnail image
	public String image;
	public URL url;
	public Bitmap imageBitmap;

	public String imageUrl;

	public String enclosure;

	/**
	 * Downloads and decodes the image at once on the calling thread; on an IOException imageBitmap
	 * keeps its previous value.
	 */
	public void setImageUrl(URL imageUrl) {
		LogWrapper.d(LOG_TAG, "Fetching article image from URL: " + this.url);
		try {
			InputStream is = imageUrl.openStream();
			this.imageBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			LogWrapper.w(LOG_TAG, "Could not fetch feed thumbnail: " + this.url);
		}
	}

	@Override
	public boolean equals(Object object) {
		boolean isEqual = false;
		if (object instanceof RSSArticle) {
			RSSArticle rssa = (RSSArticle)object;
			// Prefixing "" turns a null title or guid into the text "null", so title "A" with guid
			// null compares as "Anull".
			isEqual = (""+title+guid).equals(""+rssa.title+rssa.guid);

		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Built from the same string as equals, so equal articles always share a hash code.
		return (""+title+guid).hashCode();
	}

	public String getPubDateAsString(SimpleDateFormat timeFormat, String defaultString) {
		String strDate = defaultString;
		// A null or empty pubDate skips parsing and returns defaultString unchanged.
		if (!TextUtils.isEmpty(pubDate)) {
			Date date;
			try {
				date = TimeConstants.RSS_FORMAT.parse(pubDate);
				strDate = timeFormat.format(date);
			} catch (ParseException e) {
				// The second format is tried only after the first fails; if both fail,
				// defaultString is returned.
				try {
					//Is there a second RSS format to comply to?
					date = TimeConstants.RSS_FORMAT2.parse(pubDate);
					strDate = timeFormat.format(date);
				} catch (Exception ee) {
					//error parsing pubDate
					LogWrapper.w(LOG_TAG, "Parsing article pubDate failed: " + pubDate, e);
				}

			}
		}
		return strDate;
	}
}
