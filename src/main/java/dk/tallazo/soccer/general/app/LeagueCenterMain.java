/*
 * Lists the tournaments of the local tournaments table whose checked column is above 0, ordered by
 * orderMy, through a managed cursor and a LeagueCenterAdapter. A tap reads the tapped row into a
 * Tournament and starts the league screen with it. The screen's position in the action bar's list
 * navigation sits in a static field and is reselected on every resume.
 */
package dk.tallazo.soccer.general.app;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.actionbar.SoccerABNavigationListItem;
import dk.tallazo.soccer.general.adapters.LeagueCenterAdapter;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationList;
import dk.tallazo.soccer.general.modules.models.Tournament;

/**
 * League center: the user's tournaments (the checked rows of the tournaments table, in the order
 * of my leagues). A tap opens the league page of that tournament.
 */
public class LeagueCenterMain extends SoccerActivityABNavigationList {

	/**
	 * Analytics event name, sent on every onStart.
	 */
	private static final String TRACKING_ID = "Fixtures";

	private static final SoccerABNavigationListItem abNavListItem = new SoccerABNavigationListItem(
			R.id.menu_fixtures, R.drawable.ic_menu_fixtures, R.string.my_leagues);

	/**
	 * Set by getABNavigationListItem and reselected in onResume.
	 */
	protected static int myPositionInActionBar = 0;

	private LeagueCenterAdapter adapter;

	public static SoccerABNavigationListItem getABNavigationListItem(int pos) {
		// Static, so the last position handed out holds for every instance of this screen; it
		// stays 0 until this is called.
		myPositionInActionBar = pos;
		return abNavListItem;
	}

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.league_center);

		ListView list = (ListView) findViewById(android.R.id.list);
		// The empty view shows while no tournament is checked.
		list.setEmptyView(findViewById(android.R.id.empty));

		// Managed, so it is requeried when the screen comes back and follows changes of my leagues.
		Cursor c = ((SoccerApplication) SoccerApplication.getInstance(this)).getDataHelper().getDatabase()
				.query(false, "tournaments", null, "checked > 0 ", null, null, null, "orderMy", null);
		startManagingCursor(c);
		adapter = new LeagueCenterAdapter(c, this, false);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns its cursor moved to the tapped position, so getFromCursor
				// reads that row.
				Tournament t = TournamentContentProvider.getFromCursor((Cursor) adapter.getItem(position));
				Bundle b = new Bundle();
				// The key says id, but it carries the whole Tournament.
				b.putSerializable("tournamentId", t);
				SoccerApplication.getInstance(LeagueCenterMain.this).startActivityById(LeagueCenterMain.this,
						R.id.leagueCenterMainViewPagerActivity, b);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null when the window has no action bar; then there is no navigation to reselect.
		if (actionBar != null) {
			actionBar.setSelectedNavigationItem(myPositionInActionBar);
		}
	}
}
