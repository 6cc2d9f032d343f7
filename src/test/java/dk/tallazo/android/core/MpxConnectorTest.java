/*
 * Robolectric tests of MpxConnector. One points the initDeviceApp method template at a
 * LoopbackServer, then checks the expanded query and which replies update the stored userId. The
 * other fakes a disconnected network and expects syncApp to throw NoConnectionException.
 */
package dk.tallazo.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dk.tallazo.android.app.StandardApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandardApplication.class)
public class MpxConnectorTest {

    /** initDeviceApp goes through RequestFactory, RequestTemplate and HttpUtils; only an MPX-valid reply is taken. */
    @Test
    public void initDeviceAppTakesOnlyValidReplies() throws Exception {
        try (LoopbackServer server = new LoopbackServer("{\"valid\":true,\"statusCode\":0,\"response\":{\"userId\":\"u7\",\"deviceId\":\"d7\"}}")) {
            // The placeholders are filled when the request is built. The expected query below
            // shows the map placeholder expanded into a bracketed key=value pair.
            MpxApplication.getSyncappProperties().put("method.initDeviceApp", server.base()
                    + "/mpxmob/async?methodId=initDeviceApp&clientToken.deviceID=${clientToken.deviceID}&clientAttr.map=${clientAttr.map?}");
            MpxConnector connector = MpxApplication.getMpxConnector();
            connector.initDeviceAppCreateProfile();
            // The device id is read back from properties, so the expected query holds whatever id
            // the template used.
            Object deviceId = MpxApplication.getDefaultProperties().get("clientToken.deviceID", null);
            assertEquals("methodId=initDeviceApp&clientToken.deviceID=" + deviceId
                    + "&clientAttr.map[visibility.profile]=AUTHENTICATED", server.lastQuery);
            assertEquals("u7", MpxApplication.getDefaultProperties().get("userId", null));

            // A reply with valid false must make the connector throw TallazoException, and its
            // userId u8 must not replace the stored u7.
            server.reply = "{\"valid\":false,\"response\":{\"userId\":\"u8\",\"deviceId\":\"d8\"}}".getBytes("UTF-8");
            try {
                connector.initDeviceAppEssential();
                fail("invalid MPX reply accepted");
            } catch (TallazoException expected) {
            }
            assertEquals("u7", MpxApplication.getDefaultProperties().get("userId", null));
        }
    }

    @Test(expected = NoConnectionException.class)
    public void requestFailsWhenNetworkIsDown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MpxApplication.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active Wi-Fi network is enough for syncApp to throw.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MpxApplication.getMpxConnector().syncApp();
    }
}
