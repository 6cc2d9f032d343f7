/*
 * Holds one navigation entry: an activity id that ActionBarHelper maps to an Intent, an icon
 * drawable id and a text id that NavigationAdapter turns into a label, plus an optional fragment
 * class.
 */
package dk.tallazo.soccer.general.actionbar;

import android.support.v4.app.Fragment;

public class SoccerABNavigationListItem {
	private int activityId;
	private int iconId;
	private int textId;
	private Class<? extends Fragment> fragmentClass;

	/**
	 * Leaves every id at 0 and the fragment class null until the setters run.
	 */
	public SoccerABNavigationListItem() {
	}

	public SoccerABNavigationListItem(int activityId, int icon, int text) {
		this.activityId = activityId;
		this.iconId = icon;
		this.textId = text;
	}

	public int getText() {
		return textId;
	}

	public void setText(int text) {
		this.textId = text;
	}

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(Class<? extends Fragment> fc) {
		this.fragmentClass = fc;
	}

	public int getIcon() {
		return iconId;
	}

	public void setIcon(int icon) {
		this.iconId = icon;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
}
