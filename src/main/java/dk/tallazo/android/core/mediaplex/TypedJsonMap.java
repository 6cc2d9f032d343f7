/*
 * Base for maps whose subclasses name their value class at run time, so code filling the map can
 * build values of that class.
 */
package dk.tallazo.android.core.mediaplex;

import java.util.HashMap;

/**
 * Map of a JSON object's keys to values of one type, filled by {@link GenericMapObjectDeserializer}.
 */
public abstract class TypedJsonMap<T> extends HashMap<String, T> {

	private static final long serialVersionUID = 2613420593377196446L;

	/**
	 * @return the class of the values, as T is erased at run time
	 */
	public abstract Class<?> getTypeOfValues();
}
