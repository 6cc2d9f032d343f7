/*
 * Marks a list type that Gson can route to MyCustomDeserializer, so that a JSON value may be
 * either an array of integers or one bare number. Whichever shape comes in, the result is a
 * SmartList of Integer.
 */
package dk.tallazo.soccer.general.pg.competition.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SmartList<T> extends java.util.ArrayList<T> {
    private static final long serialVersionUID = -7932342757049039562L;

    public static class MyCustomDeserializer implements JsonDeserializer<SmartList<?>> {
        
        @Override
        public SmartList<Integer> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            
            SmartList<Integer> newSl = new SmartList<Integer>();
            
            
            // An array is read by a fresh Gson as ArrayList of Integer and copied in, so a
            // non-integer element throws. A number becomes a one-element list, and a string or an
            // object gives an empty list. Example: [3,5] gives [3,5], 7 gives [7], and "x" gives
            // [].
            if (json instanceof JsonArray) {
                Type collectionType = new TypeToken<ArrayList<Integer>>() {}.getType();
                List<Integer> myList = new Gson().fromJson(json, collectionType);
                newSl.addAll(myList);
            
            } else if (json instanceof JsonPrimitive) {
                if (((JsonPrimitive) json).isNumber()) {
                    Integer newId = json.getAsInt();
                    newSl.add(newId);
                   
                } else if (((JsonPrimitive) json).isString()) {
                    // we do not expect such thing..
                }
            }
                
            
            return newSl;
        }
        
        
    }
}
