package dk.tallazo.android.core.properties;

import java.util.Map;

/**
 * Interface for persister that stores properties 
 * or other important information on permanent stroge (e.g. FS or DB)
 * Persister can/should reject not supported objects and throw IllegalArgumentException
 * on it
 *
 */
public interface Persister {
    /**
     * Returns defVal when the key is absent. put and putMap may throw IllegalArgumentException for
     * unsupported value types.
     */
    public Object get(String key, Object defVal);
    public boolean containsKey(String key);
    public void put(String key, Object value);
    public void putMap(Map<String,?> map);
    public void remove(String key);
    public void clear();
    public Map<String,?> getAll();
}
