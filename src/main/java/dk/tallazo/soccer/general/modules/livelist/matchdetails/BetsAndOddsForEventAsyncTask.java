/*
 * Fetches the odds for one event off the UI thread. backgroundTask hands its parameters to
 * executLogic, which looks up the request template for the odds URL and runs it with the first
 * parameter map, parsing the body with BetsAndOddsForEventResponseProcessor. The delegate given to
 * the constructor is passed on to ExtAsyncTask.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;
import java.util.Map;

public class BetsAndOddsForEventAsyncTask extends ExtAsyncTask<Map<String, ?>, Void, BetsAndOddsData> {

	private static final String TAG = BetsAndOddsForEventAsyncTask.class.getSimpleName();
	private Activity act;
	
	public BetsAndOddsForEventAsyncTask(Activity act,
			AsyncFlowGenericDelegate<Map<String, ?>, Void, BetsAndOddsData> delegate) {
		super(act, delegate);
		this.act = act;
	}


	/**
	 * Returns a new empty mutable map on each call; EventDetailsVS fills it with the Event and
	 * live keys before calling execute.
	 */
	public Map<String, String> getDefaultMap() {

		HashMap<String, String> tempMap = new HashMap<String, String>();

		return tempMap;
	}
	
	@Override
	protected BetsAndOddsData backgroundTask(Map<String, ?>... params) throws Exception {
		BetsAndOddsData result = executLogic(params);
		return result;
	}

	public BetsAndOddsData executLogic(Map<String, ?>... params) throws Exception {
		// Only params[0] is used, so any extra maps are ignored, and calling with no map throws
		// ArrayIndexOutOfBoundsException.
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("RLZSoccerGetOddsURL");
		if (rq != null) {
			return rq.execute(params[0], new BetsAndOddsForEventResponseProcessor());
		}
		// A missing template gives null rather than an exception, so consumers must handle a null
		// result, as EventDetailsVS does.
		return null;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}



}
