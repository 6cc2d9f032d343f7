/*
 * Parses a team-info reply with Gson into a TeamInfoDatalist and returns only its first TeamInfo,
 * or null when the datalist is empty.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.TeamInfo;
import dk.tallazo.soccer.general.modules.models.TeamInfoDatalist;

import java.util.List;

public class TeamInfoResponseProcessor implements ResponseProcessor<TeamInfo> {

	private static final String TAG = TeamInfoResponseProcessor.class.getSimpleName();

	@Override
	public TeamInfo processResponse(String response) throws TallazoException {
		LogWrapper.d(TAG, "TeamInfoResponseProcessor = [" + response + "]");
		TeamInfoDatalist dl = new Gson().fromJson(response, TeamInfoDatalist.class);
		List<TeamInfo> list = dl.getDatalist();
		// When the reply holds several teams, the entries after the first are dropped.
		return list.size()>0?list.get(0):null;
	}
}
