package dk.tallazo.android.c2dm;

/**
 * Key names only: each constant names an application string or a shared preference entry, so
 * changing a value breaks lookups under the old name. IS_REGISTERED_FOR_C2DM and
 * IS_NOT_REGISTERED_FOR_C2DM are two independent keys, not one flag and its negation, so writing
 * one leaves the other unchanged.
 */
public interface C2DMConstants {

    /**
     * Application string name for C2DM sender key value.
     */
    public static final String C2DM_SENDER = "c2dm.sender";

    /**
     * Application string name for C2DM registration service to be used.
     */
    public static final String C2DM_SERVICE = "c2dm.service";

    /**
     * Application string name for alert ID.
     */
    public static final String APNS_ALERT_ID = "c2dm.alert_id";

    /**
     * Shared preference flag telling whether the device is registered for C2DM.
     */
    public static final String IS_REGISTERED_FOR_C2DM = "isRegisteredForC2DM";

    /**
     * Shared preference flag telling whether the device is not registered for C2DM.
     */
    public static final String IS_NOT_REGISTERED_FOR_C2DM = "isNotRegisteredForC2DM";

    /**
     * Application string name for shared preference isRegisteredForAlertsNotification.
     */
    public static final String IS_REGISTERED_FOR_ALERTS = "isRegisteredForAlertsNotification";

    /**
     * Application string name for shared preference reserved registration alert ID.
     */
    public static final String RESERVED_ALERTS_REGISTRATION = "c2dm.setAlert";

    /**
     * Application string name for shared preference show welcome dialog message.
     */
    public static final String C2DM_WELCOME_DIALOG = "c2dm.welcome.dialog";

    /**
     * Application string name for shared preference breaking news registration alert ID.
     */
    public static final String APNS_BREAKINGNEWS_NYHEDERNE = "c2dm.tv2_breakingnews_nyhederne";

    /**
     * Generic push notification title. Specific for each application that uses this notification library.
     */
    public static final String NOTIFICATION_TITLE = "notification.title";

    /**
     * Generic push notification text. Specific for each application that uses this notification library.
     */
    public static final String NOTIFICATION_TEXT = "notification.text";

    /**
     * Application string name for the application name.
     */
    public static final String APP_NAME = "app.name";
}
