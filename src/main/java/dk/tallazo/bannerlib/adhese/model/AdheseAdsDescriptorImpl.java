/*
 * The getters and setters only pass values through, with no parsing or checks, and any field the
 * reply lacks stays null.
 */
package dk.tallazo.bannerlib.adhese.model;

/**
 * An ad retrieved from adhese, filled by Gson from the server's JSON reply; empty when there is no ad.
 */
public class AdheseAdsDescriptorImpl implements AdheseAdsDescriptor {

	/**
	 * Under Gson's default naming the JSON keys must equal these field names as written, so
	 * renaming a field, including the ones with underscores, stops its key from being read.
	 */
	private String id;
	private String adType;
	private String src;
	/**
	 * Sizes arrive as strings and are returned unchanged; callers convert them to numbers
	 * themselves.
	 */
	private String width;
	private String height;
	private String tracker;
	private String trackingUrl;
	/**
	 * Kept as the string from the reply, like every other field here.
	 */
	private String duration;
	private String page;
	private String backgroundColor;
	private String url;
	/**
	 * The _portrait fields are separate values; nothing here fills them from src, width or height.
	 */
	private String src_portrait;
	private String width_portrait;
	private String height_portrait;
	/**
	 * Returned as the raw markup string; nothing here escapes or renders it.
	 */
	private String bodyXhtml;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getAdType() {
		return adType;
	}

	@Override
	public void setAdType(String adType) {
		this.adType = adType;
	}

	@Override
	public String getSrc() {
		return src;
	}

	@Override
	public void setSrc(String src) {
		this.src = src;
	}

	@Override
	public String getWidth() {
		return width;
	}

	@Override
	public void setWidth(String width) {
		this.width = width;
	}

	@Override
	public String getHeight() {
		return height;
	}

	@Override
	public void setHeight(String height) {
		this.height = height;
	}

	@Override
	public String getTracker() {
		return tracker;
	}

	@Override
	public void setTracker(String tracker) {
		this.tracker = tracker;
	}

	@Override
	public String getTrackingUrl() {
		return trackingUrl;
	}

	@Override
	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String getPage() {
		return page;
	}

	@Override
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public String getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getSrc_portrait() {
		return src_portrait;
	}

	@Override
	public void setSrc_portrait(String src_portrait) {
		this.src_portrait = src_portrait;
	}

	@Override
	public String getWidth_portrait() {
		return width_portrait;
	}

	@Override
	public void setWidth_portrait(String width_portrait) {
		this.width_portrait = width_portrait;
	}

	@Override
	public String getHeight_portrait() {
		return height_portrait;
	}

	@Override
	public void setHeight_portrait(String height_portrait) {
		this.height_portrait = height_portrait;
	}

	@Override
	public String getBodyXhtml() {
		return bodyXhtml;
	}

	@Override
	public void setBodyXhtml(String bodyXhtml) {
		this.bodyXhtml = bodyXhtml;
	}
}
