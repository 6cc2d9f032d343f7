/*
 * Shows a set of articles, given by id in the intent, as swipeable pages. onCreate sets the layout
 * and finds the pager and progress bar; initContent then reads the ids and start page, attaches a
 * new pager adapter over the shared newsArticleItems list and restarts the loader while showing
 * the progress bar. When loading ends, the list is refilled in the order of the requested ids, the
 * adapter is notified and the pager is shown at the start page; an empty result shows a message
 * and closes the activity. A new intent repeats initContent with its own ids.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.framework.FeedByIdsAsyncTaskLoader;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragmentActivity extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<List<? extends INewsArticleItem>> {

	private static String LOG_TAG = NewsListFragmentActivity.class.getSimpleName();
	public static int C_FEEDS_BY_ID_LOADER = FeedByIdsAsyncTaskLoader.class.hashCode();
	public static String C_PARAM_FEED_IDS = "C_PARAM_MAIN_ARTICLE";
	public static String C_PARAM_VIEW_PAGER_POSITION = "C_PARAM_VIEW_PAGER_POSITION";

	NewsListFragmentPagerAdapter newsFragmentPagerAdapter;
	ViewPager viewPager;
	ProgressBar progressBar;

	/**
	 * Shared by reference with the pager adapter, which sees the refill in onLoadFinished after
	 * notifyDataSetChanged.
	 */
	List<INewsArticleItem> newsArticleItems = new ArrayList<INewsArticleItem>();

	int[] ids = null;
	int pageIndex;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		initializeLayout();
		initViews();
		initContent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		initContent(intent);
	}

	protected void initializeLayout() {
		setContentView(R.layout.news_article_details_fragment_pager);
	}

	/**
	 * Subclasses that override initializeLayout must still provide both views, or this throws.
	 */
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		if (viewPager == null) {
			throw new IllegalStateException("Should have ViewPager with id dk.tallazo.feedreader.R.id.pager in your layout.");
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if (progressBar == null) {
			throw new IllegalStateException(
					"Should have ProgressBar with id dk.tallazo.feedreader.R.id.progressBar in your layout.");
		}
	}

	/**
	 * No feed id is put, so the detailed fragment takes its serialized-article path in onCreate.
	 */
	protected Fragment createNewsArticleDetailedViewFragment(int position, int total, INewsArticleItem newsArticleItem) {
		Bundle args = new Bundle();
		args.putSerializable(AbsNewsDetailedViewFragmentActivity.PARAM_NEWS_ARTICLE_INSTANCE, newsArticleItem);
		args.putInt(AbsNewsDetailedViewFragmentActivity.PARAM_TOTAL_PAGES, total);
		args.putInt(AbsNewsDetailedViewFragmentActivity.PARAM_ITEM_INDEX, position);
		return NewsDetailedViewFragment.newInstance(args);
	}

	private void initContent(Intent intent) {

		this.ids = intent.getIntArrayExtra(C_PARAM_FEED_IDS);
		pageIndex = intent.getIntExtra(C_PARAM_VIEW_PAGER_POSITION, 0);

		LogWrapper.i(LOG_TAG, "NewsFragmentPagerAdapter created. position: " + pageIndex);
		newsFragmentPagerAdapter = new NewsListFragmentPagerAdapter(getSupportFragmentManager(), this.newsArticleItems) {

			@Override
			Fragment createNewsArticleDetailedViewFragment(int position, INewsArticleItem newsArticleItem) {
				// Total pages is the number of requested ids, not the number loaded.
				return NewsListFragmentActivity.this.createNewsArticleDetailedViewFragment(position, ids.length,
						newsArticleItem);
			}
		};

		viewPager.setAdapter(newsFragmentPagerAdapter);

		startLoadNews();
	}

	private void startLoadNews() {
		Bundle arguments = new Bundle();
		arguments.putIntArray("IDS_PARAMS", ids);

		// restartLoader discards any earlier load, so ids from a new intent replace the previous
		// result rather than reusing it.
		getSupportLoaderManager().restartLoader(C_FEEDS_BY_ID_LOADER, arguments, this);

		viewPager.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public Loader<List<? extends INewsArticleItem>> onCreateLoader(int loaderId, Bundle args) {
		int[] ids = args.getIntArray("IDS_PARAMS");
		FeedByIdsAsyncTaskLoader feedByIdsAsyncTaskLoader = new FeedByIdsAsyncTaskLoader(getApplicationContext(), ids);
		return feedByIdsAsyncTaskLoader;
	}

	/**
	 * Puts the loaded news items in the order of the requested ids and shows
	 * them, or closes the activity when nothing was loaded.
	 */
	@Override
	public void onLoadFinished(Loader<List<? extends INewsArticleItem>> loader,
			List<? extends INewsArticleItem> data) {

		newsArticleItems.clear();
		if (data != null && !data.isEmpty()) {

			// The outer loop over ids fixes the order: for ids {7, 3} and loaded items 3 and 7,
			// the list becomes 7, 3. Items with non-numeric ids or ids not requested are dropped,
			// and a repeated id adds its item again.
			for (int i = 0; i < ids.length; i++) {
				for (INewsArticleItem newsItem : data) {
					try {
						if (Integer.parseInt(newsItem.getId()) == ids[i]) {
							newsArticleItems.add(newsItem);
						}
					} catch (NumberFormatException e) {
					}
				}
			}

			newsFragmentPagerAdapter.notifyDataSetChanged();
			// Falls back to page 0 when the start page is not below the loaded count; for example
			// pageIndex 5 with 3 items opens page 0.
			viewPager.setCurrentItem(data.size() > pageIndex ? pageIndex : 0);

			progressBar.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);

		} else {
			Toast.makeText(getApplicationContext(), R.string.articleNotFoundMessage, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<? extends INewsArticleItem>> loader) {
	}
}
