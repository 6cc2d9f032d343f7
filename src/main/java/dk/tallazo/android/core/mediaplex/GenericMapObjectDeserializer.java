package dk.tallazo.android.core.mediaplex;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class GenericMapObjectDeserializer<M extends TypedJsonMap<T>, T> implements JsonDeserializer<M> {

	/**
	 * Get our json in the form: 
	 * {
	 *  key1: value1,
	 *  key2: value2,
	 *  ...
	 * }
	 * and return a map with those keys and values
	 */
	@SuppressWarnings("unchecked")
	@Override
	public M deserialize(JsonElement json, Type typeOfM,
			JsonDeserializationContext context) throws JsonParseException {
		
		// typeOfM must be a plain Class with an accessible no-argument constructor. A
		// parameterized Type fails this cast.
		final Class<?> mapClass = (Class<?>) typeOfM;
		M results;
		try {
			results = (M) mapClass.newInstance();
		} catch (InstantiationException e) {
			throw new JsonParseException(e);
		} catch (IllegalAccessException e) {
			throw new JsonParseException(e);
		}
		
 		// A JSON value that is not an object gives an empty map rather than an error.
 		if (json.isJsonObject()) {
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> listOfEntries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> entry : listOfEntries) {
				results.put(entry.getKey(), extractValueOfSpecificType(results, entry.getValue()));
			}
		}
		
		return results;
	}
	
	/**
	 * Extracts and type-casts the value of specific type of the JsonElement that we know of.
	 *  
	 * Extend this method if you need to support also Strings that should ne supported also.
	 */
	@SuppressWarnings("unchecked")
	protected T extractValueOfSpecificType(M results, JsonElement value) {
		Object answer;
		// Only Integer and Boolean value types are handled, and any other type throws on the first
		// entry. getAsInt and getAsBoolean fail on values of the wrong JSON kind.
		if (Integer.class.equals(results.getTypeOfValues())) {
			answer = value.getAsInt();
		} else if (Boolean.class.equals(results.getTypeOfValues())) {
			answer = value.getAsBoolean();
		} else {
			throw new RuntimeException("Unsupported type: " + results.getTypeOfValues().getName());
		}
		return (T) answer;
	}

}
