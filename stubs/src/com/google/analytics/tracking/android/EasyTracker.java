// Plain stand-in for Google Analytics' EasyTracker (com.google.analytics.tracking.android): sends nothing, only logs the hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    /**
     * The context is ignored; the real EasyTracker reads its settings through it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "start: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "stop: " + activity.getClass().getSimpleName());
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "hit: " + hit);
    }
}
