/*
 * Lifecycle component contract extended with an analytics delegate and hooks that start, end and
 * record tracking.
 */
package dk.tallazo.android.app.pixies.interfaces;

import dk.tallazo.android.analytics.AnalyticsDelegate;

public interface AnalyticPixieInterface extends PixieInterface{

	public AnalyticsDelegate getAnalytics();
	
	public void startAnalytic(String activityId);
	
	public void endAnalytic();
	
	public void onAnalyticEvent(String eventId);
}
