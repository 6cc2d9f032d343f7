package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.PixieInterface;

/**
 * This Pixie is used to perform activity fundamental tasks like changing views and calling for different Activities via A-Ids *
 */
public class StandardPixie implements PixieInterface {

    public StandardPixie(Activity activity) {
        this.activity = activity;
        this.application = (StandardApplication) activity.getApplication();
    }

    @Override
    public void parseBundle(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
        // Visibility is true only between onResume and onPause; it starts false.
        setActivityVisible(false);
    }

    @Override
    public void onResume() {
        setActivityVisible(true);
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


    Activity activity;
    StandardApplication application;

    public StandardPixie(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

    /**
     * Start a new activity bases on an activity id *
     */
    public void startActivityById(int activityId, Bundle bundle) {
        // An id the application does not map gives a null intent, and nothing is started, without
        // any error.
        Intent appIntent = StandardApplication.getInstance(activity).getActivityById(activityId, activity);
        if (appIntent != null) {
            if (bundle != null) {
                // Extras are added to whatever the mapped intent already carries.
                appIntent.putExtras(bundle);
            }
            activity.startActivity(appIntent);
        }
    }

    /**
     * Start a new activity bases on an activity id *
     */
    public void startActivityById(int activityId) {
        Bundle bundle = null;
        startActivityById(activityId, bundle);
    }

    /**
     * Start the given intent if it is not null *
     */
    public void startActivityIfNotNull(Intent intent) {
        if (null != intent) {
            activity.startActivity(intent);
        }
    }

    /**
     * Start a new activity bases on an activity id and report whether it was started *
     */
    public boolean startActivityByIdWithStatus(int activityId) {
        // Returns false when the id is not mapped, so the caller can react instead of failing
        // silently.
        boolean success = false;
        Intent appIntent = StandardApplication.getInstance(activity).getActivityById(activityId, activity);
        if (appIntent != null) {
            activity.startActivity(appIntent);
            success = true;
        }
        return success;
    }

    /**
     * Start a new activity bases on an View id *
     */
    public void startActivityByView(View v) {
        // The view's id is used as the activity id, so only views whose ids the application maps
        // will start anything.
        startActivityById(v.getId());
    }

    private boolean isActivityVisible;

    public boolean isActivityVisible() {
        return isActivityVisible;
    }

    public void setActivityVisible(boolean activityVisible) {
        isActivityVisible = activityVisible;
    }
}
