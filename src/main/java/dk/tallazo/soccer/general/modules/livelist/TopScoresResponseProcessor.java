/*
 * Maps a top-scorer JSON reply straight onto a TopScores object with Gson and returns it without
 * checking its contents.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.TopScores;

public class TopScoresResponseProcessor implements ResponseProcessor<TopScores> {

	private static final String TAG = TopScoresResponseProcessor.class.getSimpleName();

	@Override
	public TopScores processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "TopScoresResponseProcessor = [" + response + "]");
		TopScores dl = new Gson().fromJson(response, TopScores.class);

		return dl;
	}
}
