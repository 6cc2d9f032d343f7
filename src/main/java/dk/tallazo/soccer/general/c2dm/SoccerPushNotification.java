package dk.tallazo.soccer.general.c2dm;

import dk.tallazo.android.pnservice.PushNotification;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Soccer specific {@link PushNotification}, which may carry a round id.
 */
public class SoccerPushNotification extends PushNotification
	implements ISoccerPushNotificationConstants {
	
	/**
	 * Instances travel as Serializable in Bundles between the receiver and C2DMSupportService.
	 * Keeping this value fixed keeps both sides compatible.
	 */
	private static final long serialVersionUID = -4249449833919722262L;

	/**
	 * Id of the round the notification refers to
	 */
	String roundId;

	/**
	 * @return the id of the round the notification refers to.
	 */
	public String getRoundId() {
		return roundId;
	}


	/**
	 * Sets the round id.
	 */
	public void setRoundId(String roundId) {
		this.roundId = roundId;
	}


	/**
	 * Builds a notification from the JSON payload; a null payload gives an empty notification.
	 */
	public static SoccerPushNotification createExtendedFromJSONObject(JSONObject jObj) {
		SoccerPushNotification notification = new SoccerPushNotification();
		if (jObj != null) {
			Object obj = jObj.opt(ISoccerPushNotificationConstants.KEY_ROUND_ID);
			// A numeric roundId is ignored, which leaves the round id null.
			if (obj instanceof  String) {
				notification.setRoundId((String) obj);
			}

			obj = jObj.opt("aps");
			if (obj instanceof JSONObject) {
				obj = ((JSONObject) obj).opt("alert");
				// A plain string alert sets only the body. The loc-key stays unset, so the text
				// comes from this body.
				if (obj instanceof String) {
					notification.setAlertBody((String) obj);
				} else if (obj instanceof JSONObject) {
					JSONObject jObjTemp = (JSONObject) obj;
					// optString gives "" for missing fields, so absent keys become empty strings,
					// not null.
					notification.setAlertBody(jObjTemp.optString("body"));
					notification.setActionLocKey(jObjTemp.optString("action-loc-key"));
					notification.setKeyLocKey(jObjTemp.optString("loc-key"));
					JSONArray jarr = jObjTemp.optJSONArray("loc-args");
					String[] arrLocArgs = null;
					if (jarr != null) {
						int arrLength = jarr.length();
						arrLocArgs = new String[arrLength];
						for (int i = 0; i < arrLength; i++) {
							arrLocArgs[i] = jarr.optString(i);
						}
					} else {
						// loc-args may also come as a single object
						JSONObject singleArgObj = jObjTemp.optJSONObject("loc-args");
						if (singleArgObj != null) {
							// A single object becomes one argument holding its JSON text. Any
							// other type leaves the args null.
							arrLocArgs = new String[]{singleArgObj.toString()};
						}
					}
					notification.setKeyLocArgs(arrLocArgs);
				}
				// Badge and sound are read from the top level, not from aps, and only when aps is
				// an object. A missing badge gives 0 and a missing sound gives "".
				notification.setBadge(jObj.optInt("badge"));
				notification.setSound(jObj.optString("sound"));
			}
		}
		return notification;
	}
}
