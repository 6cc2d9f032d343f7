package dk.tallazo.bannerlib.adhese;

import android.app.Activity;

/**
 * Placeholder activity.
 */
public class BannerSplashActivity extends Activity {
}
