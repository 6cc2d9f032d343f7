/*
 * Turns each JSONObject into a NewsCategoryImpl, which keeps that same object for later JSON
 * output.
 */
package dk.tallazo.feedreader.lib.beans;

import dk.tallazo.android.core.utils.json.JSONableFactory;

import org.json.JSONObject;

public class NewsCategoryJSONFactory extends JSONableFactory<NewsCategory> {

    @Override
    public NewsCategory createInstance(JSONObject jObj) {
        return new NewsCategoryImpl(jObj);
    }

}
