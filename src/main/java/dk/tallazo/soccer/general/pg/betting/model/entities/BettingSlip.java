/*
 * Models a betting slip: an ordered list of BettingSlipSet picks, each tied to one event, plus
 * server fields, social author data and reviews. Edits go through resetBettingSlipSet or
 * toggleBettingSlipSet. Both match picks by event id and then recompute totalOddsScore as the
 * product of all pick odds. Outcome checks read either the state code or each pick's Event, and
 * the review helpers derive comment counts and per-comment like totals from the review list.
 */
package dk.tallazo.soccer.general.pg.betting.model.entities;

import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.util.ArrayList;
import java.util.List;

public class BettingSlip extends AEntity<Long> {
    public static final String ALERT_PREFIX = "danskespil_betting_slip_id_";
    public static final String ALERT_PREFIX_COMPETITION = "danskespil_betting_slip_id_";

    public static final int BETTING_SLIP_CATEGORY = -2;

    private long bettingClassUid;
    private int bettingSlipId;
    private boolean enabled;
    private Integer eventLeagueId;
    private int srcType;
    private String startDate;
    private int state;

    private float totalOddsScore;
    private int totalOddsScoreMult;
    private int type;
    private String updateDate;
    private int userId;
    private int competitionId;
    private int roundId;

    // Social information
    private String socialUserId;
    private String socialUserPicture;
    private String socialUserName;
    private int totalRating;
    private int totalRatingPositive;
    private int totalRatingNegative;

    /**
     * Boxed and defaulted to false, so isSubscribed returns false until a setter changes it.
     */
    private Boolean isSubscribed = false;

    /**
     * Package-visible, so same-package code can reach the lists directly; both lists start empty.
     */
    List<BettingSlipSet> bettingSlipSets = new ArrayList<BettingSlipSet>();
    List<BettingSlipReview> bettingSlipReviews = new ArrayList<BettingSlipReview>();


    public BettingSlip() {
        super();

        // 1.0 and 1 are the neutral values of a product, matching what recountTotalOddsScore
        // yields for a slip with no picks.
        this.totalOddsScore = 1.0f;
        this.totalOddsScoreMult = 1;
    }

