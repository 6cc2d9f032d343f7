/*
 * Fixes the loaded data to a list of INewsArticleItem and answers the base class's loader requests
 * with a FeedAsyncTaskLoader.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;

import dk.tallazo.feedreader.lib2.framework.AFeedAsyncTaskLoader;
import dk.tallazo.feedreader.lib2.framework.FeedAsyncTaskLoader;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.List;

/**
 * List fragment showing news articles, loaded with a FeedAsyncTaskLoader.
 */
public class AbsNewsListFragment extends
		AbsNewsGenericListFragment<List<? extends INewsArticleItem>> {

	@Override
	protected AFeedAsyncTaskLoader<List<? extends INewsArticleItem>> createAsyncFeedLoader(
			Activity activity,
			FeedParser<List<? extends INewsArticleItem>> feedParser,
			int count, int from) {
		// Passes the page size and start offset through unchanged, both for the first load and for
		// each load-more request.
		return new FeedAsyncTaskLoader(activity, feedParser, count, from);

	}

}
