/*
 * Robolectric tests that start the stub server on a free loopback port and point the syncapp url
 * template at it. Each test first runs the launcher's init sequence as device-a, then exercises
 * MpxUtils profile, friend, message, ad and alert calls. device switches between simulated
 * devices, so each call acts as whichever device was set last. The server is stopped after each
 * test.
 */
package dk.tallazo.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import dk.tallazo.android.app.StandardApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Main;

/** The library's public MPX calls against the replacement server (stubs/server), after the launcher's sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandardApplication.class)
public class MpxUtilsTest {

    private Main server;
    private Context ctx;

    @Before
    public void syncWithServer() throws Exception {
        server = Main.start("127.0.0.1", 0);
        ctx = MpxApplication.ctx;
        // Only the host is replaced, so the template's path and placeholders stay as configured.
        // This must happen before the init sequence syncs.
        MpxUtils.setSyncAppUrlTemplate(MpxApplication.getSyncAppConstant("method.syncapp").replace("demo.sync.example", "127.0.0.1:" + server.port()));
        device("device-a");
        // Runs the init sequence for device-a before each test, which stores the userId that the
        // helpers read.
        MpxLauncher.runInitSequenceRoutine(ctx, false, null, null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Acts as another device: the Android id and the client token that the templates send. */
    private void device(String id) {
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        MpxApplication.getDefaultProperties().put("clientToken.deviceID", id);
    }

    private void at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets the GPS provider's last known location, which location-based calls such as
        // findAdsByLocation use.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Saves a profile holding only a username for the current device. It then looks that profile
     * up by the userId the save stored, so it returns the server's view of the profile.
     */
    private ProfileWrapper saveProfile(String name) throws Exception {
        MpxUtils.saveProfile(Collections.singletonMap(Profile.KEY_USERNAME, name));
        String id = MpxApplication.getDefaultProperties().get("userId", null);
        return MpxUtils.searchProfilesByProfileIds(ctx, new String[] {id})[0];
    }

    @Test
    public void profileSavedIsLoadedBack() throws Exception {
        // No profile exists right after the init sequence, so the first check is false.
        assertFalse(MpxUtils.isProfileAvailable());
        Map<String, String> profile = new HashMap<String, String>();
        profile.put(Profile.KEY_USERNAME, "Anna");
        profile.put(Profile.KEY_CITY, "Odense");
        MpxUtils.saveProfile(profile);
        assertTrue(MpxUtils.isProfileAvailable());
        // The loaded map must equal the saved one exactly, in both keys and values.
        assertEquals(profile, MpxUtils.loadProfile());
    }

    @Test
    public void invitationAcceptedMakesFriendsOnBothSides() throws Exception {
        device("device-b");
        saveProfile("Bo");
        device("device-a");
        saveProfile("Anna");
        // Empty criteria, no range, online only, first 10 results sorted by user name. The
        // searching device's own profile is not among the results, so only the other device's
        // profile is found.
        ProfileWrapper[] found = MpxUtils.searchMatchesProfiles(ctx, new MatchesSearchParams() {
            public Map<String, String> createSearchCriteriaMap() { return Collections.emptyMap(); }
            public Float getRange() { return null; }
            public String[] getSortFields() { return new String[] {"user.name"}; }
            public Boolean getOnline() { return true; }
            public int getCount() { return 10; }
            public int getFrom() { return 0; }
        });
        assertEquals(1, found.length);
        assertEquals("Bo", found[0].getName());
        MpxUtils.inviteToFriends(ctx, found[0]);
        assertEquals(ProfileWrapper.FRIEND_STATUS_INVITING, MpxUtils.getInvited(ctx)[0].getFriendsStatus());

        device("device-b");
        ProfileWrapper[] invitations = MpxUtils.getInvitations(ctx);
        assertEquals("Anna", invitations[0].getName());
        assertEquals(ProfileWrapper.FRIEND_STATUS_INVITES_ME, invitations[0].getFriendsStatus());
        // Accepting empties the invitee's invitations, and afterwards each side lists the other as
        // a friend.
        MpxUtils.acceptInvitations(ctx, invitations);
        assertEquals(0, MpxUtils.getInvitations(ctx).length);
        assertEquals("Anna", MpxUtils.getFriends(ctx)[0].getName());
        device("device-a");
        assertEquals("Bo", MpxUtils.getFriends(ctx)[0].getName());
    }

    @Test
    public void privateMessageIsReadAsNewOnce() throws Exception {
        device("device-b");
        ProfileWrapper bo = saveProfile("Bo");
        device("device-a");
        saveProfile("Anna");
        MpxUtils.sendPrivateMessage(ctx, "Kamp i aften?", bo);

        device("device-b");
        MessageWrapper[] messages = MpxUtils.readNewPrivateMessages(ctx);
        assertEquals(1, messages.length);
        // toString gives the sender's name, a colon and the message shortened with trailing dots.
        assertEquals("Anna: Kamp i aft...", messages[0].toString());
        // Reading marks the message as read, so a second readNewPrivateMessages returns none,
        // while readAllPrivateMessages still holds the full text.
        assertEquals(0, MpxUtils.readNewPrivateMessages(ctx).length);
        assertEquals("Kamp i aften?", MpxUtils.readAllPrivateMessages(ctx)[0].getMessage());
    }

    @Test
    public void adSearchByLocationReturnsAdsNearThePoint() throws Exception {
        at(55.40, 10.39);
        String owner = MpxApplication.getDefaultProperties().get("userId", null);
        // The ad is created, published and given the device's location, in that order, before
        // another device searches.
        MpxUtils.createCategoryAd(ctx);
        MpxUtils.publishCategoryAd(ctx);
        MpxUtils.saveGeoDataToPlace(ctx);

        device("device-b"); // searching at the same point: the new ad, then the stadium 1 km away; none farther off
        AdWrapper[] near = MpxUtils.findAdsByLocation(ctx, "*:*", null);
        assertEquals(2, near.length);
        assertEquals(owner, near[0].getRootObject("owner"));
        assertEquals("Odense", near[1].getFieldString("city"));
    }

    @Test
    public void alertSetIsEnabledInDeviceAlerts() throws Exception {
        MpxConnector connector = MpxApplication.getMpxConnector();
        // Enabling an alert makes it appear in getDeviceAlerts for the same first argument.
        // signupForPrivateMessageAlerts enables a fixed alert id there too.
        connector.setDeviceAlert("5", "match_12", true);
        MpxUtils.signupForPrivateMessageAlerts(ctx, true);
        assertTrue(connector.getDeviceAlerts("5").contains("match_12"));
        assertTrue(connector.isAlertIdEnabled("5", "TjekGay_Private_Message"));
        // Turning the alert off again makes isAlertIdEnabled return false for it.
        connector.setDeviceAlert("5", "match_12", false);
        assertFalse(connector.isAlertIdEnabled("5", "match_12"));
    }
}
