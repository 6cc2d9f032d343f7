/*
 * Keeps a second HashMap from value to key beside the map itself; put, putAll, remove and clear
 * update both, so getByValue is a single hash lookup.
 */
package dk.tallazo.android.core.utils.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap that can also look keys up by their value.
 */
public class BidirHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = -2279521462373151452L;

	private final HashMap<V, K> value2keyMap = new HashMap<V, K>();

	public BidirHashMap() {
		super();
	}

	public BidirHashMap(Map<? extends K, ? extends V> map) {
		super();
		// Copying through this class's putAll fills the reverse map as well.
		putAll(map);
	}

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		if (old != null) {
			value2keyMap.remove(old);
		}
		// Of several keys with the same value, getByValue returns the one put last.
		value2keyMap.put(value, key);
		return old;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V remove(Object key) {
		V old = super.remove(key);
		value2keyMap.remove(old);
		return old;
	}

	@Override
	public void clear() {
		super.clear();
		value2keyMap.clear();
	}

	public K getByValue(V value) {
		return value2keyMap.get(value);
	}
}
