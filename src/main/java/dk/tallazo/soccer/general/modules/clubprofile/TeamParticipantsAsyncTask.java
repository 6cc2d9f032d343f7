/*
 * Fetches the participant list of one team in the background, using the "url.template.team_part"
 * request template.
 */
package dk.tallazo.soccer.general.modules.clubprofile;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.livelist.TeamParticipantsProcessor;
import dk.tallazo.soccer.general.modules.models.TeamParticipants;

import java.util.HashMap;

public class TeamParticipantsAsyncTask extends ExtAsyncTask<Long, Void, TeamParticipants> {

	private static final String URL_TEMPLATE_TEAM_PARTICIPANTS = "url.template.team_part";

	public TeamParticipantsAsyncTask(Activity loginActivity,
			AsyncFlowGenericDelegate<Long, Void, TeamParticipants> delegate) {
		super(loginActivity, delegate);
	}

	@Override
	protected TeamParticipants backgroundTask(Long... params) throws Exception {

		HashMap<String, String> mp = new HashMap<String, String>();
		// Only the first id is used and any further ids are ignored; with no ids, params[0]
		// throws.
		mp.put("TeamId", params[0].toString());

		RequestTemplate rq;
		rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_TEAM_PARTICIPANTS);
		
		TeamParticipants ti = null;

		// The template is looked up on each run; when it is undefined, no request is made and the
		// task returns null.
		if (rq != null) {
			ti = rq.execute(mp, new TeamParticipantsProcessor());
		}
		return ti;
	}

}
