/*
 * Key names looked up in a notification payload's aps dictionary and its alert entry; implementing
 * classes such as the parser use them unqualified.
 */
package dk.tallazo.android.pnservice;

/**
 * Constants used for iPhone push notifications
 */
public interface IPushNotificationConstants {

    public static final String KEY_ALERT = "alert";
    public static final String KEY_APS = "aps";
    public static final String KEY_BODY = "body";
    public static final String KEY_ACTION_LOC_KEY = "action-loc-key";
    public static final String KEY_LOC_KEY = "loc-key";
    public static final String KEY_LOC_ARGS = "loc-args";
    public static final String KEY_BADGE = "badge";
    public static final String KEY_SOUND = "sound";

}
