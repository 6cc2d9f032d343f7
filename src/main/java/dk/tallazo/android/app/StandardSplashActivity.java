/*
 * Splash activity that starts a server sync on creation through MpxLauncher and passes itself as
 * the callback for progress, success and error. On success it initialises analytics when the
 * config enables it, then opens the intent it was handed. A missing analytics key goes to the
 * exception window instead. On failure it fades in an error layer; retry fades the layer out and
 * restarts the sync, and close finishes the activity. Subclasses must supply getNextActivity and
 * may supply a Runnable or override skipInitDevice.
 */
package dk.tallazo.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dk.tallazo.android.R;
import dk.tallazo.android.core.AnalyticsNotFoundTallazoException;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxInitDelegate;
import dk.tallazo.android.core.MpxLauncher;
import dk.tallazo.android.exception.NextAfterSplashActivityNull;

import java.io.IOException;

/**
 * Splash screen used as application entry point. It syncs with the server,
 * then starts the next activity, and shows an error layer if the sync fails.
 */
public class StandardSplashActivity extends StandardActivity implements
	AsyncFlowGenericDelegate, MpxInitDelegate, View.OnClickListener {

    private static final String TAG = StandardSplashActivity.class
	    .getSimpleName();

    /** For error process */
    private View errorLayout;
    private TextView errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setFeatureCustomTitleEnabeled(false);
	setContentView(R.layout.core_default_splash);
	obtainViews();
	startSyncApp();
    }

    // **********************
    // General activity. //
    // **********************
    private void obtainViews() {
	errorLayout = findViewById(R.id.error_msg);
	errorMsg = (TextView) findViewById(R.id.errorMsg);
    }

    @Override
    public void onPreExecute() {
	// The layout must contain a view with android.R.id.progress; it is shown while the sync runs
	// and hidden in onPostExecute.
	findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute() {
	findViewById(android.R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Syncs with the server and starts the next activity, running
     * {@link #getRunnable()} if one is given.
     */
    private void startSyncApp() {
    	Intent i = getNextActivity();
	// getNextActivity returns null unless overridden, so a subclass that does not override it
	// fails here on creation and again on retry.
	if(i == null) throw new NextAfterSplashActivityNull();
	// The Runnable-taking overload is used only when a subclass provides one.
	if (getRunnable() == null) {
	    MpxLauncher.syncToServerAndStartNextActivity(this,
		    skipInitDevice(), i, this);
	} else {
	    MpxLauncher.syncToServerAndStartNextActivity(this,
		    skipInitDevice(), i, getRunnable(), this);
	}
    }

    public boolean skipInitDevice() {
	return false;
    }
    
    public Intent getNextActivity() {
	return null;
    }
    
    public Runnable getRunnable() {
	return null;
    }
    
    @Override
    public void onProgressUpdate(Object... values) {
    }

    @Override
    public void onPostExecute(Object res) {
    }

    /**
     * Continue load application.
     */
    @Override
    public void onSyncAppSuccess(Intent intent) {

	StandardApplication app = StandardApplication.getInstance(this);
	// The analytics flag is read before initAnalytics, so when it is off the sync result alone
	// decides whether the next activity opens.
	boolean analyticsUsed = app.isAnalyticsUsed();
	
	if (analyticsUsed) {
	    try {
		app.initAnalytics();
		startAnalyticsIfNeeded();
		startActivityIfNotNull(intent);
	    } catch (AnalyticsNotFoundTallazoException e) {
		// When the analytics key is missing, the error window is shown and the next activity is
		// not started.
		callExceptionWindow(e, true);
	    }
	} else {
		startActivityIfNotNull(intent);
	}
	
    }
    
    @Override
    public void onSyncAppError(Exception e) {
	LogWrapper.d(TAG, "onSyncAppError");
	// Handle the error only if the error layer is not shown yet.
	if (!errorLayout.isShown()) {
	    onException(e);
	}
    }

    @Override
    public void onException(Exception ex) {
	if (ex != null)
	    LogWrapper.d(TAG, "ExceptionMsgIs:" + ex.getMessage());
	// An IOException replaces the message with the no-connection text; other errors keep whatever
	// text the layout already holds.
	if (ex instanceof IOException) {
	    errorMsg.setText(R.string.noConnectionMessage);
	}

	runFadeInAnimationOn(this, errorLayout);
    }

    @Override
    public void onClick(View v) {
	// These ids are the close and retry buttons on the error layer, which use this activity as
	// their click listener.
	if (v.getId() == R.id.closeApp) {
	    // Close application
	    finish();
	} else if (v.getId() == R.id.retry) {
	    runFadeOutAnimationOn(this, errorLayout);
	    // Continue app initialisation.
	    startSyncApp();
	}
    }

}
