/*
 * Shows ad banners in three ways: as a popup, embedded in a given ViewGroup, or as a row of a list
 * adapter. Each public entry point first fills the caller's parameter map with default request
 * values. It then builds a CacheKey from the activity's hash code, place, guid and ads type, and
 * shows a cached descriptor at once if there is one. On a miss it starts a
 * LoadAdheseBannerAsyncTask. When the task finishes, its delegate stores the result in the shared
 * BannerCache, clears any list loading marker, and displays the result through a weakly held
 * activity or adapter. loadingItemsCache keeps one pending result per list key, so repeated binds
 * do not start duplicate loads.
 */
package dk.tallazo.bannerlib.adhese;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerlib.adhese.R;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.bannerlib.adhese.BannerCache.CacheKey;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsDescriptor;
import dk.tallazo.bannerlib.adhese.widget.BannerViewFactory;
import dk.tallazo.bannerlib.adhese.widget.PopupBanner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BannerLoader {
	protected static BannerLoader instance;

	static final String TAG = BannerLoader.class.getSimpleName();

	protected BannerViewFactory bannerViewFactory;
	protected Runnable dismissBanner;
	protected PopupWindow popupWindow;
	public PopupBanner banner;

	/**
	 * Wires a new loader to a fresh BannerViewFactory and to whichever BannerCache instance is
	 * shared at that moment. A later BannerCache.newInstance does not reach this loader unless
	 * setBannerCache is called.
	 */
	protected static BannerLoader create() {
		LogWrapper.d(TAG, "BannerLoader:<init>");
		BannerLoader instance = new BannerLoader();
		instance.setBannerViewFactory(new BannerViewFactory());
		instance.setBannerCache(BannerCache.getInstance());
		return instance;
	}

	protected BannerLoader() {
	}

	public BannerViewFactory getBannerViewFactory() {
		return bannerViewFactory;
	}

	public void setBannerViewFactory(BannerViewFactory bannerViewFactory) {
		this.bannerViewFactory = bannerViewFactory;
	}

	public static BannerLoader getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	protected BannerCache cache;

	public void setBannerCache(BannerCache cache) {
		this.cache = cache;
	}

	/**
	 * Used for list rows. After the base class caches the result, notifyDataSetChanged makes the
	 * adapter rebind, and the next bindBannerToList call finds the descriptor in the cache. The
	 * adapter is held weakly, so a finished load for a discarded adapter only caches the result
	 * and logs.
	 */
	protected class LoadAdheseBannerDelegateAdapter extends LoadAdheseBannerDelegateBase {
		protected final WeakReference<BaseAdapter> adapter;

		public LoadAdheseBannerDelegateAdapter(CacheKey cacheKey, BaseAdapter adapter) {
			super(cacheKey);
			this.adapter = new WeakReference<BaseAdapter>(adapter);
		}

		@Override
		public void onPostExecute(AdheseAdsDescriptor res) {
			super.onPostExecute(res);
			BaseAdapter adapter = this.adapter.get();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				String string = String.format("onPostExecute: no recipient adapter for %s", this.cacheKey);
				LogWrapper.d(TAG, string);
			}
			LogWrapper.d(TAG, "finished LOADING: " + cacheKey);
		}
	}

	protected class LoadAdheseBannerDelegatePopup extends LoadAdheseBannerDelegateBase {
		protected final WeakReference<Activity> activity;

		public LoadAdheseBannerDelegatePopup(CacheKey cacheKey, Activity activity) {
			super(cacheKey);
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void onPostExecute(AdheseAdsDescriptor res) {
			super.onPostExecute(res);
			Activity activity = this.activity.get();
			if (activity != null) {
				String activityName = activity.getClass().getSimpleName();
				boolean hasWindowFocus = activity.hasWindowFocus();
				LogWrapper.d(TAG, activityName + ".hasWindowFocus() = " + hasWindowFocus);
				// Keeps the shown popup in the public banner field, replacing any earlier one.
				banner = new PopupBanner(res, bannerViewFactory);
				banner.show(activity);
			} else {
				LogWrapper.d(TAG, "no recipient activity for requested banner " + cacheKey);
			}
		}
	}

	private class LoadAdheseBannerDelegateEmbedded extends LoadAdheseBannerDelegateBase {

		private final WeakReference<Activity> activity;
		/**
		 * The target ViewGroup is held strongly, unlike the activity, for as long as this delegate
		 * lives.
		 */
		private ViewGroup view;

		public LoadAdheseBannerDelegateEmbedded(CacheKey cacheKey, Activity activity, ViewGroup view) {
			super(cacheKey);
			this.activity = new WeakReference<Activity>(activity);
			this.view = view;
		}

		@Override
		public void onPostExecute(AdheseAdsDescriptor res) {
			super.onPostExecute(res);
			Activity activity = this.activity.get();
			if (activity != null) {
				String activityName = activity.getClass().getSimpleName();
				boolean hasWindowFocus = activity.hasWindowFocus();
				LogWrapper.d(TAG, activityName + ".hasWindowFocus() = " + hasWindowFocus);
				new PopupBanner(res, bannerViewFactory).showEmbeddedBanner(activity, view);
			} else {
				LogWrapper.d(TAG, "no recipient activity for requested banner " + cacheKey);
			}
		}

	}

	/**
	 * Shared completion step for all three delegates. Subclasses call super.onPostExecute first,
	 * so the result is cached and the loading marker is removed before they display it.
	 */
	abstract class LoadAdheseBannerDelegateBase implements
			AsyncFlowGenericDelegate<Map<String, String>, Void, AdheseAdsDescriptor> {
		protected final CacheKey cacheKey;

		public LoadAdheseBannerDelegateBase(CacheKey cacheKey) {
			this.cacheKey = cacheKey;
		}

		/**
		 * Left empty, so exceptions passed here are dropped.
		 */
		@Override
		public void onException(Exception ex) {
		}

		@Deprecated
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(AdheseAdsDescriptor res) {
			LogWrapper.d(TAG, String.format("onPostExecute: saving banner for %s", this.cacheKey));
			// res is null when the load task caught an error. It is stored as is, under the same
			// key string that the show and bind methods look up.
			cache.put(this.cacheKey, res);
			loadingItemsCache.remove(this.cacheKey.toString());
		}

		@Deprecated
		@Override
		public void onPostExecute() {
		}

		@Deprecated
		@Override
		public void onCanceled() {
		}

	}

	/**
	 * Returns true when a cached descriptor was shown at once. False means a load was started and
	 * the popup appears later, if the activity still exists. Keys include activity.hashCode(), so
	 * each activity instance gets its own cache entries.
	 */
	public boolean showPopupBanner(Activity activity, String place, String bannerGuid, Map<String, String> auxMap) {
		boolean alreadyInCache = false;
		String slotPostfix = StandardApplication.getServerString(R.string.adhese_adstype_popup);

		if (auxMap == null) {
			auxMap = new HashMap<String, String>();
		}
		// Writes into the caller's map, or into the new one, overwriting any /br, /rn, ?t=, /la
		// and /co values it already held.
		putDefaultParameters(activity, auxMap);

		CacheKey cacheKey = BannerCache.buildCacheKey(activity.hashCode(), place, bannerGuid, slotPostfix, auxMap);
		AdheseAdsDescriptor adsDescriptor = cache.get(cacheKey);

		if (adsDescriptor != null) {
			new PopupBanner(adsDescriptor, bannerViewFactory).show(activity);
			alreadyInCache = true;
		} else {
			LogWrapper.d(TAG, "starting LOAD popup: " + cacheKey);
			LoadAdheseBannerAsyncTask task = new LoadAdheseBannerAsyncTask(activity, new LoadAdheseBannerDelegatePopup(
					cacheKey, activity), bannerGuid, slotPostfix);
			task.execute(auxMap);

		}

		return alreadyInCache;
	}

	public boolean showEmbeddedBanner(Activity activity, String place, String bannerGuid, Map<String, String> auxMap,
			ViewGroup view) {
		boolean alreadyInCache = false;
		// Reads the popup ads-type resource as slotPostfix, so a popup and an embedded banner for
		// the same activity, place and guid share one cache entry.
		String slotPostfix = StandardApplication.getServerString(R.string.adhese_adstype_popup);

		if (auxMap == null) {
			auxMap = new HashMap<String, String>();
		}
		putDefaultParameters(activity, auxMap);

		CacheKey cacheKey = BannerCache.buildCacheKey(activity.hashCode(), place, bannerGuid, slotPostfix, auxMap);
		AdheseAdsDescriptor adsDescriptor = cache.get(cacheKey);

		if (adsDescriptor != null) {
			new PopupBanner(adsDescriptor, bannerViewFactory).showEmbeddedBanner(activity, view);
			alreadyInCache = true;
		} else {
			LogWrapper.d(TAG, "starting LOAD popup: " + cacheKey);
			LoadAdheseBannerAsyncTask task = new LoadAdheseBannerAsyncTask(activity, new LoadAdheseBannerDelegateEmbedded(
					cacheKey, activity, view), bannerGuid, slotPostfix);
			task.execute(auxMap);

		}

		return alreadyInCache;
	}

	/**
	 * Maps a key string to the LOADING result handed out while that key's load runs. The entry is
	 * removed in LoadAdheseBannerDelegateBase.onPostExecute.
	 */
	protected Map<String, BindBannerResult> loadingItemsCache = new HashMap<String, BannerLoader.BindBannerResult>();
	protected Handler handler = new Handler();

	/**
	 * Returns one of three results: OK with a banner row view; ERROR with an empty view when the
	 * factory cannot build a row from the cached descriptor; or LOADING with a progress view. A
	 * repeated call for the same key while it is loading returns the same stored result object.
	 */
	public BindBannerResult bindBannerToList(final Activity activity, final BaseAdapter adapter, int position, String place,
			String bannerGuid, String slotPostfix, Map<String, String> auxMap) {
		BindBannerResult result = new BindBannerResult();
		result.setStatus(BindBannerResult.ERROR);

		if (auxMap == null) {
			auxMap = new HashMap<String, String>();
		}
		putDefaultParameters(activity, auxMap);

		CacheKey cacheKey;
		cacheKey = BannerCache.buildCacheKey(activity.hashCode(), place, bannerGuid, slotPostfix, auxMap);
		final AdheseAdsDescriptor adsDescriptor = cache.get(cacheKey);

		if (adsDescriptor != null) {
			LogWrapper.d(TAG, "found BANNER in cache: " + cacheKey);
			View view = bannerViewFactory.createListItemBannerView(activity, adsDescriptor, position);
			if (view == null) {
				view = bannerViewFactory.createEmptyView(activity, position);
				result.setStatus(BindBannerResult.ERROR);
			} else {
				result.setStatus(BindBannerResult.OK);
			}
			result.setView(view);
		} else if (loadingItemsCache.containsKey(cacheKey.toString())) {
			LogWrapper.d(TAG, "found cached LOADING state: " + cacheKey);
			result = loadingItemsCache.get(cacheKey.toString());
		} else {
			LogWrapper.d(TAG, "starting LOAD: " + cacheKey);
			LoadAdheseBannerAsyncTask task = new LoadAdheseBannerAsyncTask(activity, new LoadAdheseBannerDelegateAdapter(
					cacheKey, adapter), bannerGuid, slotPostfix);

			View view;
			view = bannerViewFactory.createProgressBannerView(activity, position);
			result.setStatus(BindBannerResult.LOADING);
			result.setView(view);

			// The marker is stored before the task starts. This way it exists when the completion
			// step removes it, and a rebind during the load takes the branch above.
			loadingItemsCache.put(cacheKey.toString(), result);
			
			task.execute(auxMap);
		}
		return result;
	}

	/**
	 * Adds request parameters describing the display and locale, plus two random numbers that make
	 * each request distinct.
	 */
	protected void putDefaultParameters(Context context, Map<String, String> auxMap) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		String browserID = StandardApplication.getServerString(R.string.adhese_browser_id);
		// The value is the browser id, a semicolon, then height x width. With id "b", height 1920
		// and width 1080 the value is "b;1920x1080".
		auxMap.put("/br", String.format("%s;%dx%d", browserID, height, width));

		Random generator = new Random();

		int rn = generator.nextInt();
		// Flips negative draws to positive. Integer.MIN_VALUE stays negative, because its negation
		// overflows.
		if (rn < 0) {
			rn *= -1;
		}
		auxMap.put("/rn", String.format("%d", rn));

		rn = generator.nextInt();
		if (rn < 0) {
			rn *= -1;
		}
		auxMap.put("?t=", String.format("%d", rn));

		Locale locale = Locale.getDefault();
		String locale3letters = locale.getISO3Language();
		// Three-letter codes from the default locale, e.g. "dan" for Danish and "DNK" for Denmark.
		auxMap.put("/la", String.format("%s", locale3letters));

		String country = locale.getISO3Country();
		auxMap.put("/co", String.format("%s", country));
	}

	/**
	 * Handed to list adapters. The view is held weakly, so getView can return null once nothing
	 * else references the view.
	 */
	public static class BindBannerResult {
		public static final int LOADING = 1;
		public static final int ERROR = -1;
		public static final int OK = 0;

		protected int status;
		protected WeakReference<View> view;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public View getView() {
			return view.get();
		}

		public void setView(View view) {
			this.view = new WeakReference<View>(view);
		}
	}

}// end-class
