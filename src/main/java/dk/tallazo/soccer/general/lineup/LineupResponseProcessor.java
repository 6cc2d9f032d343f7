package dk.tallazo.soccer.general.lineup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

public class LineupResponseProcessor implements ResponseProcessor<LineupResponse> {

	private static final String TAG = null;

	@Override
	public LineupResponse processResponse(String response) throws TallazoException {
        // Logs the whole raw response before parsing. Malformed JSON surfaces as Gson's unchecked
        // JsonSyntaxException, not as TallazoException.
        LogWrapper.d(TAG, "LineupResponseProcessor = [" + response +"]");
		GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        LineupResponse fromJson = gson.fromJson(response, LineupResponse.class);
		return fromJson;
	}

}
