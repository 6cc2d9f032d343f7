package dk.tallazo.android.core;

import java.util.regex.Pattern;

/**
 * This interface contains constants for use by Mobile Publisher Solutions.
 * <ul>
 * <li>MPX_*: key values for key-value pairs sent to/received from server. Note that some values may be shared between
 * server-side requests/responses. This is as intended, because the server will know from context what type of data is
 * passed.
 * <li>URL_TEMPLATE_KEY_* reference server-side templates
 * <li>MPX_PARAM_*: general parameter key names used in requests to server
 * </ul>
 */
public interface MpxConstants {

	////////// SYNCAPP CONSTANTS ///////////////////
	/**
	 * The name of the object in the SyncApp properties which will receive the overall data
	 */
	public static final String SYNCAPP_PROPERTIES_KEY = "syncapp";

	/**
	 * Key for the splash screen URL in the app settings
	 */
	public static final String SPLASH_SCREEN_URL = "splashScreenUrl";

	/**
	 * Key for setting the time for which the application must expose the splash screen
	 */
	public static final String KEY_SPLASH_EXPOSURE_TIME_SECS = "splashExposureTimeSecs";

	/**
	 * Key for storing whether the user has an existing profile
	 */
	public static final String KEY_PROFILE_EXISTS = "profileExists";

	/**
	 * Name on profile top level map key that holds the <tt>clientAttr</tt> map
	 */
	public static final String CLIENT_ATTR_PROFILE_MAP_NAME = "clientAttr.profile";

	/**
	 * The top level key in the SyncApp response that will hold localized settings.
	 */
	public static final String MPX_KEY_LOCALIZED_SETTINGS = "localizedSettings";

	//
	// URL templates possibly returned by sync app (built in to the app download)
	//
	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_INIT_DEVICE_APP = "method.initDeviceApp";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_CANCEL_FRIENDSHIP = "method.cancelfriendship";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_CREATE_CATEGORY_AD = "method.createcategoryad";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_GET_DEVICE_ALERTS = "method.getDeviceAlerts";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_GET_DEVICE_APP_PROFILE = "method.getdeviceappprofile";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_GET_FRIENDS_LIST = "method.getfriendslist";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_GET_INVITATIONS_LIST = "method.getinvitationslist";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_INVITE_TO_FRIENDS = "method.invitetofriends";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_PROCESS_INVITATIONS = "method.processinvitations";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_PUBLISH_CATEGORY_AD = "method.publishcategoryad";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_READ_PRIVATE_MESSAGES = "method.readprivatemessages";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SAVE_GEO_DATA_TO_CONTENT = "method.savegeodatatocontent";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SEARCH_MOBILE_PROFILES = "method.searchmobileprofiles";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SEARCH_ADS = "method.searchads";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SELECT_CATEGORY_AD = "method.selectcategoryad";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SEND_PRIVATE_MESSAGE = "method.sendprivatemessage";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SET_DEVICE_APP_PROFILE = "method.setdeviceappprofile";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SET_DEVICE_ALERT = "method.setDeviceAlert";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SET_ENTITY_RATING = "method.setentityrating";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_SYNC_APP = "method.syncapp";

	/**
	 * Name of URL template as returned by sync app <tt>config</tt> tag.
	 */
	public static final String URL_TEMPLATE_KEY_GET_SPLASH_SCREEN = "method.getSplashScreen";

	////////// MPX RESPONSE CONSTANTS ///////////////////
	// Top level response keys
	/**
	 * The name of the top level object in the server response
	 */
	public static final String MPX_KEY_RESPONSE = "response";

	/**
	 * The name of the <tt>map</tt> object in the server response
	 */
	public static final String MPX_KEY_MAP = "map";

	/**
	 * The name of the <tt>values</tt> object in the server response
	 */
	public static final String MPX_KEY_VALUES = "values";

	/**
	 * Name of the status in server response
	 */
	public static final String MPX_KEY_STATUS = "status";

	/**
	 * name of the <tt>profiles</tt> object in the server response
	 */
	public static final String MPX_KEY_PROFILES = "profiles";

	/**
	 * Name of <tt>profile</tt> object in the server response
	 */
	public static final String MPX_KEY_PROFILE = "profile";

	/**
	 * Name of <tt>friends</tt> object in the server response
	 */
	public static final String MPX_KEY_FRIENDS = "friends";

	/**
	 * Name of <tt>invitees</tt> object in the server response
	 */
	public static final String MPX_KEY_INVITEE_PROFILE_ID = "inviteeProfileId";

	/**
	 * Name of <tt>inviter</tt> object in the server response
	 */
	public static final String MPX_KEY_INVITER_PROFILE_ID = "inviterProfileId";

