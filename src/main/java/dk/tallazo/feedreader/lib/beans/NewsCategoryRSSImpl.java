/*
 * Holds a news category's id, key, name and enabled flag, read from a JSON object or a
 * comma-separated string and serialized back to JSON. A static instance, built on first request
 * from application constants, stands for the latest-news category. Two categories are equal when
 * their ids match, whatever their NewsCategory class.
 */
package dk.tallazo.feedreader.lib.beans;

import android.graphics.drawable.Drawable;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryRSSImpl implements NewsCategory {

    private static final String LOG_TAG = "NEWSLIB";

	private static final String RES_PREFIX = "fans_club_logo_";
	private static final String TOKEN_SEPARATOR = ",";
	private static final String KEY_NEWS_LATEST_NEWS_CATEGORY = "news.latestNewsCategory";
	private static final String KEY_NEWS_LATEST_NEWS_CATEGORY_NAME = "news.latestNewsCategoryName";

	private static NewsCategoryRSSImpl latestNewsCategory = null;

	/**
	 * The instance is built once and cached. It gets only a key and a name, so its id stays null
	 * and its hashCode is 0.
	 */
	public static NewsCategory getLatestNewsCategory() {
		if (latestNewsCategory == null) {
			NewsCategoryRSSImpl latest = new NewsCategoryRSSImpl();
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
    private NewsCategoryRSSImpl() {
    }

    public NewsCategoryRSSImpl(JSONObject jObj) {
        // Keeps a reference to the caller's object rather than a copy. Absent keys read as "" for
        // the strings and false for enabled.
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
    public NewsCategoryRSSImpl(String categoryString) {
        storageString = categoryString;
        // Splits on commas and uses the first token as both key and id: "7435,NBA,true" yields id
        // "7435", name "NBA" and enabled true. Boolean.valueOf accepts "true" in any case, and
        // anything else gives false. With fewer than three tokens only an error is logged.
        String[] tokens = categoryString.split(TOKEN_SEPARATOR);
        if (tokens.length < 3) {
            LogWrapper.e(LOG_TAG, "Incorrect category string passed: " + categoryString);
        } else {
            int t = 0;
            key = tokens[t++];
            name = tokens[t++];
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

    @Override
    public String toJSONString() {
        // jObj comes from the JSON constructor or toJSONObject, and is built from the fields when
        // absent. Only "enabled" is rewritten here.
        if (jObj == null) {
            // The object just built already holds enabled, so the put below writes the same value
            // again.
            toJSONObject();
        }
        try {
            jObj.put("enabled", enabled);
        } catch (JSONException e) {
        }
        return jObj.toString();
    }

    @Override
    public JSONObject toJSONObject() {
        // Builds a fresh object on each call. Keys kept from the JSON constructor beyond these
        // four are lost, and org.json put removes the key of a null field. A swallowed exception
        // leaves only the keys put so far.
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
