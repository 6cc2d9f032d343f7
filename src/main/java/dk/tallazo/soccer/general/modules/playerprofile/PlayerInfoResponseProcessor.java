package dk.tallazo.soccer.general.modules.playerprofile;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

public class PlayerInfoResponseProcessor implements ResponseProcessor<PlayerInfoList> {

	private static final String TAG = PlayerInfoResponseProcessor.class.getSimpleName();

	@Override
	public PlayerInfoList processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "PlayerInfoResponseProcessor = [" + response + "]");
		Gson gson = new Gson();
		// Malformed JSON makes Gson throw its own unchecked exception rather than
		// TallazoException, so callers see that exception.
		PlayerInfoList fromJson = gson.fromJson(response, PlayerInfoList.class);
		return fromJson;
	}

}
