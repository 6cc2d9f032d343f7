/*
 * Loads lists of news items and copies each loaded list into the library's shared ItemsStorage
 * under the parser's feed id.
 */
package dk.tallazo.feedreader.lib2.framework;

import android.content.Context;

import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.List;

public class FeedAsyncTaskLoader extends AFeedAsyncTaskLoader<List<? extends INewsArticleItem>> {
    public FeedAsyncTaskLoader(final Context context, final FeedParser<List<? extends INewsArticleItem>> feed, final int count, final int startFrom) {
        super(context, feed, count, startFrom);
    }

    @Override
    protected void onDataLoaded(List<? extends INewsArticleItem> result) {
        // Needs a created FeedLibrary; without one this throws IllegalStateException, which the
        // base loader catches, giving a null result.
        final ItemsStorage storage = FeedLibrary.getInstanceInternal().getStorage(null);
        try {
            storage.addItemsToFeed(feed.getId(), result);
        } catch (Exception e) {
            // we can not store this items
        }
    }
}
