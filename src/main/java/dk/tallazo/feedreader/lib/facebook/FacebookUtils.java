/*
 * Holds one lazily created Facebook client, built from the facebookAPIKey sync app constant, and
 * hands it out through getInstance and getFacebook.
 */
package dk.tallazo.feedreader.lib.facebook;

import com.facebook.android.Facebook;

import dk.tallazo.android.core.MpxApplication;

public class FacebookUtils {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "NEWSLIB";
	private static FacebookUtils theInstance;
	private Facebook facebook;

	public static FacebookUtils getInstance(){
		if(theInstance == null) theInstance = new FacebookUtils();
		return theInstance;
	}
	
	private FacebookUtils(){
		// The key is read only here, so a later change to the constant does not reach the held
		// client.
		facebook = new Facebook(MpxApplication.getSyncAppConstant("facebookAPIKey"));
	}
	/**
	 * @return the facebook
	 */
	public Facebook getFacebook() {
		return facebook;
	}

}
