package dk.tallazo.soccer.general.modules.playerprofile;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

public class PlayerStatsResponseProcessor implements ResponseProcessor<PlayerStatsList> {

	private static final String TAG = PlayerStatsResponseProcessor.class.getSimpleName();

	@Override
	public PlayerStatsList processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "PlayerInfoResponseProcessor = [" + response + "]");
		Gson gson = new Gson();
		// Malformed JSON makes Gson throw its own unchecked exception rather than
		// TallazoException, so callers see that exception.
		PlayerStatsList fromJson = gson.fromJson(response, PlayerStatsList.class);
		return fromJson;
	}

}