	/**
	 * Name of <tt>settings</tt> tag in response to syncApp
	 */
	public static final String MPX_KEY_SETTINGS = "settings";

	/**
	 * Name of <tt>valid</tt> tag in the server response
	 */
	public static final String MPX_KEY_VALID = "valid";

	/**
	 * Name of <tt>clientAttr</tt> tag
	 */
	public static final String MPX_KEY_CLIENT_ATTR = "clientAttr";

	/**
	 * Name of value being returned (or requested) for the <tt>visibility.profile</tt> tag
	 */
	public static final String MPX_KEY_VISIBILITY_PROFILE = "visibility.profile";

	////////// MPX REQUEST CONSTANTS ///////////////////
	// Request parameter names
	/**
	 * The name/key when passing the <tt>clientSearch</tt> magic words to the server
	 */
	public static final String MPX_PARAM_CLIENT_SEARCH_QUERY = "clientSearch.query";

	/**
	 * Paging and sorting parameters sent alongside MPX_PARAM_CLIENT_SEARCH_QUERY. All three share
	 * its clientSearch. prefix.
	 */
	public static final String MPX_PARAM_CLIENT_SEARCH_SORT_BY_FIELD = "clientSearch.sortByField";

	public static final String MPX_PARAM_CLIENT_SEARCH_PAGE_START = "clientSearch.pageStart";

	public static final String MPX_PARAM_CLIENT_SEARCH_PAGE_SIZE = "clientSearch.pageSize";


	/**
	 * The name/key when passing the <tt>registerForSubscription</tt> URL param
	 */
	public static final String MPX_PARAM_REGISTER_FOR_SUBSCRIPTION = "clientProfile.registerForSubscription";

	/**
	 * Name of URL parameter for specifying latitude.
	 */
	public static final String MPX_PARAM_CLIENT_LOCATION_LATITUDE = "clientLocation.latitude";

	/**
	 * Name of URL parameter for specifying longitude.
	 */
	public static final String MPX_PARAM_CLIENT_LOCATION_LONGITUDE = "clientLocation.longitude";

	public static final String MPX_PARAM_USER_ID = "userId";

	public static final String MPX_PARAM_ENTITY_ID = "entityId";

	/**
	 * Rating value key. Its free-text counterpart is MPX_PARAM_RATING_COMMENT ("rating.text"),
	 * which shares the rating. prefix.
	 */
	public static final String MPX_PARAM_RATING = "rating";

	public static final String MPX_PARAM_PROFILE_IDS = "profileIds";

	/**
	 * Belongs to the ads. group like MPX_PARAM_ADS_QUERY_STRING, but the ad coordinates below use
	 * bare names.
	 */
	public static final String MPX_PARAM_ADS_INCLUDE = "ads.include";

	/**
	 * This is the bare "latitude"/"longitude" pair, not the clientLocation.* keys above. The two
	 * pairs are distinct names and can't be swapped for each other.
	 */
	public static final String MPX_PARAM_ADS_LATITUDE = "latitude";

	public static final String MPX_PARAM_ADS_LONGITUDE = "longitude";

	/**
	 * The clientToken.* keys form one group: source type, request validator, version number and
	 * name, and device ID.
	 */
	public static final String MPX_PARAM_SRC_TYPE = "clientToken.srcType";

	public static final String MPX_PARAM_REQUEST_VALIDATOR = "clientToken.requestValidator";

	/**
	 * Lives under clientProfile., like MPX_PARAM_REGISTER_FOR_SUBSCRIPTION, not under clientToken.
	 */
	public static final String MPX_PARAM_DEVICE_TOKEN = "clientProfile.deviceToken";

	public static final String MPX_PARAM_VERSION_NR = "clientToken.versionNR";

	public static final String MPX_PARAM_VERSION_NAME = "clientToken.versionName";

	/**
	 * A separate apns. validator key, distinct from clientToken.requestValidator in
	 * MPX_PARAM_REQUEST_VALIDATOR.
	 */
	public static final String MPX_PARAM_APNS_REQUEST_VALIDATOR = "apns.requestValidator";

	public static final String MPX_PARAM_ADS_QUERY_STRING = "ads.queryString";

	public static final String MPX_PARAM_DEVICE_ID = "clientToken.deviceID";

	public static final String MPX_PARAM_DEVICE_TYPE = "deviceType";

	/**
	 * A different key from MPX_PARAM_DEVICE_ID. It has no clientToken. prefix and writes "Id" in
	 * mixed case where that key has "ID". Spelling and case of these names are part of what is
	 * sent.
	 */
	public static final String MPX_PARAM_NON_CT_DEVICE_ID = "deviceId";

	public static final String MPX_PARAM_LOCALE = "locale";

