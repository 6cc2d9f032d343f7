/*
 * Caches versioned resources keyed by URL in resourceCache/. Each file is named after the
 * lowercased resource name instead of a hash. A third persisted map, a Java-serialized HashMap
 * from URL to ResourceStorageItem, records each name and version. getFileName reads that map, so
 * put must register an item before the base class writes its file. Items are stored with expiry
 * -1, so reads never slide their expiry.
 */
package dk.tallazo.android.core.cache;

import dk.tallazo.android.core.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractResourceCache<Value> extends AbstractFileCache<Value> {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 6762560158924553635L;
	private static final String CACHED_RESOURCES_MAP_FILE_NAME = "cachedResourcesMap";

	private static final String LOG_TAG = AbstractResourceCache.class.getSimpleName();

	
	// ///////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	// ///////////////////////////////////////////////////////////////////////////
	protected HashMap<String, ResourceStorageItem> cachedResourcesMap;

	
	// ///////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////////////////////////////////////////////////////////////////

	public AbstractResourceCache(long dataLifeTime, boolean autoremove, boolean useInternal) {
		super(dataLifeTime, autoremove, useInternal);
		LogWrapper.i(LOG_TAG, "ResourceCache()");
	}

	private AbstractResourceCache() {
		super(-1, false, false);
	}

	public Value put(String resourceName, String resourceUrl, int resVersion, Value value) {
		LogWrapper.i(LOG_TAG, "put()");

		// lets make sure we store lower case names
		resourceName = resourceName.toLowerCase();
		
		// Lets check if version of the resource has changed
		ResourceStorageItem storedRsrc = this.cachedResourcesMap
				.get(resourceUrl);
		ResourceStorageItem newRsrc;
		if (storedRsrc == null) {
			newRsrc = new ResourceStorageItem(resourceName, resourceUrl, resVersion);
		} else if (storedRsrc.getResourceVersion() >= resVersion) {
			LogWrapper.i(LOG_TAG, "Stored item has higher version than new one.");
			return null;
		} else {
			newRsrc = new ResourceStorageItem(resourceName, resourceUrl, resVersion);
		}

		// Recorded and persisted before super.put, because super.put asks getFileName for the file
		// name, and getFileName reads this map.
		cachedResourcesMap.put(resourceUrl, newRsrc);
		updateCachedResourcesMap(cachedResourcesMap);

		// With -1, super.put stores -1 unchanged as the expiry, and updateExpirationMap(key) never
		// slides it.
		return super.put(resourceUrl, value, -1);
	}

	@Override
	public Value remove(String resourceUrl) {
		LogWrapper.i(LOG_TAG, "remove()");
		
		// The version record is dropped and persisted before super.remove deletes the file and the
		// memory entry.
		this.cachedResourcesMap.remove(resourceUrl);
		updateCachedResourcesMap(cachedResourcesMap);
		
		return super.remove(resourceUrl);
	}
	
	public void removeCachedResourcesRemovedFromServer(Set<String> availableResources) {
		LogWrapper.i(LOG_TAG, "removeCachedResourcesRemovedFromServer()");
		
		// Despite the variable names, the keys are resource URLs, so availableResources must hold
		// URLs. Deletions are gathered first because remove changes this map.
		Set<String> localResouceNamesSet = cachedResourcesMap.keySet();
		Set<String> delSet = new HashSet<String>();
		for (String localResourceName : localResouceNamesSet) {
			if ( !availableResources.contains(localResourceName) ) {
				delSet.add(localResourceName);
			}
		}
		
		for (String resourceName : delSet) {
			this.remove(resourceName);
		}
	}
	
	public boolean shouldResourceBeRedownloaded(String resourceUrl, int resVersion) {
		LogWrapper.i(LOG_TAG, "shouldResourceBeRedownloaded()");
		ResourceStorageItem storedRsrc = cachedResourcesMap.get(resourceUrl);
		// For example, with version 2 stored, asking with 3 returns true and asking with 2 returns
		// false. An unknown URL always returns true.
		if (storedRsrc == null || storedRsrc.resourceVersion < resVersion) {
			return true;
		}
		
		return false;
	}

	@Override
	protected void cacheCleanup() {
		LogWrapper.i(LOG_TAG, "cacheCleanup()");
		super.cacheCleanup();

		Collection<ResourceStorageItem> filenamesCollection = (cachedResourcesMap.values());
		Iterator<ResourceStorageItem> iterator = filenamesCollection.iterator();

		while (iterator.hasNext()) {
			ResourceStorageItem resource = iterator.next();
			File file = new File(cacheFolder, resource.resourceName);
			if (!file.exists()) {
				iterator.remove();
			}
		}
	}
	
	@Override
	protected String getFileName(String key) {
		LogWrapper.i(LOG_TAG, "getFileName()");

		ResourceStorageItem resourceStorageItem = cachedResourcesMap.get(key);

		if (resourceStorageItem == null) {
			return null;
		} else {
			return resourceStorageItem.resourceName;
		}
	}

	@Override
	protected String getFileStorageFolderName() {
		LogWrapper.i(LOG_TAG, "getFileStorageFolderName()");
		// The trailing slash is needed because paths are formed by concatenation.
		return "resourceCache/";
	}

	/**
	 * A missing or unreadable file yields an empty map. The unchecked cast trusts that the file
	 * holds a HashMap of that type.
	 */
	protected HashMap<String, ResourceStorageItem> loadCachedResourcesMap() {
		LogWrapper.i(LOG_TAG, "loadCachedResourcesMap()");
		HashMap<String, ResourceStorageItem> hashMap = null;

		try {
			String filePath = cacheFolder + CACHED_RESOURCES_MAP_FILE_NAME;
			FileInputStream fis = new FileInputStream(filePath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			hashMap = (HashMap) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			hashMap = new HashMap<String, ResourceStorageItem>();
		}

		return hashMap;
	}

	@Override
	protected void loadFileMaps() {
		LogWrapper.i(LOG_TAG, "loadFileMaps()");
		super.loadFileMaps();
		cachedResourcesMap = loadCachedResourcesMap();
	}

	/**
	 * Rewrites the whole map each time. createFileOutputStream creates the folder on first use.
	 */
	protected void updateCachedResourcesMap(HashMap<String, ResourceStorageItem> hashMap) {
		LogWrapper.i(LOG_TAG, "updateCachedResourcesMap()");
		try {
			FileOutputStream fos = this.createFileOutputStream(this.cacheFolder, CACHED_RESOURCES_MAP_FILE_NAME);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(hashMap);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
