/*
 * Base adapter that exposes a JSONArray as list rows, leaving view creation to subclasses; every
 * row reports id 0.
 */
package dk.tallazo.soccer.general.adapters;

import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONArrayAdaptor extends BaseAdapter {

	final JSONArray jsonArray;

	public JSONArrayAdaptor(JSONArray arr) {
		this.jsonArray = arr;
	}

	public int getCount() {
		return jsonArray.length();
	}

	public Object getItem(int position) {
		JSONObject rv = null;
		try {
			// If the entry here is not a JSON object, the exception is printed and null is
			// returned, so getJSONObject yields null.
			rv = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rv;
	}

	public long getItemId(int position) {
		return 0;
	}

	public JSONObject getJSONObject(int position) {
		return (JSONObject)getItem(position);
	}	
}
