/*
 * Builds a minimal feed descriptor from a comma-separated string of key, name and enabled flag,
 * with a fixed searchAds feed format and a null url. Methods that need JSON, date formats or
 * models return null, and setId ignores its argument, so the id comes only from the constructor.
 */
package dk.tallazo.feedreader.lib2.model.feeddescriptors;

import dk.tallazo.android.core.TallazoException;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MediaplexFeedBasic implements FeedDescriptor {
	
	/** COMMON ELEMENTS **/
	private static final long serialVersionUID = -1838376274647389164L;

	public static final String LIB_FEEDDESCRIPTOR_ID = "mpx_basic";
	
	/* Class specific final params */
	private static final String TAG = "NEWSLIB";

	final String url = null;
	final String feedFormat = "searchAds";
	final String id;
	final String key;
	final String name;
	final boolean enabled;
	final String layout = "searchAds_default_01";
	
	static final String PARAM_NAME_KEY = "key";
	static final String PARAM_NAME_NAME = "name";
	static final String PARAM_NAME_ENABLED = "enabled";
	
	/* Constructor */
	public MediaplexFeedBasic(String id, String propstring) throws TallazoException {
		this.id = id;
		
		// split drops trailing empty parts, so "news,News,true" gives three elements and is
		// accepted, while "news,News," gives two and is rejected; a comma inside the name also
		// breaks the count.
		String[] elements = propstring.split(",");
		
		if(elements.length != 3){
			throw new TallazoException("Incompatible category descriptor, should have 3 required parameters (key,name,enabled), instead it has: " + propstring);
		}
		
		key = elements[0];
		name = elements[1];
		// Any value other than "true" in any letter case makes the feed disabled.
		enabled = Boolean.valueOf(elements[2]);
	}
	
/**
 * Interface methods
 **/

	@Override
	public boolean validateInput(String descriptor) {
		// Validate bare minimum for the descriptor to be usable
		boolean result = false;

		// Applies the same three-part rule as the constructor, without looking at the values.
		String[] elements = descriptor.split(",");
		result = (elements.length == 3);
		
		return result;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public SimpleDateFormat getUpdatedDateFormat() {
		return null;
	}

	@Override
	public String getItemModel() {
		return null;
	}

	@Override
	public void setId(String id) {
	}

	@Override
	public JSONObject parseFromJSONString(String jsonString)
			throws JSONException {
		return null;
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
	public Boolean getEnabled() {
		return Boolean.valueOf(enabled);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getFeedFormat() {
		return "searchAds";
	}

	@Override
	public String toString() {
		return "SearchAdsFeed [key=" + key + ", name=" + name + ", url=" + url
				+ ", feedFormat=searchAds, layout=searchAds_default_01]";
	}

	@Override
	public SimpleDateFormat getRelatedDateFormat() {
		return null;
	}

    @Override
    public String getViewModel() {
        return null;
    }
}
