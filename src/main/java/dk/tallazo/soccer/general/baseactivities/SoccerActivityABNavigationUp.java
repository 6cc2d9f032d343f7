/*
 * Makes a screen below the main navigation: after the base creation it requests the progress
 * feature and turns on the action bar's up display, when there is an action bar.
 */
package dk.tallazo.soccer.general.baseactivities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Window;

/**
 * A soccer screen below the navigation: the action bar's home icon is shown as up and closes the
 * screen (see SoccerGeneralActivity.onOptionsItemSelected).
 */
public class SoccerActivityABNavigationUp extends SoccerGeneralActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before the action bar is set up, which installs the window decor.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
