package dk.tallazo.soccer.general.adapters;

import android.support.v4.view.ViewPager;

/**
 * Its three getters let an event fragment read the event id, page id and pager of its host
 * activity.
 */
public interface BackLinkToPagerActivityDelegate {
	
	/**
	 * Add these methods to the activity which has a pager and you want a back link in an event fragment.
	 */
	long getSoccerEventId();
	int getCurrentPageId();
	ViewPager getPager();
}
