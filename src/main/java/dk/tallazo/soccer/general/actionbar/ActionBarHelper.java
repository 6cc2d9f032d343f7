package dk.tallazo.soccer.general.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.app.LeagueCenterMain;
import dk.tallazo.soccer.general.app.LiveListActivity;
import dk.tallazo.soccer.general.app.SettingsActivity;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;
import dk.tallazo.soccer.general.pg.dashboard.activities.DashboardActivity;

import java.util.ArrayList;

/**
 * Static helper that cannot be instantiated. Activities that use list navigation share
 * selectedItem through it, so the action bar shows the same selection on every screen.
 */
public final class ActionBarHelper {

	/**
	 * Index into the list built by setupListNavigation. It lives only as long as the process, so a
	 * new process starts at 0.
	 */
	private static int selectedItem = 0;

	
	private ActionBarHelper() {
	}

	// let classes which implements the call back interface (OnNavigationListener) delegate to
	// this one.
	public static boolean onNavigationItemSelected(Activity activity, NavigationAdapter adapter, int position, long itemId) {

		boolean startedActivity = false;

		SoccerABNavigationListItem item = adapter.getItem(position);

		// store selected index localy.
		selectedItem = position;
		
    	StandardApplication app = StandardApplication.getInstance(activity);
    	// A null intent means no activity is mapped to the item's id, and the screen's own item
    	// maps to the screen itself. Then nothing starts and false is returned.
    	Intent intent = app.getActivityById(item.getActivityId(), activity);

    	if (intent != null && !activity.getClass().equals(app.getClassForId(item.getActivityId()))) {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	// Called both before and after startActivity, together with
        	// FLAG_ACTIVITY_NO_ANIMATION, so the switch shows no transition.
        	activity.overridePendingTransition(0, 0);
        	activity.startActivity(intent);
        	activity.overridePendingTransition(0, 0);
    		startedActivity = true;
    	}

		return startedActivity;
	}

	public static NavigationAdapter setupListNavigation(Context context, ActionBar actionBar, ActionBar.OnNavigationListener navListener) {

		// setup list navigation.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// get menu options
		ArrayList<SoccerABNavigationListItem> list = new ArrayList<SoccerABNavigationListItem>();
		// Each item receives its index in the order it is added. That index is what selectedItem
		// refers to. The list has 4 entries, or 5 when the prediction game is enabled.
		int pos = 0; 
		list.add(GeneralSoccerNewsListFragmentActivity.getABNavigationListItem(pos++));
		list.add(LiveListActivity.getABNavigationListItem(pos++));
		list.add(LeagueCenterMain.getABNavigationListItem(pos++));
		list.add(SettingsActivity.getABNavigationListItem(pos++));
		if(SoccerApplication.isPredictionGameEnabled()) {
			list.add(DashboardActivity.getABNavigationListItem(pos++));
		}

		NavigationAdapter nla = new NavigationAdapter(context, 0, list);

		// set list (adapter) and callback
		actionBar.setListNavigationCallbacks(nla, navListener);

		// select last used.
		actionBar.setSelectedNavigationItem(selectedItem);
		
		return nla;

	}

	// static variables for storing selected state. this only last as long as the 
	// processes are alive, so all new processes will have 0 as selectedItem.
	public static int getSelectedItem() {
		return selectedItem;
	}

	public static void setSelectedItem(int selectedItem) {
		ActionBarHelper.selectedItem = selectedItem;
	}
	
}
