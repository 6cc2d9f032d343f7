package dk.tallazo.android.core.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility code for JSON handling. This class implements some JSON methods that will return null instead of the string "null" for values mapped to JSONObject.NULL.
 */
public class JSONNullIgnorer {

    /**
     * JSONObject.optString treats a null value in a JSON as a string. This returns null for such values instead.
     */
    public static String optString(JSONObject jObj, String key) {
        // opt returns JSONObject.NULL for an explicit JSON null, which optString would turn into
        // the text "null". A missing key still gives "" from optString.
        Object o = jObj.opt(key);
        return JSONObject.NULL.equals(o) ? null : jObj.optString(key);
    }

    /**
     * Retrieves the value at key, returning null if the value is not a string (including JSONObject.NULL).
     * 
     * @throws JSONException if there is no value at key
     */
    public static String getString(JSONObject jObj, String key) throws JSONException {
        Object o = jObj.get(key);
        // Any value that is not a String, such as a number or JSONObject.NULL, gives null instead
        // of being converted to text.
        o = o instanceof String ? (String) o : null;
        return (String) o;
    }

    /**
     * JSONArray.optString treats a null value in a JSON as a string. This returns null for such values instead.
     */
    public static String optString(JSONArray jArr, int position) {
        // Same rule as the object version. An out-of-range position gives "".
        Object o = jArr.opt(position);
        return JSONObject.NULL.equals(o) ? null : jArr.optString(position);
    }

    /**
     * Attempts to retrieve a value at specific position. This method will return null if the value is not of type string, including json.null
     * 
     * @throws JSONException if there is no value at position
     */
    public static String getString(JSONArray jArr, int position) throws JSONException {
        Object o = jArr.get(position);
        o = o instanceof String ? (String) o : null;
        return (String) o;
    }

}
