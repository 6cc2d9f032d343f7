package dk.tallazo.android.bannerengine;

import android.os.Handler;
import android.os.Message;

/**
 * This cache is used to keep previously received banner (if available) in order to avoid
 * extra request upon starting a new activity and at the same time allows to preserve
 * both banners (i.e. those that is preloaded and the one that is on screen)
 * 
 */
public final class RlzBannerCache {
    
	/**
	 * Created eagerly, so the engine configuration is read when this class first loads and the TTL
	 * is fixed from then on.
	 */
	private static final RlzBannerCache sINSTANCE = new RlzBannerCache();
		
	private static final int MSG_CLEAR_CACHE = 0x1;
	
	private volatile Banner mCachedBanner;
	
	/**
	 * Binds to the looper of the thread that first loads this class. putBanner runs on the daemon
	 * thread, but clearing happens on that looper.
	 */
	private final Handler mCleanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_CLEAR_CACHE == msg.what) {
                clearCache();
            }
        };
	};
	
	private final long mCacheTimeToLive;

	private RlzBannerCache() {
	   final BannerEngine.Configuration config = BannerEngine.getInstance().getConfiguration();
       mCacheTimeToLive = config.exposure;
	}
	
	static RlzBannerCache getInstance() {
		return sINSTANCE;
	}

	public Banner getBanner() {
		return mCachedBanner;
	}

	public void putBanner(Banner banner) {
		mCachedBanner = banner;
		// Older clear messages are not removed, so an earlier pending clear can empty a newer
		// banner early.
		mCleanHandler.sendEmptyMessageDelayed(MSG_CLEAR_CACHE, mCacheTimeToLive);
	}

	private void clearCache() {
		mCachedBanner = null;
	}
	
}
