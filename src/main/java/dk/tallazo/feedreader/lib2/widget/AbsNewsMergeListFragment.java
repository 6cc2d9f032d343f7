package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;

import dk.tallazo.feedreader.lib2.framework.AFeedAsyncTaskLoader;
import dk.tallazo.feedreader.lib2.framework.MpxLatestNewsFeedAsyncTaskLoader;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.List;
import java.util.Map;

/**
 * Base class for a fragment showing a merge list of news feeds. That is, several feeds are grouped into a
 * single list.
 */
public class AbsNewsMergeListFragment extends AbsNewsGenericListFragment<Map<String, List<? extends INewsArticleItem>>> {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = AbsNewsMergeListFragment.class.getSimpleName();
	
	/**
	 * Each request hands count and startFrom unchanged to the loader, whose result is a map from
	 * String keys to lists of articles.
	 */
	@Override
	protected AFeedAsyncTaskLoader<Map<String, List<? extends INewsArticleItem>>> createAsyncFeedLoader(
			Activity context,
			FeedParser<Map<String, List<? extends INewsArticleItem>>> feedParser, int count, int startFrom) {
		return new MpxLatestNewsFeedAsyncTaskLoader(context, feedParser, count, startFrom);
	}
}
