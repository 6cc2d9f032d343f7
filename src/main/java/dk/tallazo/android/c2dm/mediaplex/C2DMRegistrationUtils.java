/*
 * Static helpers that start C2DM registration and set the device's alert status. initAlerts
 * decides whether to register by looking at the stored registration id and the
 * isRegisteredForAlertsNotification property. When it registers, it raises c2dm.setAlert so that
 * the receiver's onRegistered callback finishes the alert signup. setAlertStatus changes the alert
 * status on a background task and stores the result in the same property.
 */
package dk.tallazo.android.c2dm.mediaplex;

import android.app.Activity;
import android.content.Context;

import com.google.android.c2dm.C2DMessaging;

import dk.tallazo.android.c2dm.APNSRegistrar;
import dk.tallazo.android.c2dm.GsfException;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncTask;

public class C2DMRegistrationUtils {

    protected static final String LOG_TAG = C2DMRegistrationUtils.class.getSimpleName();

    private C2DMRegistrationUtils() {
    }

    public static void initAlerts(Activity ctx, AsyncFlowGenericDelegate<Void, Void, String> onFinished) {
        Properties props = Properties.getDefaultProperties();

        // The welcome-dialog flag is only seeded when absent, so a value already stored is kept.
        if (!props.containsKey("c2dm.welcome.dialog")) {
            props.put("c2dm.welcome.dialog", "true", true);
        }
		
        final String id = C2DMessaging.getRegistrationId( ctx );
        final boolean register = props.get("isRegisteredForAlertsNotification", false).booleanValue();

        LogWrapper.w(LOG_TAG, "register = " + register);
        LogWrapper.w(LOG_TAG, "id = " + id);

        // Registration runs when no alerts registration is recorded or the stored id is empty; for
        // example, register=true with an empty id still registers. Otherwise onFinished receives
        // the existing id right away.
        if (!register || "".equals(id)) {
            register(ctx, onFinished);
            // Raising this flag tells the receiver's onRegistered to run the alert signup once the
            // registration result arrives.
            props.put("c2dm.setAlert", Boolean.valueOf(true) , true );
        } else {
            if (onFinished != null) {
                onFinished.onPostExecute(id);
            }
        }
    }

    public static void register(Activity activity, AsyncFlowGenericDelegate<Void, Void, String> onFinished) {
        try {
            Context application = activity.getApplicationContext();
            String senderEmail = MpxApplication.getSyncAppConstant("c2dm.sender");
            
            // The application context and the c2dm.sender constant are used; the outcome comes
            // back through the receiver service's callbacks.
            C2DMessaging.register(application , senderEmail);
        } catch (GsfException e) {
            LogWrapper.w(LOG_TAG, "GSF exception", e);
            ExceptionHandler.handleException( activity, e );
        }

    }

	public static void setAlertStatus(
            final Activity ctx,
            String loadingMessage,
            final String alertId,
            final boolean signup
    ) {
		SimpleAsyncTask<Void> simpleAsyncTask = new SimpleAsyncTask<Void>(ctx, loadingMessage) {
			
			private Properties props;
			private Exception exception;
			
			{
                // The properties are looked up when the task object is built, on the calling
                // thread.
                props = Properties.getDefaultProperties();
			}
			
			@Override
			protected Void backgroundTask(Void... param) throws Exception {
				// The server's answer is stored as the registered flag. Any exception thrown here
				// propagates out of backgroundTask to SimpleAsyncTask.
				if( APNSRegistrar.setAPNSDeviceAlerts( alertId, signup ) ) {
					props.put( "isRegisteredForAlertsNotification", Boolean.valueOf(true), true );
				} else {
					props.put( "isRegisteredForAlertsNotification", Boolean.valueOf(false), true );
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute( result );
				// The error handler is skipped when the task was cancelled.
				if (!isCancelled()) {
                       if (exception != null) {
                            ExceptionHandler.handleException(ctx, exception);
                       }
				}
            }
		};
		simpleAsyncTask.execute(new Void[0]);
	}

}
