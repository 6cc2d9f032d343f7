/*
 * Parses the voting-results JSON into MpxVotingResultsResponse using Gson. The registered
 * deserializer reads the results object into a VotingMap of Integer vote counts. A new Gson
 * instance is built on every call, so nothing is kept between responses.
 */
package dk.tallazo.soccer.general.voting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.mediaplex.GenericMapObjectDeserializer;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.voting.regions.MpxVotingResultsResponse;

public class VotingResultsResponseProcessor implements ResponseProcessor<MpxVotingResultsResponse>{
	
	public VotingResultsResponseProcessor() {}

	@Override
	public MpxVotingResultsResponse processResponse(String response) throws TallazoException {
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(MpxVotingResultsResponse.VotingMap.class, new GenericMapObjectDeserializer<MpxVotingResultsResponse.VotingMap, Integer>());
		Gson gson = gsonBuilder.create();
		MpxVotingResultsResponse fromJson = gson.fromJson(response, MpxVotingResultsResponse.class);
		return fromJson;
		
	}
	
}
