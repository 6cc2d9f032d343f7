/*
 * Reads one notification from a DataInput on the caller's thread as three strings (app name, app
 * version, JSON payload) and hands the rest to the executor. There the payload is parsed, and a
 * PushNotification gets the name and version plus alert, badge and sound from the aps object. The
 * listener is then called on that executor thread. A payload that fails to parse is logged and
 * dropped without reaching the listener.
 */
package dk.tallazo.android.pnservice;

import dk.tallazo.android.core.LogWrapper;

import java.io.DataInput;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushNotificationParser implements IPushNotificationConstants {

	private static final String LOG_TAG = PushNotificationParser.class
			.getSimpleName();
	/**
	 * Indices into the blocks array, matching the order of the readUTF calls.
	 */
	private static final int BLOCK_NAME_APPNAME = 0;
	private static final int BLOCK_NAME_APPVERSION = 1;
	private static final int BLOCK_NAME_PAYLOAD = 2;

	protected IPushNotificationListener listener;
	protected final ExecutorService executor;

	public PushNotificationParser(final ExecutorService executor,
			final IPushNotificationListener listener) {
		this.executor = executor;
		this.listener = listener;
	}

	public void processNotification(final DataInput data) throws IOException {
		final Object[] blocks = readNotificationBlocks(data);
		runNotificationParser(blocks);
	}

	protected Object[] readNotificationBlocks(final DataInput data)
			throws IOException {
		// Each readUTF takes a two-byte length and then modified UTF-8 bytes; the end of the
		// stream throws EOFException to the caller.
		final Object[] blocks = new Object[] { data.readUTF(),
				data.readUTF(), data.readUTF() };

		return blocks;
	}

	protected void runNotificationParser(final Object[] blocks) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				parseNotification(blocks);
			}
		});
	}

	protected void parseNotification(final Object[] blocks) {
		final JSONObject jObj = getPayload(blocks);

		// An unparseable payload has already been logged, and the listener is not called.
		if (jObj == null) {
			return;
		}

		final PushNotification p14n = createNotification(blocks);

		JSONObject apsObj = jObj.optJSONObject(KEY_APS);
		setAps(p14n, apsObj);
		
		listener.receiveNotification(p14n);
	}

	protected void setAps(final PushNotification p14n, final JSONObject apsObj) {
		
		if(apsObj == null) {
			return;
		}
		
		Object alertObj = apsObj.opt(KEY_ALERT);
		// alert may be a plain string or a dictionary with body and localization keys.
		if (alertObj instanceof String) {
			p14n.alertBody = (String) alertObj;
		} else if (alertObj instanceof JSONObject) {
			JSONObject alertJObj = (JSONObject) alertObj;
			p14n.alertBody = alertJObj.optString(KEY_BODY);
			p14n.actionLocKey = alertJObj.optString(KEY_ACTION_LOC_KEY);
			p14n.keyLocKey = alertJObj.optString(KEY_LOC_KEY);

			// Only an array is copied; otherwise keyLocArgs stays null.
			JSONArray keyLocArgs = alertJObj.optJSONArray(KEY_LOC_ARGS);
			if (keyLocArgs != null) {
				int arrLength = keyLocArgs.length();
				p14n.keyLocArgs = new String[arrLength];
				for(int i = 0; i < arrLength; i++) {
					p14n.keyLocArgs[i] = keyLocArgs.optString(i);
				}
			}
		}

		// Absent keys give 0 for badge and an empty string for sound.
		p14n.badge = apsObj.optInt(KEY_BADGE);
		p14n.sound = apsObj.optString(KEY_SOUND);
	}

	protected PushNotification createNotification(final Object[] blocks) {
		final PushNotification p14n = new PushNotification();
		p14n.appName = (String) blocks[BLOCK_NAME_APPNAME];
		p14n.appVersion = (String) blocks[BLOCK_NAME_APPVERSION];
		return p14n;
	}

	protected JSONObject getPayload(final Object[] blocks) {
		final String payload = (String) blocks[BLOCK_NAME_PAYLOAD];
		LogWrapper.i(LOG_TAG, "Received message: " + payload);

		JSONObject jObj = null;
		try {
			// Throws JSONException when the text is not a JSON object.
			jObj = new JSONObject(new JSONTokener(payload));
		} catch (JSONException e) {
			LogWrapper.e(LOG_TAG,
					"Could not parse notification! Payload: " + payload, e);
		}
		return jObj;
	}

}
