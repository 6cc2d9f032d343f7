/*
 * Keeps HTTP responses as files under the app cache directory, as a process-wide ResponseCache
 * built on FileResponseCache. install makes it the default only when no cache is set yet. getFile
 * names each entry by an MD5 hex of the URI, and isStale judges an entry's age from the request's
 * Cache-Control max-age and the file's modified time. get and put pass through, put also logging
 * whether the connection allows caching.
 */
package dk.tallazo.android.app;

import android.content.Context;
import android.util.Log;

import com.google.android.filecache.FileResponseCache;

import dk.tallazo.android.core.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class FileCache extends FileResponseCache {

	private static final String TAG = FileCache.class.getSimpleName();

	private static final String MAX_AGE_PREFIX = "max-age=";

	private final Context mContext;

	/**
	 * Repeat calls find the FileCache already installed and return. A different cache that is
	 * already set is kept and only logged, so in that case this one is not used.
	 */
	public static void install(Context ctx) {
		ResponseCache responseCache = ResponseCache.getDefault();

		if (responseCache instanceof FileCache) {
			LogWrapper.d(TAG, "Cache has already been installed.");
			return;
		}

		if (responseCache == null) {
			FileCache dropCache = new FileCache(ctx);
			ResponseCache.setDefault(dropCache);
		} else {
			Class<? extends ResponseCache> responseCacheClass = responseCache.getClass();
			LogWrapper.e(TAG, "Another ResponseCache has already been installed: " + responseCacheClass);
		}
	}
	
	@Override
	public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders)
			throws IOException {
		return super.get(uri, requestMethod, requestHeaders);

	}
	
	@Override
	public CacheRequest put(URI uri, URLConnection connection)
			throws IOException {
		LogWrapper.d(TAG,"CacheUsedInUrlConnection:" + connection.getUseCaches());
		return super.put(uri,connection);
	}

	/**
	 * All entries live in a "filecache" subfolder of the context's cache directory.
	 */
	private static File getCacheDir(Context context) {
		File cacheDir = context.getCacheDir();
		return new File(cacheDir, "filecache");
	}
	
	public FileCache(Context context) {
		mContext = context;
	}

	/**
	 * Returns true if the request's Cache-Control max-age is 0 or the cached
	 * file, judged by its modified timestamp, is older than max-age seconds.
	 */
	@Override
	protected boolean isStale(File file, URI uri, String requestMethod, Map<String, List<String>> requestHeaders,
			Object cookie) {
		
		// The lowercase key is tried first, then the capitalised one, because the map is looked up
		// by exact key.
		List<String> values = requestHeaders.get("cache-control");
		
		LogWrapper.d(TAG, "isStale:" + requestHeaders.toString());
		
		if (values == null) {
			values = requestHeaders.get("Cache-Control");
			LogWrapper.e(TAG, "1(values == null)");
		}
		
		if (values == null) {
			LogWrapper.e(TAG, "2(values == null) ");
		}
		
		if (values != null) {
			for (String value : values) {
				// A value counts only if it begins with "max-age=". Other directives and
				// unparsable numbers are skipped, and with no match the file is treated as fresh.
				if (value.startsWith(MAX_AGE_PREFIX)) {
					try {
						long maxAge = Long.parseLong(value.substring(MAX_AGE_PREFIX.length()));
						if (maxAge == 0) {
							LogWrapper.e(TAG, "true ( maxAge == 0L )");							
							return true;
						}
						// Age is counted in whole seconds, rounded down. A file written 90,500 ms
						// ago is 90 s old and stale under max-age=60. At 60,999 ms it is 60 s old
						// and still fresh.
						long ageInSeconds = (System.currentTimeMillis() - file.lastModified()) / 1000;

						if (ageInSeconds > maxAge) {
							LogWrapper.e(TAG, "true ( ageInSeconds > maxAge )");
							return true;
						}
					} catch (NumberFormatException e) {
						// this value wasn't a number... ignore
						LogWrapper.e(TAG, "Failed to parse Cache-Control: " + value, e);
					}
				}
			}
		}
		Log.e(TAG, "False last");
		return false;
	}

	@Override
	protected File getFile(URI uri, String requestMethod, Map<String, List<String>> requestHeaders, Object cookie) {
		try {
			File cacheDir = getCacheDir(mContext);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(String.valueOf(uri).getBytes("UTF-8"));
			byte[] output = digest.digest();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < output.length; i++) {
				// Each byte becomes one or two hex digits, since no zero padding is added, so
				// names run from 16 to 32 characters.
				builder.append(Integer.toHexString(output[i] & 0xff));
			}
			String key = builder.toString();

			return new File(cacheDir, key);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5 and UTF-8, so these wrapped exceptions are not
			// expected to be thrown.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
