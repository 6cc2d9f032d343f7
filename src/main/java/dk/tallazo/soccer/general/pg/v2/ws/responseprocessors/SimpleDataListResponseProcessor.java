/*
 * Turns a JSON response string into a DatalistResponse using the Gson Type supplied at
 * construction. That Type has to name the full parameterized type, because T is erased at runtime.
 * Malformed JSON is logged and yields a fresh empty DatalistResponse, as does a null parse result
 * such as one from an empty string, so callers never receive null.
 */
package dk.tallazo.soccer.general.pg.v2.ws.responseprocessors;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.pg.v2.model.entities.vo.DatalistResponse;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class SimpleDataListResponseProcessor<T> implements ResponseProcessor<DatalistResponse<T>> {


    private static String LOG_TAG = SimpleDataListResponseProcessor.class.getSimpleName();

    Type type;

    public SimpleDataListResponseProcessor(Type type) {
        this.type = type;
    }

    @Override
    public DatalistResponse<T> processResponse(String response) throws TallazoException {
    
    	DatalistResponse<T> fromJson = null;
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
			fromJson = new DatalistResponse<T>();
        }
        return fromJson;
    }


    /**
     * Returns the immutable shared empty list; adding to it throws UnsupportedOperationException.
     */
    public List<T> emptyList() {
        return Collections.emptyList();

    }

}
