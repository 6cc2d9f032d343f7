/*
 * Builds a feed descriptor from a JSON object string: the constructor records the id, then parses
 * required and optional keys into fields. Missing date formats fall back to class defaults, and an
 * empty view model becomes null. validateInput only checks that keys exist, and each date-format
 * getter creates a new SimpleDateFormat from the stored pattern.
 */
package dk.tallazo.feedreader.lib2.model.feeddescriptors;

import android.text.TextUtils;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MediaplexFeedAdvanced implements FeedDescriptor {

	/** COMMON ELEMENTS **/
	private static final long serialVersionUID = -4684576230630847397L;

	public static final String LIB_FEEDDESCRIPTOR_ID = "mpx_advanced";

	/* Class specific final params */
	private static final String TAG = "NEWSLIB";

	private static final String DEFAULT_RELATED_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Pattern with weekday and month names and a full zone name, read with Locale.US so the
	 * English names match.
	 */
	private static final String DEFAULT_UPDATED_DATEFORMAT = "EEE MMM dd yyyy HH:mm:ss zzzz";

	String id;

	static final String PARAM_NAME_KEY = "key";
	static final String PARAM_NAME_NAME = "name";
	static final String PARAM_NAME_ENABLED = "enabled";
	static final String PARAM_NAME_URL = "url";
	static final String PARAM_NAME_FEEDFORMAT = "feedFormat";
	static final String PARAM_NAME_ITEM_MODEL = "feedItemModel";
	static final String PARAM_NAME_UPDATED_DATEFORMAT = "dateFormat";
	static final String PARAM_NAME_RELATED_DATEFORMAT = "relatedDateFormat";
	static final String PARAM_NAME_VIEW_MODEL = "feedViewModel";

	String key;
	String name;
	Boolean enabled;
	String url;
	String feedFormat;
	String feedItemModel;
	String updatedDateFormat;
	String relatedDateFormat;
	String feedViewModel;

	/* Constructor */
	public MediaplexFeedAdvanced() {
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}

	public MediaplexFeedAdvanced(String id, String feedDescriptor) throws JSONException {	
		LogWrapper.d(TAG, String.format("id: %s; raw: %s", id, feedDescriptor));	
		this.id = id;

		// The returned object is dropped; a JSONException from malformed text or a missing
		// required key escapes the constructor.
		parseFromJSONString(feedDescriptor);
	}

	/**
	 * Interface methods
	 **/

	@Override
	public JSONObject parseFromJSONString(String jsonString) throws JSONException {
		LogWrapper.i(TAG, "parseFromJSONString: " + jsonString);
		JSONObject jObj = new JSONObject(jsonString);

		// getString throws JSONException when a required key is absent, so the fields before it
		// keep their new values and the later ones keep their old values.
		key = jObj.getString(PARAM_NAME_KEY);
		name = jObj.getString(PARAM_NAME_NAME);
		// enabled is read as text and passed to Boolean.valueOf, which gives true only for "true"
		// in any letter case; "yes" or "1" give false.
		enabled = Boolean.valueOf(jObj.getString(PARAM_NAME_ENABLED));
		url = jObj.getString(PARAM_NAME_URL);
		feedFormat = jObj.getString(PARAM_NAME_FEEDFORMAT);
		feedItemModel = jObj.getString(PARAM_NAME_ITEM_MODEL);
		updatedDateFormat = jObj.optString(PARAM_NAME_UPDATED_DATEFORMAT);
		if (updatedDateFormat == null || updatedDateFormat.equals("")) {
			updatedDateFormat = DEFAULT_UPDATED_DATEFORMAT;
		}
		relatedDateFormat = jObj.optString(PARAM_NAME_RELATED_DATEFORMAT);
		if (relatedDateFormat == null || relatedDateFormat.equals("")) {
			relatedDateFormat = DEFAULT_RELATED_DATEFORMAT;
		}
		feedViewModel = jObj.optString(PARAM_NAME_VIEW_MODEL);
		// Only the view model is turned to null when empty, so callers test it against null rather
		// than the empty string.
		if (TextUtils.isEmpty(feedViewModel)) {
			feedViewModel = null;
		}

		return jObj;
	}

	@Override
	public boolean validateInput(String descriptor) {
		// Validate bare minimum for the descriptor to be usable
		Boolean result = true;

		try {
			JSONTokener jsonTokenizer = new JSONTokener(descriptor);
			JSONObject jObj = new JSONObject(jsonTokenizer);

			// Each missing key clears result through the and-assignment; dateFormat is required
			// here, while relatedDateFormat and feedViewModel may be absent. Values are not
			// checked, so an unparsable pattern passes.
			result &= jObj.has(PARAM_NAME_KEY);
			result &= jObj.has(PARAM_NAME_NAME);
			result &= jObj.has(PARAM_NAME_ENABLED);
			result &= jObj.has(PARAM_NAME_URL);
			result &= jObj.has(PARAM_NAME_FEEDFORMAT);
			result &= jObj.has(PARAM_NAME_ITEM_MODEL);
			result &= jObj.has(PARAM_NAME_UPDATED_DATEFORMAT);
		} catch (Exception e) {
			result = false;
			LogWrapper.w(TAG, "validateInput: " + descriptor, e);
		}

		return result;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Boolean getEnabled() {
		return enabled;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public SimpleDateFormat getUpdatedDateFormat() {
		// A new instance on each call; a bad pattern throws IllegalArgumentException here, not
		// during parsing.
		return new SimpleDateFormat(updatedDateFormat, Locale.US);
	}

	@Override
	public SimpleDateFormat getRelatedDateFormat() {
		// Unlike the updated format, this one uses the device's default locale.
		return new SimpleDateFormat(relatedDateFormat);
	}

	@Override
	public String getFeedFormat() {
		return feedFormat;
	}

	@Override
	public String getItemModel() {
		return feedItemModel;
	}

    @Override
    public String getViewModel() {
        return feedViewModel;
    }

}
