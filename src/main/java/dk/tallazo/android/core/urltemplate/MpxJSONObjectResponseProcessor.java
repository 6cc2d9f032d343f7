package dk.tallazo.android.core.urltemplate;

import org.json.JSONObject;

/**
 * JSONObject Response Processor that creates a JSONObject from a JSON object address
 *
 */
public class MpxJSONObjectResponseProcessor extends MpxResponseProcessor<JSONObject> {

    /**
     * Constructor to convert the response string to a JSONObject
     */
    public MpxJSONObjectResponseProcessor(String... objAddress) {
        // The result is the JSONObject found under "response" followed by the given keys.
        super(JSONObject.class, objAddress);
    }

}
