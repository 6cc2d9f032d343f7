/*
 * Acts as the application object: on creation it logs heap figures and installs an HTTP response
 * cache, and activities reach it through getInstance. Configuration values are looked up by
 * resource id or name, first among server-synced constants under a "type.name" key and then in the
 * packaged resources. It also builds and caches the image loader, which getSystemService hands out
 * under its own service name. It sets up analytics once sync settings exist, configures the banner
 * engine, and turns item ids into intents through getClassForId, which subclasses override.
 */
package dk.tallazo.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.imageloader.BitmapContentHandler;
import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.R;
import dk.tallazo.android.analytics.AnalyticsDelegate;
import dk.tallazo.android.bannerengine.BannerEngine;
import dk.tallazo.android.core.AnalyticsNotFoundTallazoException;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class StandardApplication extends MpxApplication {

    private static final String TAG = StandardApplication.class.getSimpleName();

    /**
     * 10485760 bytes is 10 * 1024 * 1024; enableHttpResponseCache passes it as the cache size
     * limit.
     */
    private static final int HTTP_RESPONCE_CACHE = 10485760; // 10 MB

    private static final int IMAGE_TASK_LIMIT = 1;
    /* Available memory / 2 Maximum 32 MB */
    private static final long IMAGE_CACHE_SIZE = Math.min(Runtime.getRuntime()
	    .maxMemory() / 2, 32 * 1024 * 1024);

    public static final String CONFIG_ANALYTIC_KEY = "config.analytic.key";

    public static final String RES_TYPE_ASSETS = "assets";
    public static final String RES_TYPE_BOOLEAN = "bool";
    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String RES_TYPE_INTEGER = "int";
    public static final String RES_TYPE_OBJECT = "object";
    public static final String RES_TYPE_STRING = "string";

    private static final String SYNCAPP_URL_TEMPLATE = "http://demo.sync.example/mpxmob/async?methodId=syncApp&clientToken.deviceID=${clientToken.deviceID}&clientToken.requestValidator=${clientToken.requestValidator}&clientToken.versionName=${clientToken.versionName}&clientToken.srcType=${clientToken.srcType}&controllerId=mobileApp&svcId=_mobileServicePortlet&contentType=${contentType!text/json}&clientToken.versionNR=${clientToken.versionNR}&renderTpl=${renderTpl!.js}&clientAttr.map=${clientAttr.map?}&locale=${locale?}";

    private AnalyticsDelegate analytics;
    private boolean analyticsInited;
    private String analyticKey;

    /**
     * Boxed so that null means the flag has not been read yet; isAnalyticsUsed fills it from
     * config on its first call.
     */
    private Boolean analyticsUsed;

    @Override
    public void onCreate() {
	super.onCreate();
	// This call goes through the overridden getSystemService below, and ACTIVITY_SERVICE falls
	// through to the platform lookup.
	ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
	LogWrapper.w(TAG, "Heap size " + am.getMemoryClass() + "MB");
	// IMAGE_CACHE_SIZE is half the maximum heap, capped at 32 MB: a 48 MB heap gives 24 MB, and a
	// 128 MB heap gives 33554432 bytes.
	LogWrapper.d(TAG, "IMAGE_CACHE_SIZE: " + IMAGE_CACHE_SIZE);
	// install the http cache
	enableHttpResponseCache();
    }

    /**
     * Installs {@code android.net.http.HttpResponseCache} through reflection,
     * so it is used only where the platform provides it.
     */
    @SuppressWarnings("unused")
    private void enableHttpResponseCache() {
	long httpCacheSize = HTTP_RESPONCE_CACHE; // 10 MiB
	try {
	    // The cache lives in an "http" subfolder of the app's cache directory.
	    File httpCacheDir = new File(this.getCacheDir(), "http");
	    // Class.forName throws when the class is absent, and every reflective failure lands in the
	    // catch, so startup continues without a cache.
	    Class.forName("android.net.http.HttpResponseCache")
		    .getMethod("install", File.class, long.class)
		    .invoke(null, httpCacheDir, httpCacheSize);
	    LogWrapper.d(TAG, "Http responce cache successfully instaled to "
		    + httpCacheSize);
	} catch (Exception httpResponseCacheNotAvailable) {
	    LogWrapper.d(TAG, "Http responce cache is not available");
	}
    }

    public static StandardApplication getInstance(Context ctx) {
	return (StandardApplication) ctx.getApplicationContext();
    }

    @Override
    protected String getSyncappUrlTemplate() {
	return SYNCAPP_URL_TEMPLATE;
    }

    private ImageLoader mImageLoader;

    public void setImageLoader(ImageLoader imageLoader) {
	mImageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
	// Built on first request and then reused; setImageLoader can replace the instance beforehand.
	if (mImageLoader == null) {
	    mImageLoader = createImageLoader(this);
	}
	return mImageLoader;
    }

    @Override
    public Object getSystemService(String name) {
	// Only this exact name is answered with the image loader; every other name goes to the
	// platform.
	return "com.google.android.imageloader".equals(name) ? getImageLoader()
		: super.getSystemService(name);
    }

    public static ImageLoader createImageLoader(Context ctx) {
	ImageLoader imageLoader;

	// Read through the server-then-resource lookup, so the synced config can switch file caching
	// on or off.
	boolean useFileCache = getServerBoolean(R.bool.useFileCache);
	if (useFileCache) {
	    FileCache.install(ctx);

	    BitmapContentHandler bitmapCh = new BitmapContentHandler();
	    // With file caching, FileCache.capture wraps both the bitmap handler and the sink, and the
	    // memory cache is still limited to IMAGE_CACHE_SIZE; otherwise the loader is built from
	    // the size alone.
	    imageLoader = new ImageLoader(IMAGE_TASK_LIMIT, null,
		    FileCache.capture(bitmapCh, null), FileCache.capture(
			    FileCache.sink(), null), IMAGE_CACHE_SIZE, null);
	} else {
	    imageLoader = new ImageLoader(IMAGE_CACHE_SIZE);
	}

	return imageLoader;
    }

    @Override
    protected Map<Class<? extends Throwable>, Integer> initDefaultErrorMessagesMap() {
	Map<Class<? extends Throwable>, Integer> exceptionClass2standardMessageIdMap2 = new HashMap<Class<? extends Throwable>, Integer>(
		6);
	exceptionClass2standardMessageIdMap2.put(
		AnalyticsNotFoundTallazoException.class,
		R.string.flurryKeyNotSettedMessage);
	exceptionClass2standardMessageIdMap2.put(NoConnectionException.class,
		R.string.noConnectionMessage);
	exceptionClass2standardMessageIdMap2.put(IOException.class,
		R.string.ioMessage);
	// Exception is the broadest key in the map and carries the generic message string.
	exceptionClass2standardMessageIdMap2
		.put(Exception.class, R.string.unknownMessage);

	return exceptionClass2standardMessageIdMap2;
    }

    /**
     * Builds an intent for the activity class mapped to the given id.
     */
    public Intent getActivityById(int itemId, Activity parentActivity) {
	// getClassForId returns null for unmapped ids, as the default does, and then no intent is
	// built.
	Class<? extends Activity> cls = getClassForId(itemId);
	if (cls == null) {
	    return null;
	}
	Intent i = new Intent(this, cls);
	return i;
    }

    /** Class for starting from Id. */
    public Class<? extends Activity> getClassForId(int itemId) {
	return null;
    }

    public void initBannerEngine() {
	BannerEngine be = BannerEngine.getInstance();
	// Sync properties are applied first and the overrides after, so the local view id and
	// embeddedOnly=false replace the synced values before the configuration is stored back.
	be.configureBySyncappProperties();
	BannerEngine.Configuration conf = be.getConfiguration();
	conf.embeddedViewId = R.id.banner; // override view id set by
					   // syncApp if needed.
	conf.embeddedOnly = false;
	be.setConfiguration(conf);
    }

    public int getDefaultBannerViewId() {
	return dk.tallazo.android.R.id.banner;
    }

    public boolean isAnalyticsUsed() {
	// On the first call the flag comes from config; later calls return the cached value until
	// setAnalyticsUsed changes it.
	if (analyticsUsed == null) {
	    setAnalyticsUsed(getServerBoolean(R.bool.useAnalytics));
	}
	return analyticsUsed;
    }

    public void setAnalyticsUsed(Boolean analyticsUsed) {
	this.analyticsUsed = analyticsUsed;
    }

    public boolean isAnalyticsInited() {
	return analyticsInited;
    }

    public void setAnalyticsInited(boolean analyticsInited) {
	this.analyticsInited = analyticsInited;
    }

    public String getAnalyticKey() {
	return analyticKey;
    }

    public void setAnalyticKey(String flurryKey) {
	this.analyticKey = flurryKey;
    }

    public AnalyticsDelegate getAnalytics() {
	// initAnalytics is tried while no delegate is set; a missing key is only logged, so the result
	// can be null. It is also null when sync settings are unavailable or when initAnalyticsAdapter
	// returns its default null.
	if (analytics == null) {
	    try {
		initAnalytics();
	    } catch (AnalyticsNotFoundTallazoException e) {
		LogWrapper.e(TAG, e.toString());
	    }
	}
	return analytics;
    }

    public void setAnalytics(AnalyticsDelegate analytics) {
	this.analytics = analytics;
    }

    public void initAnalytics() throws AnalyticsNotFoundTallazoException {
	// Does nothing before sync settings exist. A missing key marks analytics as not inited and
	// throws; otherwise the adapter, the key and the inited flag are set together.
	if (getMpxConnector().syncAppSettingsAvailable()) {
	    String snc = getSyncAppConstant(CONFIG_ANALYTIC_KEY);
	    if (snc == null) {
		setAnalyticsInited(false);
		throw new AnalyticsNotFoundTallazoException();
	    }
	    setAnalytics(initAnalyticsAdapter());
	    setAnalyticKey(snc);
	    setAnalyticsInited(true);
	}
    }

    /** Subclasses provide the analytics adapter; none by default. */
    public AnalyticsDelegate initAnalyticsAdapter() {
	return null;

    }

    // *************************
    // Configuration methods. //
    // *************************

    public static String getServerString(int resId) {
	return (String) getServerValue(resId, RES_TYPE_STRING);
    }

    /**
     * Better use it for nonstandard strings what are not placed in resource
     * file, else use resource id with corresponding resource file item.
     * 
     * @param resName
     */
    public static String getServerString(String resName) {
	return (String) getServerValue(resName, RES_TYPE_STRING);
    }

    public static Integer getServerInteger(int resId) {
	return (Integer) getServerValue(resId, RES_TYPE_INTEGER);
    }

    public static boolean getServerBoolean(int resId) {
	return (Boolean) getServerValue(resId, RES_TYPE_BOOLEAN);
    }

    /**
     * Example: name "app_name" with type "string" gives key "string.app_name". A server value
     * wins, and otherwise the packaged resource of that name and type is used. A null name returns
     * null.
     */
    public static Object getServerValue(String resString, String resType) {
	Object result = null;

	if (resString == null) {
	    return result;
	}

	String key = getSyncAppKey(resString, resType);
	result = getValueFromServer(key, resType);

	if (result == null) {
	    // getIdentifier returns 0 when no resource has this name, and then the result stays null.
	    int id = getResourceIdForName(resString, resType);
	    if (id != 0) {
		result = getValueFromResources(id, resType);
	    }
	}

	return result;
    }

    /**
     * An id of 0 returns null at once. Otherwise the key is built from the resource entry name, so
     * R.bool.useAnalytics looks up "bool.useAnalytics" before the packaged value.
     */
    public static Object getServerValue(int resId, String resType) {
	Object result = null;

	if (resId == 0) {
	    return result;
	}

	String key = getSyncAppKeyForResourceId(resId, resType);
	result = getValueFromServer(key, resType);

	if (result == null) {
	    result = getValueFromResources(resId, resType);
	}

	return result;
    }

    private static Object getValueFromResources(int resId, String resType) {
	Object result = null;

	if (resType.equals(RES_TYPE_STRING)) {
	    result = res.getString(resId);
	} else if (resType.equals(RES_TYPE_INTEGER)) {
	    result = res.getInteger(resId);
	} else if (resType.equals(RES_TYPE_BOOLEAN)) {
	    result = res.getBoolean(resId);
	} else if (resType.equals(RES_TYPE_OBJECT)) {
	    // Object values are read as string resources, the same form the server path returns them
	    // in.
	    result = res.getString(resId);
	}

	return result;
    }

    private static Object getValueFromServer(String key, String resType) {
	Object result = null;

	// Before sync settings are available this always returns null, so every lookup falls back to
	// resources.
	if (getMpxConnector().syncAppSettingsAvailable()) {
	    result = getSyncAppConstant(key);

	    if (result != null && !resType.equals(RES_TYPE_STRING)) {
		if (resType.equals(RES_TYPE_INTEGER)) {
		    try {
			// A server value such as "12" becomes 12. A non-numeric value becomes null, so the
			// caller falls back to the resource.
			result = Integer.parseInt((String) result);
		    } catch (NumberFormatException e) {
			result = null;
		    }
		} else if (resType.equals(RES_TYPE_BOOLEAN)) {
		    // Any text other than "true", ignoring case, gives false rather than null, so a server
		    // boolean never falls back to the resource.
		    result = Boolean.parseBoolean((String) result);
		} else if (resType.equals(RES_TYPE_OBJECT)) {
		    // Objects are returned as the raw server string.
		}
	    }
	}

	return result;
    }

    /**
     * @param resId
     * @return server 'resource id'. Made by resource syntax method.
     */
    public static String getSyncAppKeyForString(int resId) {
	return getSyncAppKeyForResourceId(resId, RES_TYPE_STRING);
    }

    protected static String getSyncAppKeyForResourceId(int resId, String resType) {
	// MessageFormat joins type and entry name with a dot, for example "string" and "title" give
	// "string.title".
	return MessageFormat.format("{0}.{1}", resType,
		res.getResourceEntryName(resId));
    }

    public static String getSyncAppKey(String resName, String resType) {
	return MessageFormat.format("{0}.{1}", resType, resName);
    }

    public static int getResourceIdForName(String name, String resType) {
	return res.getIdentifier(name, resType, ctx.getPackageName());
    }

    // ***********************
    // Starting activities. //
    // ***********************

    public void startActivityById(Activity parentActivityObject, int itemId,
	    Bundle extras) {
	// When getClassForId has no class for the id, nothing is started and the extras are ignored.
	Intent i = getActivityById(itemId, parentActivityObject);
	if (i != null) {
	    if (extras != null) {
		i.putExtras(extras);
	    }
	    parentActivityObject.startActivity(i);
	}
    }

    public void startActivityById(Activity parentActivityObject, int itemId) {
	startActivityById(parentActivityObject, itemId, null);
    }

    public void startActivityIfNotNull(Activity parent, Intent i) {
	if (i != null) {
	    parent.startActivity(i);
	}
    }

    /*
     * Return if started activity or not by this id.
     */
    public boolean startActivityByIdWithStatus(Activity parentActivityObject,
	    int itemId) {
	boolean status;

	// Same lookup as startActivityById; the boolean lets callers handle ids with no mapped
	// activity.
	Intent i = getActivityById(itemId, parentActivityObject);
	if (i != null) {
	    parentActivityObject.startActivity(i);
	    status = true;
	} else {
	    status = false;
	}

	return status;
    }

    public void startActivityByView(Activity parentActivityObject, View item) {
	// The view's id is used as the item id, so clickable views map to activities through
	// getClassForId.
	startActivityById(parentActivityObject, item.getId());
    }

}
