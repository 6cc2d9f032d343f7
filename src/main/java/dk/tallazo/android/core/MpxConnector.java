/*
 * Performs the app's server calls through RequestTemplate objects fetched by name from the
 * RequestFactory singleton, pairing each call with a response processor that turns the reply into
 * a value or into stored properties. syncApp merges general and locale-specific settings into the
 * syncapp properties and marks them as cached. The initDeviceApp variants store the user id,
 * device id and a profile flag into the default properties. Enabled alert ids are cached per alert
 * type, and setDeviceAlert clears the entry for the type it changed. Most processors are created
 * on first use and reused, but each sync gets a new one because that processor moves its object
 * address while it runs.
 */
package dk.tallazo.android.core;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.urltemplate.MpxJSONObjectResponseProcessor;
import dk.tallazo.android.core.urltemplate.MpxResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.android.core.utils.json.JSONUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MpxConnector {
	
	/**
	 * Flag in the syncapp properties, written after a successful settings merge and read by
	 * syncAppSettingsAvailable.
	 */
	private static final String KEY_SYNC_APP_CACHED = "syncAppCached";

	public static String getMpxValidator(String deviceId) {
		// MD5 hash of the device id with a fixed suffix appended, so the same device id always
		// gives the same validator.
		return Utils.getMd5Hash(deviceId + "0xACEFBDF");
	}
	
	private final RequestFactory rf = RequestFactory.getInstance();
	/**
	 * Holds enabled alert ids per alert type; each entry lives until setDeviceAlert removes it for
	 * that type.
	 */
	private HashMap<String, Set<String>> alertType2enabledAlertIdSetMap = new HashMap<String, Set<String>>();
	final Properties defaultProperties;
	final Properties syncappProperties;
	private final RequestTemplate syncappTemplate;
	private SplashScreenResponseProcessor splashScreenResponseProcessor;
	private GetDeviceAlertsResponseProcessor getDeviceAlertsResponseProcessor;
	private InitDeviceAppResponseProcessor initDeviceAppResponseProcessor;
	
	/**
	 * Package-private, so instances are built inside this package, as
	 * MpxApplication.getMpxConnector does with its two property sets.
	 */
	MpxConnector(Properties defaultProperties, Properties syncappProperties) {
		this.defaultProperties = defaultProperties;
		this.syncappProperties = syncappProperties;
		// The sync template is fetched once here, while every other request template is fetched on
		// each call.
		syncappTemplate = rf.getRequest("method.syncapp");
	}
	
	SyncappResponseProcessor getSyncAppProcessor() {
		// A new processor for each sync, because processResponse changes the object address it
		// reads from.
		return new SyncappResponseProcessor();
	}
	
	public void syncApp() throws NoConnectionException, IOException, TallazoException {
		syncappTemplate.execute(null, getSyncAppProcessor());
	}
	
	public boolean syncAppSettingsAvailable() {
		// Reads the flag through the application's static syncapp properties and gives false when
		// it was never stored.
		return MpxApplication.getSyncappProperties().get(KEY_SYNC_APP_CACHED,false);
	}
	
	public void initDeviceAppEssential() throws TallazoException, NoConnectionException, IOException {
		// Sends no extra parameters.
		initDeviceApp(null);
	}
	
	public void initDeviceAppCreateProfile() throws TallazoException, NoConnectionException, IOException {
		// The parameters map has Object values so it can carry a nested clientAttr.map whose
		// visibility.profile is AUTHENTICATED.
		HashMap<String, Object> auxiliary = new HashMap<String, Object>(1);
		HashMap<String, String> clientAttrMap = new HashMap<String, String>(1);
		clientAttrMap.put("visibility.profile", "AUTHENTICATED");
		auxiliary.put("clientAttr.map", clientAttrMap);
		initDeviceApp(auxiliary);
	}

	public void setDeviceAlert(String alertType, String alertId, boolean signup)
			throws NoConnectionException, IOException, TallazoException {
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(3);
		auxiliary.put("clientAlert.alertType", alertType);
		auxiliary.put("clientAlert.alertId", alertId);
		// The enabled flag is sent as the string "true" or "false".
		auxiliary.put("clientAlert.enabled", String.valueOf(signup));

		RequestTemplate request = rf.getRequest("method.setDeviceAlert");
		request.execute(auxiliary);

		// The cached set for this type is dropped only after the request has returned without
		// throwing, so the next getDeviceAlerts reloads it; a failed request leaves the old cache
		// in place.
		alertType2enabledAlertIdSetMap.remove(alertType);
	}
	
	public Set<String> getDeviceAlerts(String alertType)
			throws NoConnectionException, IOException, TallazoException {

		// Goes to the server only for a type that is not yet cached; later calls return the same
		// Set object until setDeviceAlert clears it.
		if (!alertType2enabledAlertIdSetMap.containsKey(alertType)) {
			// Initialize
			if (getDeviceAlertsResponseProcessor == null) getDeviceAlertsResponseProcessor = new GetDeviceAlertsResponseProcessor();
			
			HashMap<String, String> auxiliary = new HashMap<String, String>(1);
			auxiliary.put("clientAlert.alertType", alertType);

			RequestTemplate request = rf.getRequest("method.getDeviceAlerts");
			Set<String> alertIdSet = request.execute(auxiliary, getDeviceAlertsResponseProcessor);
			alertType2enabledAlertIdSetMap.put(alertType, alertIdSet);
		}
		return alertType2enabledAlertIdSetMap.get(alertType);
	}

	public boolean isAlertIdEnabled(String alertType, String alertId) throws NoConnectionException, IOException, TallazoException {
		Set<String> enabledAlertIdSet = getDeviceAlerts(alertType);
		// The first query for a type triggers a fetch, and the id must match a stored alertId
		// string exactly.
		return enabledAlertIdSet.contains(alertId);
	}

	public void initDeviceAppParams(Map<String, ?> auxiliary) throws NoConnectionException, IOException, TallazoException {
		initDeviceApp(auxiliary);
	}

	public String getSplashScreen(String countryCode, int landingHeight, int landingWidth) throws NoConnectionException, IOException, TallazoException {
		if (splashScreenResponseProcessor == null) splashScreenResponseProcessor = new SplashScreenResponseProcessor();
		
		Properties props = Properties.getDefaultProperties();
		HashMap<String, String> auxiliary = new HashMap<String, String>(5);
		// The device type comes from the default properties, and an empty string is sent when it
		// is absent.
		auxiliary.put("deviceType", props.get("deviceType", ""));
		auxiliary.put("countryCode", "DK");
		auxiliary.put("bannerHeight", "480");
		auxiliary.put("bannerWidth", "320");
		auxiliary.put("landingHeight", String.valueOf(landingHeight));
		auxiliary.put("landingWidth", String.valueOf(landingWidth));

		RequestTemplate requestTemplate = rf.getRequest("method.getSplashScreen");
		// Returns the image URL chosen by SplashScreenResponseProcessor, which may be null.
		return requestTemplate.execute(auxiliary, splashScreenResponseProcessor);
	}

	private void initDeviceApp(Map<String, ?> auxiliary) throws NoConnectionException, IOException, TallazoException {
		if (initDeviceAppResponseProcessor == null) initDeviceAppResponseProcessor = new InitDeviceAppResponseProcessor();

		RequestTemplate requestTemplate = rf.getRequest("method.initDeviceApp");
		// The result is discarded, so the reply reaches callers only through what the processor
		// stores in defaultProperties.
		requestTemplate.execute(auxiliary, initDeviceAppResponseProcessor);
	}
	
	
	/**
	 * Reads the "settings" object and the object at localizedSettings/<locale> from one sync
	 * response by moving the inherited object address between two reads, then merges the two so
	 * that localized keys override general ones.
	 */
	class SyncappResponseProcessor extends MpxResponseProcessor<JSONObject> {

		private final String LOG_TAG = SyncappResponseProcessor.class.getSimpleName();

		public SyncappResponseProcessor() {
			super(JSONObject.class, "settings");
		}

		@Override
		public JSONObject processResponse(String response) throws TallazoException {
			JSONObject jSettingsDefault = null;
			JSONObject jSettingsLocalizable;
			LogWrapper.d(LOG_TAG, response);
			JSONObject jSettings = new JSONObject();
			try {
				// Each super.processResponse call extracts at the current address, so the address
				// is set before each of the two reads.
				setObjAddress(getAddressAsList("settings"));
				jSettingsDefault = super.processResponse(response);
				setObjAddress(getAddressAsList("localizedSettings", MpxApplication.getLocaleParam()));
				jSettingsLocalizable = super.processResponse(response);
			} catch (TallazoException e) {
				LogWrapper.w(LOG_TAG, "", e);
				jSettingsLocalizable = null;
			} catch (Exception e) {
				LogWrapper.w(LOG_TAG, "", e);
				jSettingsLocalizable = null;
			}
			
			LogWrapper.d(LOG_TAG, "jSettingsDefault = " + jSettingsDefault);
			LogWrapper.d(LOG_TAG, "jSettingsLocalizable = " + jSettingsLocalizable);

			// Order matters: localized keys are put after the default ones and replace them, so
			// {a:1,b:2} and {b:3} merge to {a:1,b:3}.
			JSONObject[] objs = {jSettingsDefault, jSettingsLocalizable};
			try {
				for (JSONObject obj : objs) {

					if (obj != null) {
						Iterator<?> it = obj.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							jSettings.put(key, obj.get(key));
						}
					}
				}
			} catch (JSONException e) {
				throw new TallazoException("Problem with mergin syncApp values", e);
			}
			// Every merged key goes into the syncapp properties, and the cached flag is written
			// only after this returns.
			Utils.putChildrenIntoProperties(jSettings, syncappProperties, true);
			MpxApplication.getSyncappProperties().put(KEY_SYNC_APP_CACHED, Boolean.valueOf(true), true);

			return jSettings;
		}
	}

	/**
	 * Picks the splash image URL: the top-level image, replaced by fields.image when that value is
	 * present and non-empty.
	 */
	class SplashScreenResponseProcessor implements ResponseProcessor<String> {

		MpxJSONObjectResponseProcessor processor;

		public SplashScreenResponseProcessor() {
			processor = new MpxJSONObjectResponseProcessor();
		}

		@Override
		public String processResponse(String response) throws TallazoException {
			JSONObject jsonSplashResponse = processor.processResponse(response);
			String mostPopularSplashScreenUrl = JSONUtils.optJSONValueAtAddress(jsonSplashResponse, null, "image");
			String actualSplashScreenUrl = JSONUtils.optJSONValueAtAddress(jsonSplashResponse, null, "fields", "image");
			// For example, image "a.png" with fields.image "b.png" gives "b.png", while an empty
			// fields.image keeps "a.png".
			if (actualSplashScreenUrl != null && !actualSplashScreenUrl.equals("")) mostPopularSplashScreenUrl = actualSplashScreenUrl;
			return mostPopularSplashScreenUrl;
		}
	}


	/**
	 * Collects the alertId of every clientAlerts entry whose enabled is true; entries that are not
	 * objects or lack enabled are skipped, because optBoolean defaults to false.
	 */
	class GetDeviceAlertsResponseProcessor implements ResponseProcessor<Set<String>> {

		MpxJSONObjectResponseProcessor processor;
		
		public GetDeviceAlertsResponseProcessor() {
			processor = new MpxJSONObjectResponseProcessor();
		}

		@Override
		public Set<String> processResponse(String response) throws TallazoException {

			JSONObject jResponse = processor.processResponse(response);
			JSONArray jAlerts = jResponse.optJSONArray("clientAlerts");
			int length = jAlerts.length();

			HashSet<String> alertIdSet = new HashSet<String>();
			for (int i = 0; i < length; i++) {
				JSONObject clientJAlert = jAlerts.optJSONObject(i);
				if (clientJAlert != null) {
					boolean clientAlertOEnabled = clientJAlert.optBoolean("enabled");
					if (clientAlertOEnabled) {
						// An enabled entry without an alertId adds the empty string to the set.
						String clientAlertId = clientJAlert.optString("alertId");
						alertIdSet.add(clientAlertId);
					}
				}
			}
			return alertIdSet;
		}
	}
	
	/**
	 * Reads the whole reply as one JSON object and copies userId, deviceId and a profileExists
	 * flag into the default properties.
	 */
	class InitDeviceAppResponseProcessor extends MpxResponseProcessor<JSONObject> {
		
		private final String LOG_TAG = SyncappResponseProcessor.class.getSimpleName();

		public InitDeviceAppResponseProcessor() {
			super(JSONObject.class);
		}

		@Override
		public JSONObject processResponse(String response) throws TallazoException {
			// userId and deviceId are required, and missing either one throws TallazoException.
			// The server deviceId is stored under "deviceId", separate from clientToken.deviceID.
			JSONObject jResponse = super.processResponse(response);
			try {
				String userId = jResponse.getString("userId");
				String deviceId = jResponse.getString("deviceId");
				LogWrapper.d(LOG_TAG, "initDeviceApp obtained user id: " + userId + ".");
				boolean profileExists;
				try {
					// A path that cannot be read raises JSONException and counts as no profile,
					// while any non-empty value counts as an existing profile.
					String visibilityProfile  = JSONUtils.getJSONValueAtAddress(jResponse,"clientAttr","map","visibility.profile").toString();
					profileExists = ! "".equals(visibilityProfile) ;
				} catch (JSONException e)	{
					profileExists = false;
				}
				// Nothing is stored until both ids and the profile check have been read, so a
				// reply missing either id changes none of the three properties.
				defaultProperties.put("userId", userId, true);
				defaultProperties.put("deviceId", deviceId, true);
				defaultProperties.put("profileExists", Boolean.valueOf(profileExists));
				return jResponse;
			} catch (JSONException e) {
				// Any JSON failure while reading the ids is wrapped with an empty message.
				throw new TallazoException("", e);
			}
		}
	}
	
}
