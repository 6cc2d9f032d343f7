/*
 * Records, in shared preferences, which party the user voted for in each match, keyed by the match
 * id as a string. get lazily creates one persister and one Properties store named
 * "voting.ids.storage" and caches both in static fields.
 */
package dk.tallazo.soccer.general.voting;

import android.content.Context;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;

public class VotingStatusStorage {
	
	private static Properties propertiesCache;
	private static SharedPreferencesPersister persisterCache;

	/**
	 * Only the Context given on the first call is used to build the persister; contexts passed on
	 * later calls are ignored.
	 */
	public static Properties get(Context ctx) {
		if (propertiesCache == null) {
			if (persisterCache == null) {
				persisterCache = new SharedPreferencesPersister(ctx, "voting.ids.storage");
			}
			propertiesCache = Properties.getProperties("voting.ids.storage", persisterCache);
		}
		return propertiesCache;
	}
	
	/**
	 * Returns the stored party id, or null when no vote was recorded; String.valueOf gives the
	 * same key text that voteForMatch stores.
	 */
	public static String isAlreadyVotedForMatch(Context ctx, int matchId) {
		return get(ctx).get(String.valueOf(matchId), null);
	}

	public static void voteForMatch(Context ctx, String matchId, String partyId) {
		get(ctx).put(matchId, partyId, true);
	}
	
}
