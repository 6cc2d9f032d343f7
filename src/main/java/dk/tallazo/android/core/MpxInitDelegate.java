package dk.tallazo.android.core;

import android.content.Intent;

/**
 * Delegate notified of the outcome of the launcher's sync routine.
 */
public interface MpxInitDelegate {

	/**
	 * The method called when the sync app routine has run successfully
	 * 
	 * @param nextIntent
	 *            The intent to the next activity which is intended to start in the application context
	 */
	void onSyncAppSuccess(Intent nextIntent);
	
	/**
	 * The method called when the sync app routine has failed
	 * 
	 * @param e
	 *            The exception that occurred, if any
	 */
	void onSyncAppError(Exception e);
}
