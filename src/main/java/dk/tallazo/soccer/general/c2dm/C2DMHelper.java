package dk.tallazo.soccer.general.c2dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import dk.tallazo.android.core.LogWrapper;

import java.io.Serializable;

public class C2DMHelper {
	private static final String LOG_TAG = C2DMHelper.class.getSimpleName();
	
	/**
	 * process C2DM notification and finish 
	 */
	public static void showArticle(Context context, Intent intent) {
		// extracting notification 
		Bundle extras = intent.getExtras();
		// finish broadcast handling by cleaning intent's extras 
		intent.removeExtra("gcm.pushNotification");
		// The payload is read from the bundle fetched above, not from the intent.
		if (extras != null) {
			Serializable notificationObject = extras.getSerializable("gcm.pushNotification");
			// Anything other than a SoccerPushNotification, including a missing extra, is ignored.
			if (notificationObject instanceof SoccerPushNotification) {
				SoccerPushNotification notification = (SoccerPushNotification) notificationObject;
				notification.getRoundId();
			}
		}
	}
	
	/**
	 * unregister high priority receiver for received C2DM notifications 
	 */
	public static void unregisterGcmReceiver(Activity activity,C2DMHighPriorityBroadcastReceiver gcmHighPriorityBroadcastReceiver) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException. It is
		// only logged here, so a second call does no harm.
		try {
			activity.unregisterReceiver(gcmHighPriorityBroadcastReceiver);
		}catch (IllegalArgumentException e){
			LogWrapper.e(LOG_TAG,e.getLocalizedMessage());
		}
		
	}

	/**
	 * register receiver for received push notifications. Make sure to unregister receiver to prevent memory leaks 
	 */
	public static C2DMHighPriorityBroadcastReceiver registerGcmReceiver(Activity activity) {
		IntentFilter intentFilter = new IntentFilter(C2DMReceiverServiceImpl.getManifestAction(activity.getApplicationContext()));
		//abort new intent if receiver wants to handle it
		intentFilter.setPriority(1);
		C2DMHighPriorityBroadcastReceiver gcmHighPriorityBroadcastReceiver = new C2DMHighPriorityBroadcastReceiver();
		activity.registerReceiver(gcmHighPriorityBroadcastReceiver,intentFilter);
		LogWrapper.w(LOG_TAG,"gcmHighPriorityBroadcastReceiver = "+gcmHighPriorityBroadcastReceiver);
		return gcmHighPriorityBroadcastReceiver;
	}
}
