/*
 * Parses a push-notification JSON document into alert, localization, badge and sound fields. Both
 * constructors feed a JSONObject to parseNotification, which reads only the nested "aps" object;
 * without it every field keeps its default. The String constructor wraps JSON syntax errors in
 * TallazoException.
 */
package dk.tallazo.android.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PNPayload contains a simple json parser used to extract the PN payload
 * 
 * 
 */
public class PNPayload {

    /**
     * Stays 0 when "aps" or its badge entry is missing, since optInt falls back to 0.
     */
    protected int badge;

    protected String sound;

    protected String alertBody;

    protected String actionLocKey;

    protected String keyLocKey;

    /**
     * Null unless "alert" is an object carrying a "loc-args" array.
     */
    protected String[] keyLocArgs;

    protected String appName;

    protected String appVersion;

    public static final String KEY_BODY = "body";

    public static final String KEY_ACTION_LOC_KEY = "action-loc-key";

    public static final String KEY_LOC_KEY = "loc-key";

    public static final String KEY_LOC_ARGS = "loc-args";

    public static final String KEY_APS = "aps";

    public static final String KEY_ALERT = "alert";

    public static final String KEY_BADGE = "badge";

    public static final String KEY_SOUND = "sound";

    /**
     * A JSON syntax error is rethrown as TallazoException. appName and appVersion stay null with
     * this constructor.
     */
    public PNPayload(String payload) throws TallazoException {
        JSONTokener tokener = new JSONTokener(payload);
        JSONObject jObj;
        try {
            jObj = new JSONObject(tokener);
            parseNotification(jObj);
        } catch (JSONException e) {
            throw new TallazoException("Could not parse payload!", e);
        }
    }

    public PNPayload(JSONObject jObj, String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
        parseNotification(jObj);
    }

    public String getAlertBody() {
        return alertBody;
    }

    public String[] getKeyLocArgs() {
        return keyLocArgs;
    }

    private void parseNotification(JSONObject jObj) {
        JSONObject apsObj = jObj.optJSONObject(KEY_APS);
        if (apsObj != null) {
            Object alertObj = apsObj.opt(KEY_ALERT);
            // "alert" may be a plain string, taken as the body, or an object; any other type sets
            // no alert fields.
            if (alertObj instanceof String) {
                alertBody = (String) alertObj;
            } else if (alertObj instanceof JSONObject) {
                JSONObject alertJObj = (JSONObject) alertObj;
                // optString yields "" for absent keys, so these three fields are empty rather than
                // null when the alert is an object, but stay null for a string alert.
                alertBody = alertJObj.optString(KEY_BODY);
                actionLocKey = alertJObj.optString(KEY_ACTION_LOC_KEY);
                keyLocKey = alertJObj.optString(KEY_LOC_KEY);
                // Loc Args
                JSONArray jKeyLocArgs = alertJObj.optJSONArray(KEY_LOC_ARGS);
                if (jKeyLocArgs != null) {
                    int arrLength = jKeyLocArgs.length();
                    keyLocArgs = new String[arrLength];
                    for (int i = 0; i < arrLength; i++) {
                        // optString converts non-string elements, so ["Bob", 3] becomes {"Bob",
                        // "3"}.
                        keyLocArgs[i] = jKeyLocArgs.optString(i);
                    }
                }
            }
            // Read whenever "aps" exists, whatever form the alert took; a missing sound gives "".
            badge = apsObj.optInt(KEY_BADGE);
            sound = apsObj.optString(KEY_SOUND);
        }
    }
}
