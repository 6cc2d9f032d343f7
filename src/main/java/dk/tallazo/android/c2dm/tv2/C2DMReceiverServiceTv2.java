package dk.tallazo.android.c2dm.tv2;

import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMBaseReceiver;

import dk.tallazo.android.R;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;
import dk.tallazo.android.pnservice.IPushNotificationConstants;
import dk.tallazo.android.pnservice.PushNotification;

import java.io.IOException;

/**
 * Base for C2DM receivers. Subclasses pass the sender to the constructor and implement
 * onNotification and showErrorNotification. The registration outcome is kept as flags in the
 * default Properties.
 */
public abstract class C2DMReceiverServiceTv2 extends C2DMBaseReceiver implements IPushNotificationConstants {

    private static final String LOG_TAG = C2DMBaseReceiver.class.getSimpleName();

    private static final String C2DM_MESSAGE = "c2dm.message";
    private static final String C2DM_ARTICLE_ID = "c2dm.articleId";

    protected static final int ERROR_NOTIFICATION_ID = 53;
    protected static final int NOTIFICATION_ID = 52;

    // Error Constants
    // When the C2DM service is not available or there is an error in the
    // account
    public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
    public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
    public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
    public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
    public static final String ERR_INVALID_SENDER = "INVALID_SENDER";
    public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
    public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    /**
     * Constructor function
     * 
     * @param senderEmail
     *            sender id passed to the C2DM base receiver
     */
    public C2DMReceiverServiceTv2(String senderEmail) {
        super(senderEmail);
    }

    /**
     * Called when a registration id has been obtained. Stores the device token and registers the device.
     * 
     * @param context
     *            Application context
     * @param registrationId
     *            Registration id obtained from C2DM
     */
    @Override
    public void onRegistered(Context context, String registrationId) {
        LogWrapper.i(LOG_TAG, "== registrationId=" + registrationId);

        // The token is stored before the backend call, so it is kept even when that call fails or
        // throws.
        final Properties props = Properties.getDefaultProperties(new SharedPreferencesPersister(context));
        props.put("clientProfile.deviceToken", registrationId, true);

        try {
            // A false result is turned into a TallazoException that the catch below handles. A
            // refused registration therefore shows the same unknown-error message as a thrown
            // TallazoException.
            if (APNSRegistrarTv2.getInstance().registerDevice(context, registrationId)) {
                LogWrapper.w(LOG_TAG, "deviceToken= " + registrationId);
                props.put("isRegisteredForC2DM", Boolean.valueOf(true), true);
            } else {
                // A refusal sets the separate key "isNotRegisteredForC2DM". "isRegisteredForC2DM"
                // keeps whatever value it had.
                props.put("isNotRegisteredForC2DM", Boolean.valueOf(true), true);
                throw new TallazoException();
            }
        } catch (TallazoException e) {
            LogWrapper.w(LOG_TAG, "APNS signup failed", e);
            showErrorNotification(this.getResources().getString(R.string.unknownMessage));
        } catch (NoConnectionException e) {
            LogWrapper.w(LOG_TAG, "Connection problems", e);
            showErrorNotification(this.getResources().getString(R.string.noConnectionMessage));
        } catch (IOException e) {
            LogWrapper.w(LOG_TAG, "APNS signup failed", e);
            showErrorNotification(this.getResources().getString(R.string.ioMessage));
        }
    }

    /**
     * Called when device has been unregistered
     * 
     * @param context
     *            Application context
     */
    @Override
    public void onUnregistered(Context context) {
        LogWrapper.w(LOG_TAG, "unregistered");
        clearDeviceId(context);
    }

    /**
     * Called when notification is received from C2DM server. Passes the parsed notification to onNotification.
     * 
     * @param context
     *            Application context
     * @param intent
     *            Intent with information about notification
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

        // A missing extra gives a notification with a null alert body or key.
        PushNotification p14n = parseNotification(intent);

        onNotification(p14n);
    }

    /**
     * Called when a registration error occurs. Clears the stored registration flag.
     * 
     * @param context
     *            Application context
     * @param errorId
     *            String with information about error
     */
    @Override
    public void onError(Context context, String errorId) {
        LogWrapper.w(LOG_TAG, "c2dm registration error");
        // Every registration error is handled the same way, whatever errorId holds: the device is
        // marked as not registered.
        clearDeviceId(context);
    }

    protected PushNotification parseNotification(final Intent intent) {
        // Extract the payload from the message
        String message = intent.getStringExtra(MpxApplication.getSyncAppConstant(C2DM_MESSAGE));
        LogWrapper.w(LOG_TAG, "message: " + message);

        String articleId = intent.getStringExtra(MpxApplication.getSyncAppConstant(C2DM_ARTICLE_ID));
        LogWrapper.w(LOG_TAG, "articleId: " + articleId);

        PushNotification p14n = new PushNotification();
        p14n.setAlertBody(message);
        p14n.setKeyLocKey(articleId);

        return p14n;
    }

    /**
     * Writes false rather than removing the flag. The stored "clientProfile.deviceToken" is left
     * in place.
     */
    private void clearDeviceId(Context context) {
        Properties props = Properties.getDefaultProperties();
        props.put("isRegisteredForC2DM", Boolean.valueOf(false), true);
    }

    /** Responsible for notifying data manager that notification has arrived */
    protected abstract void onNotification(final PushNotification p14n);

    /** Should show an alert to the user */
    protected abstract void showErrorNotification(String errorMessage);
}
