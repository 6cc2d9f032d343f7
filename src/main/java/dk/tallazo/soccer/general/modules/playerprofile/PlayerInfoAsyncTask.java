/*
 * Fetches player info in the background. It looks up the player-info request template, fills its
 * Participant parameter with the given id, and runs it with PlayerInfoResponseProcessor, which
 * parses the JSON reply with Gson into a PlayerInfoList.
 */
package dk.tallazo.soccer.general.modules.playerprofile;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;

public class PlayerInfoAsyncTask extends ExtAsyncTask<Long, Void, PlayerInfoList> {

	private static final String URL_TEMPLATE_PLAYER_INFO = "url.template.player_info";

	public PlayerInfoAsyncTask(Activity activity, AsyncFlowGenericDelegate<Long, Void, PlayerInfoList> delegate) {
		super(activity, delegate);
	}

	@Override
	protected PlayerInfoList backgroundTask(Long... params) throws Exception {
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_PLAYER_INFO);
		PlayerInfoList pil = null;
		HashMap<String, String> ss = new HashMap<String, String>();

		// Only params[0] is used. Calling with no argument throws ArrayIndexOutOfBoundsException,
		// and a null id throws NullPointerException before any request is made.
		ss.put("Participant", params[0].toString());
		// With no template found under the key, the task returns null instead of failing.
		if (rq != null) {
			pil = rq.execute(ss, new PlayerInfoResponseProcessor());
		}

		return pil;

	}

}
