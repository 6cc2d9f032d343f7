/*
 * Parses the raw current-events response into CurrentEvents with Gson, logging the full response
 * first. Any parsing exception is logged together with the response and rethrown wrapped in
 * TallazoException, so callers handle a single exception type.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;

public class CurrentEventsResponseProcessor implements ResponseProcessor<CurrentEvents> {

	private static final String TAG = CurrentEventsResponseProcessor.class.getSimpleName();
	
	@Override
	public CurrentEvents processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "CurrentEventsResponseProcessor = ["+response+"]");

		try {

			Gson gson = new Gson();
			CurrentEvents event = gson.fromJson(response, CurrentEvents.class);

			return event;

		} catch (Exception e) {
			LogWrapper.w(TAG, "Failed to gson response: " + response);
			throw new TallazoException(e);
		}
	}

}
