/*
 * Builds the profile for one user's betting slip in a competition round. It turns a string of
 * event ids into one slip set per event, finds or creates the user's slip, and copies saved picks
 * and odds onto the matching event sets. The slip is then paired with the user's leaderboard
 * score. Ids come from the argument bundle, and the user falls back to the signed-in social user.
 * If no slip exists even after creating one, the loader delivers null.
 */
package dk.tallazo.soccer.general.pg.competition.activities.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlipSet;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionBettingSlipSet;
import dk.tallazo.soccer.general.pg.competition.model.vo.CompetitionProfile;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.ArrayList;
import java.util.List;

public class AsyncCompetitionSlipLoader extends AsyncTaskLoader<CompetitionProfile> {

	public static final String EXTRA_COMPETITION_ID = "extra.competition.id";
	public static final String EXTRA_ROUND_ID = "extra.round.id";
	public static final String EXTRA_EVENT_IDS = "extra.event.ids";
	public static final String EXTRA_BETTING_SLIP_ID= "extra.betting.slip.id";
	public static final String EXTRA_USER_ID= "extra.user.id";

	private static final String LOG_TAG = AsyncCompetitionSlipLoader.class.getSimpleName();

	private Integer competitionId;
	private Integer roundId;
	private String ids;
	
	private Integer bettingSlipId = null;
	private Integer userId = null;
	
	/**
	 * Never null: a null bundle from the caller is replaced by an empty one.
	 */
	private final Bundle args;
	
	public AsyncCompetitionSlipLoader(Context context, Bundle args) {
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
	public CompetitionProfile loadInBackground() {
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
		
		if (args.containsKey(EXTRA_BETTING_SLIP_ID)) {
			bettingSlipId = args.getInt(EXTRA_BETTING_SLIP_ID);
		}
		
		if (args.containsKey(EXTRA_USER_ID)) {
			userId = args.getInt(EXTRA_USER_ID);
		}
		
		ids = args.getString(EXTRA_EVENT_IDS);
		
		final List<Event> events = DSManagerHolder.getInstance()
				.getEventsManager().getEvents(ids);
		List<BettingSlipSet> slipSetList = new ArrayList<BettingSlipSet>();
		for(int i = 0; i < events.size(); i++) {
			// Each event starts with team id -1, which stays unless a saved set for the same event
			// is found below.
			BettingSlipSet bss = new CompetitionBettingSlipSet();
			bss.setEvent(events.get(i));
			bss.setTeamId(-1);
			slipSetList.add(bss);
		}
		// With no user id in the bundle, the slip lookup and the leaderboard both use the current
		// social user's id.
		if (userId == null) {
			userId = ManagerHolder.getInstance_2().getMPXFacebookManager().getMyMPXSocialUserId();
		}
		BettingSlip cbs = getBSForRound();
		// createBettingSlip stores the id returned by the manager in bettingSlipId, so the second
		// lookup searches by that id.
		if(cbs == null) {
			createBettingSlip();
			cbs = getBSForRound();
			if(cbs == null) {
				LogWrapper.e(LOG_TAG, "Something goes really wrong");
				return null;
			}
		}
		final List<BettingSlipSet> sets = cbs.getBettingSlipSets();
		// For each saved set, the first event set with the same event id takes its team, odds type
		// and odds value. Any missing home, away or draw odd on the event is built from the saved
		// set, using team id 0 for the draw. Example: events A and B with a saved set only for B
		// picking team 7 give the sets A(-1) and B(7).
		for(int i = 0; i < sets.size(); i++) {
			for(int j = 0; j < slipSetList.size(); j++) {
				final BettingSlipSet bettingSet = sets.get(i);
				final BettingSlipSet eventSet = slipSetList.get(j);
				final Event ev = eventSet.getEvent();
				if(bettingSet.getEventId() == ev.getId().longValue()) {
					eventSet.setTeamId(bettingSet.getTeamId());
					eventSet.setOddsType(bettingSet.getOddsType());
					eventSet.setOddsValue(bettingSet.getOddsValue());
					if(ev.getHomeOdd() == null) {
						ev.setHomeOdd(CompetitionBettingSlipSet.makeOdd(bettingSet, ev.getHomeId()));
					}
					if(ev.getAwayOdd() == null) {
						ev.setAwayOdd(CompetitionBettingSlipSet.makeOdd(bettingSet, ev.getAwayId()));
					}
					if(ev.getDrawOdd() == null) {
						ev.setDrawOdd(CompetitionBettingSlipSet.makeOdd(bettingSet, 0));
					}
					break;
				}
			}
		}
		cbs.setCompetitionId(competitionId);
		cbs.setRoundId(roundId);
		// The slip's own sets are replaced by the event-ordered list, so events without a saved
		// pick are included too.
		cbs.setBettingSlipSets(slipSetList);
		
		String userIds = null;
		if (userId != null) {
			userIds = userId.toString();
		}
		
		final List<UserScore> competitionLeaderboard = DSManagerHolder.getInstance().getCompetitionManager().getCompetitionLeaderboard(competitionId, roundId, userIds, null, null, 1, null, null);
		UserScore us = null;
		// Only the first leaderboard entry is used; an empty result leaves the score null.
		if(!competitionLeaderboard.isEmpty()) {
			us = competitionLeaderboard.get(0);
		}
		
		CompetitionProfile profile = new CompetitionProfile();
		profile.bettingSlip = cbs;
		profile.userScore = us;
		
		return profile;
	}
	
	protected BettingSlip getBSForRound() {
		BettingSlip cbs = DSManagerHolder.getInstance().getCompetitionManager().getCompetitionBettingSlip(competitionId, roundId, bettingSlipId, userId);
		LogWrapper.w(LOG_TAG, "(competitionId, roundId, bettingSlipId, userId) = " + competitionId + " " + roundId + " " + bettingSlipId + " " + userId);
		return cbs;
	}
	
	/**
	 * Saves a new slip with only the round and competition ids set, and keeps the id the manager
	 * returns for the next lookup.
	 */
	protected void createBettingSlip() {
		LogWrapper.w(LOG_TAG, "createBettingSlip");
		BettingSlip tmpBS = new BettingSlip();
		tmpBS.setRoundId(roundId);
		tmpBS.setCompetitionId(competitionId);
		bettingSlipId = DSManagerHolder.getInstance().getCompetitionManager()
				.setCompetitionBettingSlip(tmpBS);
	}
	
}
