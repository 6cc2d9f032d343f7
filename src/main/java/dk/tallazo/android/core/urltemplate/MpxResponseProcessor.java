package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;

import java.util.LinkedList;

import org.json.JSONException;

/**
 * MpxResponseProcessor processes a JSON response from a Mediaplex server and extracts the
 * reference to a JSON object based on the a set address, and returns an instance of the
 * desired type class.
 * <p />
 * Providing an address to the referenced JSON object, makes it possible to parse the object
 * to a {@link JSONObject} or even a subtype of {@link JSONObject}, so that it can be further
 * processed elsewhere.
 * <p />
 * Additionally it checks that the response is a valid Mediaplex response, by testing if
 * the attribute <i>valid</i> of the top level object is <i>true</i>, otherwise it
 * throws {@link TallazoException}. If the processing to that specific JSONObject fails this will
 * also throw {@link TallazoException}.
 *
 */
public class MpxResponseProcessor<T> extends JSONResponseProcessor<T> {
    
    private final static String LOG_TAG = MpxResponseProcessor.class.getSimpleName();

    /**
     * Constructor for a processor that extracts the desired class instance from
     * the Mediaplex JSON. The "response" key is always inserted as the first key
     * of the object chain.
     *
     * @param clazz the class type
     * @param objAddress a chain of keys which have to be passed through to arrive at
     *                   the concrete attribute {@link String} as if passed as
     *                   parameters to {@link JSONObject#opt(String)}
     */
    public MpxResponseProcessor(Class<T> clazz, String... objAddress) {
        super(clazz, objAddress);
    }

    @Override
    public T processResponse(String response) throws TallazoException {
        // Runs first because it sets jObj. The "valid" flag is then read from the top level, not
        // from below "response".
        T result = super.processResponse(response);
        try {
            // getBoolean throws JSONException when "valid" is missing or not a boolean, and that
            // becomes TallazoException. A false value also fails, even though the extracted result
            // is discarded.
            boolean isRequestValid = jObj.getBoolean("valid");
            if (!isRequestValid) {
                throw new TallazoException("Mpx Request invalid! Response: " + jObj);
            }
        } catch (JSONException e) {
            LogWrapper.e(LOG_TAG, "Processing Mediaplex response failed", e);
            throw new TallazoException("Processing Mediaplex response failed", e);
        }
        return result;
    }

    @Override
    protected LinkedList<String> getAddressAsList(String... objAddress) {
        LinkedList<String> list = super.getAddressAsList(objAddress);
        // insert a "response" into the object chain in the first place
        list.addFirst("response");
        return list;
    }

}
