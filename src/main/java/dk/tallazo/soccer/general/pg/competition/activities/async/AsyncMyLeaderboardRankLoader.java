/*
 * Background loader that fetches user rank scores for a competition round from the competition
 * manager, using the user ids string, competition id and round id read from its bundle.
 */
package dk.tallazo.soccer.general.pg.competition.activities.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.List;

public class AsyncMyLeaderboardRankLoader extends AsyncTaskLoader<List<UserScore>> {

	public static final String IDS = "IDS";
	public static final String COMPETITION_ID = "COMPETITION_ID";
	public static final String ROUND_ID = "ROUND_ID";

	private String userId;
	private Integer competitionId;
	private Integer roundId;

	/**
	 * Ids are read once here, not per load; an absent key leaves its field null, and that null is
	 * passed on to the manager as is.
	 */
	public AsyncMyLeaderboardRankLoader(Context context, Bundle args) {
		super(context);
		if (args.containsKey(IDS)) {
			userId = args.getString(IDS);
		}
		if(args.containsKey(COMPETITION_ID)) {
			competitionId = args.getInt(COMPETITION_ID);
		}
		if(args.containsKey(ROUND_ID)) {
			roundId = args.getInt(ROUND_ID);
		}
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public List<UserScore> loadInBackground() {
		final List<UserScore> friendsRank = DSManagerHolder
				.getInstance().getCompetitionManager()
				.getCompetitionBettingSlipsUserRank(competitionId, roundId, userId);
		return friendsRank;
	}

}
