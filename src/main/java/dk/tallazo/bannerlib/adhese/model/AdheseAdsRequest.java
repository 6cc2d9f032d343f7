/*
 * Builds the URL for one ad request by joining the server-configured host, URL prefix and slot
 * prefix with a banner guid, a slot postfix and extra path parameters taken from a map. The static
 * builder does all the work; an instance only holds the three inputs, and its no-argument
 * buildRequestURI passes them through. Map keys are appended as they stand, right before their
 * values, so each key has to carry its own leading separator, as the PARAM_ constants do. The key
 * equal to PARAM_QUERY_RANDOM_ANTI_CACHE is held back and appended last, as a query string.
 */
package dk.tallazo.bannerlib.adhese.model;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerlib.adhese.R;
import dk.tallazo.android.core.LogWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AdheseAdsRequest {
	
	private static final String TAG = AdheseAdsRequest.class.getSimpleName();
	
	private final String bannerGuid;

	private final String slotPostfix_Format;

	private final Map<String, String> auxParams;
	
	/**
	 * Each PARAM_ path constant is used as a map key and written straight before its value, so
	 * "/la" with value "da" adds "/lada" to the path.
	 */
	public static final String PARAM_USER_ID = "/ui";
	
	public static final String PARAM_AGE = "/ag";
	
	public static final String PARAM_GENDER = "/ge";
	
	public static final String PARAM_ADSLOT = "/sl";
	
	public static final String PARAM_RANDOM_TILED = "/rn";
	
	public static final String PARAM_COUNTRY = "/co";
	
	public static final String PARAM_REGION = "/rg";
	
	public static final String PARAM_CITY = "/ci";
	
	public static final String PARAM_LANGUAGE = "/la";
	
	public static final String PARAM_INTERESTS = "/in";
	
	public static final String PARAM_BROWSER = "/br";
	
	
	//query parameter. example ?t=123584
	public static final String PARAM_QUERY_RANDOM_ANTI_CACHE = "?t=";
	
	public static final String MPX_PARAM_SLOT_PREFIX = "adhese.slot_prefix";
	
	public static final String MPX_PARAM_URL_PREFIX = "adhese.url_prefix";
	
	public static final String MPX_PARAM_HOST = "adhese.host";
	
	public static final String MPX_PARAM_SLOTPOSTFIX_ADSTYPE_BANNER_POPUP = "adhese.adstype.popup";
	
	public static final String MPX_PARAM_SLOTPOSTFIX_ADSTYPE_BANNER_INLIST = "adhese.adstype.inlist";
	
	public static final String MPX_PARAM_SLOTPOSTFIX_ADSTYPE_SPLASH = "adhese.adstype.splash";
	
	public static final String MPX_PARAM_SLOTPOSTFIX_ADSTYPE_INTERSTITIAL = "adhese.adstype.inter";
	
	
	/**
	 * Worked example: with host "h", URL prefix "p", slot prefix "s", guid "g", postfix "_x" and
	 * params {"/la":"da", "?t=":"42"}, the result is "h/p/slsg_x/lada?t=42". Path parameters come
	 * out in the map's iteration order, so only an ordered map such as LinkedHashMap gives a fixed
	 * order.
	 */
	public static URL buildRequestURI(String bannerGuid, String slotPostfix_Format,
			Map<String, String> auxParams) throws MalformedURLException {

		URL url = null;

		// e.g.
		// [host]/[url_prefix]/sl[slot_prefix][banner_guid][postfix_format][aux params][?t=anti cache value]

		// preparing url
		// parameter builder
		StringBuilder urlBuilder = new StringBuilder();
		
		boolean addAntiCacheQuery = false;
		String antiCacheQueryValue = null;
		
		urlBuilder.append(StandardApplication
				.getServerString(R.string.adhese_host));
		urlBuilder.append("/");
		urlBuilder.append(StandardApplication
				.getServerString(R.string.adhese_url_prefix));
		urlBuilder.append(AdheseAdsRequest.PARAM_ADSLOT); // /sl
		urlBuilder.append(StandardApplication
				.getServerString(R.string.adhese_slot_prefix));
		urlBuilder.append(bannerGuid);
		urlBuilder.append(slotPostfix_Format);
		 
		// A null auxParams map throws NullPointerException here, and a null key throws it at the
		// equals check below.
		for (Map.Entry<String, String> param : auxParams.entrySet()) {
			String paramName = param.getKey();
			// the anti cache query goes last, after all path params
			if (paramName.equals(PARAM_QUERY_RANDOM_ANTI_CACHE)) {
				addAntiCacheQuery = true;
				antiCacheQueryValue = param.getValue();
				continue;
			}
			
			urlBuilder.append(paramName);
			urlBuilder.append(param.getValue());
		}
		
		if(addAntiCacheQuery) {
			urlBuilder.append(PARAM_QUERY_RANDOM_ANTI_CACHE);
			urlBuilder.append(antiCacheQueryValue);
		}
		 
		String strUrl = urlBuilder.toString();
		LogWrapper.d(TAG, "buildRequestURI: String url = " + strUrl);
		// The URL constructor throws MalformedURLException when the string has no known protocol,
		// so the configured host string has to start with a scheme.
		url = new URL(strUrl);

		return url;
	}
	
	/**
	 * Uses predefined bannerGuid, slotPostfix_Format, auxParams
	 *  
	 * @return
	 * @throws MalformedURLException
	 */
	public URL buildRequestURI() throws MalformedURLException {
		return buildRequestURI(bannerGuid, slotPostfix_Format, auxParams);
	}
	
	/**
	 * Stores the map reference itself, so later changes to the caller's map show up in every later
	 * buildRequestURI call.
	 */
	public AdheseAdsRequest(String bannerGuid, String slotPostfix_Format,
			Map<String, String> auxParams) {
		this.bannerGuid = bannerGuid;
		this.slotPostfix_Format = slotPostfix_Format;
		this.auxParams = auxParams;
	}
	

	public String getBannerGuid() {
		return bannerGuid;
	}

	public String getSlotPostfix_Format() {
		return slotPostfix_Format;
	}

	public Map<String, String> getAuxParams() {
		return auxParams;
	}
}
