/*
 * Parses JSON into a Response<T> using the constructor's Type and a Gson configured with a date
 * pattern read from the app constants. On a JsonParseException or a null result, a new empty
 * Response is returned instead.
 */
package dk.tallazo.soccer.general.pg.v2.ws.responseprocessors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.pg.v2.model.entities.vo.Response;

import java.lang.reflect.Type;

public class SimpleResponseProcessor<T> implements ResponseProcessor<Response<T>> {

    private static String LOG_TAG = SimpleResponseProcessor.class.getSimpleName();
    protected final static String REQUEST_JS_DATE_FORMAT = "requestJsDateFormat";
    
    /**
     * Read once per instance when the processor is constructed, so a later change to the constant
     * affects only processors built afterwards.
     */
    protected String dateFormat = SoccerApplication.getSyncAppConstant(REQUEST_JS_DATE_FORMAT);
    Type type;

    public SimpleResponseProcessor(Type type) {
        this.type = type;
    }

    @Override
    public Response<T> processResponse(String response) throws TallazoException {    	
    	LogWrapper.i(LOG_TAG, "response " + response);
    	Response<T> fromJson = new Response<T>();
    	try {
            Gson gson = getGson();
            fromJson = gson.fromJson(response, type);
    	}
     catch (JsonParseException e)
     {

         LogWrapper.e(LOG_TAG, "response " + e.getMessage());
     }
		if (fromJson ==null)      fromJson = new Response<T>();
        return fromJson;
    }

	/**
	 * Subclasses can override this to change the Gson configuration. A new Gson is built for every
	 * response.
	 */
	protected Gson getGson() {
		Gson gson = new GsonBuilder()
				.setDateFormat(dateFormat).create();
		return gson;
	}


}
