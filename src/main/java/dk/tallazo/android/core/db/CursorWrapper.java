/*
 * Reads values from the cursor's current row by column name instead of index, caching each name's
 * index in name2indexMap after its first lookup. Every typed getter resolves its index through
 * index(), and get(colname, clazz) picks one of them from the requested class and returns the
 * boxed result. The cursor must already be positioned on a row, because the wrapper never moves
 * it.
 */
package dk.tallazo.android.core.db;

import android.database.Cursor;

import java.util.HashMap;

/**
 * A cursor wrapper.
 */
public class CursorWrapper {
	Cursor cursor;
	HashMap<String, Integer> name2indexMap = new HashMap<String, Integer>();
	
	public CursorWrapper(Cursor cursor) {
		this.cursor = cursor;
	}
	
	public boolean getBoolean(String colname) {
		// Any non-zero integer reads as true, matching the 0/1 integers SQLite uses for booleans.
		return getInt(colname) != 0;
	}

	public byte getByte(String colname) {
		// Reads a short and keeps its low 8 bits; for example 300 becomes 44.
		return (byte) getShort(colname);
	}
	
	public byte[] getBlob(String colname) {
		return cursor.getBlob(index(colname)); 
	}
	
	public double getDouble(String colname) {
		return cursor.getDouble(index(colname)); 
	}
	
	public float getFloat(String colname) {
		return cursor.getFloat(index(colname)); 
	}
	
	public int getInt(String colname) {
		return cursor.getInt(index(colname)); 
	}
	
	public long getLong(String colname) {
		return cursor.getLong(index(colname)); 
	}
	
	public short getShort(String colname) {
		return cursor.getShort(index(colname));
	}
	
	public String getString(String colname) {
		return cursor.getString(index(colname)); 
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String colname, Class<T> clazz) {
		Object result = null;

        // Wrapper and primitive class objects are treated alike, so int.class and Integer.class
        // both return a boxed Integer.
        if (Boolean.class.equals(clazz) || boolean.class.equals(clazz)) {
            result = getBoolean(colname);
        } else if (Byte.class.equals(clazz) || byte.class.equals(clazz)) {
            result = getByte(colname);
        } else if (byte[].class.equals(clazz)) {
            result = getBlob(colname);
        } else if (Double.class.equals(clazz) || double.class.equals(clazz)) {
            result = getDouble(colname);
        } else if (Float.class.equals(clazz) || float.class.equals(clazz)) {
            result = getFloat(colname);
        } else if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
            result = getInt(colname);
        } else if (Long.class.equals(clazz) || long.class.equals(clazz)) {
            result = getLong(colname);
        } else if (Short.class.equals(clazz) || short.class.equals(clazz)) {
            result = getShort(colname);
        } else if (String.class.equals(clazz)) {
            result = getString(colname);
        } else {
            // Types outside this list, such as Character, fail with UnsupportedOperationException
            // rather than returning null.
            throw new UnsupportedOperationException("Cannot get value of class " 
                    + clazz + " from the database");
        }
        
        return (T) result;
	}




	private int index(String colname) {
		if (!name2indexMap.containsKey(colname)) {
			// getColumnIndex returns -1 for an unknown column; that -1 is cached and then passed
			// to the cursor like any other index.
			name2indexMap.put(colname, cursor.getColumnIndex(colname));
		}
		return name2indexMap.get(colname);
	}
}
