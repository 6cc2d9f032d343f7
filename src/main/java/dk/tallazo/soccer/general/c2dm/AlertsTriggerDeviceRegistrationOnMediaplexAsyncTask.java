/*
 * Runs device push registration off the UI thread, passing the enable flag given at construction
 * to APNSRegistrar. The result is always true when that call returns normally; if the registrar
 * throws, backgroundTask ends without a result and ExtAsyncTask deals with the exception.
 */
package dk.tallazo.soccer.general.c2dm;

import android.app.Activity;

import dk.tallazo.android.c2dm.APNSRegistrar;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;

public class AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask extends ExtAsyncTask<Void, Void, Boolean> {

	private final static String LOG_TAG = AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask.class.getSimpleName();

	String URL_TEMPLATE_KEY_SET_DEVICE_ALERT_WITH_END_DATE = "method.setDeviceAlertWithEndDate";
	String MPX_PARAM_ALERT_ENDDATE = "clientAlert.endDate";

	private final Boolean enable;

	public AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask(Activity launcherActivity, AsyncFlowGenericDelegate<Void, Void, Boolean> delegate, Boolean enable) {
		super(launcherActivity, -1, delegate);
		this.enable = enable;
	}
	
	@Override
	protected Boolean backgroundTask(Void... params) throws Exception {
		APNSRegistrar.initDeviceAppAPNSRegister(enable);
		return true;
	}
}
