package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.utils.json.JSONUtils;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONObject Response Processor that extract a certain JSONArray from the JSON response
 * based on the specified key value
 *
 */
public class JSONArrayResponseProcessor implements ResponseProcessor<JSONArray> {
    
    private final static String LOG_TAG = JSONArrayResponseProcessor.class.getSimpleName();
    
    protected final String[] arrayKey;
    private final JSONObjectResponseProcessor jsonObjectResponseProcessor;

    /**
     * Constructor to extract a JSONArray from a JSON response
     *
     * @param arrayKey a chain of keys which have to be passed through to arrive at
     *                 the concrete JSONArray as if passed as parameters to {@link org.json.JSONObject#opt(String)}
     *                 However if arrayKey parameter is null, the parser
     *                 looks for the first JSONArray at the top level in the
     *                 object, not going any deeper in the JSON tree.
     *
     */
    public JSONArrayResponseProcessor(String... arrayKey) {
        // Calling with no keys gives an empty array, not null. Only an explicit null triggers the
        // top-level search.
        this.arrayKey = arrayKey;
        jsonObjectResponseProcessor = new JSONObjectResponseProcessor();
    }

    @Override
    public JSONArray processResponse(String response) throws TallazoException {
        // The whole response must be a JSON object. Otherwise TallazoException is thrown before
        // any key is looked at.
        JSONObject jObj = jsonObjectResponseProcessor.processResponse(response);
        if (arrayKey == null) {
            // Returns the first top-level value that is an array, in the iteration order of
            // keys(). Returns null when there is none.
            for (Iterator<?> it = jObj.keys(); it.hasNext();) {
                Object nextKey = it.next();
                Object next = jObj.opt(nextKey.toString());
                if (next instanceof JSONArray) {
                    return (JSONArray) next;
                }
            }
            return null;
        }
        else {
            try {
                // A value that is not an array fails the cast and is logged with the full
                // response, then wrapped. A null value passes the cast and is returned.
                return (JSONArray) JSONUtils.getJSONValueAtAddress(jObj, this.arrayKey);
            } catch (Exception e) {
                final String arrayKeyStr = Arrays.toString(arrayKey);
                LogWrapper.e(LOG_TAG, "Could not find JSONArray by key " + arrayKeyStr + " in response: " + response, e);
                throw new TallazoException("Getting JSONArray by key " + arrayKeyStr + " failed", e);
            }
        }
    }

}
