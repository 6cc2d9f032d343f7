package dk.tallazo.android.core.urltemplate;

import com.google.gson.Gson;

import dk.tallazo.android.core.TallazoException;

/**
 * ResponseProcessor that uses GSON to parse the JSON response to a given class
 * 
 * @param <T>
 */
public class GsonResponseProcessor<T> implements ResponseProcessor<T> {

    /**
     * Shared by all instances that were built without their own parser.
     */
    static final Gson defaultGson = new Gson();
    
    private final Class<T> clazz;
    private Gson localGson;

    /**
     * Constructor for a processor that parses the whole response to a class
     *
     * @param clazz The exact class the string server response is wanted to be parsed to
     */
    public GsonResponseProcessor(Class<T> clazz) {
        this(clazz, null);
    }

    /**
     * Constructor for a processor that parses the whole response to a class
     *
     * @param clazz The exact class the string server response is wanted to be parsed to
     * @param parser (optional) a GSON parser to use instead of the default one
     */
    public GsonResponseProcessor(Class<T> clazz, Gson parser) {
        this.localGson = parser;
        this.clazz = clazz;
    }

    @Override
    public T processResponse(String response) throws TallazoException {
        // The supplied parser wins over the shared one. Gson parse errors are unchecked and
        // propagate as they are, not as TallazoException.
        return (this.localGson != null ? this.localGson : GsonResponseProcessor.defaultGson).fromJson(response, clazz);
    }
    
}
