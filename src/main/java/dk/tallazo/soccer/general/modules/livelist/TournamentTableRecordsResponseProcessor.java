/*
 * Converts a league-table JSON reply into TournamentTableRecords with Gson, after logging the raw
 * text, and returns the object without further checks.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecords;

public class TournamentTableRecordsResponseProcessor implements ResponseProcessor<TournamentTableRecords> {
	
	private static final String TAG = TournamentTableRecordsResponseProcessor.class.getSimpleName();

	@Override
	public TournamentTableRecords processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "TournamentTableRecordsResponseProcessor = [" + response + "]");
		// A fresh Gson instance on each call keeps the processor stateless between replies.
		TournamentTableRecords dl = new Gson().fromJson(response, TournamentTableRecords.class);
		return dl;
		
	}
}
