// Plain stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): sends nothing, only logs the calls.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLocationCriteria(Criteria criteria) {
    }

    /**
     * apiKey is ignored and no session is sent, unlike Flurry.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void onEvent(String eventId) {
        Log.d(TAG, "event: " + eventId);
    }
}
