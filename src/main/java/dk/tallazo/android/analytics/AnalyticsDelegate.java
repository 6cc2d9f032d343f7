/*
 * Abstracts an analytics backend: session start with a key, session end, and named events.
 */
package dk.tallazo.android.analytics;

import android.content.Context;

public interface AnalyticsDelegate {
	public void startSession(Context ctx, String key);
	public void endSession(Context ctx);
	public void event(String ev);
}
