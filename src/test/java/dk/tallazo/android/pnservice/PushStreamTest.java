package dk.tallazo.android.pnservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import dk.tallazo.soccer.general.AppRunner;

import stubserver.Main;

/** The socket push variant, as an app using the library runs it: its service reads the server's stream and hands records to it. */
@RunWith(RobolectricTestRunner.class)
public class PushStreamTest {

    /** The app's service, which the library leaves to its caller. */
    public static class StreamService extends APushNotificationServiceBase {
        static final BlockingQueue<PushNotification> received = new LinkedBlockingQueue<PushNotification>();

        @Override
        public void receiveNotification(PushNotification p14n) {
            received.add(p14n);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** The device follows match 1009 by its alerts, and the app's service opens the device's stream. */
    static ServiceController<StreamService> follow(String device) throws Exception {
        new URL("http://sync.example/mpxmob/async?clientToken.deviceID=" + device + "&methodId=setDeviceAlert&clientAlert.alertType=5"
                + "&clientAlert.alertId=match_1009&clientAlert.enabled=true").openStream().close();
        return Robolectric.buildService(StreamService.class,
                new Intent().setData(Uri.parse("http://sync.example/push/stream?clientToken.deviceID=" + device + "&app=Soccer&version=1")))
                .create().startCommand(0, 1);
    }

    @Test
    public void incidentsOfAFollowedMatchReachTheListener() throws Exception {
        Main server = AppRunner.server();
        ServiceController<StreamService> service = follow("device-stream");
        List<PushNotification> got = new ArrayList<PushNotification>();
        Thread.sleep(1000); // connected
        server.advance(60); // the match (kick-off 50 minutes after the server's start) plays to its end
        try {
            for (PushNotification p; (p = StreamService.received.poll(3, TimeUnit.SECONDS)) != null; ) got.add(p);
        } finally {
            server.advance(-60);
            service.destroy();
        }
        assertTrue(got.size() > 0);
        PushNotification last = got.get(got.size() - 1);
        assertEquals("Soccer", last.getAppName());
        assertEquals("1", last.getAppVersion());
        assertEquals("Event_Incident_10", last.getKeyLocKey()); // own goal in the 86th minute
        assertArrayEquals(new String[] {"Odense Boldklub - FC Nordhavn", "1-1"}, last.getKeyLocArgs());
        assertEquals(1, last.getBadge());
    }

    @Test
    public void aReceiverStartedAgainWhileReadingStillDeliversAndEndsWithItsService() throws Exception {
        Main server = AppRunner.server();
        ServiceController<StreamService> service = follow("device-restart");
        PushNotificationReceiver receiver = service.get().receiver;
        Thread.sleep(1500); // connected for over a second, its read waiting
        receiver.stopReceiver();
        receiver.startReceiver();
        Thread.sleep(2000); // connected again
        StreamService.received.clear();
        server.advance(60);
        try {
            assertNotNull("a notification after the restart", StreamService.received.poll(5, TimeUnit.SECONDS));
        } finally {
            server.advance(-60);
            service.destroy();
        }
        assertTrue("the receiver's threads end with the service", receiver.executor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
