/*
 * Data holder for one friend from an MPX friends response, with a getter for each field.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.entities;

/**
 * Model of "friend".
 */
public class SocialFriend {
	
	public String id;
	public String name;		
	public String appID;
	public String picture;
	/**
	 * Null when the friend has no app user; QuizFriend.hasThisApp and getUserId rely on that.
	 */
	public Integer userId; 
	public String locale;
	public String silhouette;
	public String lastUpdateDate;
	
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAppID() {
		return appID;
	}
	public String getPicture() {
		return picture;
	}
	public Integer getUserId() {
		return userId;
	}	
	public String getLocale() {
		return locale;
	}
	public String getSilhouette() {
		return silhouette;
	}
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
	
}
