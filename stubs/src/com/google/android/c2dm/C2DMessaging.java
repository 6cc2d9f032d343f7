// Working replacement of the C2DM client library (com.google.android.c2dm); registering stands in for Google's push service.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import dk.tallazo.android.c2dm.GsfException;

import java.util.UUID;

public final class C2DMessaging {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "c2dm";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    private C2DMessaging() {
    }

    /**
     * Stands in for Google's push service: hands the app's receiver service (the one whose
     * intent filter takes REGISTRATION) a registration id, the one kept from before or a new one.
     *
     * @throws GsfException when the app declares no such service
     */
    public static void register(Context context, String senderId) throws GsfException {
        Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
        ResolveInfo receiver = context.getPackageManager().resolveService(intent, 0);
        if (receiver == null) {
            throw new GsfException("No service takes " + REGISTRATION);
        }
        String id = getRegistrationId(context);
        intent.setClassName(receiver.serviceInfo.packageName, receiver.serviceInfo.name);
        // Unlike the real library, where Google's service issues the id, a new one here is just
        // senderId, a colon and a random UUID; it is kept only once the receiver's REGISTRATION
        // handling stores it.
        intent.putExtra(EXTRA_REGISTRATION_ID, id.length() > 0 ? id : senderId + ":" + UUID.randomUUID());
        context.startService(intent);
    }

    /** The id kept from the last registration, "" when there is none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_REGISTRATION_ID, registrationId).commit();
    }
}
