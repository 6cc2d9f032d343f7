/*
 * Wraps one message JSON object, and parseMessages turns the "messages" array of a response into
 * an array of wrappers. At construction each wrapper tries to parse its text into a PNPayload.
 * getMessage uses the payload's alert body and falls back to the raw text when parsing failed.
 * toString shortens that message and prefixes it with the owner given through setOwner.
 */
package dk.tallazo.android.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageWrapper {

	private static final String LOG_TAG = MessageWrapper.class.getSimpleName();

	public static final String KEY_MESSAGES = "messages";
	public static final String KEY_OWNER_PROFILE_ID = "ownerProfileId";
	public static final String KEY_TEXT = "text";

	public static final String KEY_TYPE = "type";
	public static final String KEY_STATUS = "status";

	public static final int DISPLAY_LENGTH = 10;

	private JSONObject jMessage;
	private ProfileWrapper owner;
	private PNPayload payload;
	
	public static MessageWrapper[] parseMessages(JSONObject jResponse) {
		JSONArray jArray = jResponse.optJSONArray(KEY_MESSAGES);
		int length;
		// A response without a messages array yields an empty array, not null.
		if (jArray == null) length = 0;
		else length = jArray.length();
		MessageWrapper[] theMessages = new MessageWrapper[length];
		for (int i = 0; i < length; i++) {
			theMessages[i] = new MessageWrapper(jArray.optJSONObject(i));
		}
		return theMessages;
	}

	public MessageWrapper(JSONObject jMessage) {
		this.jMessage = jMessage;
		try {
			// A TallazoException from parsing leaves payload null, which getMessage then treats as
			// plain text.
			payload = new PNPayload(getText());
		} catch (TallazoException e) {
			LogWrapper.w(LOG_TAG, "Could not create payload from the message", e);
		}
	}

	public String getOwnerId() {
		Object id = jMessage.opt(KEY_OWNER_PROFILE_ID);
		// Any JSON value is turned into its string form, so a numeric id 42 comes back as "42"; an
		// absent key gives null.
		return id == null ? null : id.toString();
	}

	public String getText() {
		return jMessage.optString(KEY_TEXT);
	}

	public String getMessage() {
		return payload != null ? payload.getAlertBody() : getText();
	}
	
	public PNPayload getPayload() {
		return payload;
	}

	public void setOwner(ProfileWrapper owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		String message = getMessage();

		String displaytext;
		// Messages of 10 or more characters are cut to their first 10 characters plus "...", so
		// "Hello there!" becomes "Hello ther..." and a message of exactly 10 characters also gets
		// the dots.
		if (message.length() >= DISPLAY_LENGTH)
			displaytext = message.substring(0, DISPLAY_LENGTH) + "...";
		else
			displaytext = message;

		// The owner is concatenated through its toString, so before setOwner is called it prints
		// as "null".
		return owner + ": " + displaytext;
	}
}
