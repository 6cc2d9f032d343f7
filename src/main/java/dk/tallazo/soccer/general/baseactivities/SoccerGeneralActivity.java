/*
 * Base of the soccer activities: onCreate creates the analytics and dialog helpers that the
 * lifecycle and dialog callbacks then delegate to, so subclasses call super.onCreate first, as the
 * navigation bases do. Starting and stopping progress flips a 0/1 state and the window's
 * indeterminate progress spinner.
 */
package dk.tallazo.soccer.general.baseactivities;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.AnalyticPixie;
import dk.tallazo.android.app.pixies.DialogPixie;
import dk.tallazo.android.core.ui.ActivitySupportsProgressIndication;

/**
 * Root of the soccer screens: an ActionBarSherlock activity with analytics through the
 * AnalyticPixie, the core dialogs (exception window, please wait) through the DialogPixie, the
 * indeterminate progress (where the window has that feature) while its async tasks run, and menu
 * items that open the screen the application maps to their id.
 */
public class SoccerGeneralActivity extends SherlockFragmentActivity implements ActivitySupportsProgressIndication {

	private AnalyticPixie analyticPixie;
	private DialogPixie dialogPixie;
	/**
	 * 0 or 1; the message passed to start and stop is not shown.
	 */
	private int progressIndicationState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analyticPixie = new AnalyticPixie(this);
		dialogPixie = new DialogPixie(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// analyticPixie exists from onCreate, which the lifecycle always runs before onStart.
		analyticPixie.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		analyticPixie.onStop();
	}

	public void onAnalyticEvent(String event) {
		analyticPixie.onAnalyticEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id goes to the DialogPixie; what it does with an id it doesn't know is up
		// to it.
		return dialogPixie.onCreateDialog(id);
	}

	/**
	 * Home (the app icon, shown as up where enabled) closes this screen. An item whose id the
	 * application maps to an activity opens that activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		StandardApplication app = StandardApplication.getInstance(this);
		// A null class means the id maps to no screen, so the item falls through to the default
		// handling.
		if (app.getClassForId(itemId) != null) {
			startActivity(app.getActivityById(itemId, this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 1 while the async tasks of this screen run, 0 otherwise.
	 */
	@Override
	public int getProgressIndicationState() {
		return progressIndicationState;
	}

	@Override
	public void progressIndicationStart(String message) {
		progressIndicationState = 1;
		// Visible only where the window requested the indeterminate progress feature, as the
		// navigation bases do.
		setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void progressIndicationStop(String message) {
		progressIndicationState = 0;
		setSupportProgressBarIndeterminateVisibility(false);
	}
}
