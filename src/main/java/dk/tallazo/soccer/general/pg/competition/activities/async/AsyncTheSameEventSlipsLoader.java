/*
 * Background loader that passes a betting slip id and a social user id from its bundle to the
 * competition manager's getTheSameEventBettingSlips and delivers the Integer it returns.
 */
package dk.tallazo.soccer.general.pg.competition.activities.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.competition.logic.CompetitionManager;

public class AsyncTheSameEventSlipsLoader extends AsyncTaskLoader<Integer> {

	public static final String EXTRA_BETTING_SLIP_ID = "EXTRA_BETTING_SLIP_ID";
	public static final String EXTRA_SOCIAL_USER_ID = "EXTRA_SOCIAL_USER_ID";

	private Integer bettingSlipId;
	private String socialUserId;

	/**
	 * Both values are read once at construction; a missing key leaves its field null, and every
	 * reload reuses the same values.
	 */
	public AsyncTheSameEventSlipsLoader(Context context, Bundle args) {
		super(context);
		
		if (args.containsKey(EXTRA_BETTING_SLIP_ID)) {
			bettingSlipId = args.getInt(EXTRA_BETTING_SLIP_ID);
		}
		
		if (args.containsKey(EXTRA_SOCIAL_USER_ID)) {
			socialUserId = args.getString(EXTRA_SOCIAL_USER_ID);
		}
	}

	/**
	 * Every start forces a new query rather than reusing an earlier result.
	 */
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Integer loadInBackground() {
		final CompetitionManager competitionManager = DSManagerHolder.getInstance().getCompetitionManager();
		final Integer bs = competitionManager.getTheSameEventBettingSlips(bettingSlipId, socialUserId);
		return bs;
	}

}
