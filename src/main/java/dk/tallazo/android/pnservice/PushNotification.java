package dk.tallazo.android.pnservice;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class contains data about push notifications, essentially any notification
 * has a body or something that belongs to the aps dictionary and a custom
 * payload.
 * 
 * [dict] alert [string or dict] body [string] action-loc-key [string]
 * loc-key[string] loc-args[array with string] badge[int] sound[string]
 * [/string,dict] [string] [payload]
 */
public class PushNotification implements IPushNotificationConstants, Serializable {

	/**
	 * Serializing also writes additionalData, whose values must themselves be Serializable.
	 */
	private static final long serialVersionUID = -1666272214411054679L;

	protected Map<String, Object> additionalData = new HashMap<String, Object>();
	protected String appName;
	protected String appVersion;
	protected String alertBody;
	protected String actionLocKey;
	protected String keyLocKey;
	protected String[] keyLocArgs;
	protected int badge;
	protected String sound;

	/**
	 * Construct a push notification from JSON. Top-level values that are not
	 * JSONObjects are kept as additional data.
	 * 
	 * @param jObj
	 * @return the notification, empty if jObj is null
	 */
	public static PushNotification createFromJSONObject(final JSONObject jObj) {
		// A null input still gives a non-null, empty notification.
		final PushNotification p14n = new PushNotification();
		if (jObj == null) {
			return p14n;
		}

		final Object appObj = jObj.opt(KEY_APS);

		if (appObj instanceof JSONObject) {
			final Object alertObj = ((JSONObject) appObj).opt(KEY_ALERT);

			// alert is either a plain string holding only the body, or a dictionary.
			if (alertObj instanceof String) {
				p14n.setAlertBody((String) alertObj);
			} else if (alertObj instanceof JSONObject) {
				final JSONObject alertJObj = (JSONObject) alertObj;
				// optString gives "" for missing keys, so these fields are "" rather than null
				// when alert is a dictionary.
				p14n.setAlertBody(alertJObj.optString(KEY_BODY));
				p14n.setActionLocKey(alertJObj.optString(KEY_ACTION_LOC_KEY));
				p14n.setKeyLocKey(alertJObj.optString(KEY_LOC_KEY));
				final JSONArray keyLocArgs = alertJObj
						.optJSONArray(KEY_LOC_ARGS);

				final String[] arrLocArgs;
				if (keyLocArgs != null) {
					final int arrLength = keyLocArgs.length();
					arrLocArgs = new String[arrLength];
					for (int i = 0; i < arrLength; i++) {
						// Non-string elements become their text, e.g. the number 3 becomes "3".
						arrLocArgs[i] = keyLocArgs.optString(i);
					}
				} else {
					// A single object under loc-args is kept as its JSON text in a one-element
					// array.
					final JSONObject keyLocArg = alertJObj.optJSONObject(KEY_LOC_ARGS);
					
					if(keyLocArg != null) {
						arrLocArgs = new String[] { keyLocArg.toString() };	
					} else {
						// keyLocArgs stays null, not empty, when loc-args is absent.
						arrLocArgs = null;
					}
				}				

				p14n.setKeyLocArgs(arrLocArgs);
			}

			// Read whenever aps is an object, even without alert. A missing badge gives 0 and a
			// missing sound gives "".
			p14n.setBadge(((JSONObject) appObj).optInt(KEY_BADGE));
			p14n.setSound(((JSONObject) appObj).optString(KEY_SOUND));
		}

		// Copies every top-level value that is not an object: strings, numbers, arrays and
		// JSONObject.NULL. An object-valued "aps" is therefore left out.
		for (final Iterator<String> i = jObj.keys(); i.hasNext();) {
			final String key = i.next();
			final Object val = jObj.opt(key);
			if (!(val instanceof JSONObject)) {
				p14n.getAdditionalData().put(key, val);
			}
		}

		return p14n;
	}

	public PushNotification() {
	}

	/**
	 * @return the additionalData
	 */
	public Map<String, Object> getAdditionalData() {
		// Returns the live map, so callers' changes alter this notification.
		return additionalData;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(final String appName) {
		this.appName = appName;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	public void setAppVersion(final String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @return the alertBody
	 */
	public String getAlertBody() {
		return alertBody;
	}

	/**
	 * @param alertBody
	 *            the alertBody to set
	 */
	public void setAlertBody(final String alertBody) {
		this.alertBody = alertBody;
	}

	/**
	 * @return the actionLocKey
	 */
	public String getActionLocKey() {
		return actionLocKey;
	}

	/**
	 * @param actionLocKey
	 *            the actionLocKey to set
	 */
	public void setActionLocKey(final String actionLocKey) {
		this.actionLocKey = actionLocKey;
	}

	/**
	 * @return the keyLocKey
	 */
	public String getKeyLocKey() {
		return keyLocKey;
	}

	/**
	 * @param keyLocKey
	 *            the keyLocKey to set
	 */
	public void setKeyLocKey(final String keyLocKey) {
		this.keyLocKey = keyLocKey;
	}

	/**
	 * @return the keyLocArgs
	 */
	public String[] getKeyLocArgs() {
		return keyLocArgs;
	}

	/**
	 * @param keyLocArgs
	 *            the keyLocArgs to set
	 */
	public void setKeyLocArgs(final String[] keyLocArgs) {
		this.keyLocArgs = keyLocArgs;
	}

	/**
	 * @return the badge
	 */
	public int getBadge() {
		return badge;
	}

	/**
	 * @param badge
	 *            the badge to set
	 */
	public void setBadge(final int badge) {
		this.badge = badge;
	}

	/**
	 * @return the sound
	 */
	public String getSound() {
		return sound;
	}

	/**
	 * @param sound
	 *            the sound to set
	 */
	public void setSound(final String sound) {
		this.sound = sound;
	}

	@Override
	public String toString() {
		// additionalData is left out of this text.
		return "PushNotification [appName=" + appName + ", appVersion="
				+ appVersion + ", alertBody=" + alertBody + ", actionLocKey="
				+ actionLocKey + ", keyLocKey=" + keyLocKey + ", keyLocArgs="
				+ Arrays.toString(keyLocArgs) + ", badge=" + badge + ", sound="
				+ sound + "]";
	}

}
