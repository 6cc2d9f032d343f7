/*
 * Checks how the default properties relate to the default shared preferences. A put with true
 * writes through to the preferences and a plain put does not. A remove deletes the stored key, and
 * a key found only in the preferences is still returned by get.
 */
package dk.tallazo.android.core.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.MpxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandardApplication.class)
public class PropertiesTest {

    /** Persisted values (the start's client token, initDeviceApp's ids) land in the shared preferences and are read back from there. */
    @Test
    public void persistedValuesGoThroughSharedPreferences() {
        Properties props = MpxApplication.getDefaultProperties();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MpxApplication.ctx);
        // At start the stored device id and the one the properties return are the same value.
        assertEquals(props.get("clientToken.deviceID", null), prefs.getString("clientToken.deviceID", null));
        props.put("userId", "u1", true);
        // This two-argument put stays out of the preferences, as the assertion below shows.
        props.put("profileExists", Boolean.TRUE);
        assertEquals("u1", prefs.getString("userId", null));
        assertFalse(prefs.contains("profileExists"));
        props.remove("userId");
        assertFalse(prefs.contains("userId"));
        prefs.edit().putInt("storedOnly", 3).commit();
        // The default 0 is an Integer, and the stored 3 comes back as Integer 3 although the
        // properties never held the key.
        assertEquals(Integer.valueOf(3), props.get("storedOnly", 0));
    }
}
