/*
 * Splash activity that, once the sync call succeeds, starts analytics tracking and configures and
 * enables banners. It also builds the intent for the banner splash screen. When the launch intent
 * comes from a push notification, its target id and notification object are copied onto that next
 * intent. An intent delivered through onNewIntent is kept so getIntentOrNewIntent can return it in
 * place of the launch intent; onCreate clears it.
 */
package dk.tallazo.soccer.general.app;

import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import dk.tallazo.android.app.StandardSplashActivity;
import dk.tallazo.android.bannerengine.BannerEngine;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.c2dm.SoccerPushNotification;
import dk.tallazo.soccer.general.logic.EmediateBannerHelper;

import java.io.Serializable;

public class SplashScreen extends StandardSplashActivity {
	private Intent intentSavedFromOnNewIntent;
	
	public Intent getIntentOrNewIntent() {
        return intentSavedFromOnNewIntent == null ? super.getIntent() : intentSavedFromOnNewIntent;
	}
    @Override
    public Intent getNextActivity() {
        Intent nextIntent = SoccerApplication.getInstance(this).getActivityById(R.id.bannerSplashActivity, this);
        Intent intent = getIntent();
        if (intent != null){
            // Forward the push notification target and payload to the next screen
            int targetId = intent.getIntExtra("target", -1);
            // Only positive targets are forwarded; a missing extra reads as -1 and is dropped.
            if (targetId > 0){
            	nextIntent.putExtra("target", targetId);
            }
            Serializable pushNotificationObject = intent.getSerializableExtra("gcm.pushNotification");
            // Only a SoccerPushNotification payload is copied; any other serializable stored under
            // the same key is ignored.
            if (pushNotificationObject != null && pushNotificationObject instanceof SoccerPushNotification){
	            SoccerPushNotification pushNotification = (SoccerPushNotification)pushNotificationObject;
	            Bundle extras = new Bundle();
	            extras.putSerializable("gcm.pushNotification", pushNotification);
	            nextIntent.putExtras(extras);
            }
        }

        return nextIntent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	intentSavedFromOnNewIntent = intent;
        super.onNewIntent(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        intentSavedFromOnNewIntent = null;
    }
    private static final String TAG = SplashScreen.class.getSimpleName();
    @Override
    public void onSyncAppSuccess(Intent nextActivity) {
        super.onSyncAppSuccess(nextActivity);
        // Tracking starts here, after sync succeeds, and onStop ends it; a load event is then sent
        // under the SplashScreen category.
        EasyTracker.getInstance(this).activityStart(this);
        onAnalyticEvent(TRACKING_ID);
        EasyTracker.getInstance(this).send(MapBuilder.createEvent(TRACKING_ID, "load", "onStart", null).build());
        final SoccerApplication soccerApplication = (SoccerApplication) SoccerApplication.getInstance(this);
        // The banner engine is initialized before it is configured from the sync properties, and
        // only then are all banners enabled.
        soccerApplication.initBannerEngine();
        BannerEngine.getInstance().configureBySyncappProperties();
        EmediateBannerHelper.enableAllBanners(this);
    }

    @Override
    public void onSyncAppError(Exception exception) {
        super.onSyncAppError(exception);
    }

    private static final String TRACKING_ID = "SplashScreen";

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }
}
