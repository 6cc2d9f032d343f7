/*
 * Converts between JSON text and objects of a JSONable subtype, whose construction a subclass
 * supplies through createInstance. Writing maps each item through toJSONObject into a JSONArray.
 * Reading parses a string into a JSONArray, reached through a path of nested object keys when one
 * is given, and passes each element to getInstance. getInstance caches built instances by JSON
 * text, so equal texts give back the same instance.
 */
package dk.tallazo.android.core.utils.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONableFactory<T extends JSONable> {

	/**
	 * Keyed by JSON text: the raw input in getInstance(String) and the serialized object in
	 * getInstance(JSONObject), so texts that differ only in spacing make separate entries.
	 */
	private HashMap<String, T> factoryCache = new HashMap<String, T>();

	public JSONableFactory() {
	}

	public String arrayToJSONString(T[] array) {
		return collectionToJSONString(Arrays.asList(array));
	}

	public String collectionToJSONString(Collection<T> collection) {
		JSONArray jArr = new JSONArray();
		for (T item : collection) {
			JSONObject jItem = item.toJSONObject();
			jArr.put(jItem);
		}
		return jArr.toString();
	}

	public T[] jsonStringToArray(String jsonString, String... arrayAddress) throws JSONException {
		return (T[]) jsonStringToList(jsonString, arrayAddress).toArray(new JSONable[0]);
	}

	public List<T> jsonStringToList(String jsonString, String... arrayAddress) throws JSONException {
		JSONArray jArr;
		// With no address, the whole string must be a JSON array.
		if (arrayAddress == null || arrayAddress.length == 0) {
			jArr = new JSONArray(jsonString);
		} else {
			JSONObject test = new JSONObject(jsonString);
			// For address "data","items" and text {"data":{"items":[...]}} this yields the inner
			// array; a missing key gives the null default.
			jArr = JSONUtils.optJSONValueAtAddress(test, null, arrayAddress);
			if (jArr == null) {
				throw new JSONException("No array at address " + Arrays.toString(arrayAddress));
			}
		}
		return jsonArrayToList(jArr);
	}

	/**
	 * This will unpack JSON in the form of an array containing several JSONObjects matching the Source type of the factory
	 * 
	 * @param jArr
	 * @return Array of T objects
	 */
	public T[] jsonArrayToArray(JSONArray jArr) {
		return (T[]) jsonArrayToList(jArr).toArray(new JSONable[0]);
	}

	public List<T> jsonArrayToList(JSONArray jArr) {

		final int length = jArr.length();
		final List<T> list = new ArrayList<T>(length);

		for (int i = 0; i < length; i++) {
			JSONObject jItem = jArr.optJSONObject(i);
			list.add(getInstance(jItem));
		}

		return list;
	}

	public T getInstance(String jsonString) throws JSONException {
		if (!factoryCache.containsKey(jsonString)) {
			JSONObject jObj = new JSONObject(jsonString);
			factoryCache.put(jsonString, createInstance(jObj));
		}
		return factoryCache.get(jsonString);
	}

	public T getInstance(JSONObject jObj) {
		String jsonString = jObj.toString();
		if (!factoryCache.containsKey(jsonString)) {
			factoryCache.put(jsonString, createInstance(jObj));
		}
		return factoryCache.get(jsonString);
	}

	protected abstract T createInstance(JSONObject jObj);

}
