/*
 * Exercises push messaging from registration to the screen a tapped notification opens. deliver
 * runs the service named by an intent under Robolectric and idles until that service stops itself.
 * Both the registration intent that the app starts and the receive intent built in push therefore
 * run through the app's own services. push clears all notifications first and returns the first
 * one posted, so each call sees only what its own payload produced. The tests call
 * SettingsTest.start with a device name before anything else, and use mpx to read back what the
 * server holds for the device.
 */
package dk.tallazo.soccer.general.c2dm;

import static dk.tallazo.soccer.general.app.SettingsTest.mpx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.google.android.c2dm.C2DMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.LiveListActivity;
import dk.tallazo.soccer.general.app.SettingsTest;
import dk.tallazo.soccer.general.pg.dashboard.activities.DashboardActivity;

/** Push through the C2DM stand-in: the host delivers the push service's intents to the app as the device would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Runs the service an intent names, until it stops itself. */
    public static void deliver(Intent intent) throws Exception {
        // Loads the class named by the intent's component; asSubclass throws ClassCastException if
        // it is not a Service. create and startCommand(0, 1) run onCreate and then onStartCommand
        // with flags 0 and start id 1.
        Service s = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
        // Polls at most 100 times with 50 ms idles, which is up to 5 s of scheduler time. If the
        // service never stops itself the loop simply ends, and the caller's asserts decide the
        // outcome.
        for (int i = 0; i < 100 && !shadowOf(s).isStoppedBySelf(); i++) AppRunner.idle(50);
    }

    /** A push message with the payload reaching the app's receiver service; the notification it shows. */
    static Notification push(String payload) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without clearing, get(0) could return an older notification; if this payload posts none,
        // get(0) throws IndexOutOfBoundsException.
        nm.cancelAll();
        // The intent targets the receiver service directly, with the RECEIVE action and the raw
        // JSON under the "payload" extra.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(RuntimeEnvironment.getApplication(), C2DMReceiverServiceImpl.class)
                .putExtra("payload", payload));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void registrationIdReachesServer() throws Exception {
        SettingsTest.start("device-push-registration"); // the news screen registers with the push service
        // Runs the registration service that the news screen started; C2DMessaging then holds the
        // id it produced.
        deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        String id = C2DMessaging.getRegistrationId(RuntimeEnvironment.getApplication());
        // The id must have the expected prefix, appear as deviceToken in the server's
        // initDeviceApp record, and come with a default enabled news alert.
        assertTrue(id.startsWith("push@sync.example:"));
        assertTrue(mpx("initDeviceApp").contains("\"deviceToken\":\"" + id + "\""));
        assertTrue(mpx("getDeviceAlerts").contains("\"alertId\":\"news_all\",\"alertType\":\"5\",\"enabled\":true"));
    }

    @Test
    public void locKeyPayloadShowsTextAndTapOpensLive() throws Exception {
        SettingsTest.start("device-push");
        // The loc-key selects a text whose placeholders are filled from loc-args in order: the
        // match name and "1-1" give "Goal in Odense Boldklub - FC Nordhavn: 1-1".
        Notification n = push("{\"aps\":{\"alert\":{\"loc-key\":\"Event_Incident_7\",\"loc-args\":[\"Odense Boldklub - FC Nordhavn\",\"1-1\"]}},\"badge\":1}");
        assertEquals("Soccer", shadowOf(n).getContentTitle());
        assertEquals("Goal in Odense Boldklub - FC Nordhavn: 1-1", shadowOf(n).getContentText());
        // Sending the content intent starts an activity; startAndFollow follows it until
        // LiveListActivity is running.
        n.contentIntent.send();
        Activity screen = AppRunner.startAndFollow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LiveListActivity.class);
        assertTrue(screen instanceof LiveListActivity);
    }

    @Test
    public void roundIdPayloadOpensPredictionGameCoupon() throws Exception {
        SettingsTest.start("device-push");
        Notification n = push("{\"roundId\":\"1\",\"aps\":{\"alert\":\"A new round has started\"}}");
        assertEquals("A new round has started", shadowOf(n).getContentText());
        deliver(shadowOf(n.contentIntent).getSavedIntent()); // the tap starts C2DMSupportService, which broadcasts it to the receivers
        AppRunner.idle(100);
        DashboardActivity dash = (DashboardActivity) AppRunner.startAndFollow(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), DashboardActivity.class);
        DialogFragment login = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("FacebookDialogFragment");
        // The login dialog shows only when no session exists; signing in and settling lets the
        // coupon dialog open.
        if (login != null && login.isAdded()) {
            login.getView().findViewById(R.id.fb_login_button).performClick();
            AppRunner.settle(dash);
        }
        DialogFragment coupon = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("CompetitionPagerDialogFragment");
        assertTrue(coupon != null && coupon.isAdded());
    }

    @Test
    public void eachRoundNotificationOpensItsOwnRound() throws Exception {
        SettingsTest.start("device-push-rounds");
        push("{\"roundId\":\"1\",\"aps\":{\"alert\":\"Round 1 has started\"}}");
        Notification second = push("{\"roundId\":\"2\",\"aps\":{\"alert\":\"Round 2 has started\"}}");
        // After two pushes in a row, the later notification's saved intent must carry round 2
        // rather than an extra left over from the first push.
        SoccerPushNotification sent = (SoccerPushNotification) shadowOf(second.contentIntent).getSavedIntent()
                .getSerializableExtra(C2DMReceiverServiceImpl.GCM_BUNDLE_KEY_PUSH_NOTIFICATION);
        assertEquals("2", sent.getRoundId());
    }
}
