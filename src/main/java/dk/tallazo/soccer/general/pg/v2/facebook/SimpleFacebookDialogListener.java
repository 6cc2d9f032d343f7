/*
 * Base for Facebook dialog listeners: keeps the context and shows each error or cancel as a long
 * toast, leaving onComplete to subclasses. Errors show the exception's localized message; a cancel
 * shows the facebook_login_canceled server string.
 */
package dk.tallazo.soccer.general.pg.v2.facebook;

import android.content.Context;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;

/**
 * Base facebook listener.
 */
public abstract class SimpleFacebookDialogListener implements Facebook.DialogListener{
	/**
	 * Used for the toasts here and also read by subclasses.
	 */
	protected Context context;

	public SimpleFacebookDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();			
	}

	@Override
	public void onError(DialogError e) {
		Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();			
	}

	@Override
	public void onCancel() {
		String message = StandardApplication.getServerString(R.string.facebook_login_canceled);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
