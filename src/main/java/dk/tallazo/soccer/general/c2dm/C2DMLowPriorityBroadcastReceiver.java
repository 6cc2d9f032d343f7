/*
 * Starts SplashScreen for a push notification that reaches it, passing along only the
 * SoccerPushNotification extra; other payloads are ignored.
 */
package dk.tallazo.soccer.general.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.app.SplashScreen;

import java.io.Serializable;

public class C2DMLowPriorityBroadcastReceiver extends BroadcastReceiver {
	/**
	 * debug tag 
	 */
	private static final String LOG_TAG = C2DMLowPriorityBroadcastReceiver.class.getSimpleName();
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogWrapper.i(LOG_TAG, "onReceive");
		//resend intent with requested data
		Bundle extras = intent.getExtras();
		Serializable notificationObject = extras.getSerializable("gcm.pushNotification");
		if(notificationObject instanceof SoccerPushNotification) {
			SoccerPushNotification notification = (SoccerPushNotification)notificationObject;
			// A fresh Bundle carries just the notification under the same key, so SplashScreen
			// gets none of the incoming intent's other extras.
			Bundle extrasCopy = new Bundle();
			extrasCopy.putSerializable("gcm.pushNotification", notification);
			Intent intentCopy = new Intent(context, SplashScreen.class).putExtras(extrasCopy);
			// The context here is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intentCopy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(intentCopy);
		}
	}
}
