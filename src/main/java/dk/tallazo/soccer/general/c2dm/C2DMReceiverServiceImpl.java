/*
 * Turns incoming push messages into status-bar notifications for the soccer app and handles the
 * registration callbacks. onMessage parses the intent's "payload" JSON into a
 * SoccerPushNotification and passes it to showAlertNotification. That method builds the text from
 * a loc-key string resource or the alert body, and picks the tap action from the round id. After
 * registration, when the "c2dm.setAlert" property is set, the device signs up for alerts through
 * APNSRegistrar. Registration errors show one replaceable error notification and clear that flag.
 * Alert notification ids come from a static counter shared by all instances and bounded by a
 * server-configured limit.
 */
package dk.tallazo.soccer.general.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.c2dm.APNSRegistrar;
import dk.tallazo.android.c2dm.C2DMReceiverService;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.pnservice.PushNotification;
import dk.tallazo.feedreader.lib.SettingsManageCategoriesActivity;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SplashScreen;

import java.io.IOException;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class C2DMReceiverServiceImpl extends C2DMReceiverService {
	/**
	 * Bundle key under which the parsed notification travels from the alert's PendingIntent into
	 * C2DMSupportService, and on into that service's broadcast.
	 */
	public static final String GCM_BUNDLE_KEY_PUSH_NOTIFICATION = "gcm.pushNotification";

	/**
	 * Our tag for logging
	 */
	private static final String LOG_TAG = C2DMReceiverServiceImpl.class
			.getSimpleName();
	private static final String TAG = LOG_TAG;
	// Ids of the notifications has an upper bound
	static int notificationCounter = 1;

	public static final Set<String> supportedMatchEventsSet = 
			new HashSet<String>();
	/**
	 * Read once in the constructor and compared with each id handed out in showAlertNotification.
	 */
	private Integer notificationsLimit;
	
	static {
		supportedMatchEventsSet.add("Event_Status_2");
		
		supportedMatchEventsSet.add("Event_Status_5");
		
		supportedMatchEventsSet.add("Event_Status_6");
		
		supportedMatchEventsSet.add("Event_Status_8");
		
		supportedMatchEventsSet.add("Event_Status_11");
		
		supportedMatchEventsSet.add("Event_Status_13");
		
		supportedMatchEventsSet.add("Event_Status_17");
		
		supportedMatchEventsSet.add("Event_Status_10");
		
		supportedMatchEventsSet.add("Event_Status_3");
		
		supportedMatchEventsSet.add("Event_Incident_7");
		
		supportedMatchEventsSet.add("Event_Incident_8");
		
		supportedMatchEventsSet.add("Event_Incident_9");
		
		supportedMatchEventsSet.add("Event_Incident_10");
		
		supportedMatchEventsSet.add("Event_Incident_16");
		
		supportedMatchEventsSet.add("Event_Incident_18");
		
		supportedMatchEventsSet.add("Event_Incident_19");
		
		supportedMatchEventsSet.add("Event_Incident_28");
		
		supportedMatchEventsSet.add("Event_Incident_14");
		
		supportedMatchEventsSet.add("Event_Incident_15");
		
	}
	
	public C2DMReceiverServiceImpl() {
		// The sender id is read from the app constants and given to the base class, which needs it
		// in the super call.
		super(MpxApplication.getSyncAppConstant("c2dm.sender"));
		String sender = MpxApplication.getSyncAppConstant("c2dm.sender");
		LogWrapper.w(LOG_TAG, sender);
		notificationsLimit = StandardApplication.getServerInteger(R.integer.alerts_notifications_limit);
	}

	@Override
	protected void onNotification(PushNotification notification) {
		LogWrapper.w(LOG_TAG, "onNotification");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		LogWrapper.e(LOG_TAG, String.valueOf(intent.getExtras()));
		// This never yields null, because createExtendedFromJSONObject always builds an object,
		// even from a null JSON object. A payload that fails to parse still produces an alert,
		// just with empty fields.
		SoccerPushNotification notification = parseNotification(intent);

		LogWrapper.w(LOG_TAG, "onMessage");
		showAlertNotification(notification);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		super.onRegistered(context, registrationId);
		Properties props = Properties.getDefaultProperties();

		// This flag is cleared after a successful alert sign-up and on any registration error. If
		// sign-up returns false or throws, the flag stays set and the next registration tries
		// again.
		if (props.get("c2dm.setAlert", false)) {
			LogWrapper.w(LOG_TAG, "signupForAPNSAlerts");
			LogWrapper.w(LOG_TAG, "onRegistered");
			registerForAPNS();
		}
	}

	@Override
	public void onUnregistered(Context context) {
		super.onUnregistered(context);
		LogWrapper.w(LOG_TAG, "onUnregistered");
	}

	@Override
	public void onError(Context context, String errorId) {
		super.onError(context, errorId);
		LogWrapper.w(LOG_TAG, "onError");
		// These checks are independent, and at most one can match a given id. An unknown id shows
		// nothing but still clears the flag below.
		if ("SERVICE_NOT_AVAILABLE".equals(errorId)) {
			showErrorNotification(getString(R.string.SERVICE_NOT_AVAILABLE));
		}
		if ("ACCOUNT_MISSING".equals(errorId)) {
			showErrorNotification(getString(R.string.ACCOUNT_MISSING));
		}
		if ("AUTHENTICATION_FAILED".equals(errorId)) {
			showErrorNotification(getString(R.string.AUTHENTICATION_FAILED));
		}
		if ("TOO_MANY_REGISTRATIONS".equals(errorId)) {
			showErrorNotification(getString(R.string.TOO_MANY_REGISTRATIONS));
		}
		if ("INVALID_PARAMETERS".equals(errorId)) {
			showErrorNotification(getString(R.string.INVALID_PARAMETERS));
		}
		if ("INVALID_SENDER".equals(errorId)) {
			showErrorNotification(getString(R.string.INVALID_SENDER));
		}
		if ("PHONE_REGISTRATION_ERROR".equals(errorId)) {
			showErrorNotification(getString(R.string.PHONE_REGISTRATION_ERROR));
		}
		Properties props = Properties.getDefaultProperties();
		// Once cleared, onRegistered skips the alert sign-up until something sets the flag again.
		props.put("c2dm.setAlert", false, true);
	}

	private void registerForAPNS() {
		Properties props = Properties.getDefaultProperties();
		// lots of error handling
		try {
			// When it returns true, the retry flag is cleared and the registered state is stored
			// as true. When it returns false, only the registered state is stored as false.
			if (APNSRegistrar.setAPNSDeviceAlerts(MpxApplication
					.getSyncAppConstant(Constants.APNS_ALERT_ID), true)) {
				props.put("c2dm.setAlert", false, true);
				props.put("isRegisteredForAlertsNotification", true, true);
			} else {
				props.put("isRegisteredForAlertsNotification", false, true);
			}
		} catch (TallazoException e) {
			LogWrapper.w(LOG_TAG, "APNS signup failed", e);
			showErrorNotification("APNS signup failed");
		} catch (NoConnectionException e) {
			LogWrapper.w(LOG_TAG, "Connection problems", e);
			showErrorNotification("Connection problems");
		} catch (IOException e) {
			LogWrapper.w(LOG_TAG, "APNS signup failed", e);
			showErrorNotification("APNS signup failed");
		}
	}
	
	@Override
	protected void showErrorNotification(String errorMessage) {
		// create a PendingIntent so that when the user clicks on the
		// notification the appropriate action will be taken
		PendingIntent contentIntent;
		long when = System.currentTimeMillis();

		LogWrapper.w(LOG_TAG, errorMessage);
		Intent notificationIntent = new Intent(this.getApplication(), SettingsManageCategoriesActivity.class);
		// Don't send a new activity, clean it up!
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with no flags reuses any matching PendingIntent, so each error
		// notification opens the same settings screen.
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int ic_stat_notify = R.drawable.ic_stat_notify;
		Notification notification = new Notification(ic_stat_notify, getString(R.string.registration_error), when);
		
		// Auto-cancel removes the notification when it is tapped. Insistent makes its sound repeat
		// until the user deals with it.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_error);
		contentView.setImageViewResource(R.id.image, R.drawable.ic_stat_notify);
		contentView.setTextViewText(R.id.text, errorMessage);
		notification.contentView = contentView; 
		
		notification.contentIntent = contentIntent;
		// The fixed id 52 makes each new error replace the previous one instead of stacking, and
		// keeps it apart from alert ids unless the limit reaches 52.
		notificationManager.notify(52, notification);
	}
	
	private void showAlertNotification(SoccerPushNotification notification) {
		LogWrapper.w(LOG_TAG, "showAlertNotification: " + notification.getActionLocKey());
		// create a PendingIntent so that when the user clicks on the
		// notification the appropriate action will be taken
		PendingIntent contentIntent;

		int ic_stat_notify = R.drawable.ic_stat_notify;
		long when = System.currentTimeMillis();

		// Check if we have to do backend request or not
		if (notification.getRoundId() != null && !notification.getRoundId().equals("")) {
			Bundle b = new Bundle();
			b.putSerializable(GCM_BUNDLE_KEY_PUSH_NOTIFICATION,
					notification);
			Intent i = new Intent(getApplicationContext(),
					C2DMSupportService.class).putExtras(b);
			contentIntent = PendingIntent.getService(this, notificationCounter, i,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// Without a round id, every alert shares request code 0. FLAG_UPDATE_CURRENT then
			// overwrites the "target" extra with the latest alert's value for all such pending
			// taps.
			Intent notificationIntent = new Intent(this.getApplication(), SplashScreen.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("target", getTargetActivityId(notification));
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence contentTitle = MpxApplication.getSyncAppConstant(Constants.NOTIFICATION_TITLE);

		CharSequence contentText = buildNotificationText(notification);
		String tickerText = MpxApplication.getSyncAppConstant(Constants.APP_NAME);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setTicker(tickerText);
		builder.setSmallIcon(R.drawable.ic_stat_notify);
		builder.setWhen(when);
		builder.setContentText(contentText);
		builder.setContentTitle(contentTitle);
		builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(contentIntent);
		
		// This older NotificationCompat call builds the notification with the sound, vibration and
		// light defaults set above.
		Notification systemNotification = builder.getNotification();
		int currentId = notificationCounter;
		notificationCounter++;
		// The counter's old value becomes the id, and the counter moves on. Example with limit 3:
		// the ids run 1, 2, 3. At currentId 3 the counter is reset to 1, so the fourth alert
		// replaces the first.
		if (currentId >= this.notificationsLimit) {
			notificationCounter = 1;
		}

		LogWrapper.d(TAG, "notify id: " + currentId );
		notificationManager.notify(currentId, systemNotification);
	}

	/**
	 * Which activity to send the user to when a given notification was tapped.
	 */
	private int getTargetActivityId(PushNotification notification) {
		// A non-empty loc-key leads to the live menu. Anything else, including a null key, leads
		// to news.
		String eventId = notification.getKeyLocKey();
		LogWrapper.d("+-+", "getTargetActivityId: " + eventId);
		if (isAlertForSoccerEvent(eventId)) {
			return R.id.menu_live;
		} else {
			return R.id.menu_news;
		}
	}

	private String buildNotificationText(SoccerPushNotification notification) {
		String notiText = "";
		String[] args = notification.getKeyLocArgs();
		String eventId = notification.getKeyLocKey();
		// Any non-empty loc-key takes the resource route, even when an alert body is present. The
		// body is used only when the loc-key is empty. The result may be "", which is logged but
		// still shown.
		if (isAlertForSoccerEvent(eventId)) {
			notiText = getMessageStringForSoccerEvent(eventId, args);
		} else {
			if (notification.getAlertBody() != null &&
					!notification.getAlertBody().equals("")) {
				notiText = notification.getAlertBody();
			}
		}
		if (notiText == null || notiText.equals("")) {
			LogWrapper.w(TAG, "empty notificationText: "+ notification.toString());
		}
		return notiText;
	}

	/**
	 * The backend sends some key/args combinations in the messages which
	 * identifies some kind of noteworthy matchevents.
	 * These combinations needs to be mapped to a string resource
	 * for presentation to the user.
	 */
	private boolean isAlertForSoccerEvent(String eventId) {
		// Null and "" both count as not a soccer event. Any other string counts as one.
		if (eventId != null && (!eventId.equals(""))) {
			return true;
		}
		return false;
	}

	private String getMessageStringForSoccerEvent(String eventId, String... parameters) {
		LogWrapper.d(TAG, getApplicationContext().getPackageName());
		// This looks up a string resource whose name equals the loc-key exactly. getIdentifier
		// returns 0 when no such resource exists, so getString then throws, and the catch leaves
		// the message as "".
		int eventResourceId = getResources().getIdentifier(eventId,
				"string", getApplicationContext().getPackageName());
		String message = "";
		try {
			String format = getString(eventResourceId);
			Formatter formatter = new Formatter();
			// The loc-args become the format arguments. Example: a resource format with two %s
			// placeholders and args ["Home", "Away"] gives the format with those two words
			// inserted. Too few args, or null args for a format that has placeholders, throws, and
			// the catch returns "".
			message = String.format(format, parameters);
		} catch (Exception e) {
			LogWrapper.e(TAG, "getMessageStringForSoccerEvent: missing "
					+ "parameters?", e);
		}

		return message;
	}

	protected static String getManifestAction(Context context) {
		// Broadcast action used by C2DMSupportService. For example, package
		// "dk.tallazo.soccer.general" gives "dk.tallazo.soccer.general.alerts".
		return context.getPackageName() + ".alerts";
	}

	@Override
	protected SoccerPushNotification parseNotification(Intent i) {
		LogWrapper.w(LOG_TAG, "intent: " + i.toString());
		// The server's JSON arrives as the string extra "payload". The other extras are only
		// logged below.
		String message = i.getStringExtra("payload");
		StringBuilder builder = new StringBuilder();
		Bundle bundle = i.getExtras();
		Set<String> keySet = bundle.keySet();
		builder.append("keySet for Inten Extras:\n");
		builder.append("{");
		for (String key : keySet) {
			builder.append(key);
			builder.append(" = ");
			builder.append(bundle.get(key).toString());
			builder.append(";\n");
		}
		builder.append("}");
		LogWrapper.w(LOG_TAG, "intent extras: " + builder.toString());
		LogWrapper.w(LOG_TAG, "message: " + message );
		JSONObject jObj = null;
		try {
			// On a parse error jObj stays null, and the factory below returns an empty
			// notification.
			jObj = new JSONObject(new JSONTokener(message));
		} catch (JSONException e) {
			LogWrapper.w(LOG_TAG, "Could not parse notification! Payload: " + message, e);
		}
		SoccerPushNotification pushNotification =
				SoccerPushNotification.createExtendedFromJSONObject(jObj);
		return pushNotification;
	}
	
}
