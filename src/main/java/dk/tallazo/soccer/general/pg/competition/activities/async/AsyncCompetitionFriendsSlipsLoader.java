/*
 * Background loader that reads a competition id, round id and user id string from its argument
 * bundle and fetches the matching betting slips from the competition manager. Missing ids fall
 * back to 0, and a missing user string leaves the user as null.
 */
package dk.tallazo.soccer.general.pg.competition.activities.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;

import java.util.List;

public class AsyncCompetitionFriendsSlipsLoader extends AsyncTaskLoader<List<BettingSlip>> {

	public static final String EXTRA_COMPETITION_ID = "extra.competition.id";
	public static final String EXTRA_ROUND_ID = "extra.round.id";
	public static final String EXTRA_USER_IDS = "extra.user.ids";

	private static final String LOG_TAG = AsyncCompetitionFriendsSlipsLoader.class.getSimpleName();

	private Integer competitionId;
	private Integer roundId;
	private String userId = null;
	
	private final Bundle args;
	
	/**
	 * A null bundle is replaced by an empty one, so every lookup in loadInBackground finds absent
	 * keys and uses the defaults.
	 */
	public AsyncCompetitionFriendsSlipsLoader(Context context, Bundle args) {
		super(context);
		if (args == null) {
			this.args = new Bundle();
		} else {
			this.args = args;
		}
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public List<BettingSlip> loadInBackground() {
		List<BettingSlip> cbs = null;
		
		if(!args.containsKey(EXTRA_COMPETITION_ID)) {
			competitionId = 0;
		} else {
			competitionId = args.getInt(EXTRA_COMPETITION_ID);
		}
	
		if(!args.containsKey(EXTRA_ROUND_ID)) {
			roundId = 0;
		} else {
			roundId = args.getInt(EXTRA_ROUND_ID);
		}
		
		// The user field is only overwritten when the key is present; otherwise it keeps its
		// earlier value, initially null.
		if(args.containsKey(EXTRA_USER_IDS)) {
			userId = args.getString(EXTRA_USER_IDS);
		}
		
		cbs = DSManagerHolder.getInstance().getCompetitionManager().getCompetitionBettingSlips(competitionId, roundId, userId);
		LogWrapper.w(LOG_TAG, "(competitionId, roundId, userId) = " + competitionId + " " + roundId + " " + userId);
	
		return cbs;
	}
	
}
