/*
 * Loads a feed through the inherited async loader and, once data arrives, adds its three named
 * item groups to the library's shared storage under that feed's id.
 */
package dk.tallazo.feedreader.lib2.framework;

import android.content.Context;

import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.List;
import java.util.Map;

public class MpxLatestNewsFeedAsyncTaskLoader extends AFeedAsyncTaskLoader<Map<String, List<? extends INewsArticleItem>>> {

	public MpxLatestNewsFeedAsyncTaskLoader(Context context, FeedParser<Map<String, List<? extends INewsArticleItem>>> feedParser, int limit, int offset) {
		super(context, feedParser, limit, offset);
	}

	@Override
	protected void onDataLoaded(Map<String, List<? extends INewsArticleItem>> data) {
		ItemsStorage storage = FeedLibrary.getInstanceInternal().getStorage(null);
		// Groups go in a fixed order; any exception is caught and dropped, so the groups after a
		// failing call are skipped.
		try{
			storage.addItemsToFeed(feed.getId(), data.get("topstory"));
			storage.addItemsToFeed(feed.getId(), data.get("article"));
			storage.addItemsToFeed(feed.getId(), data.get("mostread"));
		}catch(Exception e){}
	}
}
