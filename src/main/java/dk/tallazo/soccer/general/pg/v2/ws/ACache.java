/*
 * Keeps string responses on disk with per-key expiry. write stores each value in its own file
 * under the app's private cache directory and records a Registry entry holding the expiry moment.
 * get serves a value only while that entry is still valid. The registry list is shared state,
 * saved as JSON in a private app file after every write and cleanup. The single instance needs
 * init with a context before use, because file paths come from that context; init reloads the
 * saved registry and then removes lapsed entries.
 */
package dk.tallazo.soccer.general.pg.v2.ws;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.core.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class for caching service response for certain time period 
 */
public class ACache {
	
	public static final int C_CACHE_2_HOURS = 2;

	/**
	 * Durations are in minutes, as write takes them: 24 * 60 = 1440 minutes for one day.
	 */
	public static final int C_CACHE_1_DAY = 24 * 60;

	public static final int C_CACHE_HOUR = 60;

	public static final int C_CACHE_5_MINUTE = 5;

	public static final int C_CACHE_MINUTE = 1;

	private final String LOG_TAG = ACache.class.getSimpleName();

	private static final String CACHE_FOLDER = "cache";

	private static ACache instance = null;

	Context context;
	
	List<Registry> registries = new ArrayList<Registry>();

	/**
	 * One cache entry: the key and its absolute expiry time in epoch milliseconds, serialized to
	 * and from the registry file with Gson.
	 */
	static class Registry {
		String name = "";
		long expirationDate;

		public Registry(String name, long timeInMs) {
			super();
			this.name = name;
			this.expirationDate = new Date().getTime() + timeInMs;
		}

		/**
		 * The comparison is strict, so an entry whose expiry equals the current millisecond
		 * already counts as expired.
		 */
		public boolean isValid() {
			return expirationDate > new Date().getTime();
		}
	}

	private ACache() {
		super();
	}

	public static ACache getInstance() {
		if (instance == null) {
			instance = new ACache();
		}
		return instance;
	}

	public void init(Context appContext) {
		LogWrapper.i(LOG_TAG, "init()");
		this.context = appContext;
		readRegistry();
		clearExpired();
	}

    public void readRegistry() {
        LogWrapper.i(LOG_TAG, "readRegistry()");
        try
        {
            // If the registry file is absent or unreadable, the catch below starts with an empty
            // list, so cache files written earlier stay on disk but are treated as misses.
            FileInputStream inputStream = context.openFileInput(getRegistryName());
            try
            {
                FileChannel fc = inputStream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String json = Charset.defaultCharset().decode(bb).toString();
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<Registry>>() {
                }.getType();
                LogWrapper.i(LOG_TAG, "json: " + json);
                registries = gson.fromJson(json, collectionType);
                if (registries != null) LogWrapper.i(LOG_TAG, "registries got " + registries.size());
                else LogWrapper.i(LOG_TAG, "registries " + registries);

            } finally
            {
                inputStream.close();
            }
        } catch (Exception e)
        {


            registries = new ArrayList<Registry>();
            LogWrapper.i(LOG_TAG, "readRegistry:: " + e.getMessage());

        }

    }

	/**
	 * Rewrites the whole registry file from the in-memory list. Failures are only logged, and the
	 * in-memory list stays authoritative until the next successful write.
	 */
	public synchronized void writeRegistry() {
		LogWrapper.i(LOG_TAG, "writeRegistry() " + registries.size() + " items");
		try {
			Gson gson = new Gson();
			String json = gson.toJson(registries);
			FileOutputStream fos = context.openFileOutput(getRegistryName(), Context.MODE_PRIVATE);

			Writer out = new OutputStreamWriter(fos);
			out.write(json);

			out.close();
			fos.close();

		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "writeRegistry:: " + e.getMessage() + " " + e.getClass(), e);
		}
	}

	public String getRegistryName() {
		return "cache.registry";
	}

	/**
	 * The key is used verbatim in the file name. MD5 below turns any string into a 32-character
	 * hex string that can serve as such a key.
	 */
	protected String getFileName(String key) {
		File dir = context.getDir(CACHE_FOLDER, Context.MODE_PRIVATE);

		String fname = dir.getAbsolutePath() + "/" + key + ".cache";
		return fname;
	}

	/**
	 * Returns null on any miss: the key is unregistered, its entry has expired, or its file cannot
	 * be read.
	 */
	public String get(String key) {
		LogWrapper.i(LOG_TAG, "GET " + key);
		String ret;
		if (!isKeyExistsValid(key)) {
			LogWrapper.i(LOG_TAG, "miss");
			ret = null;
		} else
			try {

				FileInputStream in = new FileInputStream(getFileName(key));
				try {
					FileChannel fc = in.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					ret = Charset.defaultCharset().decode(bb).toString();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				ret = null;
				LogWrapper.i(LOG_TAG, "cache miss " + key + " " + e.getMessage());
			}
		return ret;
	}

	/**
	 * The first entry with a matching name decides. write removes older entries for a key before
	 * adding a new one, so only one is expected.
	 */
	private synchronized boolean isKeyExistsValid(String key) {	
		 boolean ret = false;
		 synchronized (registries) {
			 for (Registry registry : registries) {
					if (registry.name.equals(key)) {
						ret = registry.isValid();
						break;
					}
			 }
		 }
		return ret;
	}

	public synchronized void write(String key, String val, int timeMinutes) {
		LogWrapper.i(LOG_TAG, "WRITE " + key);
		try {
			// The value file is written before the registry entry, so an exception here leaves the
			// registry unchanged.
			FileOutputStream fos = new FileOutputStream(getFileName(key));

			Writer out = new OutputStreamWriter(fos);
			out.write(val);

			out.close();
			fos.close();
			// The milliseconds are computed in int arithmetic, so timeMinutes must stay at or
			// below 35791. For C_CACHE_1_DAY, 1440 * 1000 * 60 = 86,400,000 ms.
			Registry registry = new Registry(key, timeMinutes * 1000 * 60);
			synchronized (registries) {
				// Walks backwards so that removing an index does not shift entries that are still
				// to be checked.
				for (int i = registries.size() - 1; i >= 0; i--) {
					if (registries.get(i).name.equals(key)) {
						registries.remove(i);
					}
				}
				registries.add(registry);
			}
			
			writeRegistry();
		} catch (Exception e) {
			LogWrapper.i(LOG_TAG, "write " + key + " " + e.getMessage());
		}
	}

	public void clearExpired() {
		LogWrapper.i(LOG_TAG, "clearExpired()");

		// Expired entries are gathered first and removed afterwards, because removing from
		// registries while iterating over it would throw ConcurrentModificationException.
		List<Registry> toDelete = new ArrayList<Registry>();
		for (Registry registry : registries) {
			if (!registry.isValid()) {
				toDelete.add(registry);
			}
		}
		File dir = context.getDir(CACHE_FOLDER, Context.MODE_PRIVATE);

		
		for (Registry registry : toDelete) {
			String fname = dir.getAbsolutePath() + "/" + registry.name + ".cache";
			File f = new File(fname);
			f.delete();
		}
		 registries.removeAll(toDelete);
		writeRegistry();
		LogWrapper.i(LOG_TAG, "clearExpired() " + registries.size() + " was left");
	}

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, or the input unchanged
	 * if MD5 is unavailable.
	 */
	public static String MD5(String md5) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits, so the substring keeps a leading
				// zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return md5;
	}
}
