package dk.tallazo.android.pnservice;

import android.app.Service;
import android.content.Intent;

import dk.tallazo.android.core.LogWrapper;

/**
 * Class can be used as base class for push notification services.
 */
public abstract class APushNotificationServiceBase extends Service implements IPushNotificationListener {

    private static final String LOG_TAG = APushNotificationServiceBase.class.getSimpleName();

    protected PushNotificationReceiver receiver;

    /**
     * One receiver is kept across start requests. The URI from the first intent fixes the
     * connection target, and later starts only restart a stopped receiver.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (receiver == null) {
            receiver = createReceiver(intent);
        }
        if (!receiver.isAlive()) {
            receiver.startReceiver();
        }
    }

    protected PushNotificationReceiver createReceiver(Intent intent) {
        // The intent must carry data; its URI string is the endpoint to read from.
        String uri = intent.getData().toString();
        LogWrapper.d(LOG_TAG, "APN receiver service started with URI: " + uri);
        PushNotificationReceiver receiver = new PushNotificationReceiver(this, uri);
        return receiver;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the alive flag and aborts the open read, so the loop ends and the pool can stop.
        receiver.stopReceiver();
        receiver.executor.shutdown();
    }

}
