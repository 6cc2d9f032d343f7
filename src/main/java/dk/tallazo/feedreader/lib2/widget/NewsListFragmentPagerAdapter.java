/*
 * Abstract pager adapter over an article list owned by the caller, which may refill it and then
 * notify the adapter. Page fragments come from the abstract factory and are cached by position, so
 * each position is built once per adapter instance.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NewsListFragmentPagerAdapter extends FragmentPagerAdapter {
	public static String LOG_TAG = NewsListFragmentPagerAdapter.class.getSimpleName();
	List<INewsArticleItem> newsArticleItems = null;

	Map<Integer, Fragment> cachedNewsDetailedViewFragments = new HashMap<Integer, Fragment>();

	public NewsListFragmentPagerAdapter(FragmentManager fm, List<INewsArticleItem> newsArticleItems) {
		super(fm);
		this.newsArticleItems = newsArticleItems;
	}

	@Override
	public Fragment getItem(int position) {
		LogWrapper.i(LOG_TAG, "getPosition " + position);

		INewsArticleItem newsArticleItem = newsArticleItems.get(position);
		Integer positionId = position;
		// The cache is keyed by position, not article, so a cached fragment keeps the article that
		// was at that position when it was first built.
		Fragment fragment = cachedNewsDetailedViewFragments.get(positionId);
		if (fragment == null) {
			fragment = createNewsArticleDetailedViewFragment(position, newsArticleItem);
			cachedNewsDetailedViewFragments.put(positionId, fragment);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return newsArticleItems.size();
	}

	/**
	 * Create fragment instances to show detail views of articles.
	 * 
	 */
	abstract Fragment createNewsArticleDetailedViewFragment(int position, INewsArticleItem newsArticleItem);
}
