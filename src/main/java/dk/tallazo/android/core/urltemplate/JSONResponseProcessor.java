package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.utils.json.JSONUtils;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONResponseProcessor processes a JSON response from a web service and extracts
 * the reference to a JSON object based on the a set address, and returns an
 * instance of the desired type class.
 * <p />
 * Providing an address to the referenced JSON object, makes it possible to parse the object
 * to a {@link JSONObject} or even a subtype of {@link JSONObject}, so that it can be further
 * processed elsewhere.
 * <p />
 * If the processing to that specific JSONObject fails, {@link TallazoException} is thrown.
 * 
 * @param <T> class for <code>Object</code> to be returned by processing response.
 * 
 */
public class JSONResponseProcessor<T> implements ResponseProcessor<T> {
    
    private final static String LOG_TAG = JSONResponseProcessor.class.getSimpleName();

    protected Class<T> clazz;
    /**
     * Replaced on every call. Subclasses read it after super.processResponse to check top-level
     * attributes.
     */
    protected JSONObject jObj;
    protected LinkedList<String> objAddress;

    /**
     *
     * Constructor to extract a {@link JSONObject} from a JSON response
     *
     * @param clazz The class of the object return type
     * @param objAddress a chain of keys which have to be passed through to arrive at the
     *                   concrete {@link JSONObject} as if passed as parameters to
     *                   {@link JSONObject#opt(String)}. If objAddress parameter is an empty
     *                   array or null, then the processor tries to find the object at
     *                   the top level of the JSON response.
     */
    public JSONResponseProcessor(Class<T> clazz, String... objAddress) {
        this.clazz = clazz;
        // Calls an overridable method from the constructor. A subclass override runs before the
        // subclass's own fields are initialised, and MpxResponseProcessor relies on this to prefix
        // its address.
        setObjAddress(getAddressAsList(objAddress));
    }

    @Override
    public T processResponse(String response) throws TallazoException {
        try {
            jObj = new JSONObject(response);
            Object value = JSONUtils.getJSONValueAtAddress(jObj, getAddressAsArray());
            // A null value or a value of the wrong type raises TallazoException. It is never
            // returned.
            if (value != null && clazz.isInstance(value)) {
                return clazz.cast(value);
            } else {
                throw new TallazoException("Found object " + value + " where " + clazz + " was expected");
            }
        } catch (JSONException e) {
            LogWrapper.e(LOG_TAG, "Could not parse JSON response: " + response, e);
            throw new TallazoException("Processing JSON response failed", e);
        }
    }


    /**
     * Converts key address list to an array to be used in the {@link JSONUtils} parse
     *
     * @return {@link String} array containing the address to the attribute
     */
    protected String[] getAddressAsArray() {
        String[] array = new String[getObjAddress().size()];
        return getObjAddress().toArray(array);
    }

    /**
     * Converts the address keys to a list of keys needed to arrive at the specific attribute
     *
     * @param objAddress a chain of keys which have to be passed through to arrive at the
     *                   concrete {@link JSONObject} as if passed as parameters to
     *                   {@link JSONObject#opt(String)}. A null value gives an empty list.
     * @return {@link LinkedList} containing the address to the attribute
     */
    protected LinkedList<String> getAddressAsList(String... objAddress) {
        // A null or empty key array gives an empty list, meaning the top-level object itself. A
        // new list is built on each call, so callers may change it.
        LinkedList<String> list = new LinkedList<String>();
        if (objAddress != null) {
            list.addAll(Arrays.asList(objAddress));
        }
        return list;
    }

    public LinkedList<String> getObjAddress() {
        return objAddress;
    }

    public void setObjAddress(LinkedList<String> objAddress) {
        this.objAddress = objAddress;
    }
    
}
