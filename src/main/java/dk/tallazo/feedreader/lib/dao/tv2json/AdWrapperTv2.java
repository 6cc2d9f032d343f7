package dk.tallazo.feedreader.lib.dao.tv2json;

import android.content.Context;

import dk.tallazo.android.core.AdWrapper;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.utils.json.JSONUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one ad JSON object. When built from JSON, adsRoot and jFields are the same object, so
 * field lookups and root lookups read the same data.
 */
public class AdWrapperTv2 {
	protected static final String LOG_TAG = "NEWSLIB";
	// mpx
	protected static final String KEY_VIDEO_ADS = "udsendelser";
	protected static final String KEY_NEWS_ADS = "nyheder";
	protected static final String KEY_FIELDS = "fields";

	protected JSONObject adsRoot;
	protected JSONObject jFields;
	
	/** No request is made; the result of parsing a null response is returned */
	public static AdWrapper[] searchAdsWithURLTemplate(final Context ctx, final String urlTemplateKey, final Map<?, ?> auxiliary) throws TallazoException {
		JSONObject jResponse = null;
		
		return AdWrapper.parseSearchAdsResponse(jResponse);
	}

	/** Parses the news ads array of the response
	 * @throws TallazoException 
	 * @return parsed response */
	public static AdWrapperTv2[] parseSearchNewsAdsResponse(final JSONObject response) throws TallazoException {
		// optJSONArray gives null both when the key is absent and when its value is not an array.
		// Either case is treated as a malformed response, not as an empty result.
		final JSONArray adsJArray = response.optJSONArray(KEY_NEWS_ADS);
		if (adsJArray == null) {
			throw new TallazoException("Invalid ads response structure: " + response);
		}
		return parseJSONArray(adsJArray);
	}
	
	/** Parses the video ads array of the response
	 * @throws TallazoException 
	 * @return parsed response */
	public static AdWrapperTv2[] parseSearchVideoAdsResponse(final JSONObject response) throws TallazoException {
		// Same rule as the news key: no array under the video key means a TallazoException.
		final JSONArray adsJArray = response.optJSONArray(KEY_VIDEO_ADS);
		if (adsJArray == null) {
			throw new TallazoException("Invalid ads response structure: " + response);
		}
		return parseJSONArray(adsJArray);
	}

	/** Parses a JSONArray to an array of AdWrapperTv2
	 * @param jArray
	 * @return null if jArray is null
	 */
	private static AdWrapperTv2[] parseJSONArray(final JSONArray jArray) {
		AdWrapperTv2[] theArray = null;
		
		if (jArray == null) {
			theArray = null;
		} else {
			// The result keeps the JSON order and length. An element that is not an object gives a
			// wrapper whose JSON references are null.
			final int length = jArray.length();
			theArray = new AdWrapperTv2[length];
			for (int i = 0; i < length; i++) {
				theArray[i] = new AdWrapperTv2(jArray.optJSONObject(i));
			}
		}
		
		return theArray;
	}

	private static AdWrapperTv2 emptyWrapper;
	/**
	 * Created on the first call and shared afterwards. Each getter returns a fixed default instead
	 * of reading JSON.
	 */
	public static AdWrapperTv2 getEmptyWrapper(){
		if (emptyWrapper == null){
			emptyWrapper = new AdWrapperTv2() {
				
				@Override
				public Object getFieldObject(String fieldName) {
					// The object getters return the four-character string "null", not a Java null.
					// Callers cannot detect this wrapper with a null check.
					return "null";
				}
				
				@Override
				public boolean getFieldBoolean(String fieldname) {
					return false;
				}
				
				@Override
				public double getFieldDouble(String fieldName) {
					// Matches the NaN that optDouble returns for a missing or non-numeric field.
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
				public String getFieldString(String fieldName) {
					return "";
				}
				
				@Override
				public Object getFieldObjectAtAddress(String[] address) {
					return "null";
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
	
	/**
	 * Leaves both references null, which is why the empty wrapper overrides every getter.
	 */
	protected AdWrapperTv2(){

	}
	
	protected AdWrapperTv2(final JSONObject adsJObject){
		this.adsRoot = adsJObject;
		this.jFields = adsJObject;
	}
	
	/** @param fieldName
	 * @return null if not present */
	public Object getFieldObject(final String fieldName){
		return jFields.opt(fieldName);
	}
	
	/** @param fieldName
	 * @return false if not present */
	public boolean getFieldBoolean(final String fieldname){
		return jFields.optBoolean(fieldname);
	}
	
	/** @param fieldName
	 * @return Double.NaN if not present */
	public double getFieldDouble(final String fieldName){
		return jFields.optDouble(fieldName);
	}
	
	/** @param fieldName
	 * @return 0 if not present */
	public int getFieldInt(final String fieldName){
		return jFields.optInt(fieldName);
	}

	/** @param fieldName
	 * @return 0 if not present */
	public long getFieldLong(final String fieldName){
		return jFields.optLong(fieldName);
	}
	
	/** @return empty string if not present */
	public String getFieldString(final String fieldName){
		return jFields.optString(fieldName);
	}
	
	/** Will be given at the error log output): 
	 * 	address[0]="fields";<br>
	 *	address[1]="fieldName";<br>
	 *  address[2]="fieldNameOfNextJSONArrayObject";<br>
	 * ...<br>
	 * The last address-String can lead to  JSONObject or JSONArray or String, Double, Integer ...<br>
	 * @return null if not found */
	public Object getFieldObjectAtAddress(final String[] address){
		Object jsonValueAtAddress = null;
		//jFields is a JSONObject
		try {
			// The address is resolved starting from jFields. A JSONException is logged and becomes
			// a null result.
			jsonValueAtAddress = JSONUtils.getJSONValueAtAddress(jFields, address);
		} catch (JSONException e) {
			LogWrapper.w(LOG_TAG, "0 Bad address provided: " + jFields+"\n"+e);
		}
		return jsonValueAtAddress;
	}
	
	/** @param fieldName
	 * @return null if not present in the root object */
	public Object getRootObject(final String fieldName){
		return adsRoot.opt(fieldName);
	}
	
	/** Will be seen in the error-log output): 
	 * 	address[0]="fields";<br>
	 *	address[1]="fieldName";<br>
	 *  address[2]="fieldNameOfNextJSONArrayObject";<br>
	 * ...<br>
	 * The last address-String can lead to  JSONObject or JSONArray or String, Double, Integer ...<br>
	 * @return null if not found */
	public Object getRootObjectAtAddress(final String[] address){
		Object jsonValueAtAddress = null;
		try {
			// Resolution starts at adsRoot. A failure is logged and returns null, the same as a
			// missing path.
			jsonValueAtAddress = JSONUtils.getJSONValueAtAddress(adsRoot, address);
		} catch (JSONException e) {
			LogWrapper.w(LOG_TAG, "1 Bad address provided: " + jFields+"\n"+e);
		}
		return jsonValueAtAddress;
	}
	
	@Override
	public String toString() {
		return "AdWrapperTv2 [adsRoot=" + adsRoot + ", jFields=" + jFields + "]";
	}
	
}
