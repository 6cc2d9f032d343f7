/*
 * Gson target for the region-lookup reply: the inherited valid and statusCode fields, plus a
 * response entity holding a folder string and a map of region names to Boolean flags.
 * GetRegionForGeoDataAsyncTask sets helperRegionName after parsing, to the region flagged true.
 */
package dk.tallazo.soccer.general.voting.regions;

import dk.tallazo.android.core.mediaplex.MediaplexResponseBase;
import dk.tallazo.android.core.mediaplex.TypedJsonMap;

public class MpxGetRegionForGeoDataResponse extends MediaplexResponseBase{
	/**
	 * Helper region name.
	 */
	public String helperRegionName;
	public GetRegionForGeoDataEntity response;
	
	/**
	 * Region-name keys map to Boolean flags, and getTypeOfValues reports Boolean as that value
	 * type to the map deserializer.
	 */
	public static class RegionsMap extends TypedJsonMap<Boolean> {

		@Override
		public Class<?> getTypeOfValues() {
			return Boolean.class;
		}
		
	}
	
	public static class GetRegionForGeoDataEntity
	{
		public String folder;
		public RegionsMap regions;
		
		@Override
		public String toString() {
			return "GetRegionForGeoDataEntity [folder=" + folder + ", regions=" + regions + "]";
		}

	}
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName())
					.append("\n\t[\n\t\tresponse=")
					.append(response)
					.append(",\n\t\tstatusCode=")
					.append(statusCode)
					.append(",\n\t\tvalid=")
					.append(valid)
					.append("\n\t]");
		return builder.toString();
	}

}
