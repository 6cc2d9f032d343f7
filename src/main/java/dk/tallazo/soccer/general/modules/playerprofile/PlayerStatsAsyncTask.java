/*
 * Fetches a player's stats for one tournament in the background. It fills the stats template's
 * Participant and Tournament parameters from the first two arguments and parses the reply through
 * PlayerStatsResponseProcessor into a PlayerStatsList.
 */
package dk.tallazo.soccer.general.modules.playerprofile;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;

public class PlayerStatsAsyncTask extends ExtAsyncTask<String, Void, PlayerStatsList> {

	private static final String URL_TEMPLATE_PLAYER_STATS = "url.template.player_stats";

	public PlayerStatsAsyncTask(Activity activity, AsyncFlowGenericDelegate<Long, Void, PlayerStatsList> delegate) {
		super(activity, delegate);
	}

	@Override
	protected PlayerStatsList backgroundTask(String... params) throws Exception {
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_PLAYER_STATS);
		PlayerStatsList psl = null;
		HashMap<String, String> ss = new HashMap<String, String>();

		// Needs at least two arguments, participant then tournament, and fewer throw
		// ArrayIndexOutOfBoundsException. Calling toString on a String returns that same string.
		ss.put("Participant", params[0].toString());
		ss.put("Tournament", params[1].toString());
		// With no template found under the key, the task returns null.
		if (rq != null) {
			psl = rq.execute(ss, new PlayerStatsResponseProcessor());
		}
		return psl;

	}

}
