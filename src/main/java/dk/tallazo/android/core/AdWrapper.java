/*
 * Wraps each entry of an ads JSON reply so callers can read values from the entry's fields object,
 * or from the whole entry, with typed lookups that fall back to defaults instead of throwing.
 * parseSearchAdsResponse checks for the ads array and builds one wrapper per element.
 * getEmptyWrapper supplies a shared placeholder whose accessors return fixed values without
 * reading any JSON.
 */
package dk.tallazo.android.core;

import dk.tallazo.android.core.utils.json.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdWrapper {

    protected static final String LOG_TAG = AdWrapper.class.getSimpleName();

    protected static final String KEY_ADS = "ads";
    protected static final String KEY_FIELDS = "fields";

    /**
     * Created on the first call to getEmptyWrapper and returned by every later call.
     */
    private static AdWrapper emptyWrapper;

    public static AdWrapper[] parseSearchAdsResponse(JSONObject jObject) throws TallazoException {
        JSONArray jAds = jObject.optJSONArray(KEY_ADS);
        // A reply without an ads array, or where ads holds a non-array value, is rejected rather
        // than treated as zero ads. An empty array yields an empty result.
        if (jAds == null) {
            throw new TallazoException("Invalid ads response structure: " + jObject);
        }
        return parseJSONArray(jAds);
    }

    private static AdWrapper[] parseJSONArray(JSONArray jArray) {
        AdWrapper[] theArray;
        if (jArray == null) {
            theArray = null;
        } else {
            int length = jArray.length();
            theArray = new AdWrapper[length];
            for (int i = 0; i < length; i++) {
                // Positions are wrapped in order, so index i of the result matches index i of ads.
                theArray[i] = new AdWrapper(jArray.optJSONObject(i));
            }
        }
        return theArray;
    }

    public static AdWrapper getEmptyWrapper() {
        if (emptyWrapper == null) {
            // Overrides every public accessor because jFields and adsRoot stay null in this
            // instance. The numeric, boolean and string defaults match what the opt lookups give
            // for a missing field, but the object getters return the string null, not a null
            // reference.
            emptyWrapper = new AdWrapper() {
                @Override
                public boolean getFieldBoolean(String fieldname) {
                    return false;
                }

                @Override
                public double getFieldDouble(String fieldName) {
                    return Double.NaN;
                }

                @Override
                public int getFieldInt(String fieldName) {
                    return 0;
                }

                @Override
                public long getFieldLong(String fieldName) {
                    return 0;
                }

                @Override
                public Object getFieldObject(String fieldName) {
                    return "null";
                }

                @Override
                public Object getFieldObjectAtAddress(String[] address) {
                    return "null";
                }

                @Override
                public String getFieldString(String fieldName) {
                    return "";
                }

                @Override
                public Object getRootObject(String fieldName) {
                    return "null";
                }

                @Override
                public Object getRootObjectAtAddress(String[] address) {
                    return "null";
                }
            };
        }
        return emptyWrapper;
    }

    public JSONObject jFields;
    protected JSONObject adsRoot;

    protected AdWrapper() {
    }

    protected AdWrapper(JSONObject adsJObject) {
        this.adsRoot = adsJObject;
        // jFields is empty when the entry has no object under "fields".
        JSONObject fields = adsJObject.optJSONObject(KEY_FIELDS);
        this.jFields = fields != null ? fields : new JSONObject();

    }

    public Object getFieldObject(String fieldName) {
        return this.jFields.opt(fieldName);
    }

    public boolean getFieldBoolean(String fieldname) {
        return this.jFields.optBoolean(fieldname);
    }

    public double getFieldDouble(String fieldName) {
        return this.jFields.optDouble(fieldName);
    }

    public int getFieldInt(String fieldName) {
        // Numbers are truncated toward zero: a field holding 12.5 gives 12 here and 12.5 from
        // getFieldDouble. A missing field gives 0.
        return this.jFields.optInt(fieldName);
    }

    public long getFieldLong(String fieldName) {
        return this.jFields.optLong(fieldName);
    }

    public String getFieldString(String fieldName) {
        return this.jFields.optString(fieldName);
    }

    public Object getFieldObjectAtAddress(String[] address) {
        Object jsonValueAtAddress = null;
        try {
            // Resolving the address is left to JSONUtils. A JSONException is logged and turns into
            // null, unlike the empty wrapper's string null.
            jsonValueAtAddress = JSONUtils.getJSONValueAtAddress(this.jFields, address);
        } catch (JSONException e) {
            LogWrapper.w(LOG_TAG, "Bad address provided: " + this.jFields + "\n" + e);
        }
        return jsonValueAtAddress;
    }

    public Object getRootObject(String fieldName) {
        return this.adsRoot.opt(fieldName);
    }

    public Object getRootObjectAtAddress(String[] address) {
        Object jsonValueAtAddress = null;
        try {
            jsonValueAtAddress = JSONUtils.getJSONValueAtAddress(this.adsRoot, address);
        } catch (JSONException e) {
            LogWrapper.w(LOG_TAG, "Bad address provided: " + this.adsRoot + "\n" + e);
        }
        return jsonValueAtAddress;
    }
}
