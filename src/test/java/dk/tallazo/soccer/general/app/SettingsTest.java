/*
 * Tests the settings screen's alert switches against the server. start gives the app a device
 * identity of its own, both as ANDROID_ID and as the stored clientToken.deviceID, then runs it
 * from the launcher to the news screen. open launches another screen directly, and mpx asks the
 * server as the stored device, so each test sees only its own device's records. Tests that stop
 * the server start it again in finally.
 */
package dk.tallazo.soccer.general.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

/** Settings: the alerts switch registers the device, and keeps its state when that fails; an unpaid user's prediction-game alert is refused. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Asks the replacement server an MPX method as this device. */
    public static String mpx(String methodAndParams) throws Exception {
        // Uses the device id the app stored, or an empty one if none is stored, so calls made
        // after start go to that test's device.
        String device = Properties.getDefaultProperties().get("clientToken.deviceID", "");
        try (InputStream in = new URL("http://sync.example/mpxmob/async?clientToken.deviceID=" + device + "&methodId=" + methodAndParams).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Starts the app from its launcher to the first news screen, on a device of its own at the server. */
    public static void start(String device) throws Exception {
        // ANDROID_ID and the stored device id get the same value before the server and the app
        // start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        Properties.getDefaultProperties().put("clientToken.deviceID", device, true);
        AppRunner.server();
        AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
    }

    /** Opens a screen as the navigation does. */
    public static Activity open(Class<? extends Activity> screen) throws Exception {
        // The intent names the screen class directly; settle lets it finish loading before it is
        // returned.
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
        AppRunner.settle(a);
        return a;
    }

    @Test
    public void alertsSwitchRegistersDevice() throws Exception {
        start("device-alerts-switch");
        Activity settings = open(SettingsActivity.class);
        assertFalse(settings.findViewById(android.R.id.empty).isShown()); // my leagues are listed
        ToggleButton alerts = settings.findViewById(R.id.alerts_on);
        // The starting state is not fixed; the test only needs the click to flip it.
        boolean before = alerts.isChecked();
        alerts.performClick();
        AppRunner.settle(settings);
        assertNotEquals(before, alerts.isChecked());
        // The server's initDeviceApp reply must report registeredForSubscription with the switch's
        // new value, for example true after switching on.
        assertTrue(mpx("initDeviceApp").contains("\"registeredForSubscription\":" + alerts.isChecked()));
    }

    @Test
    public void alertsSwitchThatFailedKeepsTheOldState() throws Exception {
        start("device-alerts-failed");
        Activity settings = open(SettingsActivity.class);
        ToggleButton alerts = settings.findViewById(R.id.alerts_on);
        boolean before = alerts.isChecked();
        // With the server stopped, the registration request fails; server() in finally brings it
        // back even if the click throws.
        AppRunner.stopServer();
        try {
            alerts.performClick();
            AppRunner.settle(settings);
        } finally {
            AppRunner.server();
        }
        assertEquals(before, alerts.isChecked());
        // The default !before makes this fail when the property is missing, so it must be stored
        // with the old value.
        assertEquals(before, Properties.getDefaultProperties().get("isRegisteredForAlertsNotification", !before));
        // A freshly opened SettingsActivity must also show the old state.
        assertEquals(before, ((ToggleButton) open(SettingsActivity.class).findViewById(R.id.alerts_on)).isChecked());
    }

    @Test
    public void unpaidPredictionGameAlertIsRefusedAndTurnsBack() throws Exception {
        start("device-unpaid");
        Activity settings = open(SettingsActivity.class);
        ToggleButton pg = settings.findViewById(R.id.alerts_on_prediction_champ);
        // Brings the switch to off first, whatever state the device started in.
        if (pg.isChecked()) {
            pg.performClick(); // turning off needs no payment
            AppRunner.settle(settings);
        }
        assertFalse(pg.isChecked());
        pg.performClick();
        // Right after the click the switch shows on; the refusal arrives later.
        assertTrue(pg.isChecked());
        for (int i = 0; i < 3; i++) AppRunner.idle(1000);
        // Three idle seconds let the refusal arrive; the latest dialog must show the
        // paid-registration message.
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.notification_alerts_paid_registration), ((android.widget.TextView) buy.findViewById(android.R.id.message)).getText().toString());
        // Declining with the negative button must turn the switch back off and leave no "pg_"
        // alert at the server.
        buy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 3; i++) AppRunner.idle(1000);
        assertFalse(pg.isChecked());
        assertFalse(mpx("getDeviceAlerts").contains("\"pg_\""));
    }
}
