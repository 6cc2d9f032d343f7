package dk.tallazo.android.core.urltemplate;

import org.json.JSONObject;

/**
 * JSONObject Response Processor that creates a JSONObject from a JSON object address
 *
 */
public class JSONObjectResponseProcessor extends JSONResponseProcessor<JSONObject> {

    /**
     * Constructor to extract the JSONObject at the given address of the response string
     */
    public JSONObjectResponseProcessor(String... objAddress) {
        // The value at the address must be a JSONObject. Anything else raises TallazoException.
        super(JSONObject.class, objAddress);
    }

}
