/*
 * Loads images from URLs into BitmapDrawables, keeps them in an in-memory map keyed by URL string,
 * and sets them on ImageViews. Downloads run one at a time on a single background thread. Results
 * come back through a Handler created on the calling thread, which therefore needs a Looper. A
 * second map records the latest URL requested for each ImageView, so that a late download never
 * overwrites a newer request. One shared instance holds both maps and the caching flag.
 */
package dk.tallazo.android.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageURLResolver {

	private static final String LOG_TAG = ImageURLResolver.class.getSimpleName();
	
	/**
	 * The post-increment test in the download loop allows up to 51 attempts, because tryCounter
	 * values 0 through 50 all pass the check.
	 */
	private static final int MAX_ATTEMPTS = 50;
	
	/**
	 * Only downloadAndCacheImage adds entries; they are removed only on read, and only while
	 * caching is disabled.
	 */
	private final ConcurrentHashMap<String, BitmapDrawable> urlString2DrawableMap = new ConcurrentHashMap<String, BitmapDrawable>();
	
	protected final ConcurrentHashMap<ImageView, String> imageView2urlStringMap = new ConcurrentHashMap<ImageView, String>();

	private static ImageURLResolver theInstance;
	
	private Executor executor = Executors.newSingleThreadExecutor();

	private boolean cachingEnabled;
	
	/**
	 * Get singleton instance of ImageURLResolver.
	 * @return ImageURLResolver
	 */
	public static ImageURLResolver getInstance() {
		return getInstance(true);
	}
	
	/**
	 * Get singleton instance of ImageURLResolver.
	 * @param enableCaching will caching be enabled? 
	 * @return ImageURLResolver
	 */
	public static ImageURLResolver getInstance(boolean enableCaching) {
		// Every call overwrites the caching flag on the shared instance, so the latest caller's
		// choice applies to all users.
		if (theInstance == null) {
			theInstance = new ImageURLResolver();
		}
		if (theInstance != null) {
			theInstance.cachingEnabled = enableCaching;
		}
		return theInstance;
	}
	
	private ImageURLResolver(){}

	/**
	 * Will retrieve <code>BitmapDrawable</code> from in-memory cache for the specified @param urlString
	 * <code>String</code>.
	 * <p>If cache does not contain <code>BitmapDrawable</code> for the specific <code>String</code>, <code>null</code> will be returned.
	 * <p><code>BitmapDrawable</code>s are cached in-memory while the manager is active.
	 * @param urlString The <code>String</code> to retrieve the <code>BitmapDrawable</code> for.
	 * @return The corresponding <code>BitmapDrawable</code> or <code>null</code> if no corresponding <code>BitmapDrawable</code> exists in the cache.
	 */
	public BitmapDrawable getCachedImage(String urlString) {
		 
		BitmapDrawable drawable = null;
		if (Utils.isStringEmpty(urlString)) {
			LogWrapper.w(LOG_TAG, "Trying to access a cached image by an empty string key");
		} else {
			drawable = urlString2DrawableMap.get(urlString);
			// With caching off, each drawable is handed out once and then dropped from the map.
			if(!cachingEnabled){
				urlString2DrawableMap.remove(urlString);
			}
		}
		return drawable;
		
	}

	/**
	 * Download an image from an URL.
	 * @param urlString
	 * @return if the image has been downloaded, return it, otherwise null.
	 */
	public BitmapDrawable downloadImage(String urlString) {
		// The download runs on the calling thread and blocks it; the second map read returns
		// whatever the download stored, or null if it stored nothing.
		BitmapDrawable drawable = getCachedImage(urlString);
		
		if (drawable == null) {
			downloadAndCacheImage(urlString);
		}
		
		drawable = getCachedImage(urlString);

		return drawable;
	}
	
	/**
	 * Download an image from an URL in the background if it is not cached yet.
	 * @param urlString
	 * @return the cached image, or null if it is being downloaded.
	 */
	public BitmapDrawable downloadImageAsyncIfNotCached(final String urlString, final ImageDownloadListener postLoad) {
		BitmapDrawable image = getCachedImage(urlString);
		
		if (image == null) {
			
			// Captures the caller's thread so the listener runs there rather than on the executor
			// thread; the listener gets null if the download failed.
			final Handler handler = new Handler();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					downloadAndCacheImage(urlString);
					if (postLoad != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								postLoad.imageDownloaded(getCachedImage(urlString));
							}
						});
					}
				}
			});
		}
		
		// Null here means a download was queued, and the listener will deliver the result.
		return image; 
	}
	

	public void setImageFromURLToImageView(String urlString, ImageView imageView) {
		setImageFromURLToImageView(urlString, imageView, null);
	}
	
	@SuppressWarnings("deprecation")
	public void setImageFromURLToImageView(final String urlString, final ImageView imageView, Drawable	loadingDrawable) {
		
		LogWrapper.d(LOG_TAG, "setImageFromURLToImageView urlString: [" + urlString + "]");
		BitmapDrawable cachedImage = getCachedImage(urlString);
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
			// Removing the pending entry makes any earlier queued download for this view discard
			// its result instead of replacing this image.
			imageView2urlStringMap.remove(imageView);
		} else if ( Utils.isStringEmpty(urlString) == false ) {
			// A null loadingDrawable leaves the view blank until the image arrives.
			imageView.setImageDrawable(loadingDrawable);
			
			imageView2urlStringMap.put(imageView, urlString);
			
			final Handler handler = new Handler();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Drawable drawable = downloadImage(urlString);
					handler.post(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							// Applies the result only if this URL is still the last one requested
							// for the view; a later request for another URL, or a cache hit, has
							// replaced or removed the entry.
							String lastCachedUrl = imageView2urlStringMap.get(imageView);
							if (urlString.equals(lastCachedUrl)) {
								imageView.setImageDrawable(drawable);
								imageView2urlStringMap.remove(imageView);
							}
						}
					});
				}
			});
		}
	}
	
	
	/**
	 * Download an image from the specified <code>URL</code> and cache its generated <code>BitmapDrawable</code>.
	 * <p>The <code>BitmapDrawable</code> can be accessed through <code>getCachedImage</code>.
	 * @param urlString The <code>URL</code> to download an image from.
	 */
	protected void downloadAndCacheImage(String urlString) {
		
		LogWrapper.d(LOG_TAG, "Going to download image from url:" + urlString);
		
		if ( Utils.isStringEmpty(urlString) ) {
			LogWrapper.i(LOG_TAG, "Image download skipped because of empty url string");
			return;
		}

		Bitmap bitmap = null;
		int tryCounter = 0;
		BufferedInputStream bis = null;
		
		
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e1) {
			LogWrapper.w(LOG_TAG, "Parsing image URL: " + urlString + " failed.", e1);
			return;
		}

		// Retry only while decoding yields no bitmap; an exception ends the attempts
		try {
			// Each attempt opens a new connection to the same URL and decodes the stream from its
			// start.
			while ( bitmap == null && tryCounter++ <= MAX_ATTEMPTS ) {
				bis = new BufferedInputStream(url.openStream());
				bitmap = BitmapFactory.decodeStream(bis);
			}
		} catch (Exception ele) {
			LogWrapper.w(LOG_TAG, "Image download failed with exception.", ele);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ioe) {
					LogWrapper.w(LOG_TAG, "Closing image stream failed.", ioe);
				}
			}
		}

		if (bitmap != null) {	// If bitmap was built successfully, insert into cache
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			urlString2DrawableMap.put(urlString, drawable);
			LogWrapper.d(LOG_TAG, "Image downloaded: (" + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + ")\nCached images count: " + urlString2DrawableMap.size());
		} else {
			LogWrapper.w(LOG_TAG, "Failed to download image from " + urlString);
		}
	}

	
}
