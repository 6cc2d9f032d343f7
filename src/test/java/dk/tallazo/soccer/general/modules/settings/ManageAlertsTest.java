/*
 * Tests the alert settings screen against the server and against the local store of subscribed
 * clubs. The first test seeds a club alert and a paid receipt on the server, opens the screen,
 * toggles rows, and then checks both the server's alert list and a freshly opened screen. row
 * finds a laid-out list row by any of its texts and returns that row's checkbox, or null when no
 * shown row matches. The second test works on AlertsPropertiesStorage directly, starting from an
 * empty stored-clubs value, so that ids contained in one another are checked to stay apart.
 */
package dk.tallazo.soccer.general.modules.settings;

import static dk.tallazo.soccer.general.app.SettingsTest.mpx;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.app.SettingsTest;
import dk.tallazo.soccer.general.c2dm.AlertSettingsEntity;
import dk.tallazo.soccer.general.c2dm.AlertsPropertiesStorage;

/** Manage alerts lists the alerts the server holds for the device; a toggle changes them there. */
@RunWith(RobolectricTestRunner.class)
public class ManageAlertsTest {

    static CheckedTextView row(Activity a, String name) {
        ExpandableListView list = a.findViewById(android.R.id.list);
        // Only children currently laid out are searched, so a row that is scrolled off screen
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRunner.texts(row).contains(name)) return row.findViewById(android.R.id.checkbox);
        }
        return null;
    }

    @Test
    public void listsServerAlertsAndTogglesThem() throws Exception {
        SettingsTest.start("device-manage-alerts");
        // Creates the club alert straight on the server, with an end date far ahead, so the screen
        // opens with it checked.
        mpx("setDeviceAlertWithEndDate&clientAlert.alertType=5&clientAlert.alertId=club_101&clientAlert.enabled=true&clientAlert.endDate=20400101T000000");
        // Now is rounded down to a whole second and 30 days of 86 400 000 ms are added; for
        // example 1 700 000 000 500 becomes 1 700 000 000 000 + 2 592 000 000 = 1 702 592 000 000.
        long paidUntil = System.currentTimeMillis() / 1000 * 1000 + 30 * 86400000L;
        AppRunner.server().recordReceipt("device-manage-alerts", "alerts_subscription", paidUntil);
        Activity a = SettingsTest.open(SettingsManageAlertsActivity.class);

        assertTrue(row(a, "FC Nordhavn").isChecked()); // name from the team info
        // Unchecking the club and settling must remove its alert from the server.
        row(a, "FC Nordhavn").performClick();
        AppRunner.settle(a);
        assertFalse(mpx("getDeviceAlerts").contains("club_101"));

        assertFalse(row(a, "Superliga").isChecked());
        row(a, "Superliga").performClick(); // paid: subscribes until the receipt's end
        row(a, "Udland").performClick(); // a news category of its own key
        // Four 1000 ms idles give both toggle requests time to reach the server before it is read.
        for (int i = 0; i < 4; i++) AppRunner.idle(1000);
        String held = mpx("getDeviceAlerts");
        // The expected end date is paidUntil formatted in the default time zone with this pattern,
        // so the subscription must carry the receipt's end.
        assertTrue(held, held.contains("\"alertId\":\"news_superliga\"")
                && held.contains(new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT'Z '('z')'", Locale.US).format(paidUntil)));

        // A freshly opened screen reads its state anew: the toggled categories stay checked, and
        // the removed club has no row at all.
        a = SettingsTest.open(SettingsManageAlertsActivity.class);
        assertTrue(row(a, "Superliga").isChecked());
        assertTrue(row(a, "Udland").isChecked() && !row(a, "Nyheder").isChecked());
        assertTrue(row(a, "FC Nordhavn") == null);
    }

    /** A club whose id is part of another club's id is stored and removed on its own. */
    @Test
    public void clubWhoseIdIsPartOfAnotherIsStoredAndRemovedOnItsOwn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Starts from an empty stored-clubs value so clubs stored by earlier code do not affect
        // the result.
        AlertsPropertiesStorage.get(ctx).put(AlertsPropertiesStorage.STORAGE_KEY_ALERTS_STORED_CLUBS_IDS, "", true);
        AlertSettingsEntity club101 = new AlertSettingsEntity("101", AlertSettingsEntity.ALERT_TYPE_TEAM, "FC Nordhavn");
        AlertSettingsEntity club10 = new AlertSettingsEntity("10", AlertSettingsEntity.ALERT_TYPE_TEAM, "Odense Boldklub");
        AlertsPropertiesStorage.setSubscribeStatusForAlert(ctx, club101, true);
        AlertsPropertiesStorage.setSubscribeStatusForAlert(ctx, club10, true);
        List<AlertSettingsEntity> stored = AlertsPropertiesStorage.getAllStoredClubsAlerts(ctx);
        assertTrue(stored.toString(), stored.contains(club101) && stored.contains(club10));

        // Removing id 10 must leave 101 in place, so removal has to match whole ids rather than
        // text inside another id.
        AlertsPropertiesStorage.setSubscribeStatusForAlert(ctx, club10, false);
        stored = AlertsPropertiesStorage.getAllStoredClubsAlerts(ctx);
        assertTrue(stored.toString(), stored.contains(club101) && !stored.contains(club10));
    }
}
