/*
 * Shows one match's details in a ViewPager kept in step with a five-icon tab selector, and
 * refreshes the match data on a timer while the screen is resumed. onCreate reads the event from
 * the intent, builds the pager adapter and wires two listeners. A tab change moves the pager. A
 * page selection moves the tab back, logs that page's tracking id, clears the banner cache, may
 * show a popup banner and rebuilds the options menu. onResume posts mUpdateTimeTask, which runs an
 * EventUpdateAsyncTask with the shared eventDetailsBundle and reposts itself after the refresh
 * interval; onPause removes it.
 */
package dk.tallazo.soccer.general.app;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.bannerlib.adhese.BannerCache;
import dk.tallazo.bannerlib.adhese.BannerLoader;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.BackLinkToPagerActivityDelegate;
import dk.tallazo.soccer.general.adapters.MatchDetailsPagerAdapter;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.lineup.SubsBenchDialogFactory;
import dk.tallazo.soccer.general.modules.livelist.EventUpdateAsyncTask;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.view.LiveListScrollableView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MatchDetailsActivity extends SoccerActivityABNavigationUp implements View.OnClickListener, BackLinkToPagerActivityDelegate {

	/**
	 * Logged on every onStart; the page-specific ids below are logged on page selection instead.
	 */
	private static final String TRACKING_ID = "MatchDetails";
	protected static final String TRACKING_ID_EVENT_DETAILS_VS = "Match";
	protected static final String TRACKING_ID_EVENT_DETAILS_LINEUP = "MatchStatistic";
	protected static final String TRACKING_ID_EVENT_DETAILS_TABLE = "TournamentSchedule";
	protected static final String TRACKING_ID_EVENT_DETAILS_TOPSCORER = "TopScoreTable";
	protected static final String TRACKING_ID_EVENT_DETAILS_STATS = "Match details page Stats";
	public static final String EXTRA_KEY_EVENT = "EXTRA_KEY_EVENT";

	private static final String LOG_TAG = MatchDetailsActivity.class.getSimpleName();
	/**
	 * Comes from the "soccerEventId" intent extra, or 0 when that extra is absent, and is handed
	 * out through getSoccerEventId.
	 */
	private long soccerEventId;
	private SoccerEvent event;
	private ViewPager awesomePager;
	private boolean useAds;
	MatchDetailsPagerAdapter pagerAdapter;

	private LiveListScrollableView menuSelectorView;
	/**
	 * Index of the selected pager page, starting at 0; it suppresses echo tab changes and decides
	 * whether the alerts menu item is shown.
	 */
	private int pageId;
	/**
	 * One instance is reused by every refresh: it is passed to each EventUpdateAsyncTask and
	 * handed to the adapter when a task finishes.
	 */
	private EventDetailsBundle eventDetailsBundle = new EventDetailsBundle();

	private static final String ALERT_BUTTON_IN_MATCH_DETAILS_IN_ACTION_BAR = "alertBtnInMDActBar";
	private boolean alertButtonInMatchDetailsInActionBar;

	/**
	 * Wall-clock millis of the last finished refresh; it stays 0 until the first one completes.
	 */
	long endtime = 0;

	/**
	 * Hour without a leading zero and two-digit minutes, e.g. 9:05 or 21:30.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("H:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_with_selector_layout);
		// When false, showPopupBannerIfNeeded does nothing.
		useAds = StandardApplication.getServerBoolean(R.bool.match_details_adhese);
		alertButtonInMatchDetailsInActionBar = StandardApplication.getServerBoolean(R.bool.alertBtnInMDActBar);
		soccerEventId = getIntent().getLongExtra("soccerEventId", 0);
		event = (SoccerEvent) getIntent().getSerializableExtra(EXTRA_KEY_EVENT);
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);

		pagerAdapter = new MatchDetailsPagerAdapter(this, this, event);
		awesomePager.setAdapter(pagerAdapter);

		menuSelectorView = LiveListScrollableView.initSelector(this, new Integer[] { R.drawable.icon1, R.drawable.icon2, R.drawable.icon3,
				R.drawable.icon4, R.drawable.icon5 }, 3, new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The tabId string is ignored; the index is read from the TabHost instead.
				int i = menuSelectorView.getTabHost().getCurrentTab();
				// When the pager caused this change, onPageSelected has already set pageId to the
				// same index, so the pager is not moved again and no loop forms.
				if (i != pageId) { // Only on ui update
					LogWrapper.d(LOG_TAG, "Tab: " + i);
					awesomePager.setCurrentItem(i);
					invalidateOptionsMenu();
				}
			}
		});


		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Set before syncing the tab so the onTabChanged this triggers sees an equal index
				// and returns early.
				pageId = position;
				// Make sure, that the pagers selection and the selector views selection are in sync.
				if (menuSelectorView != null && menuSelectorView.getTabHost().getCurrentTab() != position) {
					menuSelectorView.getTabHost().setCurrentTab(position);
				}
				// Pages 0 to 4 each log their own tracking id. Page 0 also shows info_list, pages
				// 1 to 4 leave its visibility as it was, and any other position hides it.
				switch (pageId) {
				case 0:
					findViewById(R.id.info_list).setVisibility(View.VISIBLE);
					onAnalyticEvent(TRACKING_ID_EVENT_DETAILS_VS);
					break;
				case 1:
					onAnalyticEvent(TRACKING_ID_EVENT_DETAILS_LINEUP);
					break;
				case 2:
					onAnalyticEvent(TRACKING_ID_EVENT_DETAILS_TABLE);
					break;
				case 3:
					onAnalyticEvent(TRACKING_ID_EVENT_DETAILS_TOPSCORER);
					break;
				case 4:
					onAnalyticEvent(TRACKING_ID_EVENT_DETAILS_STATS);
					break;
				default:
					findViewById(R.id.info_list).setVisibility(View.GONE);
				}

				// Cleared before the banner for the newly selected page is requested.
				BannerCache.getInstance().clear(); // We seems to be on new pages now
				showPopupBannerIfNeeded(pageId);
				invalidateOptionsMenu();
			}

		};
		awesomePager.setOnPageChangeListener(onPageChangeListener);
	}

	protected void showPopupBannerIfNeeded(int pageId) {
		if (useAds) {
			// The section key is the string resource formatted with the page index; its server
			// value is looked up as a string and passed with it.
			String sectionGuid = getString(R.string.match_details_banner_guid_key_base, pageId);
			BannerLoader.getInstance().showPopupBanner(this, sectionGuid, (String) StandardApplication.getServerValue(sectionGuid,"string"), null);
		}
	}

	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}

	@Override
	public void onClick(View v) {
		// button2 forces an immediate refresh; button3 opens the league editor.
		switch (v.getId()) {
		case android.R.id.button2:
			startTimeTask();
			break;
		case android.R.id.button3:
			StandardApplication.getInstance(this).startActivityById(this, R.id.edit_my_leaguesActivity);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Create the dialogs
		Dialog d = null;
		// Ids 20 and 21 go to their dialog factories; any other id, or a null result, falls back
		// to the superclass.
		switch (id) {
		case 20:
			d = ManageAlertsDialog.getDialogFactory().create(this, 20, args);
			break;
		case 21:
			d = SubsBenchDialogFactory.getDialogFactory().create(this, 20, args);
			break;
		}
		if (d == null) {
			d = super.onCreateDialog(id, args);
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before each showing, so the dialog reflects the args of the current showDialog
		// call.
		switch (id) {
		case 20:
			ManageAlertsDialog.getDialogFactory().prepare(this, dialog, args);
			break;
		case 21:
			SubsBenchDialogFactory.getDialogFactory().prepare(this, dialog, args);
			break;
		}
	}

	@Override
	public ViewPager getPager() {
		return awesomePager;
	}

	@Override
	public int getCurrentPageId() {
		return pageId;
	}

	@Override
	public long getSoccerEventId() {
		return soccerEventId;
	}


	/**
	 * Writes endtime as the last update and endtime plus the refresh interval as the next one;
	 * with endtime at 14:05 and refresh_rate 1, the texts show 14:05 and 14:06.
	 */
	public void updateUpdate() {
		TextView lastUp = (TextView) findViewById(R.id.last_update);
		TextView nextUp = (TextView) findViewById(R.id.next_update);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(endtime);
		lastUp.setText(MessageFormat.format(getString(R.string.last_update_), df.format(cal.getTime())));
		cal.add(Calendar.MILLISECOND, getRefreshTime());
		nextUp.setText(MessageFormat.format(getString(R.string.next_update_), df.format(cal.getTime())));

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogWrapper.d(LOG_TAG, "onResume");
		startTimeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogWrapper.d(LOG_TAG, "onPause");
		// Stops further reposts while paused; a task that is already executing is not cancelled
		// here.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			LogWrapper.d(LOG_TAG, "mUpdateTimeTask running");
			EventUpdateAsyncTask ct = new EventUpdateAsyncTask(MatchDetailsActivity.this,
					new SimpleAsyncFlowGenericDelegate<SoccerEvent, Void, EventDetailsBundle>() {

						@Override
						public void onPostExecute(EventDetailsBundle res) {
							// Taken when the result arrives, so the next-update text counts from
							// completion, while the repost below was timed from when the task
							// started.
							endtime = System.currentTimeMillis();
							updateUpdate();
							Log.i(LOG_TAG, "xx onPostExecute");
							// Updates the different views now.
							pagerAdapter.updateVS(eventDetailsBundle);
							pagerAdapter.updateLineup(eventDetailsBundle);
						}
					}, eventDetailsBundle);
			// The repost happens right after execute, without waiting for the result.
			ct.execute(event);
			// Only a "finished" status stops the polling; any other status, including a null one,
			// keeps it going.
			if (!"finished".equals(event.getStatus_type())) {
				mHandler.postDelayed(this, getRefreshTime());
			}
		}

	};

	private int getRefreshTime() {
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		// Minutes read from the "settings" preferences, default 1; a value of 5 gives 5 * 60 *
		// 1000 = 300000 ms.
		int dur = settings.getInt("refresh_rate", 1);
		int refreshTime = dur * 60 * 1000;
		return refreshTime;
	}

	private void startTimeTask() {
		LogWrapper.d(LOG_TAG, "startTimeTask start");
		// Removing first means repeated calls, such as onResume followed by button2, leave a
		// single pending chain.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.post(mUpdateTimeTask);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.matchdetails_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem alertsItem = menu.findItem(R.id.manage_alerts_dialog);
		if(alertsItem != null){
			// The alerts action is offered only on the first page.
			if(pageId == 0 ){
				alertsItem.setVisible(true);
				alertsItem.setEnabled(true);
			}else {
				alertsItem.setVisible(false);
				alertsItem.setEnabled(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.manage_alerts_dialog) {
			Bundle args = new Bundle();
			// The event is passed under "soccerevent" to both create and prepare of dialog 20.
			args.putSerializable("soccerevent", event);
			showDialog(20, args);
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
