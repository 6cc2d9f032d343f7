// Plain stand-in for the Facebook Android SDK's sign-in (com.facebook.android): reads a Graph API reply.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /** The reply as JSON; a reply holding an "error" object throws it as a FacebookError. */
    public static JSONObject parseJson(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.getJSONObject("error").optString("message"));
        }
        return json;
    }
}
