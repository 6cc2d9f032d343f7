/*
 * A HashMap that keeps an expiry time in milliseconds for each entry in a parallel map, and treats
 * entries past that time as expired. Plain put and putAll stamp entries with now plus
 * dataLifeTime, while the three-argument forms take an explicit time, where STORE_FOREVER means
 * never expire. When autoremove is on, the accessors and puts first call clearExpired, which
 * sweeps every expired key out of both maps. With autoremove off, expired entries stay and are
 * only reported by hasExpired. clear and remove keep the two maps in step.
 */
package dk.tallazo.android.core.cache;

import dk.tallazo.android.core.LogWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A cache stored in memory.
 */
public class MemoryCache<K, V> extends HashMap<K, V> implements Cache<K, V> {
    private static final long serialVersionUID = 286435223472046149L;
    /**
     * Expiry value that hasExpired never treats as passed; pass it to the three-argument put or
     * putAll to keep an entry until it is removed.
     */
    public final static int STORE_FOREVER = -1;
    private final static String LOG_TAG = MemoryCache.class.getSimpleName();
    
    /**
     * Absolute System.currentTimeMillis() expiry per key, or STORE_FOREVER; updated by put,
     * putAll, remove, clear and clearExpired alongside the entries.
     */
    protected HashMap<K,Long> key2expiryTimeMap = new HashMap<K, Long>();
    protected long dataLifeTime;
    protected boolean autoremove;

    /**
     * Creates a new memory cache.
     * @param dataLifeTime the life time of the data in the cache, in milliseconds
     * @param autoremove should the cache remove expired data whenever it is accessed
     */
    public MemoryCache(long dataLifeTime, boolean autoremove) {
        this.dataLifeTime = dataLifeTime;
        this.autoremove = autoremove;
    }
    
    /**
     * Creates a new memory cache with default values for auto-removing disabled.
     * @param dataLifeTime the life time of the data in the cache, in milliseconds
     */
    public MemoryCache(long dataLifeTime) {
        this(dataLifeTime, false);
    }
    
    @Override
    public boolean hasExpired(K key) {
        if (key2expiryTimeMap.containsKey(key)) {
            long t = key2expiryTimeMap.get(key);
            if (t == STORE_FOREVER) {
                return false;
            } else {
                // Example: an entry put at time 1000 with dataLifeTime 500 gets expiry 1500; it
                // counts as expired from 1501 on, not at exactly 1500.
                return System.currentTimeMillis() > t;
            }
        } else {
            // A key with no recorded expiry time, including one never added, counts as expired.
            return true;
        }
    }

    @Override
    public void setAutoRemove(boolean enable) {
        autoremove = enable;
        if (enable)
            clearExpired();
    }
    
    @Override
    public void setDataLifeTime(long timeInMillis) {
        // Only later plain put and putAll calls use the new lifetime; stored expiry times are not
        // recalculated.
        dataLifeTime = timeInMillis;
        clearExpired();
    }

    @Override
    public void clear() {
        super.clear();
        key2expiryTimeMap.clear();
    }
    
    @Override
    public V get(Object key) {
        LogWrapper.i(LOG_TAG, "get()");
        clearExpired();
        return super.get(key);
    }
    
    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        clearExpired();
        return super.entrySet();
    }
    
    @Override
    public boolean isEmpty() {
        clearExpired();
        return super.isEmpty();
    }
    
    @Override
    public Set<K> keySet() {
        clearExpired();
        return super.keySet();
    }
    
    @Override
    public boolean containsKey(Object key) {
        clearExpired();
        return super.containsKey(key);
    }
    
    @Override
    public boolean containsValue(Object value) {
        clearExpired();
        return super.containsValue(value);
    }
    
    @Override
    public int size() {
        clearExpired();
        return super.size();
    }
    
    @Override
    public Collection<V> values() {
        clearExpired();
        return super.values();
    }
    
    @Override
    public V put(K key, V value) {
        // With dataLifeTime set to STORE_FOREVER this gives now minus 1, an ordinary time already
        // past; only the three-argument form stores STORE_FOREVER itself.
        return put(key, value, System.currentTimeMillis() + dataLifeTime);
    }
    
    @Override
    public V put(K key, V value, long expiryTime) {
        LogWrapper.i(LOG_TAG, "put()");
        // The sweep runs before the insert, so the new entry cannot be removed by it even with a
        // short expiry.
        clearExpired();
        key2expiryTimeMap.put(key, expiryTime);
        return super.put(key, value);
    }
    
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        final long expiryTime = System.currentTimeMillis() + dataLifeTime;
        putAll(map, expiryTime);
    }
    
    @Override
    public void putAll(Map<? extends K, ? extends V> map, long expiryTime) {
        clearExpired();
        super.putAll(map);
        // Every key of the given map gets the same expiry time, and existing keys have their time
        // replaced.
        for (K key : map.keySet()) {
            key2expiryTimeMap.put(key, expiryTime);
        }
    }
    
    @Override
    public V remove(Object key) {
        key2expiryTimeMap.remove(key);
        return super.remove(key);
    }
    
    protected void clearExpired() {
        if (autoremove) {
            // Iterating super.keySet() avoids the overridden keySet(), which would call
            // clearExpired again without end; removing through the iterator drops the entry
            // without a ConcurrentModificationException.
            Iterator<K> it = super.keySet().iterator();
            while (it.hasNext()) {
                final K key = it.next();
                if (hasExpired(key)) {
                    it.remove();
                    key2expiryTimeMap.remove(key);
                }
            }
        }
    }
}
