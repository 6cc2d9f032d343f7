package dk.tallazo.android.core.utils.json;

import org.json.JSONObject;

/**
 * A class that implements this interface should be able to convert to JSON.
 */
public interface JSONable {

    /**
     * @return String JSON representation.
     */
    public String toJSONString();

    /**
     * @return JSONObject JSON representation.
     */
    public JSONObject toJSONObject();

}
