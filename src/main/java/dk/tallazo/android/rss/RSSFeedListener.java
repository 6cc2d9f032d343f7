package dk.tallazo.android.rss;

/**
 * When a listener is added to a feed, in case the feed updates itself, it is possible that the
 * object that manages the feed wishes to know about the change.
 */
public interface RSSFeedListener {

	/**
	 * Notifies that the feed has been updated. The current array of articles is passed.
	 * @param feed The feed
	 * @param newFeeds The array with the articles of the feed
	 */
	public void feedUpdated(RSSFeed feed, RSSArticle[] newFeeds);
}
