/*
 * Shows one tournament: it reads a Tournament from the "tournamentId" extra and finishes if there
 * is none, shows a marquee web page that opens a link on tap, the country flag and tournament
 * name, and a four-page ViewPager from LeagueInfoPagerAdapter. The pager and a tab selector stay
 * in sync through pageId: each listener moves the other only when the positions differ, so changes
 * don't bounce back and forth. Page changes also send analytics events. onClick refreshes the
 * current page or steps its match dates back or forward through the adapter.
 */
package dk.tallazo.soccer.general.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.LeagueInfoPagerAdapter;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.Tournament;
import dk.tallazo.soccer.view.LiveListScrollableView;

import java.util.HashMap;

public class LeagueCenterMainViewPagerActivity extends SoccerActivityABNavigationUp implements View.OnClickListener {

	// analytics tracking ids
	private static final String TRACKING_ID = "LeagueCenter";
	/**
	 * Positions 0 to 3 of the pager map to these ids in onPageSelected; TRACKING_ID is sent in
	 * onStart.
	 */
	private static final String TRACKING_ID_TAB_LEAGUE = "TournamentTable";
	private static final String TRACKING_ID_TAB_RESULTS = "TabResults";
	private static final String TRACKING_ID_TAB_SHEDULED = "TabSheduled";
	private static final String TRACKING_ID_TAB_TOP_SCORE = "TopScoreTable";

	private ViewPager 						awesomePager;
	private LeagueInfoPagerAdapter    		leaguePagerAdapter;

		// array for the four tabs
	private String[] categorys;
	public Tournament t;
	public ImageLoader il;
	private RequestFactory requestFactory;

	// current page, passed to the adapter
	protected int pageId;

	// either change on slider or selector
	private LiveListScrollableView menuSelectorView;

	@Override
	protected void onStart() {
		super.onStart();
		// The screen event is sent each time the activity becomes visible, not only on first
		// creation.
		onAnalyticEvent(TRACKING_ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.league_main);

		WebView view = (WebView) findViewById(R.id.webview);
		String url = StandardApplication.getInstance(this).getSyncAppConstant("url.marquee");
		view.getSettings().setJavaScriptEnabled(true);
		// to link
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-up action opens the link, read at that moment; returning false
				// in every case leaves the touch to the WebView as well.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				String url = StandardApplication.getInstance(LeagueCenterMainViewPagerActivity.this).getSyncAppConstant("url.marquee.link");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return false;
			}
		});
		view.loadUrl(url);

		il = SoccerApplication.getInstance(this).getImageLoader();
		requestFactory = RequestFactoryWithSelector.getInstance_2();

		t = (Tournament)getIntent().getSerializableExtra("tournamentId");
		// Without a tournament, no header or pager is set up and the activity closes.
		if (t == null) {
			finish();
			return;
		}

		// class for load img
		RequestTemplate requestTemplate = requestFactory.getRequest("soccer.url.template.country_image");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("id", t.getCountryId().toString());

		// With no flag template, no flag is loaded; a failure to build the URL is ignored and the
		// flag stays empty.
		if (requestTemplate != null)
			try {
				// bind img on layout
				il.bind((ImageView)findViewById(R.id.LeagueHeaderFlag), requestTemplate.getURIString(params), new ImageLoader.Callback() {
					public void onImageLoaded(ImageView imgView, String uri) {

					}public void onImageError(ImageView imgView, String uri, Throwable error) {
					}});
			} catch (TallazoException e) { }

		((TextView)findViewById(R.id.LeagueHeaderName)).setText(t.getTournamentName());

		// The title order must match the pager positions used by onPageSelected and by the
		// adapter.
		categorys = new String[4];
		categorys[0] = getString(R.string.tabLeagueTable);
		categorys[1] = getString(R.string.tabResults);
		categorys[2] = getString(R.string.tabSheduled);
		categorys[3] = getString(R.string.tabTopscorerTable);

		awesomePager 			= (ViewPager) findViewById(R.id.awesomepager);

		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						onAnalyticEvent(TRACKING_ID_TAB_LEAGUE);
						break;
					case 1:
						onAnalyticEvent(TRACKING_ID_TAB_RESULTS);
						break;
					case 2:
						onAnalyticEvent(TRACKING_ID_TAB_SHEDULED);
						break;
					case 3:
						onAnalyticEvent(TRACKING_ID_TAB_TOP_SCORE);
						break;
					default:
						break;
				}
				// pageId is updated before the tab is moved, so when onTabChanged runs after
				// setCurrentTab it sees i == pageId and does not move the pager again.
				pageId = position;
				if ((menuSelectorView != null) && (menuSelectorView.getTabHost().getCurrentTab()!=position))
					menuSelectorView.getTabHost().setCurrentTab(position);

				refreshCursor();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			public void onPageScrollStateChanged(int arg0) {}};


		leaguePagerAdapter 		= new LeagueInfoPagerAdapter(this);

		awesomePager.setAdapter(leaguePagerAdapter);

		/*DRAW HEADER FOR PAGE */
		menuSelectorView = LiveListScrollableView.initSelector(this, categorys, 3, new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				int i = menuSelectorView.getTabHost().getCurrentTab();
				// This guard stops a tab change caused by a page swipe from setting the pager item
				// a second time.
				if (i!=pageId)
					awesomePager.setCurrentItem(i);
			}
		});

		// The page listener is registered last, after menuSelectorView is assigned, so swipes can
		// sync the tabs from the start.
		awesomePager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCursor();
	}

	private void refreshCursor() {
	}

	public void onClick(View v) {
		if (v.getId() == android.R.id.button3) {
			// refresh
			leaguePagerAdapter.destroyItem(awesomePager, pageId, leaguePagerAdapter.parentViews[pageId]);
			leaguePagerAdapter.instantiateItem(awesomePager, pageId);
			return;
		}
		if ((v.getId() == R.id.datePast) || (v.getId() == R.id.arrow_left)) {
			// Stepping to earlier (-1) or later (+1) matches is only requested while
			// getProgressIndicationState() returns 0; otherwise the click is ignored.
			if (getProgressIndicationState() == 0) {
				leaguePagerAdapter.requestMatchesFromToday(pageId, -1);
			}
		}
		else
		if ((v.getId() == R.id.dateFuture) || (v.getId() == R.id.arrow_right)) {
			if (getProgressIndicationState() == 0) {
				leaguePagerAdapter.requestMatchesFromToday(pageId, 1);
			}
		}
	}
}
