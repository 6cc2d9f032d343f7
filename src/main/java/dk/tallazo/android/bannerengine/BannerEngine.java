package dk.tallazo.android.bannerengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import dk.tallazo.android.core.ImageURLResolver;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.MpxUtils;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.cache.BitmapDrawableFileCache;
import dk.tallazo.android.core.location.LocationHelper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncTask;
import dk.tallazo.android.core.ui.UIUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Engine responsible for showing banners on Activities.
 * <p>
 * The {@link BannerEngine} supports several features:
 * </p>
 * Banner can be shown inside any view or activity and you can specify which view is the banner view by setting
 * {@link Configuration#embeddedViewId}.
 * <p>
 * <b>Note:</b> if no view with the embeddedViewId id is found in the current activity layout and
 * {@link Configuration#embeddedOnly} is not set, the banner is shown in a popup at the bottom of the activity.
 * <p>
 * <b>Configuration</b>. The banner engine can be configured either by adjusting the {@link Configuration} object or by
 * adjusting SyncApp settings. These parameters in the configuration specify how the banners are shown.
 * <p>
 * See for example {@link Configuration#exposure} which controls how long the banner should be shown after it appears in
 * the activity.
 * <p>
 * <b>Statistics</b>. The engine will automatically send statistics to the server whenever the banner is clicked.
 * Statistics include banner id and hash.
 */
public class BannerEngine {
	/**
	 * Cloneable so that getConfiguration can hand out copies instead of the live object.
	 */
	public static class Configuration implements Cloneable {
		public Uri defaultAction;
		/**
		 * 0 means no limit.
		 */
		public int bannersPerSession;
		/**
		 * Milliseconds since the last unsubscribe after which the session count resets. 0 disables
		 * this.
		 */
		public long sessionExpiryTime;
		/**
		 * Milliseconds. Together with delay it forms the timer period.
		 */
		public long exposure;
		public long delay;
		/**
		 * 0 means no limit. A negative value keeps the timer off under ACTIVITY_BASED.
		 */
		public int bannersPerActivity;

		/**
		 * Either TIME_BASED or ACTIVITY_BASED.
		 */
		public int strategy;
		public int embeddedViewId;

		/**
		 * Available banner widths specifies the widths for banners which are available on the server. The banner engine
		 * will request a banner with the largest of these widths that does not exceed the screen width.
		 * <p>
		 * For example:
		 * <p>
		 * availableBannerWidths = {480, 320, 640}
		 * <p>
		 * Assuming the screen width is 800 the banner width to be requested will be 640.
		 */
		public int[] availableBannerWidths;
		public int animationStyleId;
		/**
		 * If set then banners are only shown in the banner view (embedded view id).
		 */
		public boolean embeddedOnly;

		/**
		 * Banners are shown on a timer with a period of 'exposure' plus 'delay' milliseconds.
		 */
		public final static int TIME_BASED = 0;
		/**
		 * Banners are shown per activity, limited by 'bannersPerActivity'.
		 */
		public final static int ACTIVITY_BASED = 1;

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	private static final String LOG_TAG = BannerEngine.class.getSimpleName();
	private static BannerEngine theInstance;

	Configuration configuration;

	/**
	 * Volatile because the timer thread reads it.
	 */
	private volatile Activity activity;
	/**
	 * Weak because the singleton outlives activities and should not keep their views alive.
	 */
	private WeakReference<ViewGroup> embeddedView;
	private PopupWindow popupWindow;
	
	protected ViewFlipper viewFlipper;
	protected ImageView savedImageView;
	protected ImageView downloadedImageView;
	protected int downloadedSplashImageViewId;
	
	private LocationHelper locHelper;

	private int activityBannerCounter;
	private int sessionBannerCounter;
    long bannerExposureStartTime;
    private long lastSessionActive;
    long remainingExposureTime;
    private TimerTask currentTask;
    /**
     * A daemon timer, shared for the engine's lifetime. Only its tasks are cancelled and replaced.
     */
    private Timer timer = new Timer(true);
    /**
     * Static, and counts every load attempt, for logging only.
     */
    private static int loadsCounter = 0;
	/**
	 * Returns the global instance of the banner engine.
	 * <p>
	 * The instance is configured from the SyncApp settings on each call.
	 * 
	 * @return global banner engine instance
	 */
	public static BannerEngine getInstance() {
		if (theInstance == null) {
			theInstance = new BannerEngine();
		}
		// This runs on every call, so any value set through setConfiguration is overwritten
		// wherever a SyncApp setting exists.
		theInstance.configureBySyncappProperties();

		return theInstance;
	}

	/**
	 * configuration is still null here, so setConfiguration always takes the reschedule branch,
	 * and with no activity it kills the timer.
	 */
	private BannerEngine() {
		setDefaultConfiguration();
		locHelper = LocationHelper.getInstance();
	}

	/**
	 * Gets a copy of the current Configuration object used to configure the banner engine.
	 * 
	 * @return Configuration
	 */
	public Configuration getConfiguration() {
		Configuration result = null;
		try {
			// Object.clone is shallow, so the availableBannerWidths array and the Uri are shared
			// with the live configuration. Replace the array rather than changing its elements.
			result = (Configuration) configuration.clone();
		} catch (CloneNotSupportedException e) {
			// Will not happen
		}
		return result;
	}

	/**
	 * Sets a new Configuration object used to configure the banner engine.
	 * <p>
	 * The timer is rescheduled (or killed when no activity is subscribed) only if there is no previous configuration
	 * or the new configuration changes the "delay" parameter.
	 * 
	 * @param newConf
	 */
	public void setConfiguration(Configuration newConf) {
		try {
			// Only a change of delay triggers rescheduling. A new exposure value changes the timer
			// period only at the next resetTimerTask.
			boolean timerRescheduleRequired = configuration == null || newConf.delay != configuration.delay;
			this.configuration = newConf;
			if (timerRescheduleRequired) {
				if (activity != null) {
					resetTimerTask();
				} else {
					killTimerTask();
				}
			}
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "Unexpected exception in setConfiguration", e);
		}
	}

	public void configureBySyncappProperties() {
		try {
			Configuration conf = getConfiguration();

			String value;
			
			value = MpxApplication.getSyncAppConstant("bannerengine.strategy"); 
			if (!Utils.isStringEmpty(value)) {
				conf.strategy = Integer.parseInt(value);
			}
			
			value = MpxApplication.getSyncAppConstant("bannerengine.bannerspersession"); 
			if (!Utils.isStringEmpty(value)) {
				conf.bannersPerSession = Integer.parseInt(value);
			}

			value = MpxApplication.getSyncAppConstant("bannerengine.delay"); 
			if (!Utils.isStringEmpty(value)) {
				conf.delay = Long.parseLong(value);
			}

			value = MpxApplication.getSyncAppConstant("bannerengine.exposure"); 
			if (!Utils.isStringEmpty(value)) {
				conf.exposure = Long.parseLong(value);
			}
			
			value = MpxApplication.getSyncAppConstant("bannerengine.bannersperactivity"); 
			if (!Utils.isStringEmpty(value)) {
				conf.bannersPerActivity = Integer.parseInt(value);
			}

			value = MpxApplication.getSyncAppConstant("bannerengine.sessionexpirytime"); 
			if (!Utils.isStringEmpty(value)) {
				// Parsed as an int, so the value must fit in int range even though the field is a
				// long.
				conf.sessionExpiryTime = Integer.parseInt(value);
			}

			value = MpxApplication.getSyncAppConstant("bannerengine.embeddedonly"); 
			// Like the other settings, this one is assigned only when the setting is present.
			if (!Utils.isStringEmpty(value)) {
				conf.embeddedOnly = Boolean.parseBoolean(value);
			}

			value = MpxApplication.getSyncAppConstant("bannerengine.defaultaction"); 
			if (!Utils.isStringEmpty(value)) {
				conf.defaultAction = Uri.parse(value);
			}

			value = MpxApplication.getSyncAppConstant("bannerengine.availableWidths"); 
			if (!Utils.isStringEmpty(value)) {
				// Entries are not trimmed, so a value like "320, 480" throws
				// NumberFormatException. The outer catch then skips setConfiguration, and none of
				// the settings read in this call are applied.
				String[] idStrs = value.split(",");
				int numIds = idStrs.length;
				int[] widths = conf.availableBannerWidths = new int[numIds];
				for (int i = 0; i < numIds; ++i) {
					widths[i] = Integer.parseInt(idStrs[i]);
				}
			}

			setConfiguration(conf);
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "Unexpected exception in configureBySyncappProperties", e);
		}
	}

	/**
	 * Subscribes the banner engine to the given activity, so that banners are shown on the activity.
	 * <p>
	 * This methods is the same as calling
	 * <p>
	 * subscribe(activity, (ViewGroup)activity.findViewById(configuration.embeddedViewId));
	 * 
	 * @param activity The activity that receives the view
	 */
	public void subscribe(Activity activity) {
		if (activity != null) {
			ViewGroup bannerView = (ViewGroup)activity.findViewById(configuration.embeddedViewId);
			subscribe(activity, bannerView);
		}
	}
	
	/**
	 * Subscribes the banner engine to the given activity, so that banners will be shown in bannerView on the activity.
	 * <p>
	 * Note that the <code>bannerView</code> must handle layout changes. The Banner is just added and visible. It's up
	 * to the view to set proper layout.
	 *
	 * @param activity The activity that receives the view
	 * @param bannerView The view in which the banner should be shown.
	 */
	public void subscribe(Activity activity, ViewGroup bannerView) {
		try {
			LogWrapper.i(LOG_TAG, "Going to subscribe for the banner engine: activity=" + activity);

			// The Handler binds to the looper of the thread that first calls subscribe, and banner
			// exposures are posted to that thread. The first call must therefore come from a
			// thread with a looper, normally the UI thread.
			if (handler == null) {
				handler = new Handler();
			}

			activityBannerCounter = 0;

			// Unsubscribing the previous activity clears its banner view and dismisses its popup.
			// Under ACTIVITY_BASED it also stops the timer.
			if (this.activity != null && this.activity != activity) {
				unsubscribe(this.activity);
			}

			this.activity = activity;
			if (embeddedView != null && embeddedView.get() != null) {
				embeddedView.get().removeAllViews();
			}
			embeddedView = new WeakReference<ViewGroup>(bannerView);
			
			// Compares the current time with lastSessionActive, which is set by unsubscribe. If
			// unsubscribe has never run, that value is 0, so the session counter is reset whenever
			// an expiry time is configured.
			checkIfSessionExpired();

			Configuration configuration = this.configuration;
			if (configuration.strategy == Configuration.ACTIVITY_BASED) {
				// A negative bannersPerActivity keeps the timer off for this activity, while 0
				// means no per-activity limit.
				if (configuration.bannersPerActivity > -1) {
					resetTimerTask();
				}
			} else {
				// Under TIME_BASED the timer keeps running across activities. It is started only
				// when none exists, and a banner with exposure time left is shown again at once.
				checkForRemainingExposureTime();
				if (currentTask == null) {
					resetTimerTask();
				}
			}
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "Unexpected exception in subscribe", e);
		}
	}
	
	public void unsubscribe(Activity a) {
		try {
			// Only the current activity can unsubscribe, so a late call from an activity that was
			// already replaced is ignored. A null argument throws here and is logged by the catch.
			if (!a.equals(activity)) {
				LogWrapper.i(
					LOG_TAG, 
					"Skipping unsubscribe as the activities do not match: oldActivity=" + activity + "newActivity=" + a);
				return;
			} 
			
			LogWrapper.i(LOG_TAG, "Going to unsubscribe from the banner engine: activity=" + activity);
			if (embeddedView != null && embeddedView.get() != null) {
				embeddedView.get().removeAllViews();
			}
			embeddedView = null;
			activity = null;
			// Start of the idle period that checkIfSessionExpired measures against
			// sessionExpiryTime.
			lastSessionActive = System.currentTimeMillis();
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			// Under TIME_BASED the timer is left running, and its ticks do nothing while activity
			// is null.
			if (configuration.strategy == Configuration.ACTIVITY_BASED) {
				killTimerTask();
			}
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "Unexpected exception in unsubscribe", e);
		}
	}
	
	public void bannerViewIsGone(ViewGroup view) {
		
		// Compared by identity. Clearing the reference makes showBannerPopup look the view up
		// again by id.
		if(embeddedView!= null && embeddedView.get() == view) {
			embeddedView.clear();
		}
		
	}
	
	public void addBanner(ViewGroup view, Banner banner) {

		StringBuilder htmlBuilder = new StringBuilder(
				"<html>" +
				" <head>" +
				" <meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />" +
				" <style>" +
				" body{margin:0;background-color:transparent;}" +
				" .banner{ text-align:center; }" +
				" </style>" +
				" </head>" +
				" <body>" +
				" <div class=\"banner\"><a href=\"%s\"><img src=\"%s\"/></a></div>" +
				" </body>" +
				" </html>");

		LogWrapper.d(LOG_TAG, String.format("addBanner: view=%s, image=%s, action=%s",
			String.valueOf(view),
			banner.imageUrl,
			banner.actionUri));
		
		// Both values are HTML-escaped before they go into the attributes, and String.valueOf
		// turns a null value into the text "null". The template is a format string, so any literal
		// percent sign added to it must be written as %%.
		String html = String.format(htmlBuilder.toString(),
			TextUtils.htmlEncode(String.valueOf(banner.actionUri)),
			TextUtils.htmlEncode(String.valueOf(banner.imageUrl)));
		
		WebView webView = new WebView(activity);
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int widthScreen = display.getWidth();

		
		// The ratio of screen width to banner width, in percent. For example, a 480 px screen and
		// a 320x50 banner give val = 150 and a height of 50 * 150 / 100 = 75 px.
		Double val = Double.valueOf(widthScreen) / Double.valueOf(banner.width);
		val = val * 100d;
	    LogWrapper.d(LOG_TAG,  "val: [" + val + "]");
		Double val2 = (Double)Double.valueOf((Double)Double.valueOf(banner.height) * val/100);
		
	    int heightScreen =  (Double.valueOf(val2.doubleValue())).intValue();
	    LogWrapper.d(LOG_TAG,  "heightScreen: [" + heightScreen +"], widthScreen: [" + widthScreen + "], ");
	
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			widthScreen,
			heightScreen);
		webView.setLayoutParams(params);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(0);
		// setInitialScale takes a percentage, so the page is zoomed by the same factor that was
		// used to compute the view height.
		webView.setInitialScale(val.intValue());
		webView.loadData(html, "text/html", "utf-8");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				processClickOnBanner();
				return true;
			}
		});
		webView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processClickOnBanner();
			}
		});
		view.removeAllViews();
		// Fills the parent's width, and the height is the scaled height computed above.
		view.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, heightScreen);
		LogWrapper.i(LOG_TAG, "Added banner");
	}
	
    // ============================================
    //             Splash screen
    // ============================================
	
    /**
     * Sets the splash screen based on the URL stored in the default properties.
     *
     * The method first checks for the URL and if found - loads the picture from the cache or downloads it,
     *  if not - the default splash screen is loaded.
     * @param activity the activity whose layout contains the splash screen views
     * @param splashScreenFlipper id of the ViewFlipper holding the splash screen images
     * @param savedSplashImageViewId id of the image view showing the saved splash screen
     * @param downloadedSplashImageViewId id of the image view showing a newly downloaded splash screen
     * @param defaultSplashImageViewId id of the image view showing the default splash screen
     * @param defaultBackgroundResourceId resource id of the default splash screen image
     */
    public void setSplashScreen(Activity activity,int splashScreenFlipper,int savedSplashImageViewId,int downloadedSplashImageViewId,int defaultSplashImageViewId,
			    int defaultBackgroundResourceId) {
		this.activity = activity;
		final Properties properties = Properties.getDefaultProperties();
		this.downloadedSplashImageViewId = downloadedSplashImageViewId;

		LogWrapper.w(LOG_TAG, " setSplashScreen - default ");
		
	    if (properties.containsKey("splashScreenUrl")) {
	    	
	    	new SimpleAsyncTask<BitmapDrawable>(activity, -1) {
	
				@Override
				protected BitmapDrawable backgroundTask(Void... params) throws Exception {
					BitmapDrawable splashScreenBitmap = getSplashScreenDrawable(properties.get("splashScreenUrl", ""));

					LogWrapper.w(LOG_TAG, " setSplashScreen - from file ");

					return splashScreenBitmap;
				}
				
				@Override
	            protected void onPostExecute(BitmapDrawable result) {
	                super.onPostExecute(result);
	    	
		            viewFlipper = (ViewFlipper) this.activity.findViewById(splashScreenFlipper);
		            savedImageView = (ImageView)this.activity.findViewById(savedSplashImageViewId);
		            
					// Child 1 of the flipper must be the saved-image view and child 2 the
					// downloaded one.
					if (result != null) {
						savedImageView.setImageBitmap(result.getBitmap());
			            savedImageView.invalidate();
			            
			            // make this visible
			            viewFlipper.setDisplayedChild(1);
			       }
	
					// Refresh runs whether or not a cached image was found.
					refreshSplashScreen();
				}
			}.execute();
			
	    } else {
																	// from defaults
			viewFlipper = (ViewFlipper) activity.findViewById(splashScreenFlipper);
	        
	        ((ImageView)viewFlipper.findViewById(defaultSplashImageViewId)).setImageResource(defaultBackgroundResourceId);
	        
			refreshSplashScreen();	        
	    }
	}
    

	/**
	 * Will check proxy for a newly released Splash Screen and if available will download and replace the one in cache.
	 * 
	 */
	public void refreshSplashScreen() {
	    
	    LogWrapper.w(LOG_TAG, " refreshSplashScreen - syncApp done? ");
	    
		if (MpxApplication.getMpxConnector().syncAppSettingsAvailable()) {
			
		    LogWrapper.w(LOG_TAG, " refreshSplashScreen - syncApp done!! ");
		    
			new SimpleAsyncTask<BitmapDrawable>(activity, -1) {
				
				@Override
				protected BitmapDrawable backgroundTask(Void... params) throws Exception {
					String countryCode = activity.getResources().getConfiguration().locale.getCountry().toString();
					
					String splashScreenUrl = MpxApplication.getMpxConnector().getSplashScreen(countryCode, UIUtils.getScreenHeight(activity), UIUtils.getScreenWidth(activity));
					LogWrapper.w(LOG_TAG, " refreshSplashScreen - splashScreenUrl from Jordan ");
					Properties props = Properties.getDefaultProperties();

					BitmapDrawable drawable = null;
					// Downloads only when the server URL differs from the stored one. Otherwise
					// null is returned and onPostExecute changes nothing.
					if (!props.containsKey("splashScreenUrl") || !splashScreenUrl.equals(props.get("splashScreenUrl", ""))) {
						LogWrapper.w(LOG_TAG , " refreshSplashScreen - new splashScreenUrl exist ");
						drawable = ImageURLResolver.getInstance().downloadImage(splashScreenUrl);
						LogWrapper.w(LOG_TAG , " downloaded new SplashScreen ");
						saveSplashScreenDrawable(splashScreenUrl, drawable);
						props.put("splashScreenUrl", splashScreenUrl, true);
						LogWrapper.w(LOG_TAG , " will show new SplashScreen ");
					}
				
					return drawable;
				}
				
				@Override
	            protected void onPostExecute(BitmapDrawable result) {
					if (result != null) {
		                super.onPostExecute(result);
		    	
			            downloadedImageView = (ImageView)activity.findViewById(downloadedSplashImageViewId);
			            downloadedImageView.setImageBitmap(result.getBitmap());
			            downloadedImageView.invalidate();
			            
				        // make this visible
			            viewFlipper.setDisplayedChild(2);
					}
				}
	        }.execute();
			
		}
	}
	
	
	/**
	 * Cache first. On a miss, the image is downloaded and stored for the next start.
	 */
	protected BitmapDrawable getSplashScreenDrawable(String url) {

		BitmapDrawableFileCache fileCache = new BitmapDrawableFileCache(604800000L, true, false);
		BitmapDrawable bitmapDrawable = (BitmapDrawable)fileCache.get(url);
		if (bitmapDrawable == null) {
			// Download on the fly with a url.
			bitmapDrawable = ImageURLResolver.getInstance().downloadImage(url);
			saveSplashScreenDrawable(url, bitmapDrawable);
		}
		return bitmapDrawable;
	}

	protected void saveSplashScreenDrawable(String url, BitmapDrawable splashScreenBitmap) {
		// A null image or URL is not stored.
		if (splashScreenBitmap != null && url != null) {

			BitmapDrawableFileCache fileCache = new BitmapDrawableFileCache(604800000L, true, false);
			
			fileCache.put(url, splashScreenBitmap);
		}
	}

	/*** Internal methods ***/
	
	private void setDefaultConfiguration() {
		Configuration conf = new Configuration();

		conf.strategy = Configuration.TIME_BASED;
		
		// Defaults give a timer period of 6000 + 30000 = 36000 ms.
		conf.exposure = BannerEngineConstants.BANNERENGINE_DEFAULT_EXPOSURE;
		conf.delay = BannerEngineConstants.BANNERENGINE_DEFAULT_DELAY;

		// 0 means no limit for both counters.
		conf.bannersPerSession = BannerEngineConstants.BANNERENGINE_DEFAULT_BANNERS_PER_SESSION;
		conf.bannersPerActivity = BannerEngineConstants.BANNERENGINE_DEFAULT_BANNERS_PER_ACTIVITY;
		
		setConfiguration(conf);
	}

    private void checkIfSessionExpired() {
        // 0 disables session expiry.
        if (configuration.sessionExpiryTime != 0 && System.currentTimeMillis() - lastSessionActive > configuration.sessionExpiryTime) {
            sessionBannerCounter = 0;
        }
    }

    private boolean canShowMoreBannersInSession() {
        int numberOfEventsToBeDisplayedPerSession = configuration.bannersPerSession;
        boolean canShowMoreBannersInSession = true;
        // A session limit of 0 means unlimited.
        if (numberOfEventsToBeDisplayedPerSession != 0 && sessionBannerCounter >= numberOfEventsToBeDisplayedPerSession) {
            canShowMoreBannersInSession = false;
        }
        
        LogWrapper.i(LOG_TAG, "canShowMoreBannersInSession(), canShowMoreBannersInSession = " + canShowMoreBannersInSession);
        
        return canShowMoreBannersInSession;
    }

    private boolean canShowMoreBannersInActivity() {
        boolean canShowMoreBannersInActivity = true;
        Configuration c = configuration; 
        int numberOfEventsToBeDisplayedPerActivity = c.bannersPerActivity;
        // The per-activity limit applies only under ACTIVITY_BASED.
        if (c.strategy == Configuration.ACTIVITY_BASED && numberOfEventsToBeDisplayedPerActivity != 0
                && activityBannerCounter >= numberOfEventsToBeDisplayedPerActivity) {
            canShowMoreBannersInActivity = false;
        }
        
        LogWrapper.i(LOG_TAG, "canShowMoreBannersInActivity(), canShowMoreBannersInActivity = " + canShowMoreBannersInActivity);
        
        return canShowMoreBannersInActivity;
    }
    
	private void checkForRemainingExposureTime() {    
		// For example, with an exposure of 6000 ms and the last banner shown 2000 ms ago, 4000 ms
		// remain and the current banner is shown again without fetching a new one.
		remainingExposureTime = configuration.exposure - (System.currentTimeMillis() - bannerExposureStartTime);
		
		if (remainingExposureTime > 0) {
			LogWrapper.d(LOG_TAG, "Remaining exposure time: " + remainingExposureTime);
			performBannerExposure(false);
		}
	}
    
    private void resetTimerTask() {
    	LogWrapper.d(LOG_TAG, "resetTimerTask(), currentTask == " + currentTask);
    	
        if (currentTask != null) {
        	currentTask.cancel();
        	currentTask = null;
        }
        
        /*
         * If embedded view is not present and "embeddedOnly" is set to "true", do not start the timer
         */
        if (!configuration.embeddedOnly || (embeddedView != null && embeddedView.get() != null)) {
            currentTask = new TimerTaskExtension();
            // A cancelled TimerTask cannot be scheduled again, which is why a new task is created
            // each time. The first run is immediate. scheduleAtFixedRate rejects a period that is
            // not positive, so exposure + delay must be above 0.
            timer.scheduleAtFixedRate(currentTask, 0, configuration.exposure + configuration.delay);
        }
    }

    private void killTimerTask() {
    	LogWrapper.i(LOG_TAG, "killTimerTask(), currentTask == " + currentTask);
    	if (currentTask != null) {
    		currentTask.cancel();
    		currentTask = null;
    	}
    }


    /**
     * Runs on the Timer's daemon thread. Views are touched only after the handler posts to its
     * looper.
     */
    private final class TimerTaskExtension extends TimerTask {
        public TimerTaskExtension() {
        	// The Exception is created only so that the log carries the creating stack trace.
        	LogWrapper.d(LOG_TAG, "TimerTask created: " + this.hashCode(), new Exception());
		}
        
        @Override
        public void run() {
            checkAndShowNextBanner();
        }

		@Override
		public boolean cancel() {
        	LogWrapper.d(LOG_TAG, "TimerTask cancelling: " + this.hashCode(), new Exception());

			return super.cancel();
		}
    }

	private Handler handler;	
	private Runnable bannerExposureRunnable = new Runnable() {
		@Override
		public void run() {
			performBannerExposure(true);
		}
	};

	void checkAndShowNextBanner() {
		LogWrapper.i(LOG_TAG, "checkAndShowNextBanner(), activity = " + activity);
		
        // These checks run on the timer thread, and activity is volatile so that this thread reads
        // the latest value.
        if (activity != null && canShowMoreBannersInSession() && canShowMoreBannersInActivity()) {
			if (handler != null) {
				// handler stays null until the first subscribe.
				handler.post(bannerExposureRunnable);
			}
        }
        
	}
    void performBannerExposure(final boolean getNext) {
		LogWrapper.i(LOG_TAG, "performBannerExposure: getNext=" + getNext);
		// The banner is fetched in the background, and publishProgress delivers it to
		// onProgressUpdate on the UI thread.
		new AsyncTask<Void, Banner, Void>() {
							@Override
			protected Void doInBackground(Void... params) {
				LogWrapper.i(LOG_TAG, "performBannerExposure: asyncTask.doInBackground()");
				Banner currentBanner = BannerEngine.this.currentBanner;
				String whichBanner = "current";

				if (getNext) {
					currentBanner = getNextBanner();
					whichBanner = "next";
				} 
				LogWrapper.i(LOG_TAG, "Displaying " + whichBanner + " banner: ");
				
				// Set a new banner impression time.
	            bannerExposureStartTime = System.currentTimeMillis();
	            
	            publishProgress(currentBanner);

	            long exposureTime = remainingExposureTime > 0 ? remainingExposureTime : configuration.exposure;
	            // Reset so that only the first exposure after a resubscribe uses the leftover
	            // time.
	            remainingExposureTime = 0;
	            return null;
			}
	        

			@Override
			protected void onProgressUpdate(Banner... values) {
				LogWrapper.i(LOG_TAG, "performBannerExposure(), asyncTask.onProgressUpdate()");
				try {
	                dismissPopupWindow();
	            } catch (Exception e) {
	                LogWrapper.e(LOG_TAG, "Unexpected exception in onPostExecute of performBannerExposure", e);
	            }
				
				try {
					if (values.length > 0) {
						// Assigns the engine's currentBanner field. A failed fetch leaves it null,
						// and showBannerPopup then shows nothing.
						currentBanner = values[0];
						showBannerPopup();
					}
				} catch (Exception e) {
					LogWrapper.e(LOG_TAG,"Unexpected exception in onProgressUpdate of performBannerExposure", e);
				}
			}
		}.execute();
	}
	
	Banner currentBanner;
	
	public Banner getCurrentBanner() {
		return currentBanner;
	}
	
    Banner getNextBanner() {
    	LogWrapper.d(LOG_TAG, "getNextBanner");
    	
    	if (activity != null) {
	        Display display = activity.getWindowManager().getDefaultDisplay();
	        
	        HashMap<Object, Object> aux = new HashMap<Object, Object>(5);
	        int displayWidth = display.getWidth();
	        aux.put("landingWidth", displayWidth);
			aux.put("landingHeight", display.getHeight());
			
			Integer bannerWidth = getSuitableBannerWidth(displayWidth);
			if (bannerWidth != null) {
				aux.put("bannerWidth", bannerWidth);
			}
	
	        float[] location = locHelper.getLastLocationFloat();
	        if (location != null) {
	            aux.put("latitude", location[0]);
	            aux.put("longitude", location[1]);
	        }
	
			aux.put("actions", new int[] { 1, 2, 4, 8, 32 });
			aux.put("bannerengine.sourceinfo", getSourceInfo());
			aux.put("bannerLibVersionNr", BannerEngineConstants.BANNERENGINE_VERSION);
	
			try {
				int attemptCount = 0;
				
				// The (int) cast applies to the sum before the divisions. With the defaults, 6000
				// + 30000 = 36000 ms gives 36000 / 1000 / 5 = 7 attempts. Because the loop is
				// do-while, at least one request is made even when this comes out as 0.
				int maxAttempts = (int)(configuration.exposure + configuration.delay) / 1000 / 5;
				
				Banner result = null;
				do {
					// measurement
					loadsCounter++;
					LogWrapper.w(LOG_TAG, "BannerEngine: load banner attempt: "+ loadsCounter);
					
					// Each attempt is a blocking request made on the AsyncTask's background
					// thread.
					result = new Banner(MpxUtils.invokeGenericMethodForJSONResponse(getBannerEngineUrlTemplateKey(), aux));
				} while (!Banner.isBannerValid(result) && ++attemptCount < maxAttempts);
				
				if (!Banner.isBannerValid(result)) {
					LogWrapper.w(LOG_TAG, "Banner loading failed after " + attemptCount + " attempts");
				}
				
				return result;
			} catch (Exception e) {
				LogWrapper.w(LOG_TAG, "Getting next banner failed because of exception", e);
			}
    	}
		return null;
	}

    protected String getSourceInfo() {
        String sourceInfo = null;
        Context ctx = MpxApplication.ctx;
        Resources res = ctx.getResources();
        String appName = null;
    
        try {
            String thePackage = ctx.getPackageName();
            // When app_name is not defined, getIdentifier returns 0 and getText throws. appName
            // then stays null and appears as "null" in the source info.
            appName = res.getText(res.getIdentifier("app_name", "string", thePackage)).toString();
        } catch (Resources.NotFoundException nfe) { 
            LogWrapper.e(LOG_TAG, "Obtaining app_name failed" + nfe);
        }
        
        String versionNumber = Utils.getVersionNumberForMpx(ctx);
    
        sourceInfo = "Android " + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + "-" + Build.MODEL + " " + appName + " v." + versionNumber;
        return sourceInfo;
    }

	private Integer getSuitableBannerWidth(int maxWidth) {
		int[] availableWidths = configuration.availableBannerWidths;
		// Returning null leaves bannerWidth out of the request.
		if (availableWidths == null || availableWidths.length == 0) return null;
		
		int bestWidth = -1;
		
		for (int width : availableWidths) {
			// Picks the largest width that fits. For example, {480, 320, 640} on an 800 px screen
			// gives 640. When every width is wider than maxWidth, -1 is returned and sent.
			if (width <= maxWidth && width > bestWidth) {
				bestWidth = width;
			}
		}
		return bestWidth;
	}
    void showBannerPopup() {
        LogWrapper.i(LOG_TAG, "showBannerPopup()", new Exception());
        
        if (activity != null && Banner.isBannerValid(currentBanner)) {
     
    		// A live embedded view is reused. Otherwise the view is looked up by id in the current
    		// activity.
    		if (embeddedView != null && embeddedView.get() != null) {
	    		if (embeddedView.get().isShown()) {
	    		}
    		} else {
                embeddedView = new WeakReference<ViewGroup>((ViewGroup)activity.findViewById(configuration.embeddedViewId));    			
    		}
    		
            if(embeddedView != null && embeddedView.get() != null) {
            	addBanner(embeddedView.get(), currentBanner);
            } else if (!configuration.embeddedOnly) {
            	// If not in embedded mode
                LinearLayout ll = new LinearLayout(activity);
                addBanner(ll, currentBanner);
                popupWindow = new PopupWindow(ll, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAnimationStyle(configuration.animationStyleId);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
            
            // Both counters advance for every valid banner, including one that embeddedOnly leaves
            // unshown because no view was found.
            sessionBannerCounter++;
            activityBannerCounter++;
            
        }
    }
	

    private void showLanding(Drawable bd) {
		LogWrapper.d(LOG_TAG, "showLanding");
		ImageView theImage = new ImageView(activity);		
		theImage.setImageDrawable(bd);
		// The popup is sized to the drawable's intrinsic size.
		popupWindow = new PopupWindow(theImage, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
		popupWindow.setAnimationStyle(configuration.animationStyleId);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		theImage.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        try {
		        	dismissPopupWindow();
				} catch (Exception e) {
					LogWrapper.e(LOG_TAG, "Unexpected exception in onClick of showLanding", e);
				}
		    }
		});
	}
    
	void processClickOnBanner() {
		try {
			// Statistics are sent before the null check, and invokeBannerStats handles a null
			// banner itself.
			invokeBannerStats(currentBanner);

			Uri actionUri = null;
			Drawable landingBitmap = null;
			if (currentBanner != null) {
				actionUri = currentBanner.actionUri;
				landingBitmap = currentBanner.landingBitmap;
			}
			// The banner's own action takes precedence, then the default action. The landing image
			// is shown only when neither exists.
			if (actionUri == null) {
				actionUri = configuration.defaultAction;
			}
			if (actionUri != null || landingBitmap != null) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				if (actionUri != null) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							actionUri);
					activity.startActivity(intent);
				} else {
					showLanding(landingBitmap);
				}
			}
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "Unexpected exception in onClick of showBannerPopup", e);
		}
	}


    private void invokeBannerStats(Banner banner) {
    	LogWrapper.d(LOG_TAG, "invokeBannerStats");
    	if (banner == null) {
    		/*
    		 * We hit an empty banner (the one without the server reference)
    		 */
    		LogWrapper.w(LOG_TAG, "Clicked an empty (no server reference) banner");
    		return;
    	} else {
			new AsyncTask<Void, Void, Void>() {
	            @Override
	            protected Void doInBackground(Void... params) {
	                HashMap<Object, Object> aux = new HashMap<Object, Object>(3);
	                aux.put("bannerId", banner.id);
	                aux.put("bannerHash", banner.hash);
	                aux.put("bannerLibVersionNr", BannerEngineConstants.BANNERENGINE_VERSION);
	
	                try {
	                    // Invoke generic method
	                    MpxUtils.invokeGenericMethodForJSONResponse(getBannerClickedUrlTemplateKey(), aux);
	                } catch (Exception mpxere) {
	                    LogWrapper.w(LOG_TAG, "Sending banner click stats failed.", mpxere);
	                }
	                
	                return null;
	            }
	        }.execute();
    	}
    }

	synchronized void dismissPopupWindow() {
		LogWrapper.d(LOG_TAG, "dismissPopupWindow");
		
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
    
	private String getBannerEngineUrlTemplateKey() {
		return getNonEmptyKey(new String[] { "bannerengine.url.bannerengine", "url.bannerengine" });
	}
	
	String getBannerClickedUrlTemplateKey() {
		return getNonEmptyKey(new String[] { "bannerengine.url.bannerclicked", "url.bannerclicked" });
	}
	
	/**
	 * Returns the first key whose SyncApp constant is not null, or null when none is set. Only
	 * null is tested.
	 */
	private String getNonEmptyKey(String[] keys) {
		String key = null;
		for (int i = 0, fence = keys.length; i < fence; i++) {
			key = keys[i];
			if (MpxApplication.getSyncAppConstant(key) != null) {
				return key;
			}
		}
		return null;
	}
}
