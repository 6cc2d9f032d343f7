/*
 * Saves the access token from a completed Facebook login dialog under the Facebook.TOKEN key. The
 * token goes into the default properties store, which is backed by shared preferences. Subclasses
 * call super.onComplete first, so the token is saved before their own work.
 */
package dk.tallazo.soccer.general.pg.v2.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;

/**
 * Save user token got after a new login with facebook.
 */
public class PropertiesSaverFacebookDialogListener extends SimpleFacebookDialogListener {
	private static final String LOG_TAG = PropertiesSaverFacebookDialogListener.class.getSimpleName();

	public PropertiesSaverFacebookDialogListener(Context context) {
		super(context);
	}

	@Override
	public void onComplete(Bundle values) {
		Properties defaultProperties = Properties.getDefaultProperties(new SharedPreferencesPersister(context));
		// The token is read from the bundle under the same key it is stored with.
		String accessToken = values.getString(Facebook.TOKEN);
		LogWrapper.d(LOG_TAG, "Facebook user token received");
		defaultProperties.put(Facebook.TOKEN, accessToken, true);
	}
}
