/*
 * onCreate sets the pager layout, obtains the shared FeedLibrary through the subclass's connector,
 * and finds the ViewPager. It then hands the launch intent to onNewIntent, which builds a
 * NewsDetailedViewFragmentAdapter from the extras and jumps to the requested page. The pager
 * lookup must come before that call, because onNewIntent uses viewPager.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

/**
 * Activity which hosts a view pager with articles and allows sliding through them.
 */
public abstract class AbsNewsDetailedViewFragmentActivity extends SherlockFragmentActivity
		implements IUpdateAdapter, FeedLibrary.FeedLibraryToApplicationConnectorProvider {
	public static final String PARAM_NEWS_ARTICLE_INSTANCE = "PARAM_NEWS_ARTICLE_INSTANCE";

	private static final String TAG = "NEWSLIB";

	NewsDetailedViewFragmentAdapter adapter;
	ViewPager viewPager;
	FeedLibrary library;
	int itemsCount = 0;
	FeedDescriptor feedDesc;
	Integer pageIndex;

	public static final String PARAM_FEED_ID = "feedId";
	public static final String PARAM_TOTAL_PAGES = "total_pages";
	public static final String PARAM_ITEM_INDEX = "itemIndex";
	public static final String PARAM_ICON_RESOURCE = "iconResource";
	public static final String PARAM_TITLE = "title";

	abstract public FeedLibrary.FeedLibraryToApplicationConnector getConnector();

	abstract public Class<? extends Fragment> getPageFragmentClass();

	@Override
	public void viewSettingsChanged() {
		// Logs a fresh Exception so that the call stack reaching this point is recorded.
		LogWrapper.d(TAG, "viewSettingsChanged called for " + adapter.toString(), new Exception());
		// adapter is set in onNewIntent, which onCreate always calls, so this is not null once
		// creation has finished.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The intent must carry extras. Every value below is read from them, and a new adapter
		// replaces the previous one, so the pager restarts on the new feed.
		Bundle args = intent.getExtras();

		String feedId = args.getString(PARAM_FEED_ID);
		adapter = new NewsDetailedViewFragmentAdapter(this, feedId, args, this.getPageFragmentClass());
		viewPager.setAdapter(adapter);
		// Falls back to page 0 when no index was passed.
		pageIndex = args.getInt(PARAM_ITEM_INDEX, 0);
		viewPager.setCurrentItem(pageIndex);
		viewPager.setHorizontalFadingEdgeEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogWrapper.d(TAG, "onCreate:");
		super.onCreate(savedInstanceState);
		LogWrapper.d(TAG, "onCreate: super done");

		initializeLayout();
		LogWrapper.d(TAG, "onCreate: initializeLayout done");
		initLibrary();

		LogWrapper.d(TAG, "onCreate: initLibrary done");

		ensurePager();
		LogWrapper.d(TAG, "onCreate: ensurePager done");

		onNewIntent(getIntent());
		LogWrapper.d(TAG, "onCreate: onNewIntent done");

	}

	public void initializeLayout() {
		setContentView(R.layout.news_article_details_fragment_pager);
	}

	protected void ensurePager() {
		viewPager = ((ViewPager) findViewById(R.id.pager));
		if (viewPager == null) {
			throw new IllegalStateException("Should have ViewPager with id dk.tallazo.feedreader.R.id.pager in your layout.");
		}
	}

	protected void initLibrary() {
		try {
			// Any failure is rethrown unchecked, so the activity does not continue without a
			// library.
			library = FeedLibrary.ensureInstance(getConnector());
		} catch (Exception e) {
			LogWrapper.e(TAG, "", e);
			throw new RuntimeException(e);
		}
	}
}
