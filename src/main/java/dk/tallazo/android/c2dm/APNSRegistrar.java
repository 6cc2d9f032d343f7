/*
 * Static helpers that hand alert subscriptions and the subscription-registration flag to the
 * shared connector from MpxApplication, always passing the fixed channel value "5"; no state is
 * held here.
 */
package dk.tallazo.android.c2dm;

import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;

import java.io.IOException;
import java.util.HashMap;

/**
 * APNS registration service.
 */
public class APNSRegistrar {

    public static boolean setAPNSDeviceAlerts(String alert, final boolean isEnabled) throws NoConnectionException, IOException, TallazoException {

        MpxApplication.getMpxConnector().setDeviceAlert("5", alert, isEnabled);

        // Reads the state back after writing it, so the caller gets the value the connector
        // reports rather than the value requested.
        return getAPNSDeviceAlerts(alert);
    }

    public static boolean getAPNSDeviceAlerts(String alertId) throws NoConnectionException, IOException, TallazoException {

        boolean isAlertIdEnabled = MpxApplication.getMpxConnector().isAlertIdEnabled("5", alertId);

        return isAlertIdEnabled;
    }

    public static void initDeviceAppAPNSRegister(final boolean isEnabled) throws TallazoException, NoConnectionException, IOException {
        HashMap<String, Object> auxiliary = new HashMap<String, Object>(1);
        // The flag is sent as the string "1" or "0", not as a boolean.
        auxiliary.put("clientProfile.registerForSubscription", isEnabled ? "1" : "0");
        MpxApplication.getMpxConnector().initDeviceAppParams(auxiliary);
    }

}
