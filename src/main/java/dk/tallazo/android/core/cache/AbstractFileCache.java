/*
 * A two-level cache keyed by String: entries live in the inherited in-memory MemoryCache and are
 * mirrored as files in a per-subclass folder on external storage. Two Properties files in that
 * folder persist the key-to-file-name map and the key-to-expiry-time map. The constructor loads
 * both maps, then drops names whose files are gone. put writes to memory, then to the file, then
 * to both maps; get tries memory, falls back to the file, slides its expiry and puts the value
 * back into memory. Subclasses supply the file format and the folder name.
 */
package dk.tallazo.android.core.cache;

import android.os.Environment;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public abstract class AbstractFileCache<Value> extends MemoryCache<String, Value> {

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = -1088743807649691739L;
	protected static final String KEY_EXPIRATION_MAP_FILE_NAME = "keyExpirationMap";
	protected static final String KEY_TO_FILE_MAP_FILE_NAME = "keyToFileMap";

	
	private static final String LOG_TAG = AbstractFileCache.class.getSimpleName();

	
	// ///////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	// ///////////////////////////////////////////////////////////////////////////
	protected String cacheFolder;
	/**
	 * Maps a key to a file name relative to cacheFolder. Paths are built by plain concatenation,
	 * so cacheFolder has to end with '/'.
	 */
	protected java.util.Properties keyToFileMap;

	
	// ///////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////////////////////////////////////////////////////////////////
	public AbstractFileCache(long dataLifeTime, boolean autoremove, boolean useInternal) {
		super(dataLifeTime, autoremove);
		LogWrapper.i(LOG_TAG, "AbstractFileCache()");
		if (useInternal) {
			throw new UnsupportedOperationException(
					"Internal storage currently is not supported.");
		} else {
			// Without mounted external storage, construction fails before any map is read.
			if (!this.isExternalStorageAvailable()) {
				throw new UnsupportedOperationException(
						"Internal storage currently is not supported.");
			}
			// For BitmapDrawableFileCache this yields <external
			// root>/Android/data/<package>/files/bitmapCache/.
			cacheFolder = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MpxApplication.ctx.getPackageName() + "/files/" + this.getFileStorageFolderName();
		}
		
		// The maps must load before cacheCleanup prunes them. Both calls are overridable and run
		// before subclass field initializers, so a field a subclass assigns in these overrides
		// must have no initializer, or it would be reset afterwards.
		loadFileMaps();
		cacheCleanup();
	}

	protected void loadFileMaps() {
		keyToFileMap = this.loadKeyToFileMap();
		key2expiryTimeMap = this.loadExpirationMap();
	}

	/**
	 * Prunes in memory only; the map file changes the next time saveKeyToFileMap runs.
	 */
	protected void cacheCleanup() {
		Collection<Object> filenamesCollection = (keyToFileMap.values());
		Iterator<Object> iterator = filenamesCollection.iterator();

		while (iterator.hasNext()) {
			String filename = (String) iterator.next();
			File file = new File(this.cacheFolder, filename);
			if (!file.exists()) {
				// Removing through the values view's iterator removes the whole key entry from the
				// Properties.
				iterator.remove();
			}
		}
	}

	/**
	 * Gives null when storage is unmounted. A missing or unreadable file, as on first run, leaves
	 * an empty map.
	 */
	protected Properties loadKeyToFileMap() {
		if (!isExternalStorageAvailable()) {
			return null;
		} else {
			java.util.Properties hashMap = new java.util.Properties();
			try {
				hashMap.load(new FileInputStream(this.cacheFolder
						+ KEY_TO_FILE_MAP_FILE_NAME));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hashMap;
		}
	}

	/**
	 * Rewrites the whole map file on each change. It skips silently when storage is read-only and
	 * only prints errors.
	 */
	protected void saveKeyToFileMap() {
		if (!isExternalStorageWritable())
			return;

		try {
			FileOutputStream outputStream = new FileOutputStream(this.cacheFolder
					+ KEY_TO_FILE_MAP_FILE_NAME);
			try {
				keyToFileMap.store(outputStream, null);
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateKeyToFileMap(String key, String filename) {
		keyToFileMap.setProperty(key.toString(), filename);
		this.saveKeyToFileMap();
	}

	protected void removeElementFromKeyToFileMap(String key) {
		keyToFileMap.remove(key);
		this.saveKeyToFileMap();
	}

	/**
	 * A missing file gives an empty map. A stored value that is not a valid long, such as "abc",
	 * becomes -1.
	 */
	protected HashMap<String, Long> loadExpirationMap() {
		java.util.Properties properties = new java.util.Properties();
		java.util.HashMap<String, Long> hashMap = new java.util.HashMap<String, Long>();

		try {
			properties.load(new FileInputStream(this.cacheFolder
					+ KEY_EXPIRATION_MAP_FILE_NAME));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// copy values from properties into hashmap
		Set<Object> set = properties.keySet();

		for (Object object : set) {

			String key = (String) object;
			long expirationTime = -1;
			try {
				expirationTime = Long.parseLong(properties.getProperty(key,
						Long.toString(System.currentTimeMillis())));
			} catch (NumberFormatException ex) {
				expirationTime = -1;
			}

			hashMap.put(key, expirationTime);
		}

		return hashMap;
	}

	protected void saveExpirationMap() {
		if (!this.isExternalStorageWritable() || key2expiryTimeMap == null)
			return;

		java.util.Properties properties = new java.util.Properties();

		try {
			Set<String> keySet = key2expiryTimeMap.keySet();
			for (String key : keySet) {
				if (key == null) {
					LogWrapper.i(LOG_TAG, "key is NULL expirationTime = "
							+ String.valueOf(key2expiryTimeMap.get(key)));
				}
				properties.put(key,
						Long.toString(key2expiryTimeMap.get(key)));
			}

			FileOutputStream outputStream = new FileOutputStream(this.cacheFolder
					+ KEY_EXPIRATION_MAP_FILE_NAME);
			try {
				properties.store(outputStream, null);
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sliding expiry: only a key that already has an expiry other than -1 gets now + dataLifeTime.
	 * For example, with a 60000 ms lifetime, a read at time t moves the expiry to t + 60000. The
	 * file is saved only when the expiry changes.
	 */
	protected void updateExpirationMap(String key) {
		if (key2expiryTimeMap != null) {
			Long entry = key2expiryTimeMap.get(key);
			if (entry != null && !entry.equals(-1L)) {
				Long expirationPeriod = System.currentTimeMillis()
						+ dataLifeTime;
				key2expiryTimeMap.put(key, expirationPeriod);
				this.saveExpirationMap();
			}
		}
	}

	/**
	 * Takes a period, not a time. -1 is stored as it is; any other period gets now added, so a
	 * period of 5000 at now = 1000 stores 6000.
	 */
	protected void updateExpirationMap(String key, long expirationPeriod) {
		long expTime = expirationPeriod;
		if (expirationPeriod != -1)
			expTime += System.currentTimeMillis();

		key2expiryTimeMap.put(key, expTime);
		this.saveExpirationMap();
	}

	@Override
	public Value put(String key, Value value) {
		// The default expiry time is now plus dataLifeTime.
		long expirationTime = System.currentTimeMillis() + this.dataLifeTime;
		return this.put(key, value, expirationTime);
	}

	@Override
	public Value put(String key, Value value, long expirationTime) {
		LogWrapper.i(LOG_TAG, "put()");
		// The memory copy is stored even when the disk write below is skipped.
		super.put(key, value, expirationTime);

		if (!isExternalStorageWritable()) {
			LogWrapper.d(LOG_TAG, "put(), external storage is not available");
			// Callers get null when only the memory copy was stored.
			value = null;
		} else {
			// expirationTime is an expiry time; updateExpirationMap takes the period from now.
			if (expirationTime != -1)
				expirationTime -= System.currentTimeMillis();

			String FileName = this.getFileName(key);

			try {
				// Writes the file first and records the maps only after it, so the maps never
				// point at a name before write has been called.
				this.write(value, this.cacheFolder, FileName);
				updateKeyToFileMap(key, FileName);
				updateExpirationMap(key, expirationTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The expiry map is saved even if the write above threw.
			this.saveExpirationMap();
		}
		// Returns the value that was stored, not the previous value as Map.put would.
		return value;
	}

	@Override
	public void clear() {
		LogWrapper.i(LOG_TAG, "clear()");
		super.clear();

		// Keys are copied first, because remove changes keyToFileMap while the loop would still
		// iterate it.
		Set<Object> keySet = new HashSet<Object>();
		for (Object object : keyToFileMap.keySet()) {
			keySet.add(object);
		}
		for (Object key : keySet) {
			this.remove((String) key);
		}

		this.saveExpirationMap();
	}

	public Object get(String key) {
		LogWrapper.i(LOG_TAG, "get()");
		if (!key.contains("//"))
			key = getResourceUrlByFileName(key);
		
		if (key == null) {
			return null;	
		}
		
		Object value = super.get(key);
		if (value != null) {
			LogWrapper.d(LOG_TAG, "get(), resource was found in memory cache.");
		} else {
			String filename = keyToFileMap.getProperty(key);

			value = read(this.cacheFolder + filename);

			// The expiry slides on every disk lookup, whether or not the read returned a value.
			updateExpirationMap(key);

			if (value != null) {
				// Keeps the expiry time that was just slid; an entry without one counts from now.
				Long expiryTime = key2expiryTimeMap.get(key);
				super.put(key, (Value) value, expiryTime != null ? expiryTime : System.currentTimeMillis() + dataLifeTime);
			}
		}

		return value;
	}
	
	/**
	 * A linear scan over all entries; the first key whose file name matches wins.
	 */
	protected String getResourceUrlByFileName(String filename) {
		Set<Object> keySet = keyToFileMap.keySet();
		for (Object key : keySet) {
			String value = (String) keyToFileMap.get(key);
			if (value.equals(filename)) {
				return (String) key;
			}
		}
		
		return null;
	}

	public Value remove(String key) {
		LogWrapper.i(LOG_TAG, "remove()");
		String filename = keyToFileMap.getProperty(key);

		File file = new File(this.cacheFolder + filename);

		// The key leaves the file map only when the file was actually deleted. The memory entry is
		// removed either way.
		boolean result = file.delete();
		if (result == true) {
			this.removeElementFromKeyToFileMap(key);
		}

		return super.remove(key);
	}

	@Override
	protected void clearExpired() {
		if (this.autoremove) {
			LogWrapper.i(LOG_TAG, "clearExpired()");
			Set<String> set = new HashSet<String>();

			for (String key : key2expiryTimeMap.keySet()) {
				if (hasExpired(key)) {
					set.add(key);
				}
			}

			for (String key : set) {
				this.remove(key);
			}
		}

		this.saveExpirationMap();
	}

	protected boolean isExternalStorageAvailable() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Evaluates to true only when the state is exactly MEDIA_MOUNTED.
	 */
	protected boolean isExternalStorageWritable() {
		if (this.isExternalStorageAvailable()
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	protected File createFile(String sourceFolder, String sourceFile)
			throws IOException {
		// Missing parent folders are created on first use. An existing file is reused, and
		// FileOutputStream truncates it.
		File file = new File(sourceFolder + sourceFile);
		if (file.exists() == false) {
			File parent = file.getParentFile();
			if (!parent.isDirectory())
				parent.mkdirs();
			file.createNewFile();
		}

		return file;
	}

	protected FileOutputStream createFileOutputStream(String sourceFolder, String sourceFile)
			throws IOException, FileNotFoundException {
		File file = this.createFile(sourceFolder, sourceFile);

		FileOutputStream fileOutputStream = new FileOutputStream(file);

		return fileOutputStream;
	}

	protected String getFileName(String key) {
		// Files are named by Utils.getMd5Hash of the key, so a key such as a URL never becomes a
		// path directly.
		String filename = Utils.getMd5Hash(key);
		return filename;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ABSTRACT METHODS
	// ///////////////////////////////////////////////////////////////////////////

	protected abstract void write(Value value,
			String sourceFolder, String sourceFile);

	/**
	 * Receives the full path, cacheFolder plus file name, and may return null, which get treats as
	 * a miss.
	 */
	protected abstract Value read(String filename);

	/**
	 * Must end with '/', because it is the last part of cacheFolder and file names are appended to
	 * it directly.
	 */
	protected abstract String getFileStorageFolderName();
	
	
}
