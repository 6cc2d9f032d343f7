/*
 * Gives DTBaseFragment the friends poster layout. Having no data to load, it shows the tile right
 * away when loading starts.
 */
package dk.tallazo.soccer.general.pg.dashboard.activities.fragments;

import dk.tallazo.soccer.general.R;

/**
 * Dashboard tile showing its poster; DashboardActivity handles the click on the tile.
 */
public class DT_FacebookFragment extends DTBaseFragment {

	@Override
	protected int getSubContentLayoutId() {
		return R.layout.friends_poster_layout;
	}

	@Override
	protected void startLoadData() {
		showView();
	}

}
