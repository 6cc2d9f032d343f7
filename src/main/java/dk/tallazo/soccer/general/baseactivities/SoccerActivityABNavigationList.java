/*
 * Sets up every list-navigation screen: after the base creation it requests the progress feature,
 * hides the title and hands the action bar to ActionBarHelper, which builds the navigation list
 * and returns its adapter. Selections go back to ActionBarHelper together with that adapter.
 */
package dk.tallazo.soccer.general.baseactivities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.actionbar.ActionBarHelper;
import dk.tallazo.soccer.general.actionbar.NavigationAdapter;

/**
 * A top-level soccer screen: the action bar holds the list navigation between the main screens
 * (ActionBarHelper). Subclasses reselect their own item in onResume; selecting the item of the
 * screen that is showing opens nothing. Without an action bar the main menu navigates instead.
 */
public class SoccerActivityABNavigationList extends SoccerGeneralActivity {

	/**
	 * Protected so subclasses can reselect their item; null when the window has no action bar.
	 */
	protected ActionBar actionBar;
	private NavigationAdapter navigationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before the action bar is set up, which installs the window decor.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			navigationAdapter = ActionBarHelper.setupListNavigation(this, actionBar, new ActionBar.OnNavigationListener() {
				@Override
				public boolean onNavigationItemSelected(int itemPosition, long itemId) {
					return ActionBarHelper.onNavigationItemSelected(SoccerActivityABNavigationList.this, navigationAdapter,
							itemPosition, itemId);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The main menu is inflated only without an action bar, as the way to navigate; its items
		// are handled by SoccerGeneralActivity.onOptionsItemSelected, which opens the screen
		// mapped to each id.
		if (actionBar == null) {
			getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
