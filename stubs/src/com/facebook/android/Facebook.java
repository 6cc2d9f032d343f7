// Plain stand-in for the Facebook Android SDK's sign-in (com.facebook.android): reaches no Facebook service; sign-in and dialogs fail, so no session is ever valid.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

    /** Key of the access token in the values that a completed sign-in hands over. */
    public static final String TOKEN = "access_token";
    /** Activity code asking for the sign-in dialog rather than another app. */
    public static final int FORCE_DIALOG_AUTH = -1;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        listener.onError(new DialogError("Facebook sign-in is not available"));
    }

    /** authorize starts no activity, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onError(new DialogError("Facebook dialog " + action + " is not available"));
    }

    public String request(String graphPath, Bundle parameters) throws IOException {
        throw new IOException("Facebook is not available: " + graphPath);
    }

    public boolean isSessionValid() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return null;
    }
}
