package dk.tallazo.bannerlib.adhese.model;

/**
 * A descriptor containing fields of a successfully retrieved ad from adhese
 */
public interface AdheseAdsDescriptor {
	/**
	 * @return an instance of {@link String}
	 */
	public java.lang.String getSrc();
	
	/**
	 * @return an instance of {@link String}
	 */
	public java.lang.String getWidth();
	
	/**
	 * @return an instance of {@link String}
	 */
	public java.lang.String getHeight();
	
	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getTracker();
	
	/**
	 * <p>
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getTrackingUrl();
	
	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getDuration();
	
	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getPage();
	
	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getBackgroundColor();
	
	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getWidth_portrait();

	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getHeight_portrait();

	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getSrc_portrait();

	/**
	 * @return an instance of {@link String}
	 */
	 public java.lang.String getUrl();
	
	/**
	 * @return an instance of {@link String}
	 */
	 public abstract java.lang.String getId();

	/**
	 * @return an instance of {@link String}
	 */
	 public abstract java.lang.String getAdType();

	/**
	 * @return the HTML body of the ad
	 */
	 public abstract java.lang.String getBodyXhtml();

	/**
	 * @param id
	 *            the id to set
	 */
	void setId(java.lang.String id);
	
	/**
	 * @param type the ad type to set
	 */
	void setAdType(java.lang.String type);
	
	/**
	 * @param height the height to set
	 */
	void setHeight(java.lang.String height);
	
	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	void setBackgroundColor(java.lang.String backgroundColor);
	
	/**
	 * @param width the width to set
	 */
	void setWidth(java.lang.String width);
	
	/**
	 * @param page the page to set
	 */
	void setPage(java.lang.String page);
	
	/**
	 * @param tracker the tracker to set
	 */
	void setTracker(java.lang.String tracker);
	
	/**
	 * @param trackingUrl the trackingUrl to set
	 */
	void setTrackingUrl(java.lang.String trackingUrl);
	
	/**
	 * @param url the url to set
	 */
	void setUrl(java.lang.String url);
	
	/**
	 * @param src the src to set
	 */
	void setSrc(java.lang.String src);
	
	/**
	 * <p>
	 * @param duration an instance of {@link String}
	 */
	void setDuration(java.lang.String duration);

	/**
	 * <p>
	 * @param height_portrait	an instance of {@link String}
	 */
	void setHeight_portrait(java.lang.String height_portrait);

	/**
	 * <p>
	 * @param width_portrait an instance of {@link String}
	 */
	void setWidth_portrait(java.lang.String width_portrait);

	/**
	 * <p>
	 * @param src_portrait an instance of {@link String}
	 */
	void setSrc_portrait(java.lang.String src_portrait);

	/**
	 * <p>
	 * @param bodyXhtml the HTML body of the ad
	 */
	 void setBodyXhtml(java.lang.String bodyXhtml);

}
