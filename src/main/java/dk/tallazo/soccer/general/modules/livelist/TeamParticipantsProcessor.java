/*
 * Turns a team-participants JSON reply into a TeamParticipants object with Gson, which maps JSON
 * keys to fields by name, and returns it unchanged after logging the raw reply.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.TeamParticipants;

public class TeamParticipantsProcessor implements ResponseProcessor<TeamParticipants> {
	
	private static final String TAG = TeamParticipantsProcessor.class.getSimpleName();

	@Override
	public TeamParticipants processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "TeamParticipantsProcessor = [" + response + "]");
		
		// A new Gson instance is made on each call, so the processor keeps no state between
		// replies.
		TeamParticipants dl = new Gson().fromJson(response, TeamParticipants.class);
		
		return dl;
		
	}
}
