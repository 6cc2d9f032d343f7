/*
 * A FrameLayout that shows rotating banners in an embedded WebView. Attaching to a window calls
 * show, which starts a background HandlerThread. Its AdViewHandler takes a cached or freshly
 * fetched banner, posts it to the view's thread for showBanner, and re-queues itself every delay
 * plus exposure milliseconds until canShowMore refuses. Static counters shared by all instances
 * track visible views and the banners shown per screen and per session. Touches and link loads
 * reach handleMessage on the view's own thread, which asks the daemon to post click statistics and
 * opens the banner's action.
 */
package dk.tallazo.android.bannerengine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.MpxUtils;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.location.LocationHelper;
import dk.tallazo.android.core.location.Refreshable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RlzAdView extends FrameLayout implements Handler.Callback {

	static final String LOG_TAG = RlzAdView.class.getSimpleName();
	
	private static final String DAEMON_NAME = "RlzBannerDaemon";
	private static final int MSG_REFRESH = 1;
	
	/**
	 * Shared by every instance: the views between show and hide, the banners shown since the last
	 * visible view hid, and the banners shown this session.
	 */
	private static volatile int sActiveCount = 0;
	private static volatile int sPerScreenCount = 0;
	private static volatile int sPerSessionCount = 0;
	/**
	 * Time the last visible view was hidden; zero until then, and reset to zero when an expired
	 * session restarts.
	 */
	private static long sLastAccess = 0l;
	/**
	 * True between show and hide, so onDetachedFromWindow only decrements for a view that was
	 * counted.
	 */
	private boolean mCounted = false;
	HandlerThread mBannerDaemon;
	Handler mAdViewHandler;
	
	LocationHelper mLocationHelper;
	
	BannerEngine.Configuration mConfig;//configuration of banner engine
	
	/**
	 * the web view used for displaying banners, not null
	 */
	WebView mBannerContainer;

    Banner mBanner;
	
	long mRefreshInterval;
	
	int mDisplayWidth, mDisplayHeight;//size of the display
	
	RlzBannerCache mBannerCache;

	public RlzAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RlzAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RlzAdView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		mConfig = BannerEngine.getInstance().getConfiguration();
		// Refresh period; with the default delay 30000 and exposure 6000 ms, a banner is requested
		// every 36000 ms.
		mRefreshInterval = mConfig.delay + mConfig.exposure;
		mBannerCache = RlzBannerCache.getInstance();
		mLocationHelper = LocationHelper.getInstance();
		// This listener removes itself on its first refresh and does nothing else.
		mLocationHelper.registerRefreshable(new Refreshable() {
			public void refresh() {
				LocationHelper.getInstance().unregisterRefreshable(this);
			}
		}, 1);
		WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
		Display display = window.getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		mDisplayHeight = display.getHeight();
		mBannerContainer = new WebView(getContext());
		mBannerContainer.setVerticalScrollBarEnabled(false);
		mBannerContainer.setHorizontalScrollBarEnabled(false);
		mBannerContainer.setBackgroundColor(Color.TRANSPARENT);
		mBannerContainer.setOnTouchListener(new OnBannerTouchListener());
		mBannerContainer.setVisibility(View.GONE);
		addView(mBannerContainer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		webViewClient = new WebViewClient() {
            // Returning false lets the WebView load the link itself; the message only arranges the
            // click report and action on the view's thread.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handler.sendEmptyMessage(CLICK_ON_URL);
				return false;
            }
		};
		mBannerContainer.setWebViewClient(webViewClient );
		// Bound to the looper of the thread running the constructor, so handleMessage below runs
		// on that thread.
		handler = new Handler(this);
	}
	private WebViewClient webViewClient;

	public void show() {
		setVisibility(View.VISIBLE);
		sActiveCount++;
		mCounted = true;
		// Only the first view to become visible checks expiry; when the session has expired, the
		// session count and last-access time start over.
		if (sActiveCount == 1 && isSessionExpired()) {
			sPerSessionCount = 0;
			sLastAccess = 0l;
		}
		// A new daemon starts only if none exists or the previous one has quit; the first refresh
		// is sent once its looper is ready.
		if (mBannerDaemon == null || !mBannerDaemon.isAlive()) {
			mBannerDaemon = new HandlerThread(DAEMON_NAME) {
				//run the following on starting
				@Override
				protected void onLooperPrepared() {
					mAdViewHandler = new AdViewHandler(getLooper());
					mAdViewHandler.sendEmptyMessage(MSG_REFRESH);
				}
			};
			mBannerDaemon.start();
		}
	}
	
	public void hide() {
		setVisibility(View.GONE);
		sActiveCount--;
		mCounted = false;
		// When the last visible view hides, the per-screen count resets and the time is stored for
		// the session-expiry check.
		if (sActiveCount == 0) {
			sPerScreenCount = 0;
			sLastAccess = System.currentTimeMillis();
		}
		if (mBannerDaemon != null) {
			// Quitting the looper drops the pending delayed refresh, which stops the rotation for
			// this view.
			mBannerDaemon.quit();
		}
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Hides only while this view is still counted active, so this path cannot push sActiveCount
		// below zero.
		if (mCounted && sActiveCount > 0) {
			hide();
		}
	}
	
	private static final int CLICK_ON_WEBVIEW=1;
    private static final int CLICK_ON_URL=2;
    private static final int MSG_SEND_STATS=2;
	protected Handler handler;
	class OnBannerTouchListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A touch-down schedules the click handling 500 ms later; returning false leaves
				// the touch to the WebView.
				handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500/*ms*/);
			}
			return false;
		}
	}
	
	/**
	 * Runs on the daemon thread through MSG_SEND_STATS. It posts the shown banner's id and hash
	 * with the library version, and logs a failure rather than rethrowing it. It does nothing when
	 * no banner is shown.
	 */
	void pushStatistics() {	
	    if (mBanner != null) 
	    {
	        Map<Object,Object> auxiliary = new HashMap<Object,Object>(3);
	        auxiliary.put(BannerEngineConstants.KEY_BANNER_ID, mBanner.id);
	        auxiliary.put(BannerEngineConstants.KEY_BANNER_HASH, mBanner.hash);		
	        auxiliary.put(BannerEngineConstants.KEY_BANNER_LIBRARY_VERSION, BannerEngineConstants.BANNERENGINE_VERSION);
	        try
	        {
	            MpxUtils.invokeGenericMethodForJSONResponse(getBannerClickedUrlTemplate(), auxiliary);
	        }
	        catch (Exception e)
	        {
	            LogWrapper.w(LOG_TAG, "Sending banner click stats failed.", e);
	        }
		}
	}
	
	void showBanner(Banner banner) {
		mBanner = banner;
		// A null banner hides the view, which quits the daemon and ends the rotation.
		if (mBanner == null) {
			hide();
		} else {
		    String BANNER_HTML_TEMPLATE_RLZ = "<html>"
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
            StringBuilder sb=new StringBuilder(BANNER_HTML_TEMPLATE_RLZ);
			// The image URL is HTML-encoded before it is inserted into the img src of the
			// template.
			String html = String.format(sb.toString(), TextUtils.htmlEncode(banner.imageUrl));
			LogWrapper.w(LOG_TAG, "html = " + html);
			
			// Scales the page so the banner's width fills the display, as a percentage: a
			// 1080-pixel display and a 320-pixel banner give 337.5, truncated to 337.
			Double scale = Double.valueOf(mDisplayWidth)/Double.valueOf(banner.width)*100;
			
			mBannerContainer.setInitialScale(scale.intValue());
			mBannerContainer.loadData(html, "text/html", "utf-8");
			mBannerContainer.setVisibility(View.VISIBLE);
			sPerScreenCount++;
			sPerSessionCount++;
		}
	}
	
	
	class AdViewHandler extends Handler {		
		public AdViewHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the daemon thread, so a network request made here does not block the view's
			// thread.
			case MSG_REFRESH:
				if (canShowMore()) {
					Banner tempBanner = mBannerCache.getBanner();
					final Banner banner = (tempBanner != null)? tempBanner : requestBanner();
					// UI work has to run on the view's thread, not on the daemon
					RlzAdView.this.post(new Runnable(){
						public void run() {
							showBanner(banner);
						}
					});
					// The next refresh is queued only while more banners are allowed; otherwise
					// the posted hide also quits this thread.
					sendEmptyMessageDelayed(MSG_REFRESH, mRefreshInterval);
				} else {
					RlzAdView.this.post(new Runnable(){
						public void run() {
							hide();
						}
					});
				}
				break;
			case MSG_SEND_STATS:
				pushStatistics();
				break;
			}
		}
		
	};
	
	Banner requestBanner() {
		Map<Object, Object> auxiliary = new HashMap<Object,Object>();
		auxiliary.put(BannerEngineConstants.KEY_LANDING_WIDTH, mDisplayWidth);
		auxiliary.put(BannerEngineConstants.KEY_LANDING_HEIGHT, mDisplayHeight);
		Integer bestWidth = getSuitableBannerWidth(mDisplayWidth);
		if ( bestWidth != null)
		    auxiliary.put(BannerEngineConstants.KEY_BANNER_WIDTH, bestWidth);
		float[] location = mLocationHelper.getLastLocationFloat();
		if (location != null) {
			auxiliary.put(BannerEngineConstants.KEY_LATITUDE, location[0]);
			auxiliary.put(BannerEngineConstants.KEY_LONGITUDE, location[1]);
		}
		auxiliary.put(BannerEngineConstants.KEY_ACTIONS, new int[]{1,2,4,8,32});
		auxiliary.put(BannerEngineConstants.KEY_SOURCE_INFO, getSourceInfo());
	    auxiliary.put(BannerEngineConstants.KEY_BANNER_LIBRARY_VERSION, BannerEngineConstants.BANNERENGINE_VERSION);
		Banner banner = null;
		int counter = 0;
		try {
		    // Retry limit of one attempt per 5 seconds of the refresh period, e.g. (6000 + 30000)
		    // / 1000 / 5 = 7; the do-while still tries once when this is 0.
		    int maxCounts=(int) (mConfig.exposure+mConfig.delay)/1000/5;
		    do {
			    JSONObject resp = MpxUtils.invokeGenericMethodForJSONResponse(getBannerEngineUrlTemplate(), auxiliary);
			    // An exception from the request or the constructor ends the loop at once, keeping
			    // the previous attempt's banner, which is null on the first try.
			    banner = new Banner(resp);
			    counter++;
		    } while(!Banner.isBannerValid(banner)&&(counter<maxCounts));
            if (!Banner.isBannerValid(banner)) {
                LogWrapper.w(LOG_TAG, "Banner loading failed after "+counter+" attempts");
            }
		} catch (Exception e) {
		    LogWrapper.w(LOG_TAG, "Getting next banner failed because of exception", e);
		}
	    // Any non-null result is cached, including one that still fails isBannerValid after the
	    // retries ran out.
	    if (banner != null) {
	    	mBannerCache.putBanner(banner);
	    }
		return banner;
	}
	
	boolean canShowMore() {
		// A limit of 0 means unlimited; with bannersPerSession 5, the fifth shown banner makes
		// this false and stops further refreshes.
		boolean sessionUnlimited = (mConfig.bannersPerSession == 0);
		boolean sessionOk = sessionUnlimited || (sPerSessionCount < mConfig.bannersPerSession);
		// strategy 1 limits the number of banners per activity
		boolean activityBased = mConfig.strategy == 1;
		// Under any strategy other than 1, the per-screen count is ignored.
		boolean screenUnlimited = (mConfig.bannersPerActivity == 0);
		return sessionOk && (!activityBased || screenUnlimited || (sPerScreenCount < mConfig.bannersPerActivity));
	}

	/**
	 * An expired session is a session that has lost activity for a configured amount of time. 
	 * Each time the last active banner view is hidden, the point in time is recorded.
	 * @return <code>true</code> if a session has expired, otherwise <code>false</code>
	 */
	private boolean isSessionExpired() {
		boolean hasExpiredStrategy = (mConfig.sessionExpiryTime != 0);
		// A sessionExpiryTime of 0 means sessions never expire. An sLastAccess of 0, as before any
		// hide, makes the elapsed time the full clock value, so any positive expiry counts as
		// expired.
		return hasExpiredStrategy && (System.currentTimeMillis() - sLastAccess > mConfig.sessionExpiryTime);
	}
	
	private String getSourceInfo() 
	{
	    String stringSourseInfo = null;

	    Context context = MpxApplication.ctx;
	    Resources resources = context.getResources();
	    String appName = null;
	    try
	    {
	        String packageName = context.getPackageName();
	        appName = resources.getText(resources.getIdentifier("app_name", "string", packageName)).toString();
	    }
	    catch (Resources.NotFoundException e)
	    {
	        LogWrapper.e(LOG_TAG, "Obtaining app_name failed" + e);
	    }

	    String versionNumber = Utils.getVersionNumberForMpx(context);

	    // Produces text like Android <release> <manufacturer>-<model> <app name> v.<version>; if
	    // app_name is not found, the name part reads null.
	    stringSourseInfo = "Android " + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + "-" + Build.MODEL + " " + appName + " v." + versionNumber;
	    return stringSourseInfo;
	}
	
	/**
	 * Obtain banner width that most fits given width
	 * @param maxWidth maximum allowed width
	 * @return the largest value from mConfig.availableBannerWidths that does not exceed maxWidth,
	 * -1 if no such value exists, or <code>null</code> if <code>mConfig.availableBannerWidths</code> is empty.
	 */
	private Integer getSuitableBannerWidth(int maxWidth)
	{
        int[] bannerWidths = mConfig.availableBannerWidths;

        if(bannerWidths == null || bannerWidths.length == 0)
        {
            return null;
        }

        // For example, widths 320, 480 and 720 with maxWidth 600 give 480, and with maxWidth 300
        // give -1, which requestBanner still sends as the width.
        int bestWidth = -1;
        for(int candidateWidth : bannerWidths)
        {
            if(candidateWidth <= maxWidth && candidateWidth > bestWidth)
            {
                bestWidth = candidateWidth;
            }
        }

        return bestWidth;
    }
    
    /**
     * Obtain template key for banner engine service
     * @return the first key that has a value, or <code>null</code>
     */
    private String getBannerEngineUrlTemplate()
    {
        String[] tag = {BannerEngineConstants.URL_TEMPLATE_KEY_BANNER_ENGINE, BannerEngineConstants.URL_TEMPLATE_KEY_OLD_BANNER_ENGINE};
        return getNonEmptyProperty(tag);
    }
    
    /**
     * Obtain template key for the message that reports a banner click
     * @return the first key that has a value, or <code>null</code>
     */
    private String getBannerClickedUrlTemplate()
    {
        String[] tag = {BannerEngineConstants.URL_TEMPLATE_KEY_BANNER_CLICK_STATS, BannerEngineConstants.URL_TEMPLATE_KEY_OLD_BANNER_CLICK_STATS}; 
        return getNonEmptyProperty(tag);
    }
    
    /**
     * Find the first tag that has an application constant
     * @param tag array of tags to be tested
     * @return the first tag with a non-null value, or <code>null</code> if none has one
     */
    private String getNonEmptyProperty(String[] tag)
    {
        for(String t : tag)
        {
            String s = MpxApplication.getSyncAppConstant(t);
            if (s != null)
            {
                // Returns the key itself, not its value, and checks keys in array order, so the
                // newer key is preferred over the old one.
                return t;
            }
        }
        return null;
    }

    @Override
	public boolean handleMessage(Message msg) {
		boolean rc=true;
		if(msg.what==CLICK_ON_URL)
		{
		    // A link load comes back here as a delayed CLICK_ON_WEBVIEW, the same message a
		    // touch-down schedules.
		    handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);
		}
        else if (msg.what==CLICK_ON_WEBVIEW)
        {
            // Statistics go to the daemon thread; if that thread's looper has quit, the message is
            // not delivered.
            mAdViewHandler.sendEmptyMessage(MSG_SEND_STATS);

            try
            {
                Uri uri = null;

                if (mBanner != null)
                {
                    uri = mBanner.actionUri;
                }

                if(uri == null)
                {
                    // The configured default action is the fallback when no banner is shown or the
                    // banner has no action URI.
                    uri = mConfig.defaultAction;
                }

                if(uri != null)
                {
                    Intent messageIntent = new Intent(Intent.ACTION_VIEW, uri);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(messageIntent);
                }
            }
            catch (Exception e)
            {
                LogWrapper.e(LOG_TAG, "Unexpected exception in onClick of showBannerPopup", e);
            }
        }
	    else
	    {
	        rc=false;
	    }
		return rc;
	}
}
