/*
 * After a Facebook login completes, saves the token through the parent listener, then runs a
 * background task. The task reads the user's id and name from the "me" request, stores the name
 * and registers the id and token with MPXFacebookManager. An optional Callback hears of each
 * stage: its onPreExecute runs on the UI thread before the request, its doInBackground on the
 * worker thread after registration, and its onPostExecute on the UI thread. That last call gets
 * the stored MPX social user id, or null when the lookup or registration failed.
 */
package dk.tallazo.soccer.general.pg.v2.facebook;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Try to get a new facebook user after a new login with facebook is done.
 * A new facebook user will create and a device app in MPX system as well.
 * 
 * This listener is just a convenient listener to simplify callers code
 */
public class InitDeviceAppCallerFacebookDialogListener extends PropertiesSaverFacebookDialogListener {
	private static final String LOG_TAG = InitDeviceAppCallerFacebookDialogListener.class.getSimpleName();

	/**
	 * Caller hooks; the listener's own task calls these methods directly instead of executing this
	 * task, and the default bodies do nothing.
	 */
	public static class Callback extends AsyncTask<Void, Void, Integer>{
		
		public void onPreExecute(){
			
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			return null;
		}

		public void onPostExecute(Integer mpxUserSocialId){
			
		}
	}
	
	protected Facebook facebook;
	protected Callback callback;

	public InitDeviceAppCallerFacebookDialogListener(Context context, Facebook facebook) {
		super(context);
		this.facebook = facebook;
	}	
	
	public InitDeviceAppCallerFacebookDialogListener(Context context, Facebook facebook, Callback callback) {
		this(context, facebook);
		this.callback = callback;
	}

	@Override
	public void onComplete(Bundle values) {
		// The parent call saves the access token before the lookup starts.
		super.onComplete(values);
		initDeviceAppSocial();
	}	
	
	private void initDeviceAppSocial(){
		/*
		 * facebook user id can get via api: https://graph.facebook.com/me/?access_token=XXXX
		 */
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// Set on the worker thread and read in onPostExecute; it stays false when the id
			// lookup fails.
			private boolean success;
			
			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				String userId = null;
				try {
					String response = facebook.request("me", new Bundle());
					JSONObject json = Util.parseJson(response);
					userId = json.getString("id");
					String userName = json.getString("name");
					
					StandardApplication.getDefaultProperties().put("socialUserName", userName, true);
					
					LogWrapper.d(LOG_TAG, "Facebook user id: " + userId);
					LogWrapper.d(LOG_TAG, "Facebook user name: " + userName);
				} catch (IOException e) {
					LogWrapper.d(LOG_TAG, "", e);
				} catch (JSONException e) {
					LogWrapper.d(LOG_TAG, "", e);
				} catch (FacebookError e) {
					LogWrapper.d(LOG_TAG, "", e);
				}
				// A null id means the request or the parsing failed, so registration and the
				// callback's background step are skipped and success stays false.
				if (userId != null) {
					MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();

					success = mpxFacebookManager.initDeviceAppSocial(facebook.getAccessToken(), userId);
					if (callback != null) {
						callback.doInBackground(params);
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (callback != null) {
					if (success) {
						// Reads the MPX social user id from the default properties under
						// mpxSocialUserId, with null as the fallback.
						Integer userSocialId = StandardApplication.getDefaultProperties().get("mpxSocialUserId", null);
						callback.onPostExecute(userSocialId);
					} else {
						callback.onPostExecute(null);
					}
				}
			}
			
		};
		task.execute();
	}
	
}
