/*
 * Stands in for the app's application and empties the static properties map before the real
 * onCreate runs. This way each test's app starts without properties left in memory by an earlier
 * test in the same process.
 */
package dk.tallazo.soccer.general;

import java.lang.reflect.Field;
import java.util.Map;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.app.SoccerApplication;

/**
 * Host setting (robolectric.properties): the app's own application, started as in a new process.
 * Robolectric runs every test in one process, so the properties that the last test's app kept in
 * static fields are forgotten before the app starts.
 */
public class HostSoccerApplication extends SoccerApplication {
    @Override
    public void onCreate() {
        try {
            // propertiesMap is a static field, so it is read with a null receiver once it has been
            // made accessible.
            Field map = Properties.class.getDeclaredField("propertiesMap");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the app start at once instead of leaving old
            // properties in place.
            throw new IllegalStateException(e);
        }
        // Clearing comes first, so that SoccerApplication's start fills the map afresh.
        super.onCreate();
    }
}
