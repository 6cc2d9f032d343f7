/*
 * Static view helpers: screen size in pixels from the display metrics, and expanding all groups of
 * an ExpandableListView, optionally for good.
 */
package dk.tallazo.android.core.ui;

import android.content.Context;
import android.widget.ExpandableListView;

public class UIUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Expands every group of the list's current adapter.
	 */
	public static void expandAllGroupsInExpandableListView(ExpandableListView listView) {
		// A list with no adapter gives zero groups, so nothing happens; only groups present at the
		// time of the call are expanded.
		int count = listView.getExpandableListAdapter() == null ? 0 : listView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Expands every group and keeps the groups from being collapsed by clicks.
	 */
	public static void expandAndBlockAllGroupsInExpandableListView(ExpandableListView listView) {
		expandAllGroupsInExpandableListView(listView);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
				// Returning true marks every group click as handled, so the list never runs its
				// own collapse on it.
				return true;
			}
		});
	}
}
