/*
 * Receives C2DM callbacks and bridges them to the app's push handling. A successful registration
 * stores the device token in persisted properties, reports the registration to the connector
 * through APNSRegistrar and only then marks the device as registered. If that report fails, the
 * subclass's error notification is used instead. Unregistration and registration errors clear the
 * registered flag. Incoming messages have their "payload" extra parsed as JSON into a
 * PushNotification and handed to the subclass, which must supply both message handling and error
 * display.
 */
package dk.tallazo.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;
import dk.tallazo.android.pnservice.IPushNotificationConstants;
import dk.tallazo.android.pnservice.PushNotification;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * C2DM message receiver service.
 */
public abstract class C2DMReceiverService extends C2DMBaseReceiver implements IPushNotificationConstants {
    private static final String LOG_TAG = C2DMBaseReceiver.class.getSimpleName();
    public static final String MPX_PARAM_ALERTS_NOTIFICATIONS_LIMIT = "alerts_notifications_limit";

    /**
     * These are distinct values, so subclasses can post message and error notifications under
     * separate IDs.
     */
    protected static final int NOTIFICATION_ID = 0x34;
    protected static final int ERROR_NOTIFICATION_ID = 0x35;

    /**
     * The sender ID is passed to the base receiver unchanged.
     */
    public C2DMReceiverService(String senderId) {
        super(senderId);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.c2dm.C2DMBaseReceiver#onRegistered(android.content.Context, java.lang.String)
     */
    @Override
    public void onRegistered(Context context, String registrationId) {
        LogWrapper.w(LOG_TAG, "== registrationId=" + registrationId);

        // The token is stored before the connector call, so it stays set even when the signup
        // below fails.
        Properties properties = Properties.getDefaultProperties(new SharedPreferencesPersister(context));
        properties.put("clientProfile.deviceToken", registrationId, true);

        try {
            // If this call throws, the registered flag below is not written and keeps its previous
            // value.
            APNSRegistrar.initDeviceAppAPNSRegister(true);
            LogWrapper.w(LOG_TAG, "deviceToken= " + registrationId);
            /* mark the device as registered */
            properties.put(C2DMConstants.IS_REGISTERED_FOR_C2DM, Boolean.valueOf(true), true);
        } catch (TallazoException e) {
            LogWrapper.w(LOG_TAG, "APNS signup failed", e);
            // Each of the three failure types is logged and shown to the user, and none of them is
            // rethrown.
            showErrorNotification("APNS signup failed");
        } catch (NoConnectionException e) {
            LogWrapper.w(LOG_TAG, "Connection problems", e);
            showErrorNotification("Connection problems");
        } catch (IOException e) {
            LogWrapper.w(LOG_TAG, "APNS signup failed", e);
            showErrorNotification("APNS signup failed");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.c2dm.C2DMBaseReceiver#onUnregistered(android.content.Context)
     */
    @Override
    public void onUnregistered(Context context) {
        LogWrapper.w(LOG_TAG, "unregistered");
        // Only the registered flag is reset; the stored device token is left in place.
        clearDeviceId(context);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.c2dm.C2DMBaseReceiver#onMessage(android.content.Context, android.content.Intent)
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        PushNotification pushNotification = parseNotification(intent);
        onNotification(pushNotification);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.c2dm.C2DMBaseReceiver#onError(android.content.Context, java.lang.String)
     */
    @Override
    public void onError(Context context, String errorId) {
        LogWrapper.w(LOG_TAG, "c2dm registration error");
        // The errorId is not inspected, so any registration error is handled the same way as
        // unregistration.
        clearDeviceId(context);
    }

    protected PushNotification parseNotification(Intent intent) {
        LogWrapper.w(LOG_TAG, "intent: " + intent.toString());
        String payload = intent.getStringExtra("payload");

        StringBuilder sb = new StringBuilder();
        Bundle extras = intent.getExtras();
        // Builds a debug dump of every extra, such as "{payload = ...;\n}", which is only logged.
        Set<String> keySet = extras.keySet();
        sb.append("keySet for Inten Extras:\n{");

        for (String key : keySet) {
            sb.append(key);
            sb.append(" = ");
            sb.append(extras.get(key).toString());
            sb.append(";\n");
        }
        sb.append("}");
        LogWrapper.w(LOG_TAG, "intent extras: " + sb.toString());
        LogWrapper.w(LOG_TAG, "message: " + payload);

        JSONObject jObj = null;
        try {
            // The payload must be the text of a JSON object; on a parse error only a warning is
            // logged.
            jObj = new JSONObject(new JSONTokener(payload));
        } catch (JSONException e) {
            LogWrapper.w(LOG_TAG, "Could not parse notification! Payload: " + payload, e);
        }
        // When parsing failed, jObj is still null here, so createFromJSONObject receives null in
        // that case.
        PushNotification pushNotification = PushNotification.createFromJSONObject(jObj);
        return pushNotification;
    }

    private void clearDeviceId(Context mContext) {
        // Uses the no-argument default Properties rather than one built from mContext.
        Properties props = Properties.getDefaultProperties();
        /* mark the device as no longer registered */
        props.put(C2DMConstants.IS_REGISTERED_FOR_C2DM, Boolean.valueOf(false), true);
    }

    /**
     * Subclass hook called once for each received message after parsing.
     */
    protected abstract void onNotification(PushNotification pushNotification);

    /**
     * Subclass hook for signup failures; the message is a short fixed text such as "Connection
     * problems".
     */
    protected abstract void showErrorNotification(String message);

}
