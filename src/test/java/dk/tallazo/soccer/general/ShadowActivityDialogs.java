/*
 * Robolectric shadow for Activity that sends showDialog(int, Bundle) to the real Activity method
 * through a reflector; all other ShadowActivity behaviour is inherited unchanged.
 */
package dk.tallazo.soccer.general;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Host setting: showDialog(id, bundle) runs the framework's own, which hands the bundle to onCreateDialog. */
@Implements(Activity.class)
public class ShadowActivityDialogs extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // @Direct runs the Activity's own code and skips this shadow; without it, the call would
        // come back here and recurse.
        return reflector(ActivityReflector.class, activity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
