/*
 * Gson deserializer that fills a TypedJsonMap subclass from a JSON object, converting each
 * member's value to the type the map reports through getTypeOfValues. deserialize creates the map
 * reflectively from the target class, then calls extractValueOfSpecificType for each member. Only
 * Integer and Boolean value types are handled.
 */
package dk.tallazo.soccer.general.voting.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class GenericMapObjectDeserializer<M extends TypedJsonMap<T>, T> implements JsonDeserializer<M> {

	@Override
	public M deserialize(JsonElement json, Type typeOfM, JsonDeserializationContext context) throws JsonParseException {
		// typeOfM must be a plain Class with an accessible no-argument constructor; a failure to
		// instantiate it is rethrown as JsonParseException.
		Class<?> asClass = (Class<?>)typeOfM;
		M results;
		try {
			results = (M)asClass.newInstance();
		} catch (InstantiationException e) {
			throw new JsonParseException(e);
		} catch (IllegalAccessException e) {
			throw new JsonParseException(e);
		}
		
		// JSON that is not an object, such as an array, yields the new empty map.
		if (json.isJsonObject()) {
			JsonObject asJsonObject = json.getAsJsonObject();
			Set<Map.Entry<String,JsonElement>> entrySet = asJsonObject.entrySet();
			for (Map.Entry<String, JsonElement> entry : entrySet) {
				results.put(entry.getKey(), extractValueOfSpecificType(results, entry.getValue()));
			}
			return results;
		} else {
			return results;
		}
	}
	/**
	 * For example, with Integer values the member "12": 5 is stored as "12" → 5. A value that
	 * cannot be read as that type fails inside getAsInt or getAsBoolean, and any other declared
	 * value type throws RuntimeException.
	 */
	protected T extractValueOfSpecificType(M results, JsonElement value) {
		Object result;
		if (Integer.class.equals(results.getTypeOfValues())) {
			result = value.getAsInt();
		} else if (Boolean.class.equals(results.getTypeOfValues())) {
			result = value.getAsBoolean();
		} else {
			throw new RuntimeException("Unsupported type: " + results.getTypeOfValues().getName());
		}
		@SuppressWarnings("unchecked")
		T resultT = (T)result;
		return resultT;
	}

}
