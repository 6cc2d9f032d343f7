/*
 * Handles a push broadcast while C2DMHelper has it registered at priority 1. It aborts the ordered
 * broadcast so that lower-priority receivers of the same broadcast do not get it, then hands the
 * intent to C2DMHelper.showArticle.
 */
package dk.tallazo.soccer.general.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.tallazo.android.core.LogWrapper;

public class C2DMHighPriorityBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = C2DMHighPriorityBroadcastReceiver.class.getSimpleName();
	
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogWrapper.i(LOG_TAG, "onReceive");
        abortBroadcast();
    	C2DMHelper.showArticle(context, intent);
    }
}
