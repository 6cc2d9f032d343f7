/*
 * Keeps ad descriptors in a process-wide in-memory cache. Entries are keyed by the string form of
 * a CacheKey. One shared instance is created lazily by getInstance or replaced by newInstance, and
 * its expiry time is read once from a server integer resource. clear drops all entries and also
 * deletes the two WebView database files.
 */
package dk.tallazo.bannerlib.adhese;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerlib.adhese.R;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.cache.MemoryCache;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsDescriptor;

import java.util.Map;

public class BannerCache {
	private static final String TAG = BannerCache.class.getSimpleName();

	private static BannerCache instance = null;

	/**
	 * Drops the shared instance and makes a fresh one with an empty cache. Objects that already
	 * hold the earlier instance keep using it.
	 */
	public static BannerCache newInstance() {
		instance = null;
		instance = new BannerCache();
		return instance;
	}

	public static BannerCache getInstance() {
		if (instance == null) {
			instance = new BannerCache();
		}
		return instance;
	}

	private int expirationTime;
	MemoryCache<String, AdheseAdsDescriptor> adsCache;

	private BannerCache() {
		LogWrapper.w(TAG, "<init>");
		this.expirationTime = StandardApplication.getServerInteger(R.integer.adhese_cache_expiration);
		adsCache = new MemoryCache<String, AdheseAdsDescriptor>(this.expirationTime, true);
	}

	public static CacheKey buildCacheKey(int activityHashcode, String place, String bannerGuid, String slotPostfix, Map<String, String> auxMap) {
		return new CacheKey(activityHashcode, place, bannerGuid, slotPostfix, auxMap);
	}

	public static class CacheKey {
		private final int activityHashcode;
		private final String place;
		private final String bannerGuid;
		private final String slotPostfix;
		private final Map<String, String> auxMap;

		public CacheKey(int activityHashcode, String place, String bannerGuid, String slotPostfix, Map<String, String> auxMap) {
			this.activityHashcode = activityHashcode;
			this.place = place;
			this.bannerGuid = bannerGuid;
			this.slotPostfix = slotPostfix;
			this.auxMap = auxMap;
		}

		@Override
		public String toString() {
			// The key string leaves out auxMap, so keys that differ only in auxMap, such as the
			// random values BannerLoader adds, resolve to the same entry. For example, activity
			// hash 12, place "home", guid "g1" and postfix "p" give "12:home:g1:p".
			return activityHashcode + ":" + place + ":" + bannerGuid + ":" + slotPostfix;
		}

		public int getActivityHashcode() {
			return activityHashcode;
		}

		public String getPlace() {
			return place;
		}

		public String getBannerGuid() {
			return bannerGuid;
		}

		public String getSlotPostfix() {
			return slotPostfix;
		}

		public Map<String, String> getAuxMap() {
			return auxMap;
		}
	}

	public AdheseAdsDescriptor get(CacheKey key) {
		return adsCache.get(key.toString());
	}

	public AdheseAdsDescriptor put(CacheKey key, AdheseAdsDescriptor theAds) {
		return adsCache.put(key.toString(), theAds);
	}

	public void clear() {
		adsCache.clear();
		// Failures to delete the WebView databases are logged and swallowed, so the in-memory
		// clear above still stands.
		try {
			StandardApplication.ctx.deleteDatabase("webview.db");
			StandardApplication.ctx.deleteDatabase("webviewCache.db");
		} catch (Exception ex) {
			LogWrapper.e(TAG, "Error cleaning WebView DB", ex);
		}
	}
}// end-class