    public int getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }

    public List<BettingSlipSet> getBettingSlipSets() {
        return bettingSlipSets;
    }

    public void setBettingSlipSets(List<BettingSlipSet> betingSlipSets) {
        this.bettingSlipSets = betingSlipSets;
    }

    public long getBettingClassUid() {
        return bettingClassUid;
    }

    public void setBettingClassUid(long bettingClassUid) {
        this.bettingClassUid = bettingClassUid;
    }

    public int getBettingSlipId() {
        return bettingSlipId;
    }

    public void setBettingSlipId(int betingSlipId) {
        this.bettingSlipId = betingSlipId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getEventLeagueId() {
        return eventLeagueId;
    }

    public void setEventLeagueId(int eventLeagueId) {
        this.eventLeagueId = eventLeagueId;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getState() {
        return state;
    }

    /**
     * Only state 4 (won) and state 5 (lost) count as settled; any other code means no result yet.
     */
    public boolean hasResult() {
        return state == 4 || state == 5;
    }

    public boolean isWon() {
        return state == 4;
    }

    public boolean isLost() {
        return state == 5;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getTotalOddsScore() {
        return totalOddsScore;
    }

    public void setTotalOddsScore(float totalOddsScore) {
        this.totalOddsScore = totalOddsScore;
    }

    public int getTotalOddsScoreMult() {
        return totalOddsScoreMult;
    }

    public void setTotalOddsScoreMult(int totalOddsScoreMult) {
        this.totalOddsScoreMult = totalOddsScoreMult;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Upserts a pick by event id. An existing pick for that event takes the new odds type, odds
     * value and team in place and keeps its list position; otherwise the given object is appended.
     * Example: with picks for events 10 and 11, a reset with event 11 at odds 2.5 updates the
     * second pick, and the total becomes odds(10) × 2.5.
     */
    public void resetBettingSlipSet(final BettingSlipSet bettingSlipSet) {
        BettingSlipSet slipSet = null;

        for (BettingSlipSet betSlpSet : getBettingSlipSets()) {
            if (betSlpSet.getEventId() == bettingSlipSet.getEventId()) {
                slipSet = betSlpSet;
                break;
            }
        }

        if (slipSet != null) {
            slipSet.setOddsType(bettingSlipSet.getOddsType());
            slipSet.setOddsValue(bettingSlipSet.getOddsValue());
            slipSet.setTeamId(bettingSlipSet.getTeamId());
        } else {
            getBettingSlipSets().add(bettingSlipSet);
        }

        recountTotalOddsScore();
    }

    /**
     * Works like a tap on a pick. Choosing the team already picked for an event removes the pick,
     * choosing a different team replaces it at the end of the list, and a new event is appended.
     * Example: event 10 holds team 3. Toggling event 10 with team 3 leaves no pick for event 10,
     * while toggling with team 4 stores the new object.
     */
    public void toggleBettingSlipSet(final BettingSlipSet bettingSlipSet) {
        BettingSlipSet slipSetToDelete = null;

        for (BettingSlipSet betSlpSet : getBettingSlipSets()) {
            if (betSlpSet.getEventId() == bettingSlipSet.getEventId()) {
                slipSetToDelete = betSlpSet;
                break;
            }
        }

        if (slipSetToDelete != null) {
            getBettingSlipSets().remove(slipSetToDelete);

            if (slipSetToDelete.getTeamId() != bettingSlipSet.getTeamId()) {
                getBettingSlipSets().add(bettingSlipSet);
            }
        } else {
            getBettingSlipSets().add(bettingSlipSet);
        }

        recountTotalOddsScore();
    }

    /**
     * Multiplies the odds of every pick, starting from 1.0. Picks at 1.5 and 2.0 give 3.0, and an
     * empty slip gives 1.0; totalOddsScoreMult is not touched.
     */
    public void recountTotalOddsScore() {
        totalOddsScore = 1.0f;

        for (BettingSlipSet bettingSlipSet : getBettingSlipSets()) {
            totalOddsScore *= bettingSlipSet.getOddsValue();
        }
    }

    /**
     * Returns true as soon as one pick's event is finished and its team is not the correct result.
     * Picks without an event, or with unfinished events, are skipped, so an undecided slip does
     * not count as failed.
     */
    public boolean isBettingSlipFailed() {
        for (BettingSlipSet bettingSlipSet : bettingSlipSets) {
            Event event = bettingSlipSet.getEvent();
            if (event != null && event.isFinished() &&
                    !event.isThisTeamIdCorrectResult(bettingSlipSet.getTeamId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every pick must carry an event, because getEvent is not null-checked; an empty slip counts
     * as fully correct.
     */
    public boolean isBettingSlipFullCorrect() {
        for (BettingSlipSet bettingSlipSet : bettingSlipSets) {
            if (!bettingSlipSet.getEvent().isThisTeamIdCorrectResult(bettingSlipSet.getTeamId())) return false;
        }

        return true;
    }

    /**
     * Returns true only while every pick's event is still upcoming. Like isBettingSlipFullCorrect,
     * it needs an event on each pick and returns true for an empty slip.
     */
    public boolean isActive() {
        for (BettingSlipSet bettingSlipSet : bettingSlipSets) {
            if (!bettingSlipSet.getEvent().isComming()) return false;
        }

        return true;
    }

    public String getSocialUserId() {
        return socialUserId;
    }

    public void setSocialUserId(String socialUserId) {
        this.socialUserId = socialUserId;
    }

    public String getSocialUserName() {
        return socialUserName;
    }

    public void setSocialUserName(String socialUserName) {
        this.socialUserName = socialUserName;
    }

    public String getSocialUserPicture() {
        return socialUserPicture;
    }

    public void setSocialUserPicture(String socialUserPicture) {
        this.socialUserPicture = socialUserPicture;
    }

    /**
     * Any non-zero slip id counts as submitted; 0 is the unsubmitted default.
     */
    public boolean isSubmitted() {
        return bettingSlipId != 0;
    }

    public int getTotalRatingNegative() {
        return totalRatingNegative;
    }

    public void setTotalRatingNegative(int totalRatingNegative) {
        this.totalRatingNegative = totalRatingNegative;
    }

    public int getTotalRatingPositive() {
        return totalRatingPositive;
    }

    public void setTotalRatingPositive(int totalRatingPositive) {
        this.totalRatingPositive = totalRatingPositive;
    }

    public List<BettingSlipReview> getBettingSlipReviews() {
        return bettingSlipReviews;
    }

    public void setBettingSlipReviews(List<BettingSlipReview> bettingSlipReviews) {
        this.bettingSlipReviews = bettingSlipReviews;
    }

    /**
     * Reviews with rating 0 are counted as comments; rated reviews are left out.
     */
    public int getCommentsCount() {
        int counter = 0;
        for (BettingSlipReview bsr : bettingSlipReviews) {
            if (bsr.getRating() == 0) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * For each rating-0 review, adds the ratings of every rated review from the same user to that
     * review's userLikes. Example: a comment by user 7 plus two rated reviews by user 7, each
     * rated 1, raise that comment's userLikes by 2. userLikes is never reset here, so each further
     * call adds the same amounts again.
     */
    public void recountSlips() {
        for (BettingSlipReview bsr : bettingSlipReviews) {
            if (bsr.getRating() == 0) {
                for (BettingSlipReview bsr2 : bettingSlipReviews) {
                    if (bsr2.rating == 0) continue;
                    if (bsr2.userId == bsr.userId) {
                        bsr.userLikes += bsr2.rating;
                    }
                }
            }
        }
    }

    public Boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public int getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    /**
     * Boxes the int field, so the result is never null and is 0 when unset.
     */
    public Integer getRoundId() {
        return roundId;
    }
}
