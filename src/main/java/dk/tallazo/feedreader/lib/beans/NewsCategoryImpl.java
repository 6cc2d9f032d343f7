/*
 * Models one news category with id, key, display name and enabled flag. It is built from a JSON
 * object or a comma-separated string and written back to JSON through a cached JSONObject. A
 * lazily created static instance holds the latest-news category's key and name from application
 * constants. Equality and hashing use only the id.
 */
package dk.tallazo.feedreader.lib.beans;

import android.graphics.drawable.Drawable;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryImpl implements NewsCategory {

    private static final String LOG_TAG = "NEWSLIB";

	private static final String RES_PREFIX = "fans_club_logo_";
	private static final String TOKEN_SEPARATOR = ",";
	private static final String KEY_NEWS_LATEST_NEWS_CATEGORY = "news.latestNewsCategory";
	private static final String KEY_NEWS_LATEST_NEWS_CATEGORY_NAME = "news.latestNewsCategoryName";

	private static NewsCategoryImpl latestNewsCategory = null;

	/**
	 * The first call reads both constants and caches the result, so later changes to the constants
	 * are not seen. Its id stays null and enabled stays false, so it equals any NewsCategory whose
	 * id is null.
	 */
	public static NewsCategory getLatestNewsCategory() {
		if (latestNewsCategory == null) {
			NewsCategoryImpl latest = new NewsCategoryImpl();
			latest.key = MpxApplication.getSyncAppConstant(KEY_NEWS_LATEST_NEWS_CATEGORY);
			latest.name = MpxApplication.getSyncAppConstant(KEY_NEWS_LATEST_NEWS_CATEGORY_NAME);
			latestNewsCategory = latest;
		}
		return latestNewsCategory;
	}

    private String key;
    private String name;
    private boolean enabled;
    private String id;
    private String shortName;
    private String storageString;
    private Drawable icon;
    private JSONObject jObj;

    // Only used to build the latest news category
    private NewsCategoryImpl() {
    }

    public NewsCategoryImpl(JSONObject jObj) {
        // The passed object is kept as is, so toJSONString later writes enabled into it. Missing
        // keys give "" through optString and false through optBoolean.
        this.jObj = jObj;
        id = jObj.optString("id");
        key = jObj.optString("key");
        name = jObj.optString("name");
        enabled = jObj.optBoolean("enabled");

    }

    /**
     * Delivered in the following format: ID,NAME,ENABLED with
     * e.g.: 7435,NBA,true
     * 
     * @param categoryString
     *            the string in the format above
     */
    public NewsCategoryImpl(String categoryString) {
        storageString = categoryString;
        // The first token becomes both key and id: "7435,NBA,true" gives key and id "7435", name
        // "NBA" and enabled true. Extra tokens are ignored. With fewer than three tokens the error
        // is logged and the fields stay null and false.
        String[] tokens = categoryString.split(TOKEN_SEPARATOR);
        if (tokens.length < 3) {
            LogWrapper.e(LOG_TAG, "Incorrect category string passed: " + categoryString);
        } else {
            int t = 0;
            key = tokens[t++];
            name = tokens[t++];
            // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
            // false.
            enabled = Boolean.valueOf(tokens[t++]);
            id = key;
        }
    }

    @Override
    public String getId() {
        return id;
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
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void toggle() {
        enabled = !enabled;
    }

    /**
     * If jObj is not set by the JSON constructor or an earlier toJSONObject call, it is built here.
     * Only "enabled" is refreshed; the other keys keep their stored values.
     */
    @Override
    public String toJSONString() {
        if (jObj == null) {
            return toJSONObject().toString();
        }
        try {
            jObj.put("enabled", enabled);
        } catch (JSONException e) {
        }
        return jObj.toString();
    }

    @Override
    public JSONObject toJSONObject() {
        // Each call replaces jObj, which drops any other keys kept from the JSON constructor.
        // org.json removes a key put with a null value, and JSON exceptions are ignored.
        jObj = new JSONObject();
        try {
            jObj.put("id", id);
            jObj.put("key", key);
            jObj.put("name", name);
            jObj.put("enabled", enabled);
        } catch (JSONException e) {
        }
        return jObj;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NewsCategory) {
            String otherId = ((NewsCategory) o).getId();
            // Compares against any NewsCategory implementation, so objects of different classes
            // with equal ids are equal; hashCode agrees by hashing the same id.
            return this.id == null ? otherId == null : this.id.equals(otherId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        return getName() + " (key: " + getKey() + " id: "
                + getId() + ") " + (enabled ? "enabled" : "disabled");
    }
}
