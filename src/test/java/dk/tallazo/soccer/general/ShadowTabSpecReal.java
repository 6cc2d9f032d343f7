package dk.tallazo.soccer.general;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setting: the framework's own TabHost.TabSpec runs (see ShadowTabHostReal). */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}
