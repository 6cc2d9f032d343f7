package dk.tallazo.soccer.general.pg.v2.facebook.entities;

import java.io.Serializable;

/**
 * Mpx server respose item for getting "groups" request
 * 
 * "response": {
        "members": [
            {
                "group_id": 1628,
                "appID": "XXXXXX",
                "socialUserName": "John Sample",
                "enabled": true,
                "socialUserId": "100000000000002",
                "groupOwner": false,
                "state": "invited",
                "groupEnabled": true,
                "userId": 15699
            },
            {
                "group_id": 10198,
		        "group_name": "adventure",
                "appID": "XXXXXX",
                "socialUserName": "John Sample",
                "enabled": true,
                "socialUserId": "100000000000002",
                "groupOwner": false,
                "state": "accepted",
                "groupEnabled": true,
                "userId": 15699
            }
 *
 */
public class SocialGroupMember implements Serializable {

	// invitation to group
	public static final String STATE_INVITED = "invited";	

	// I joined to group 
	public static final String STATE_ACCEPTED = "accepted";

	// I rejected your invitation
	public static final String STATE_REJECTED = "rejected";
	
	// You rejected my invitation
	public static final String STATE_CANCELLED = "cancelled";
	
	
	public Integer userId;
	/**
	 * Must be present in the group-to-owner map passed to QuizFriend.defineState.
	 */
	public Integer groupId;
	
	public String appID;
	
	public Boolean enabled;
	public Boolean groupEnabled;
	
	public String socialUserId;
	public String socialUserName;
	public String socialUserPicture;
	public String groupName;

	public String state;
	public Boolean groupOwner;
	
	
	@Override
	public boolean equals(Object o) {
		// Two members are equal when they have the same socialUserId and groupId. Both fields must
		// be non-null on this object.
		if(o instanceof SocialGroupMember){
			SocialGroupMember other = (SocialGroupMember)o; 
			return this.socialUserId.equals(other.socialUserId) && this.groupId.equals(other.groupId);
		}
		// Any other type falls back to identity comparison.
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return (this.socialUserId != null ? this.socialUserId : "").hashCode() ^ 
				(this.socialUserName != null ? this.socialUserName : "").hashCode();
	}


	/**
	 * The match is exact and case-sensitive. A null state gives false here and in isAccepted, and
	 * rejected or cancelled entries count as neither, so QuizFriend gives them no state.
	 */
	public boolean isInvited(){
		return STATE_INVITED.equals(this.state);
	}
	
	public boolean isAccepted(){
		return STATE_ACCEPTED.equals(this.state);
	}
}
