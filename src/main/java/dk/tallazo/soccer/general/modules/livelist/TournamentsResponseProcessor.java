/*
 * Parses the tournament-list reply with Gson into a Tournaments object, whose datalist of
 * per-country groups TournamentsAsyncTask writes to the local tournament table.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.Tournaments;

public class TournamentsResponseProcessor implements ResponseProcessor<Tournaments> {

	private static final String LOG_TAG = TournamentsResponseProcessor.class.getSimpleName();

	@Override
	public Tournaments processResponse(String response) throws TallazoException {
		LogWrapper.d(LOG_TAG, "TournamentsResponseProcessor = [" + response + "]");
		// Nothing is validated here; a null result makes TournamentsAsyncTask skip its database
		// sync.
		Tournaments dl = new Gson().fromJson(response, Tournaments.class);
		return dl;
	}
}
