/*
 * Implements Persister on top of Android SharedPreferences, using either a named private
 * preferences file or the app's default one. Every write opens an editor, applies the change
 * through putWithAnEditor and commits it synchronously. Reads go directly to the preferences and
 * do not cache anything.
 */
package dk.tallazo.android.core.properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Persists properties into app Shared Preferences
 *
 */
public class SharedPreferencesPersister implements Persister {
    private SharedPreferences prefs;
    
    public SharedPreferencesPersister(Context ctx, String prefsName) {
        // With a null context, prefs stays null; clear checks for that and then does nothing.
        if (ctx != null) {
            prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }
    
    public SharedPreferencesPersister(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public void clear() {
        if (prefs != null) {
            SharedPreferences.Editor edior = prefs.edit();
            edior.clear();
            edior.commit();
        }
    }

    @Override
    public Object get(String key, Object defVal) {
        // Reads the whole map rather than a typed getter, so the value comes back in its stored
        // type, and defVal is returned only when the key is absent.
        Map<?,?> propertyMap =  prefs.getAll();
        return propertyMap.containsKey(key) ? propertyMap.get(key) : defVal;
    }

    @Override
    public boolean containsKey(String key) {
        return prefs.contains(key);
    }

    @Override
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        putWithAnEditor(key, value, editor);
        editor.commit();
    }

    @Override
    public void putMap(Map<String, ?> map) {
        // All entries share one editor and one commit; if any value is rejected, the exception
        // stops the method before the commit, so none of the map is written.
        if (map!= null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : map.keySet()) {
                final Object value = map.get(key);
                putWithAnEditor(key,value,editor);
            }
            editor.commit();
        }
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String,?> allMap =  prefs.getAll();
        return allMap;
    }

    /**
     * A null value removes the key and a JSONObject is silently skipped; any other type outside
     * the five listed ones, such as a Double like 1.5, throws IllegalArgumentException.
     */
    private void putWithAnEditor(String key, Object value, SharedPreferences.Editor editor) {
        if (value == null) editor.remove(key);
        else if (value instanceof JSONObject) {
            // JSON objects are not stored
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        }  else if (value instanceof String) {
            editor.putString(key, (String)value);
        } else {
            throw new IllegalArgumentException("Storage of objects of type " 
                    + value.getClass() + " is not supported by the persister");
        }
    }
    
    @Override
    public void remove(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.commit();
    }

}
