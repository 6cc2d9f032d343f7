/*
 * Defines the settings a feed is configured with: identity, source url, format name, item and view
 * model names, and the date formats for reading timestamps. Implementations fill themselves from a
 * descriptor string, which validateInput can check first.
 */
package dk.tallazo.feedreader.lib2.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface FeedDescriptor extends Serializable{
	/** 
	 * Get ID of the feed
	 */
	public String getId();
	public void setId(String id);
	public JSONObject parseFromJSONString(String jsonString) throws JSONException;
	
	public boolean validateInput(String featureFeedDescriptor);
	public String getKey();

	public String getName();

	public Boolean getEnabled();

	public String getUrl();

	public SimpleDateFormat getUpdatedDateFormat();
	public SimpleDateFormat getRelatedDateFormat();

	public String getFeedFormat();

	public String getItemModel();
	public String getViewModel();
}
