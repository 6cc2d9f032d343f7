/*
 * Holds one push notification as plain strings plus a string-to-string parameter map, with a
 * getter and setter per field and no checks; unset fields stay null.
 */
package dk.tallazo.android.c2dm.beans;

import java.util.Map;

/**
 * A push notification: its id, message text, application id, registration date and parameters.
 */
public class NotificationMessage {
	private String notificationId;
	private String message;
	private String appId;
	private String registered;
	/**
	 * The setter stores the caller's map itself, not a copy, so later changes to that map show
	 * here.
	 */
	private Map<String, String> parameters;

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getRegistered() {
		return registered;
	}

	public void setRegistered(String registered) {
		this.registered = registered;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
