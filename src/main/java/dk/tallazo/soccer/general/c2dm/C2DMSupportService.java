/*
 * Started when a round-id alert is tapped. It reads the serialized SoccerPushNotification from the
 * start intent and re-sends it as an ordered broadcast with the action built by getManifestAction.
 * It then stops itself for that start request.
 */
package dk.tallazo.soccer.general.c2dm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import dk.tallazo.android.core.LogWrapper;

import java.io.Serializable;

public class C2DMSupportService extends Service {

	/**
	 * Our tag for logging
	 */
	private static final String LOG_TAG = C2DMSupportService.class
			.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogWrapper.w(LOG_TAG, "onStartCommand");

		Bundle b = intent.getExtras();
		Serializable obj = b.getSerializable(C2DMReceiverServiceImpl.GCM_BUNDLE_KEY_PUSH_NOTIFICATION);
		// When the extra is not a SoccerPushNotification, nothing is broadcast and stopSelf is not
		// called for this start.
		if (obj instanceof SoccerPushNotification) {
			SoccerPushNotification notification = (SoccerPushNotification) obj;
			Bundle b2 = new Bundle();
			b2.putSerializable(C2DMReceiverServiceImpl.GCM_BUNDLE_KEY_PUSH_NOTIFICATION,
				notification);
			Intent i = 
				new Intent(C2DMReceiverServiceImpl.getManifestAction(getApplicationContext())).putExtras(b2);
			sendOrderedBroadcast(i, null);
			stopSelf(startId);
		}
		// If the process is killed, the service is not recreated for this start.
		return START_NOT_STICKY; // NO autostart!
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
