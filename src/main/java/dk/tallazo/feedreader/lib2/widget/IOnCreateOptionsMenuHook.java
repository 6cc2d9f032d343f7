/*
 * Hook for adding to an options menu through ActionBarSherlock's menu types.
 */
package dk.tallazo.feedreader.lib2.widget;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public interface IOnCreateOptionsMenuHook {
	void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
}
