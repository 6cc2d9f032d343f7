/*
 * Parses a JSON response into a List<T> with Gson, using the Type given at construction to keep
 * the element type that erasure would otherwise lose. The raw response is logged first. A
 * JsonParseException is logged and, like a null result, replaced by a new empty mutable ArrayList.
 */
package dk.tallazo.soccer.general.pg.v2.ws.responseprocessors;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SimpleListResponseProcessor<T> implements ResponseProcessor<List<T>> {


    private static String LOG_TAG = SimpleListResponseProcessor.class.getSimpleName();

    Type type;

    public SimpleListResponseProcessor(Type type) {
        this.type = type;
    }

    @Override
    public List<T> processResponse(String response) throws TallazoException {
        LogWrapper.i(LOG_TAG, "response " + response);

    	List<T> fromJson = null;
    	try {
    		Gson gson = new Gson();

            fromJson =
            		gson.fromJson(response, type);
            
    	}
    	catch (JsonParseException e)
    	{
			LogWrapper.e(LOG_TAG, e.getMessage());
			LogWrapper.e(LOG_TAG, "response: " + response);
    	}
    	
		
		if (fromJson == null) {
			fromJson = new ArrayList<T>();
        }
        return fromJson;
    }


}
