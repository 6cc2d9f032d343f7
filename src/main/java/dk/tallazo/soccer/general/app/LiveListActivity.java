/*
 * Shows live soccer events on three swipeable pages, kept in step with a tab selector, and
 * refreshes them on a timer. onCreate links the ViewPager and the tab selector to each other.
 * Changing page records an analytics event, updates the options menu and redraws the list shown.
 * onResume starts mUpdateTimeTask on mHandler. Each run fetches current events in the background,
 * redraws the list and the last/next update labels when the fetch completes, and reposts itself
 * after the refresh interval, until onPause removes it. A banner with a close button is set up
 * only when banners are enabled for placement index 2.
 */
package dk.tallazo.soccer.general.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.emediate.view.EmediateView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.actionbar.SoccerABNavigationListItem;
import dk.tallazo.soccer.general.adapters.LiveListPagerAdapterAnders;
import dk.tallazo.soccer.general.adapters.LivelistAdapter;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationList;
import dk.tallazo.soccer.general.logic.EmediateBannerHelper;
import dk.tallazo.soccer.general.modules.livelist.CurrentEventsAsyncTask;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.view.LiveListScrollableView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class LiveListActivity extends SoccerActivityABNavigationList implements View.OnClickListener {

	// list page ids
	private static final int LIVELIST_PAGE_NOW = 0;
	private static final int LIVELIST_PAGE_TODAY = 1;
	private static final int LIVELIST_PAGE_MY_LEAGUES = 2;

	/**
	 * Index of the page on screen, set only in onPageSelected. refreshData uses it to pick the
	 * list to redraw, onPrepareOptionsMenu uses it to show or hide the edit item, and the tab
	 * listener uses it to avoid moving the pager twice.
	 */
	public int pageId = LIVELIST_PAGE_NOW;

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_with_selector_layout);

		categorys = new String[] { getString(R.string.today),
				getString(R.string.live), getString(R.string.my_leagues) };

		awesomePager = (ViewPager) findViewById(R.id.awesomepager);

		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int pos, float pos2off, int pos2off2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int page) {

				switch (page) {
				case LIVELIST_PAGE_NOW:
					onAnalyticEvent(TRACKING_ID_LIVE);
					break;
				case LIVELIST_PAGE_TODAY:
					onAnalyticEvent(TRACKING_ID_TODAY);
					break;
				case LIVELIST_PAGE_MY_LEAGUES:
					onAnalyticEvent(TRACKING_ID_MY_LEAGUES);
					break;
				default:
					break;
				}

				// pageId is updated before the tab is set, so the onTabChanged call this triggers
				// sees the same index and does not call setCurrentItem again.
				pageId = page;

				if (menuSelectorView != null) {
					if (menuSelectorView.getTabHost().getCurrentTab() != page) {
						menuSelectorView.getTabHost().setCurrentTab(page);
					}
				}
				invalidateOptionsMenu(); // rerun onPrepareOptionsMenu
				refreshData();
			}
		};

		liveListPagerAdapter = getPagerAdapter(LiveListActivity.this);
		awesomePager.setAdapter(liveListPagerAdapter);

		menuSelectorView = LiveListScrollableView.initSelector(LiveListActivity.this,
				categorys, 3, new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						int i = menuSelectorView.getTabHost().getCurrentTab();

						// Moves the pager only when the tab was picked by the user; when
						// onPageSelected set the tab, the indices already match and the two
						// listeners do not bounce.
						if (i != pageId) {
							awesomePager.setCurrentItem(i);
						}
					}
				});

		awesomePager.setOnPageChangeListener(onPageChangeListener);
		
		// Emediate integration
		if (SoccerApplication.isEmediateBanners() && EmediateBannerHelper.applyBannerVisibility(this, 2)) {
			// The index 2 passed to applyBannerVisibility is the same placement index whose name
			// is disabled when the banner is closed.
			final EmediateView mEmediateView = (EmediateView) findViewById(R.id.emediate_ads_view);
			mEmediateView.setAdsRefreshRate(SoccerApplication.getServerInteger(R.integer.emediate_banner_refresh_rate));
			String mAdsUrl = SoccerApplication.getSyncAppConstant("emediate.livelist");
			mEmediateView.fetchCampaignByFinalUrl(mAdsUrl);

			final ViewGroup bannerContainer = (ViewGroup)findViewById(R.id.bannerContainer);
			final String[] bannerPlacements = getResources().getStringArray(R.array.emediate_banners_placements); 
			ImageView closeButton = (ImageView)findViewById(R.id.bannerClose);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mEmediateView.stopService();
					bannerContainer.setVisibility(View.GONE);
					// Closing stops the banner's refreshing, removes its space from the layout and
					// disables placement 2 through the helper.
					EmediateBannerHelper.disableBanner(bannerPlacements[2]);
				}
			});
		}
	}

	/**
	 * Hook that subclasses can override to supply another pager adapter; the argument is not read
	 * and the adapter is always built from this activity.
	 */
	protected LiveListPagerAdapterAnders getPagerAdapter(LiveListActivity liveListActivity) {
		return new LiveListPagerAdapterAnders(LiveListActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.livelist_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem editItem = menu.findItem(R.id.edit_my_leaguesActivity);
		if (editItem != null) {
			// The edit item is shown and enabled only on the My leagues page.
			if (pageId == LIVELIST_PAGE_MY_LEAGUES) {
				editItem.setVisible(true);
				editItem.setEnabled(true);
			} else {
				editItem.setVisible(false);
				editItem.setEnabled(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogWrapper.d(LOG_TAG, "onResume");
		// Each resume restarts the refresh chain with an immediate fetch; onPause removes the
		// pending run so nothing is fetched while the activity is paused.
		startTimeTask();
		if (actionBar != null) {
			actionBar.setSelectedNavigationItem(myPositionInActionBar);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogWrapper.d(LOG_TAG, "onPause");
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public void updateUpdate(int page) {
		TextView lastUp = (TextView) findViewById(R.id.last_update);
		TextView nextUp = (TextView) findViewById(R.id.next_update);

		Calendar cal = Calendar.getInstance();

		// The adapter's end time, given the current time, becomes the "last update" time; the
		// refresh interval is then added to it for "next update". For example, an end time of
		// 14:05 with refresh_rate 2 shows 14:05 and 14:07.
		cal.setTimeInMillis(liveListPagerAdapter.getEndTime(cal.getTimeInMillis()));

		lastUp.setText(MessageFormat.format(getString(R.string.last_update_),
				df.format(cal.getTime())));
		cal.add(Calendar.MILLISECOND, getRefreshTime());

		nextUp.setText(MessageFormat.format(getString(R.string.next_update_),
				df.format(cal.getTime())));
	}

	private int getRefreshTime() {
		// refresh_rate is stored in minutes, default 1, and is converted to milliseconds, e.g. 3
		// gives 180000.
		return 60000 * getSharedPreferences("settings", 0).getInt("refresh_rate", 1);
	}

	/**
	 * 24-hour time without a leading zero on the hour, e.g. 9:05 or 14:30.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("H:mm");

	private void startTimeTask() {

		LogWrapper.d(LOG_TAG, "startTimeTask start");
		// Removing before posting keeps only one chain of the task queued, even when this is
		// called again from onResume or from the button2 click.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.post(mUpdateTimeTask);

	}

	private Handler mHandler = new Handler();

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			LogWrapper.d(LOG_TAG, "mUpdateTimeTask running");
			CurrentEventsAsyncTask ct = new CurrentEventsAsyncTask(LiveListActivity.this,
					new SimpleAsyncFlowGenericDelegate<Map<String, ?>, Void, CurrentEvents>() {
						@Override
						public void onPostExecute(CurrentEvents res) {

							refreshData();
							updateUpdate(pageId);

						}
					});

			ct.execute(ct.getDefaultMap());

			// Reposts whether or not the fetch has finished; the interval is read on every run, so
			// a changed preference takes effect from the next cycle.
			mHandler.postDelayed(this, getRefreshTime());
		}
	};

	void refreshData() {

		LogWrapper.d(LOG_TAG, "refreshData");

		if (liveListPagerAdapter != null) {
			LogWrapper.d(LOG_TAG, "liveListPagerAdapter != null pageId: [" + pageId + "]");
			// The pager adapter holds one list adapter per page id. An empty slot means nothing is
			// redrawn.
			LivelistAdapter liveListAdapter = liveListPagerAdapter.lists[pageId];
			if (liveListAdapter != null) {
				LogWrapper.d(LOG_TAG, "liveListAdapter != null");
				liveListAdapter.notifyDataSetChanged();
				liveListPagerAdapter.expandAllGroupsInExpandableListView(pageId);
			}
		}
	}

	// click listener bl.a. for dialog interaction.
	@Override
	public void onClick(View v) {
		// button2 restarts the refresh immediately; button3 opens the screen for editing my
		// leagues.
		switch (v.getId()) {

		case android.R.id.button2:
			startTimeTask();
			break;

		case android.R.id.button3:
			SoccerApplication.getInstance(this).startActivityById(this,
					R.id.edit_my_leaguesActivity);
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private static final String LOG_TAG = LiveListActivity.class.getSimpleName();

	private static final String TRACKING_ID = "Live";
	private static final String TRACKING_ID_LIVE = "LiveNow";
	private static final String TRACKING_ID_TODAY = "LiveToday";
	private static final String TRACKING_ID_MY_LEAGUES = "MyLeagues";

	private static final SoccerABNavigationListItem abNavListItem = new SoccerABNavigationListItem(
			R.id.menu_live, R.drawable.ic_menu_live, R.string.live_list);

	/**
	 * Static, so every instance shares it. getABNavigationListItem sets it, and onResume reselects
	 * it in the action bar navigation.
	 */
	protected static int myPositionInActionBar = 0;

	public ViewPager awesomePager;
	private LiveListScrollableView menuSelectorView;
	private LiveListPagerAdapterAnders liveListPagerAdapter;
	private String[] categorys;

	/**
	 * Stores the position the navigation list gives this screen and returns the single shared
	 * item.
	 */
	public static SoccerABNavigationListItem getABNavigationListItem(int pos) {
		myPositionInActionBar = pos;
		return abNavListItem;
	}
}
