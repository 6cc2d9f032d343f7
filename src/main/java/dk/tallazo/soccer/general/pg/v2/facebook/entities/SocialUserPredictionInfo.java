/*
 * Presents a friend's prediction stats, backed by either a SocialFriend or a UserScore depending
 * on the constructor used. Score getters return zero when there is no UserScore. Identity getters
 * read the UserScore when present and fall back to the SocialFriend otherwise. The active and
 * followed flags are only stored for callers.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.entities;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

/**
 * {@link SocialUserPredictionInfo} is entity contains all information about rating, score of facebook friend user
 * who has predictions.  
 *
 */
public class SocialUserPredictionInfo{
	
	private SocialFriend socialFriend;
	private UserScore userScores;
	private boolean active;
	private boolean followed;
	/**
	 * Format template read from server strings as each instance is created; getBadgeUrl fills it
	 * with the group id.
	 */
	private String BADGE_URL_FORMAT_TEMPLATE = SoccerApplication.getServerString(R.string.badge_url_format_template);

	public SocialUserPredictionInfo(SocialFriend socialFriend) {
		super();
		this.socialFriend = socialFriend;
	}

	/**
	 * Built this way, socialFriend stays null, so the identity getters read the score instead.
	 */
	public SocialUserPredictionInfo(UserScore userScores) {
		super();
		this.userScores = userScores;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public UserScore getUserScores() {
		return userScores;
	}
	
	public Integer getCorrectVotes(){
		return userScores == null ? Integer.valueOf(0) : userScores.getCorrectVotes();
	}
	
	public Float getPrediction(){
		return userScores == null ? Float.valueOf(0) : userScores.getPrediction();
	}
	
	public Integer getRating(){
		return userScores == null ? Integer.valueOf(0) : userScores.getRating();
	}

	public Integer getScore(){
		return userScores == null ? Integer.valueOf(0) : userScores.getScoreAsInt();
	}
	
	public Integer getTotalVotes(){
		return userScores == null ? Integer.valueOf(0) : userScores.getTotalVotes();
	}
	
	public Integer getUserId(){
		return userScores == null ? socialFriend.getUserId() : userScores.getUserId();
	}

	public String getSocialUserId(){
		return userScores == null ? socialFriend.getId() : userScores.getSocialUserId();
	}

	public String getSocialUserName(){
		return userScores == null ? socialFriend.getName() : userScores.getSocialUserName();
	}

	public String getSocialUserPicture(){
		return userScores == null ? socialFriend.getPicture() : userScores.getSocialUserPicture();
	}

	public Integer getTotalPredictions(){
		return userScores == null ? Integer.valueOf(0) : userScores.getTotalPredictions();
	}
	
	public void setFollowed (boolean followed){
		this.followed = followed;
	}

	public boolean isFollowed (){
		return followed ;
	}

	/**
	 * get last vote summary if this user has any votes, otherwise return X 
	 * @return last vote summary item rating or X
	 */
	public String getVoting(){
		
		// Stays X when there are no voting details or the first entry's rating is 0; otherwise it
		// becomes the rating as text, so a rating of 3 gives "3".
		String voting ="X";

		if (userScores != null && userScores.votingDetails != null && userScores.votingDetails.size() != 0) {
			
			// Only the first voting detail is read.
			Integer rating = userScores.votingDetails.get(0).getRating();
			if(!rating.equals(0)){
				voting = String.valueOf(rating);
			}
		}
		return voting;
	}

	public String getBadgeUrl(){
		// A missing UserScore or group id gives a null URL.
		Integer groupId = userScores != null ? userScores.getGroupId() : null;
		if(groupId != null){
			return String.format(BADGE_URL_FORMAT_TEMPLATE, groupId);
		}
		return null;
	}

	/**
	 * These read the SocialFriend directly, so they need an instance built with the SocialFriend
	 * constructor.
	 */
	public String getLocale() {
		return socialFriend.locale;
	}

	public String getSilhouette() {
		return socialFriend.silhouette;
	}

	public String getLastUpdateDate() {
		return socialFriend.lastUpdateDate;
	}

}
