package dk.tallazo.android.core.cache;

import java.util.Map;

/**
 * A cache must be a map, thus implement the Map interface, but should also support
 * setting the expiration time of entries, in order to avoid using stale data. Moreover
 * the cache should support auto removal of expired entries; this reduces the RAM usage.
 */
public interface Cache<K, V> extends java.util.Map<K, V> {
    
    /**
     * Returns whether the given key has expired.
     * @param key
     * @return true if the given key has expired, false otherwise.
     */
    boolean hasExpired(K key);
    
    /**
     * Set whether to auto-remove expired entries. If Set to true, this call immediately removes
     * the expired entries.
     * @param enable
     */
    void setAutoRemove(boolean enable);
    
    /**
     * Sets the default data life time (= data expiration period).
     * @param timeInMillis default data expiration period in milliseconds
     */
    void setDataLifeTime(long timeInMillis);
    
    /**
     * Adds a the given value to this cache and sets its expiry time.
     * @param key key with which the specified value is to be associated
     * @param value a value to be associated with the specified key
     * @param expiryTime the value's expiry time
     * @return the previous value associated with key, or null if there was no mapping for key.
     */
    V put(K key, V value, long expiryTime);
    
    /**
     * Copies all of the mappings from the specified map to this map.
     * @param map
     * @param expiryTime the expiry time for all key-value pairs
     */
    void putAll(Map<? extends K, ? extends V> map, long expiryTime);
}
