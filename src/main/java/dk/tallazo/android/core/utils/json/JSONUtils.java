package dk.tallazo.android.core.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for walking nested JSONObject key paths. The class cannot be instantiated.
 */
public final class JSONUtils {

	/**
	 * Method attempts to retrieve a value found at address. Addresses can be of
	 * type {@link java.lang.String}, the address is applicable if each of the
	 * string objects represents a key path in a JSONObject tree structure.
	 * There can be no other keypaths available than Nested JSONObjects.
	 * 
	 * @param jObj
	 * @param address
	 * @return the object found at the address.
	 * @throws JSONException
	 *             if the address does not exist or leads through a value that
	 *             is not a JSONObject.
	 * @throws IllegalArgumentException
	 *             if the address parameter is null.
	 */
	public static Object getJSONValueAtAddress(final JSONObject jObj,
			final String... address) throws JSONException {
		if (address == null) {
			throw new IllegalArgumentException("address should be not null");
		}

		// Each key descends one level. An empty address returns jObj itself.
		Object theObject = jObj;
		for (int i = 0, l = address.length; i < l; i++) {
			if (theObject instanceof JSONObject) {
				theObject = ((JSONObject) theObject).get(address[i]);
			} else {
				// Names the key whose value turned out not to be a JSONObject while keys remained.
				throwJSONExceptionForUnexpectedObjectType(theObject,
						address[i - 1]);
			}
		}
		return theObject;
	}

	/**
	 * Method attempts to retrieve a value found at address. Addresses can be of
	 * type {@link java.lang.String}, the address is applicable if each of the
	 * string objects represents a key path in a JSONObject tree structure.
	 * There can be no other keypaths available than Nested JSONObjects.
	 * 
	 * @param jObj
	 * @param defaultValue
	 *            The value that should be received if no final object could be
	 *            found.
	 * @param address
	 * @return the found object at the address or the defaultValue.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T optJSONValueAtAddress(final JSONObject jObj,
			final T defaultValue, final String... address) {
		Object theObject = jObj;
		// opt returns null for a missing key, and null fails the instanceof test. So a missing
		// step before the last key gives defaultValue, but a missing last key returns null.
		for (int i = 0, l = address.length; i < l; i++) {
			if (theObject instanceof JSONObject) {
				theObject = ((JSONObject) theObject).opt(address[i]);
			} else {
				return defaultValue;
			}
		}
		// Unchecked cast: a value of another type surfaces as a ClassCastException where the
		// caller uses it as T.
		return (T) theObject;
	}

	/**
	 * Convenience method to write meaningful error messages.
	 * 
	 * @param object
	 *            typically the object found at key.
	 * @param key
	 * @throws JSONException
	 */
	public static void throwJSONExceptionForUnexpectedObjectType(
			final Object object, final String key) throws JSONException {
		throw new JSONException("Unexpected object type ("
				+ object.getClass() + ") at key " + key);
	}

	private JSONUtils() {
	}

}
