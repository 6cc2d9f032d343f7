/*
 * Implements the analytics delegate by passing session start, session end and named events
 * straight to FlurryAgent.
 */
package dk.tallazo.android.analytics;

import android.content.Context;
import android.location.Criteria;

import com.flurry.android.FlurryAgent;

import dk.tallazo.android.core.LogWrapper;

public class AnalyticsFlurryAdapter implements AnalyticsDelegate {

	private static final String TAG = AnalyticsFlurryAdapter.class.getSimpleName();
	
	@Override
	public void startSession(Context ctx, String key) {
		LogWrapper.d(TAG, "Flurry key: " + key);

		// Location criteria are set before the session starts, asking for fine accuracy at low
		// power.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		FlurryAgent.setLocationCriteria(criteria);

		FlurryAgent.onStartSession(ctx, key);
	}

	@Override
	public void endSession(Context ctx) {
		FlurryAgent.onEndSession(ctx);		
	}

	@Override
	public void event(String ev) {
		FlurryAgent.onEvent(ev);
	}

}
