/*
 * Finds, on a background thread, which region a geographic position falls in. backgroundTask takes
 * the first Location argument and sends its coordinates to the template named by
 * URL_TEMPLATE_GET_REGION_FOR_GEO_DATA. It parses the reply into a map of region names to Boolean
 * flags, then copies the key flagged true into helperRegionName for the caller. Each raw response
 * is also written to the debug log.
 */
package dk.tallazo.soccer.general.voting.regions;

import android.app.Activity;
import android.location.Location;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetRegionForGeoDataAsyncTask extends ExtAsyncTask<Location, Void, MpxGetRegionForGeoDataResponse> {
	
	public static final String URL_TEMPLATE_GET_REGION_FOR_GEO_DATA = "url.template.getRegionForGeoData";

	/**
	 * Logging tag.
	 */
	private static final String TAG = GetRegionForGeoDataAsyncTask.class.getSimpleName();

	public GetRegionForGeoDataAsyncTask(
			Activity activity,
			AsyncFlowGenericDelegate<Location, Void, MpxGetRegionForGeoDataResponse> delegate) {
		super(activity, delegate);
	}

	@Override
	protected MpxGetRegionForGeoDataResponse backgroundTask(Location... params) throws Exception {

		// With no location there is no request, and the result is null.
		if (params == null || params.length <= 0) {
			return null;
		}
		
		Location location = params[0];

		RequestFactory requestFactory = RequestFactoryWithSelector.getInstance_2();
		RequestTemplate request = requestFactory.getRequest(URL_TEMPLATE_GET_REGION_FOR_GEO_DATA);

		Map<String, String> requestParams = new HashMap<String, String>();
		// Six decimals in Locale.US keep a dot as the separator, e.g. 55.6761 is sent as
		// "55.676100" even on a device that uses a decimal comma.
		requestParams.put("latitude", String.format(Locale.US,"%.6f", location.getLatitude()));
		requestParams.put("longitude", String.format(Locale.US,"%.6f", location.getLongitude()));
		
		MpxGetRegionForGeoDataResponse response = request.execute(requestParams, new GetRegionForGeoDataResponseProcessor(){

			@Override
			public MpxGetRegionForGeoDataResponse processResponse(String response) throws TallazoException {
				LogWrapper.d(TAG, "URL_TEMPLATE_GET_REGION_FOR_GEO_DATA = [" + response + "]");
				return super.processResponse(response);
			}
			
		});
		
		// find region name: the key whose value is true
		MpxGetRegionForGeoDataResponse.RegionsMap regions = response.response.regions;
		// If several keys are true, the last one visited is kept; if none is true, this loop
		// leaves helperRegionName unchanged.
		for (String key : regions.keySet()) {
			Boolean selected = regions.get(key); 
			if (Boolean.TRUE.equals(selected)) {
				response.helperRegionName = key;
			}
		}

		return response;

	}

}
