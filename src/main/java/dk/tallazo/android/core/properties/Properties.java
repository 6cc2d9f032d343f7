package dk.tallazo.android.core.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains client presetence related data: strings,
 * ids of other statuses etc.
 * 
 */
public class Properties {
    
    /** Hold multiple copies of properties for different 'owner' classes */
    private static HashMap<String, Properties> propertiesMap = new HashMap<String, Properties>();
    
    /** Key of the default properties */
    public static String KEY_DEFAULT = "defaultProperties";
      
    private HashMap<String,Object> data = new HashMap<String,Object>();
    private Persister persister;
    private String name;    
    
    /**
     * Instantiates or retrieves classes for specific owner name
     */
    public static Properties getProperties(String properiesKey, Persister persister) {
        // Instances are cached per key for the life of the process. A later non-null persister
        // replaces the current one, while null keeps it.
        if (!propertiesMap.containsKey(properiesKey)) {
            propertiesMap.put(properiesKey, new Properties(properiesKey, persister));
        }
        Properties props = propertiesMap.get(properiesKey);
        if (persister != null) props.persister = persister; 
        return props;
    }
    
    public static Properties getProperties(String properiesKey) {
        return getProperties(properiesKey, null);
    }
    
    public static boolean propertiesExist(String properiesKey) {
        return propertiesMap.containsKey(properiesKey);
    }
    
    /**
     * Returns default properties (created with deault 'owner' name)
     * @return
     */
    public static Properties getDefaultProperties() {
        return getDefaultProperties(null);
    }
    
    public static Properties getDefaultProperties(Persister persister) {
        return getProperties(KEY_DEFAULT, persister);
    }
    
    private Properties(String name, Persister persister) {
        this.name = name;
        this.persister = persister;
    }
    
    /**
     * Returns name string by which storage is identified
     */
    public String getName() {
        return name;
    }
    
    /**
     * The persister is cleared as well, including keys that were never loaded into memory.
     */
    public void clear() {
        data.clear();
        if (persister != null) {
            persister.clear();
        }
    }
    
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        T result = defaultValue;
        // The in-memory value wins over the persisted one. A key put with null returns null, not
        // the default.
        if (data.containsKey(key)) {
            result = (T) data.get(key);
        } else if (persister != null) {
            result = (T)persister.get(key, defaultValue);
        } 
        return result;
    }
    
    public boolean containsKey(String key) {
        return data.containsKey(key) ? true : persister != null ? persister.containsKey(key) : false;
    }
    
    /**
     * Stores value in-memory
     * @param key
     * @param value
     */
    public void put(String key, Object value) {
        put(key, value, false);
    }
    
    /**
     * Stores value in-memory or persist it permanently
     * @param key
     * @param value
     * @param persist if true - property will be persisted permanently
     */
    public void put(String key, Object value, boolean persist) {
        // The value is stored in memory before the persister check. With persist set and no
        // persister, it stays in memory even though the call throws.
        data.put(key, value);
        if (persist) {
            if (persister == null) {
                throw new IllegalStateException("Cannot persist value as persister was not set for properties: " + name);
            }
            persister.put(key, value);
        }
    }
    
    /**
     * Stores values in-memory or persist them permanently
     * @param map
     * @param persist if true - properties will be persisted permanently
     */
    public void putMap(Map<String, ?> map, boolean persist) {
        data.putAll(map);
        if (persist) {
            if (persister == null) {
                throw new IllegalStateException("Cannot persist value as persister was not set for properties: " + name);
            }
            persister.putMap(map);
        }
    }
    
    public Map<String, ?> getAll() {
        // Persisted values overwrite in-memory values with the same key. The returned map is the
        // live internal map.
        syncCachedDataWithPersister();
        return data;
    }
    
    /**
     * Stores value to permanent storarage
     * @param key value by this key will be stored permanently
     */
    public void persist(String key) {
        // Keys that exist only in the persister, or nowhere, are ignored.
        if (data.containsKey(key)) {
            put(key, data.get(key), true);
        }
    }
    
    public void remove(String key) {
        data.remove(key);
        if (persister != null) {
            persister.remove(key);
        }
    }
    
    /**
     * Updates cached data with data in persistent storarage
     */
    private void syncCachedDataWithPersister() {
        if (persister != null) {
            data.putAll(persister.getAll());
        }
    }
}
