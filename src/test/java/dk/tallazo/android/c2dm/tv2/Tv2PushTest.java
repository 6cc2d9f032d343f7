/*
 * Robolectric test of the C2DMReceiverServiceTv2 and APNSRegistrarTv2 path against the stub
 * server. It registers a device, delivers a push, then lists products, subscribes and lists the
 * device's own subscriptions. The nested Receiver records the last notification in a static field
 * so the test can read it after delivery, and it turns any error notification into a failing
 * assertion.
 */
package dk.tallazo.android.c2dm.tv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tallazo.android.c2dm.beans.Product;
import dk.tallazo.android.c2dm.beans.Subscription;
import dk.tallazo.android.c2dm.beans.UserSubscriptions;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.pnservice.PushNotification;
import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.c2dm.PushTest;

/** The TV2 push variant, as an app using the library runs it: its receiver service and the subscription calls, on XML replies. */
@RunWith(RobolectricTestRunner.class)
public class Tv2PushTest {

    /** The app's receiver, which the library leaves to its caller. */
    public static class Receiver extends C2DMReceiverServiceTv2 {
        /**
         * Static because the test never holds the service instance that handles the intent. The
         * value also stays set across tests in the same JVM.
         */
        static PushNotification received;

        public Receiver() {
            super("push@sync.example");
        }

        @Override
        protected void onNotification(PushNotification p14n) {
            received = p14n;
        }

        @Override
        protected void showErrorNotification(String errorMessage) {
            throw new AssertionError(errorMessage);
        }
    }

    @Test
    public void registersReceivesAndSubscribesWhenPaid() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A fixed Android id names this device, so the receipt recorded later for "device-tv2"
        // matches the device that subscribes.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-tv2");
        AppRunner.server();
        MpxApplication.getMpxConnector().syncApp();
        PushTest.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").setClass(ctx, Receiver.class).putExtra("registration_id", "tv2-id"));
        // Registration must be delivered before the message. The flag shows the receiver stored
        // its registration.
        assertTrue(Properties.getDefaultProperties().get("isRegisteredForC2DM", false));
        PushTest.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(ctx, Receiver.class).putExtra("message", "Kick-off").putExtra("articleId", "42"));
        assertEquals("Kick-off", Receiver.received.getAlertBody());
        assertEquals("42", Receiver.received.getKeyLocKey());

        APNSRegistrarTv2 tv2 = APNSRegistrarTv2.getInstance();
        // Only the first product is checked in detail. The loop below gathers every subscription
        // name across all products, each followed by a comma, so the contains check matches a
        // whole name.
        Product superliga = tv2.listApplicationSubscriptions().getProducts().get(0);
        assertEquals("Superliga", superliga.getName());
        assertEquals(4, superliga.getSubscriptions().size());
        String names = "";
        for (Product league : tv2.listApplicationSubscriptions().getProducts()) for (Subscription club : league.getSubscriptions()) names += club.getName() + ",";
        assertTrue(names, names.contains("Silkeborg Sø,")); // as the server wrote it, not garbled
        // With no receipt on record for this device and product, addNotification is refused and
        // returns false.
        assertFalse(tv2.addNotification(ctx, "tv2-id", superliga.getId(), "101")); // the billing stand-in holds no receipt
        // The receipt expires one day later, since 86400000 ms is 24 hours.
        AppRunner.server().recordReceipt("device-tv2", superliga.getId(), System.currentTimeMillis() + 86400000L);
        // createSub must succeed before the same addNotification call is accepted.
        assertTrue(tv2.createSub(ctx, "tv2-id", superliga.getId()));
        assertTrue(tv2.addNotification(ctx, "tv2-id", superliga.getId(), "101"));
        UserSubscriptions mine = tv2.listUserSubscriptions(ctx, "tv2-id");
        assertEquals("tv2-id", mine.getDeviceid());
        assertEquals("FC Nordhavn", mine.getProducts().get(0).getSubscriptions().get(0).getName());
        // Only the one added subscription is listed, so the earlier refused call left nothing
        // behind.
        assertEquals(1, mine.getProducts().get(0).getSubscriptions().size());
        assertFalse(tv2.lastInfoMsg().getMessage().isEmpty());
    }
}
