/*
 * Ties an analytics session to the activity's lifecycle. On onStart, startAnalyticsIfNeeded checks
 * the server flag, the application's init state and the key, and starts a session only when all
 * three allow it. A missing key becomes an exception that is shown through DialogPixie. onStop
 * closes the session only when the started flag is set. Events are forwarded only while the use
 * flag is true. The delegate is fetched lazily from the application singleton and then cached
 * here.
 */
package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.os.Bundle;

import dk.tallazo.android.R;
import dk.tallazo.android.analytics.AnalyticsDelegate;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.AnalyticPixieInterface;
import dk.tallazo.android.core.AnalyticsNotFoundTallazoException;

/**
 * This Pixie is used to update and do analytic calls
 */
public class AnalyticPixie implements AnalyticPixieInterface {

    Activity activity;
    StandardApplication application;

    /**
     * Casts the activity's application, so that application must be a StandardApplication or this
     * throws ClassCastException.
     */
    public AnalyticPixie(Activity activity) {
        this.activity = activity;
        this.application = (StandardApplication) activity.getApplication();
    }

    @Override
    public void parseBundle(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        // A missing key must not break the lifecycle call, so the exception is caught here and
        // shown in DialogPixie's exception window.
        try {
            startAnalyticsIfNeeded();
        } catch (AnalyticsNotFoundTallazoException e) {
            DialogPixie.callExceptionWindow(e, activity);
        }
    }

    @Override
    public void onStop() {

        // Avoids ending a session that startAnalyticsIfNeeded never opened, for example when the
        // server flag is off or the key was empty.
        if (isAnalyticStarted()) {
            endAnalytic();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void startAnalyticsIfNeeded() throws AnalyticsNotFoundTallazoException {
        boolean useAnalytics = StandardApplication.getServerBoolean(R.bool.useAnalytics);
        if (useAnalytics) {
            setUseAnalytics(true);
            // When the application reports analytics as not inited, nothing starts and nothing is
            // thrown, yet useAnalytics stays true.
            boolean analyticIsInited = application.isAnalyticsInited();
            if (analyticIsInited) {
                String analyticKey = application.getAnalyticKey();
                // Only a non-null key with at least one character starts a session; a null or
                // empty key throws.
                if (analyticKey != null && analyticKey.length() > 0) {
                    startAnalytic(analyticKey);
                    setAnalyticStarted(true);
                } else {
                    throw new AnalyticsNotFoundTallazoException();
                }
            }
        } else {
            setUseAnalytics(false);
        }
    }

    private AnalyticsDelegate analytics;
    private boolean useAnalytics;
    private boolean analyticStarted;

    @Override
    public void startAnalytic(String key) {
        getAnalytics().startSession(activity, key);
    }

    @Override
    public void onAnalyticEvent(String eventName) {
        // Events pass only when the server flag enabled analytics at the last onStart; before any
        // onStart the flag is false and events are dropped.
        if (isUseAnalytics()) {
            getAnalytics().event(eventName);
        }
    }

    @Override
    public void endAnalytic() {
        getAnalytics().endSession(activity);
    }

    /**
     * @return the analytics
     */
    @Override
    public AnalyticsDelegate getAnalytics() {
        // Fetched on first use and then kept, so later changes to the application's delegate are
        // not seen unless setAnalytics is called.
        if (analytics == null) {
            setAnalytics(StandardApplication.getInstance(activity).getAnalytics());
        }
        return analytics;
    }

    /**
     * @param analytics the analytics to set
     */
    public void setAnalytics(AnalyticsDelegate analytics) {
        this.analytics = analytics;
    }

    public String getActivityClassSimpleName() {
        return activity.getClass().getSimpleName();
    }

    /**
     * @return the useAnalytics
     */
    public boolean isUseAnalytics() {
        return useAnalytics;
    }

    /**
     * @param useAnalytics the useAnalytics to set
     */
    public void setUseAnalytics(boolean useAnalytics) {
        this.useAnalytics = useAnalytics;
    }

    /**
     * StandardPixiesSquad uses this constructor and passes its own application reference instead
     * of having it cast from the activity.
     */
    public AnalyticPixie(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

    public boolean isAnalyticStarted() {
        return analyticStarted;
    }

    public void setAnalyticStarted(boolean analyticStarted) {
        this.analyticStarted = analyticStarted;
    }
}
