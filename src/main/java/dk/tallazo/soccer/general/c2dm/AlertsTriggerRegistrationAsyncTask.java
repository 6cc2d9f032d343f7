/*
 * Toggles one alert's subscription. backgroundTask reads the stored flag, inverts it onto the
 * entity, sends it to the server and then stores whatever enabled value the server returned. The
 * first task parameter is taken as an email address and must be present.
 */
package dk.tallazo.soccer.general.c2dm;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.JSONResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * register alerts for received device token and alert data
 */
public class AlertsTriggerRegistrationAsyncTask extends ExtAsyncTask<String, Void, Boolean> {
	private final static String LOG_TAG = AlertsTriggerRegistrationAsyncTask.class.getSimpleName();

	public static final String URL_TEMPLATE_KEY_SET_DEVICE_ALERT = "method.setDeviceAlert";
	public static final String URL_TEMPLATE_KEY_SET_DEVICE_ALERT_WITH_END_DATE = "method.setDeviceAlertWithEndDate";
	
	public static final String MPX_PARAM_ALERT_ENDDATE = "clientAlert.endDate";
	
	private final AlertSettingsEntity alert;

	public AlertsTriggerRegistrationAsyncTask(Activity launcherActivity, AsyncFlowGenericDelegate inDelegate, AlertSettingsEntity alert) {
		super(launcherActivity, -1, inDelegate);
		this.alert = alert;
	}

	@Override
	protected Boolean backgroundTask(String... params) throws Exception {
		// Flipping the stored value makes each run a toggle; an alert with no stored entry counts
		// as unsubscribed, so its first run asks to enable it.
		boolean status = !AlertsPropertiesStorage.getSubscribeStatusForAlert(activity.getApplicationContext(), alert);
		boolean result = false;
		alert.setSubscribed(status);
				
		// Send alert status to server
		result = setDeviceAlertWithEndDate(alert, params[0]);
		
		// The server's reply is saved rather than the requested status, so local state follows
		// what the server confirmed.
		AlertsPropertiesStorage.setSubscribeStatusForAlert(activity.getApplicationContext(), alert, result);
		return result;
	}
	
	/**
	 * @param alert must be not null
	 */
	private boolean setDeviceAlertWithEndDate(AlertSettingsEntity alert, String email) throws NoConnectionException, IOException, TallazoException {
		//"yyyyMMdd'T'HHmmss"
		SimpleDateFormat setDeviceAlertsDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		HashMap<String, String> auxiliary = new HashMap<String, String>(5);
		
		// These parameters are always sent. The email is added only when non-empty. An expiration
		// date switches to the end-date template and adds the formatted date: four-digit year,
		// month and day, a literal T, then 24-hour time with no separators.
		auxiliary.put("clientAlert.alertType", "5");
		auxiliary.put("clientAlert.alertId", alert.getKey());
		auxiliary.put("clientAlert.enabled", String.valueOf(alert.isSubscribed()));
		if(email!=null && !email.equals(""))
			auxiliary.put("email", email);
		RequestFactory rf = RequestFactoryWithSelector.getInstance_2();
		RequestTemplate request;
		if (alert.getExpirationDate() != null) {
			String dateString = setDeviceAlertsDateFormat.format(alert.getExpirationDate());
			auxiliary.put(MPX_PARAM_ALERT_ENDDATE, dateString);
			request = rf.getRequest(URL_TEMPLATE_KEY_SET_DEVICE_ALERT_WITH_END_DATE);
		} else {
			request = rf.getRequest(URL_TEMPLATE_KEY_SET_DEVICE_ALERT);
		}

		// The boolean result is read from the response at the path response, clientAlert, enabled.
		return request.execute(auxiliary, new JSONResponseProcessor<Boolean>(Boolean.class, "response", "clientAlert", "enabled"));
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
