// Plain stand-in for the Facebook Android SDK's sign-in (com.facebook.android): reaches no Facebook service. Sign-in
// succeeds at once as one local user (also a user of stubs/server/data/game.json) and hands its access token to the
// listener, Graph "me" answers that user, and dialogs (the feed dialog) complete as if posted.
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
    /** The local user who signs in. */
    static final String ME_ID = "100001", ME_NAME = "Mette Holm";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        // Ignores the activity, permissions and activity code; the SDK's authorize opens single
        // sign-on or a sign-in dialog and calls the listener only when that ends.
        accessToken = "token-" + appId + "-" + ME_ID;
        Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        listener.onComplete(values);
    }

    /** authorize starts no activity, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle values = new Bundle();
        if (action.equals("feed")) values.putString("post_id", parameters.getString("to", ME_ID) + "_" + System.currentTimeMillis());
        listener.onComplete(values);
    }

    /** A Graph API reply; an error reply without a session or for a path other than "me". */
    public String request(String graphPath, Bundle parameters) throws IOException {
        if (accessToken == null) return "{\"error\":{\"message\":\"An active access token must be used\"}}";
        if (!graphPath.equals("me")) return "{\"error\":{\"message\":\"Unknown path: " + graphPath + "\"}}";
        return "{\"id\":\"" + ME_ID + "\",\"name\":\"" + ME_NAME + "\"}";
    }

    public boolean isSessionValid() {
        // Checks the token only; the SDK's also requires that the token's expiry has not passed.
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
