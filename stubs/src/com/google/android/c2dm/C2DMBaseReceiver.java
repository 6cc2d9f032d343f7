// Working replacement of the C2DM client library (com.google.android.c2dm): the app's receiver service, dispatching registration and message intents to its subclass.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context);

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (C2DMessaging.REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(C2DMessaging.EXTRA_ERROR);
            String registrationId = intent.getStringExtra(C2DMessaging.EXTRA_REGISTRATION_ID);
            // Unlike the library, an error leaves the kept id in place and schedules no retry.
            if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra(C2DMessaging.EXTRA_UNREGISTERED) != null) {
                C2DMessaging.setRegistrationId(this, "");
                onUnregistered(this);
            } else if (registrationId != null) {
                C2DMessaging.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            }
        } else if (C2DMessaging.RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
