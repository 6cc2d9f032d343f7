/*
 * Wraps another feed descriptor and forwards every interface call to it, while keeping its own
 * order and enabled flag for arranging feeds locally. The local flag is separate from the wrapped
 * descriptor's enabled value, so turning a feed off locally does not change what getEnabled
 * reports.
 */
package dk.tallazo.feedreader.lib2.framework;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SortedFeedDescriptor implements FeedDescriptor {
	private static final long serialVersionUID = 7356781702994335693L;

	private int localOrder;

	private boolean localEnabled;

	/**
	 * Receives all forwarded calls, including setId, so an id change made through the wrapper
	 * lands on the wrapped descriptor.
	 */
	FeedDescriptor _content; 

	/**
	 * The order goes through setLocalOrder while the flag is set directly; both start from the
	 * caller's values, not from the wrapped descriptor.
	 */
	public SortedFeedDescriptor(boolean enabled, int order, FeedDescriptor content) {
		localEnabled = enabled;
		setLocalOrder(order);
		_content = content;
	}

	@Override
	public String getId() {
		return _content.getId();
	}

	@Override
	public String getKey() {
		return _content.getKey();
	}

	@Override
	public String getName() {
		return _content.getName();
	}

	@Override
	public Boolean getEnabled() {
		return _content.getEnabled();
	}

	@Override
	public String getUrl() {
		return _content.getUrl();
	}

	@Override
	public SimpleDateFormat getUpdatedDateFormat() {
		return _content.getUpdatedDateFormat();
	}

	@Override
	public SimpleDateFormat getRelatedDateFormat() {
		return _content.getRelatedDateFormat();
	}

	@Override
	public String getFeedFormat() {
		return _content.getFeedFormat();
	}

	@Override
	public String getItemModel() {
		return _content.getItemModel();
	}

	@Override
	public void setId(String id) {
		_content.setId(id);
	}

	@Override
	public JSONObject parseFromJSONString(String jsonString) throws JSONException{
		return _content.parseFromJSONString(jsonString);
	}

	@Override
	public boolean validateInput(String descriptor) {
		return _content.validateInput(descriptor);
	}

	public int getLocalOrder() {
		return localOrder;
	}

	public void setLocalOrder(int localOrder) {
		this.localOrder = localOrder;
	}

	public boolean isLocalEnabled() {
		return localEnabled;
	}

	public void setLocalEnabled(boolean localEnabled) {
		this.localEnabled = localEnabled;
	}

	@Override
	public String getViewModel() {
	    return _content.getViewModel();
	}

}
