/*
 * Robolectric shadow for AbsSpinner whose setSelection(int) runs the real AbsSpinner method
 * through a @Direct reflector instead of ShadowAbsSpinner's version; all other shadow behaviour is
 * inherited.
 */
package dk.tallazo.soccer.general;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: a spinner reports a new selection after its next layout, as on a device, not
 * from inside setSelection (the action bar's list navigation is set up before its listener's
 * adapter is kept).
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {
    @RealObject private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // @Direct keeps the call from re-entering this shadow, which would otherwise loop without
        // end.
        reflector(SpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
