package dk.tallazo.android.bannerengine;

/**
 * RlzAdView uses delay and exposure as milliseconds. A limit of 0 means unlimited, strategy 1
 * turns on the per-activity limit, and a session expiry time of 0 turns expiry off.
 */
public interface BannerEngineConstants {
	/**
	 * Sent as bannerLibVersionNr with every banner request and click report.
	 */
	public static final String BANNERENGINE_VERSION = "0.0.2";
	// Preferences keys
	/**
	 * App preferences key for default banner strategy (can be over-ridden with properties sync)
	 */
	public static final String KEY_BANNERENGINE_STRATEGY = "bannerengine.strategy";

	/**
	 * Default banner strategy
	 */
	public static final int BANNERENGINE_DEFAULT_STRATEGY = 0;

	/**
	 * Property sync key for delay between banners. This is the key used for over-riding delay.
	 */
	public static final String KEY_BANNERENGINE_DELAY = "bannerengine.delay";
	
	/**
	 * Default value for delay between banners. 
	 */
	public static final int BANNERENGINE_DEFAULT_DELAY = 30000;

	/**
	 * Property sync key for banner exposure time. This is the key used for over-riding default exposure.
	 */
	public static final String KEY_BANNERENGINE_EXPOSURE = "bannerengine.exposure";

	/**
	 * Default value for banner exposure time. 
	 */
	public static final int BANNERENGINE_DEFAULT_EXPOSURE = 6000;

    /**
     * Property sync key for number of banners per session. This is the key used for over-riding limits. 
     * Use [0] for unlimited number of banners per session
     */
    public static final String KEY_BANNERENGINE_BANNERSPERSESSION = "bannerengine.bannerspersession";

    /**
     * The splitter that's used between the banner widths.
     */
    public static final String BANNER_WIDTHS_SPLITTER=",";
    
    /**
     * Default number of banners per session (unlimited)
     */
    public static final int BANNERENGINE_DEFAULT_BANNERS_PER_SESSION = 0;
	
    /**
     * Property sync key for number of banners per activity. This is the key used for over-riding limits. 
     */
    public static final String KEY_BANNERENGINE_BANNERSPERACTIVITY = "bannerengine.bannersperactivity";
    /**
     * Default number of banners per activity (unlimited)
     */
    public static final int BANNERENGINE_DEFAULT_BANNERS_PER_ACTIVITY = 0;
	
    /**
     * Property sync key for the embedded-only setting.
     */
    public static final String KEY_BANNERENGINE_EMBEDDED_ONLY = "bannerengine.embeddedonly";
	/**
	 * Property sync key for default action URL. This is the key used for over-riding banner URL fields.
	 */
	public static final String KEY_BANNERENGINE_DEFAULT_ACTION = "bannerengine.defaultaction";

	/**
	 *  Property sync key for configuring session length.
	 */
	public static final String KEY_BANNERENGINE_SESSION_EXPIRY_TIME = "bannerengine.sessionexpirytime";	

    /**
     * Property sync key for availible banner widths.
     */
    public static final String KEY_AVAILABLE_BANNER_WIDTHS = "bannerengine.availableWidths";
	/**
	 * Key for the banner source info sent with banner requests.
	 */
	public static final String KEY_SOURCE_INFO = "bannerengine.sourceinfo";

    /**
	 * Property sync key for banner engine URL template. This is the key used for over-riding.
	 */
	public static final String URL_TEMPLATE_KEY_BANNER_ENGINE = "bannerengine.url.bannerengine";
    /**
     * Old property sync key for banner engine URL template, which is now deprecated.
     * This is the key used for over-riding.
     */
    public static final String URL_TEMPLATE_KEY_OLD_BANNER_ENGINE = "url.bannerengine";
	/**
	 * Property sync key for banner click stats post URL template. This is the key used for over-riding.
	 */
	public static final String URL_TEMPLATE_KEY_BANNER_CLICK_STATS = "bannerengine.url.bannerclicked";
    /**
     * Old property sync key for banner click stats post, which is now deprecated.
     * This is the key used for over-riding.
     */
    public static final String URL_TEMPLATE_KEY_OLD_BANNER_CLICK_STATS = "url.bannerclicked";

    
    
    // Request parameter keys
    public final static String KEY_ACTIONS = "actions";
    /**
     * Sent with click statistics, taken from the banner currently shown.
     */
    public final static String KEY_BANNER_ID="bannerId";	
    public final static String KEY_BANNER_HASH="bannerHash";	
	/**
	 * Added to a request only when a last known location exists.
	 */
	public final static String KEY_LATITUDE = "latitude";
	public final static String KEY_LONGITUDE = "longitude";
	
    /**
     * The landing size is the display size in pixels. bannerWidth is the largest configured width
     * that fits the display. It is -1 when none fits and left out when no widths are configured.
     */
    public final static String KEY_LANDING_WIDTH="landingWidth";
    public final static String KEY_LANDING_HEIGHT="landingHeight";
    public final static String KEY_BANNER_WIDTH="bannerWidth";
    public final static String KEY_BANNER_HEIGHT="bannerHeight";
    
    public final static String KEY_BANNER_LIBRARY_VERSION="bannerLibVersionNr";
    /*
     * Template for the banner html
     */
	public final static String BANNER_HTML_TEMPLATE = "<html>"
			+" <head>"
			+" <meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />"
			+" <style>" 
			+" body{margin:0;background-color:transparent;}" 
			+" .banner{ text-align:center; }"
			+" </style>"
			+" </head>" 
			+" <body>" 
			+" <div class=\"banner\"><a href=\"%s\"><img src=\"%s\"/></a></div>" 
			+" </body>" 
			+" </html>";
	
	/**
	 * Takes one %s, the HTML-escaped image url. There is no link because clicks come from the
	 * view's touch listener. RlzAdView.showBanner builds its own copy of this template, so editing
	 * it here does not change what is shown.
	 */
	public final static String BANNER_HTML_TEMPLATE_RLZ = "<html>"
            +" <head>"
            +" <meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />"
            +" <style>" 
            +" body{margin:0;background-color:transparent;}" 
            +" .banner{ text-align:center; }"
            +" </style>"
            +" </head>" 
            +" <body>" 
            +" <div class=\"banner\"><img src=\"%s\"/></div>" 
            +" </body>" 
            +" </html>";
    
}
