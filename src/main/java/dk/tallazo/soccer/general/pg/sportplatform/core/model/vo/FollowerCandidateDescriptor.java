/*
 * Describes a person who may be followed, backed by a UserScore, a SocialFriend or both. Each
 * identity getter reads the score when one is set and otherwise reads the friend, so at least one
 * of the two must be present. Place and rate come only from the score and are zero without it. The
 * followed and active flags and the last slip string are set by callers.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.vo;

import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialFriend;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.text.Collator;

public class FollowerCandidateDescriptor implements Comparable<FollowerCandidateDescriptor> {

	/**
	 * Used only when userScore is null.
	 */
	protected SocialFriend friend;
	protected UserScore userScore;
	protected boolean followed = false;
	protected boolean active = false;
	protected String lastUpdatedBettingSlip;
	
	public String getLastUpdatedBettingSlip() {
		return lastUpdatedBettingSlip;
	}

	public void setLastUpdatedBettingSlip(String lastUpdatedBettingSlip) {
		this.lastUpdatedBettingSlip = lastUpdatedBettingSlip;
	}

	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public UserScore getUserScore() {
		return userScore;
	}
	
	public SocialFriend getFriend() {
		return friend;
	}

	public String getId() {
		if(userScore != null) return userScore.getSocialUserId();
		return friend.getId();
	}
	
	public String getName() {
		if(userScore != null ) return userScore.getSocialUserName();
		return friend.getName();
	}

	public String getPicture() {
		if(userScore != null ) return userScore.getSocialUserPicture();
		return friend.getPicture();
	}

	public Integer getUserId() {
		if(userScore != null ) return userScore.getUserId();
		return friend.getUserId();
	}

	public int getPlace() {
		// Place is the score's rating converted with intValue.
		if(userScore != null) return userScore.getRating().intValue();
		return 0;
	}
	
	public float getRate() {
		if(userScore != null) return userScore.getPrediction().floatValue();
		return 0.0f;
	}
	
	public void setFriend(SocialFriend friend) {
		this.friend = friend;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
	
	public void setUserScore(UserScore userScore) {
		this.userScore = userScore;
	}
	
	public boolean isFollowed() {
		return followed;
	}

	// Candidates with a user id come first, sorted by name.
	@Override
	public int compareTo(FollowerCandidateDescriptor another) {
		// Only pairs in which both have a user id are ordered by name, using a Collator for the
		// default locale. Two candidates without user ids compare as equal, so the sort decides
		// their relative order.
		int result;
		if(this.getUserId() == null || another.getUserId() == null){
			if(this.getUserId() != null){
				result = -1;
			}
			else if(another.getUserId() != null){
				result = 1;
			}
			else{
				result = 0;
			}
		}		
		else
		{
		    Collator collator = Collator.getInstance();
			result = collator.compare(getName(), another.getName());
		}
		
		return result;
	}
}
