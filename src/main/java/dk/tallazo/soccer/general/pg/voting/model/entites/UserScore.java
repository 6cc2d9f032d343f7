/*
 * Carries one user's voting and prediction statistics together with their social-account identity
 * and group. The counters start at zero, so their getters return 0 unless a setter stores another
 * value or null. updateWithSocialAccount copies identity from a SocialGroupMember and leaves the
 * statistics and groupId unchanged.
 */
package dk.tallazo.soccer.general.pg.voting.model.entites;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;

import java.util.List;

public class UserScore {
    /**
     * These are boxed types with zero defaults. A setter given null makes the matching getter
     * return null, and getScoreAsInt then throws NullPointerException.
     */
    private Float prediction = 0F;
    private Integer rating = 0;
    private Float score = 0F;
    private Integer totalVotes = 0;
    private Integer totalPredictions = 0;
    private Integer correctVotes = 0;

    private Integer userId;
    
    //social userId
    private String socialUserId;
    //social userName
    private String socialUserName;

	private String socialUserPicture;

	private Integer groupId;

	/**
	 * Public and left null unless assigned; nothing in this class reads it.
	 */
	public List<EntityRating> votingDetails;
	
    public Integer getCorrectVotes() {
		return correctVotes;
	}

	public void setCorrectVotes(Integer correctVotes) {
		this.correctVotes = correctVotes;
	}

	public Float getPrediction() {
		return prediction;
	}

	public void setPrediction(Float prediction) {
		this.prediction = prediction;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public Float getScore() {
		return score;
	}

    /**
     * Truncates toward zero: a score of 7.9 gives 7, and -2.5 gives -2.
     */
    public Integer getScoreAsInt(){return score.intValue();}

	public void setScore(Float score) {
		this.score = score;
	}

	public Integer getTotalVotes() {
		return totalVotes;
	}

	public void setTotalVotes(Integer totalVotes) {
		this.totalVotes = totalVotes;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getSocialUserId() {
		return socialUserId;
	}

	public void setSocialUserId(String socialUserId) {
		this.socialUserId = socialUserId;
	}

	public String getSocialUserName() {
		// A null name falls back to the localized unknown_user string, so display code gets a
		// placeholder instead of null.
		return socialUserName == null ? SoccerApplication.getServerString(R.string.unknown_user) : socialUserName;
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

	public Integer getTotalPredictions() {
		return totalPredictions;
	}

	public void setTotalPredictions(Integer totalPredictions) {
		this.totalPredictions = totalPredictions;
	}

	/**
	 * Overwrites all four identity fields, copying null values from the member as well; me itself
	 * must be non-null.
	 */
	public void updateWithSocialAccount(SocialGroupMember me) {
		socialUserId = me.socialUserId;
		socialUserName = me.socialUserName;
		socialUserPicture = me.socialUserPicture;
		userId = me.userId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

}
