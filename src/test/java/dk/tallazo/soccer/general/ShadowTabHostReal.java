package dk.tallazo.soccer.general;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: the framework's own TabHost runs, with its tab widget and content, instead of
 * Robolectric's stand-in that lays the tab labels over the screen.
 */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}