	public static final String MPX_PARAM_VERSION_OS = "versionOS";

	/**
	 * Parameter for accepting a friendship invitation
	 */
	public static final String MPX_PARAM_ACCEPT_INVITATION = "friends.acceptInvitation";

	/**
	 * friends.status and messages.status share the suffix but are separate keys.
	 */
	public static final String MPX_PARAM_FRIENDS_STATUS = "friends.status";

	public static final String MPX_PARAM_MESSAGES_STATUS = "messages.status";

	public static final String MPX_PARAM_NOT_WITHDRAWING_INVITATION = "friends.notWithdrawing";

	/**
	 * The clientAlert.* keys form one group. Alert type values such as
	 * MPX_ALERT_TYPE_PUSH_NOTIFICATION are Strings ("5"), not ints.
	 */
	public static final String MPX_PARAM_ALERT_TYPE = "clientAlert.alertType";

	public static final String MPX_PARAM_ALERT_ID = "clientAlert.alertId";

	public static final String MPX_PARAM_ALERT_ENABLED = "clientAlert.enabled";

	public static final String MPX_PARAM_RATING_COMMENT = "rating.text";


	////////// MPX STRING CONSTANTS ///////////////////
	/**
	 * Alert type identifier for PNs
	 */
	public static final String MPX_ALERT_TYPE_PUSH_NOTIFICATION = "5";

	/**
	 * Secret key shared with the MPX platform
	 */
	public static final String MPX_SECRET_KEY = "YOUR_MPX_SECRET_KEY";

	/**
	 * Alert identifier for Private messages
	 */
	public static final String MPX_ALERT_ID_PRIVATE_MESSAGE = "TjekGay_Private_Message";

	/**
	 * Alert identifier for invitations
	 */
	public static final String MPX_ALERT_ID_INVITATION_TO_FRIENDS = "TjekGay_FriendInv_Received";

	/**
	 * Alert identifier for accepted friendship
	 */
	public static final String MPX_VALUE_ALERT_ID_FRIENDSHIP_ACCEPTED = "TjekGay_Friendship_Accepted";

	/**
	 * Alert identifier for rejected friendship
	 */
	public static final String MPX_VALUE_ALERT_ID_FRIENDSHIP_REJECTED = "TjekGay_Friendship_Rejected";

	/**
	 * Matches a whole template entry of the form name=${var...}. Group 1 is the name (word chars,
	 * '.', '[', ']', '-'). Group 2 is the variable (word chars and '.'). Group 3 is an optional
	 * single '!' or '?'. Group 4 is any text up to the final '}'. Example: "a.b[0]=${user.city?x}"
	 * gives "a.b[0]", "user.city", "?", "x". The pattern is anchored with \A and \z, so "a=x${b}"
	 * does not match.
	 */
	public static final Pattern paramPattern = Pattern.compile("\\A([\\w.\\[\\]\\-]+?)=\\$\\{([\\w.]+)([!?]?)(.*)\\}\\z");

	/**
	 * Pattern used to parse a simple http URL. Group 1 (<code>\w+</code>) is the protocol (ie. http,ftp). Group 2
	 * (<code>.*?</code>) is the server name, group 4 (<code>\d+</code>) the optional port number. Group 5
	 * (<code>(/.*?)?</code>) is the path. Group 6 (<code>(\?.*)?</code>) is the query string (starting with a ?).
	 */
	public static final Pattern simpleHttpUrlPattern = Pattern.compile("(\\w+)://(.*?)(:(\\d+))?(/.*?)?(\\?.*)?");

	/**
	 * Finds each ${name} in a path. The reluctant .+? stops at the first '}', so
	 * "/p/${id}/${page}" yields "id" and then "page" on successive find() calls rather than one
	 * span. "${}" alone is not matched, because at least one character is required.
	 */
	public static final Pattern pathVariablesPattern = Pattern.compile("\\$\\{(.+?)\\}");

	/**
	 * Splits at the first '=': "a=b=c" gives "a" and "b=c", and "a=" gives "a" with an empty
	 * value. Text without '=' does not match. Since '.' excludes line terminators, a value
	 * containing a newline does not match either.
	 */
	public static final Pattern simpleParamPattern = Pattern.compile("\\A(.*?)=(.*)\\z");

	////////// CONSTANTS ///////////////////

	/**
	 * This interval specifies the number of minutes in which the app is to be seen as a session
	 */
	public static final long SESSION_LENGTH_MINUTES = 20;
	/**
	 * This interval specifies the number of milliseconds in which the app is to be seen as a session
	 */
	public static final long SESSION_LENGTH_MILLIS = SESSION_LENGTH_MINUTES * 60 * 1000;
}
