package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

public class BetsAndOddsForEventResponseProcessor implements
		ResponseProcessor<BetsAndOddsData> {
	private static final String TAG = BetsAndOddsForEventResponseProcessor.class.getSimpleName();

	public BetsAndOddsForEventResponseProcessor() {
		super();
	}
	
	/**
	 * Any parse failure is logged with the raw body and rethrown as TallazoException. Gson returns
	 * null for empty input, so callers must accept a null result.
	 */
	@Override
	public BetsAndOddsData processResponse(String strResponse) throws TallazoException {
		
		LogWrapper.d(TAG, "BetsAndOddsForEventResponseProcessor = [" + strResponse + "]");

		Gson gson = null;
		BetsAndOddsData  dataList = null;
		try {
			gson = new Gson();
			dataList = gson.fromJson(strResponse, BetsAndOddsData.class);
		} catch (Exception e) {
			LogWrapper.w(TAG, "Failed to gson response: " + strResponse);
			throw new TallazoException(e);
		}
		return dataList;
	
}
}
