/*
 * Abstract C2DM receiver that logs its callbacks, passes each incoming push notification to a
 * subclass for display, and turns registration error codes into error notifications. After
 * registration it may also sign the device up for alerts through APNSRegistrar. Two persisted
 * default properties drive this: c2dm.setAlert, raised by C2DMRegistrationUtils.initAlerts, and
 * isRegisteredForAlertsNotification, which initAlerts reads to decide whether to register again.
 * Subclasses supply the two display methods.
 */
package dk.tallazo.android.c2dm.mediaplex;

import android.content.Context;

import dk.tallazo.android.c2dm.APNSRegistrar;
import dk.tallazo.android.c2dm.C2DMReceiverService;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.pnservice.PushNotification;

import java.io.IOException;

public abstract class C2DMReceiverServiceImpl extends C2DMReceiverService {
    private static final String LOG_TAG = C2DMReceiverServiceImpl.class.getSimpleName();

	public C2DMReceiverServiceImpl() {
		// The sender comes from the app constant c2dm.sender and goes to the superclass. It is
		// read a second time only to log it.
		super(MpxApplication.getSyncAppConstant("c2dm.sender"));
        String sender = MpxApplication.getSyncAppConstant("c2dm.sender");
        LogWrapper.w(LOG_TAG, sender);
	}

	@Override
	protected void onNotification(PushNotification pushNotification) {
        LogWrapper.w(LOG_TAG, "onNotification: " + pushNotification);
        // How the notification is shown is left to the subclass.
        showAlertNotification(pushNotification);
	}

	@Override
	public void onRegistered(Context ctx, String registrationId) {
		// The superclass handling runs before the optional alert signup below.
		super.onRegistered(ctx, registrationId);
		// APNS signup runs only while initAlerts has raised c2dm.setAlert.
		if (Properties.getDefaultProperties().get("c2dm.setAlert", false)) {
			registerForAPNS();
		}
	}
	
	@Override
	public void onUnregistered(Context ctx) {
		super.onUnregistered(ctx);
        LogWrapper.w(LOG_TAG, "onUnregistered");
	}
		
	@Override
	public void onError(Context ctx, String errorId) {
		super.onError(ctx, errorId);
        LogWrapper.w(LOG_TAG, "onError");
		
        // Each known error code maps to one fixed message, and each check stands on its own. An
        // unrecognized code shows nothing, and so does a null one, because equals is called on the
        // literal.
        if ( "SERVICE_NOT_AVAILABLE".equals(errorId) ) {
        	showErrorNotification( "Besked service er ikke tilg\u00c3\u00a6ngelig. Pr\u00c3\u00b8v at aktivere besked service fra applikationens indstillinger" );
        }
        if ( "ACCOUNT_MISSING".equals(errorId) ) {
        	showErrorNotification( "Pr\u00c3\u00b8v at tilf\u00c3\u00b8je din google konto under telefonens indstillinger og aktiver besked service fra applikationens indstillinger" );
        }
        if ( "AUTHENTICATION_FAILED".equals(errorId) ) {
        	showErrorNotification( "Pr\u00c3\u00b8v at angive dit password til din google konto under telefonens indstillinger og aktiver besked service fra applikationens indstillinger" );
        }
        if ( "TOO_MANY_REGISTRATIONS".equals(errorId) ) {
        	showErrorNotification( "Du har registreret for mange applikationer til besked service. Pr\u00c3\u00b8v at afinstallere nogle af dem og aktiver besked service fra applikationens indstillinger" );
        }
        if ( "INVALID_PARAMETERS".equals(errorId) ) {
        	showErrorNotification( "Besked service registrerings, fejl #3" );
        }
        if ( "INVALID_SENDER".equals(errorId) ) {
        	showErrorNotification( "Afsender konto kan ikke genkendes, fejl #2" );
        }
        if ( "PHONE_REGISTRATION_ERROR".equals(errorId) ) {
        	showErrorNotification( "Denne telefon underst\u00c3\u00b8tter ikke besked service" );
        }
	}
	
	/**
	 * sets device registration for APNS as well
	 *
	 */
	private void registerForAPNS() {
		Properties props = Properties.getDefaultProperties();
		try {
			// On success, c2dm.setAlert is cleared so later registrations skip this signup, and
			// the registered flag is stored as true. On false, only the registered flag is written
			// (as false), so c2dm.setAlert stays raised and the next onRegistered tries again.
			if( APNSRegistrar.setAPNSDeviceAlerts( MpxApplication.getSyncAppConstant("c2dm.alert_id"), true ) ) {
				props.put("c2dm.setAlert", Boolean.valueOf(false) , true );
				props.put("isRegisteredForAlertsNotification", Boolean.valueOf(true), true);
			} else {
				props.put("isRegisteredForAlertsNotification", Boolean.valueOf(false), true);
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
	
	/**
	 * Shows the received push notification to the user.
	 * @param pn
	 */
	protected abstract void showAlertNotification( PushNotification pn );

	/**
	 * Declaring it abstract again here forces every concrete subclass to implement it.
	 */
	@Override
	protected abstract void showErrorNotification( String errorMethod );

}
