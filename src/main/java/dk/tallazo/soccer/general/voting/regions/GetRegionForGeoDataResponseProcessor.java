/*
 * Parses the region-lookup JSON into MpxGetRegionForGeoDataResponse using Gson. The registered
 * deserializer reads the regions object into a RegionsMap with Boolean values, which
 * GetRegionForGeoDataAsyncTask then scans for the entry marked true. A new Gson instance is built
 * for each response.
 */
package dk.tallazo.soccer.general.voting.regions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.mediaplex.GenericMapObjectDeserializer;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

public class GetRegionForGeoDataResponseProcessor implements ResponseProcessor<MpxGetRegionForGeoDataResponse>{
	
	public GetRegionForGeoDataResponseProcessor() {}

	@Override
	public MpxGetRegionForGeoDataResponse processResponse(String response) throws TallazoException {
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(MpxGetRegionForGeoDataResponse.RegionsMap.class, new GenericMapObjectDeserializer<MpxGetRegionForGeoDataResponse.RegionsMap, Boolean>());
		Gson gson = gsonBuilder.create();
		MpxGetRegionForGeoDataResponse fromJson = gson.fromJson(response, MpxGetRegionForGeoDataResponse.class);
		return fromJson;
		
	}
	
}
