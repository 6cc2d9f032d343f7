package dk.tallazo.soccer.general.pg.v2.facebook.entities;

import java.io.Serializable;

/**
 *  
 * "response": {
	        "groups": [
	            {
	                "appID": "YOUR_FACEBOOK_APP_ID",
	                "group_name": "adventure",
	                "socialUserName": "Jane Sample",
	                "rating": 1313,
	                "groupEnabled": false,
	                "socialUserId": "100000000000001",
	                "groupOwner": true,
	                "state": "l",                              
	                "myRating": "s"
	            },
	            {
	                "appID": "YOUR_FACEBOOK_APP_ID",
	                "group_name": "adventure",
	                "socialUserName": "Jane Sample",
	                "rating": 1313,
	                "groupEnabled": false,
	                "socialUserId": "100000000000001",
	                "groupOwner": false,
	                "state": "u",
	                "myRating": ":s"
	            }
	        ]
	    }
 * 
 *
 */
public class SocialGroup implements Serializable {
	/**
	 * Key of groupIdToOwnerMap in QuizFriend.defineState, where it is matched with
	 * SocialGroupMember.groupId.
	 */
	public Integer groupId;
	public String groupName;
	
	public String appID;
	
	public Boolean groupEnabled;
	/**
	 * The owner's social id, compared with mine or the friend's to decide who invited whom.
	 */
	public String socialUserId;
	public String socialUserName;
	public String socialUserPicture;
	public String startDate;
	/**
	 * state and myRating default to empty strings, so they stay non-null when the server omits
	 * them.
	 */
	public String state="";
	
	public Boolean groupOwner;
	public String myRating="";
}
