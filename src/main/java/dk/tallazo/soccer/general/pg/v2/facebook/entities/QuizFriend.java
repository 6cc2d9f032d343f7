/*
 * Wraps a SocialFriend with a quiz state relative to the current user, worked out from group
 * membership data by either defineState method. Friends sort by that state first, then by name.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.entities;

import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

import java.text.Collator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuizFriend implements Comparable<QuizFriend>{

	/**
	 * State codes; a higher value sorts earlier in compareTo, so the order is INVITES_YOU,
	 * INVITED, PLAYING, NOT_INVITED.
	 */
	public static final int NOT_INVITED = 0;
	public static final int PLAYING = 1;
	public static final int INVITED = 2;
	public static final int INVITES_YOU = 3;

	protected SocialFriend friend;
	protected int state = NOT_INVITED; // friend state relativery to me: quiz wasn't invited, was invites by me, invites me, palys

	/**
	 * Group of the friend who invited me; it is set only when the map-based defineState chooses
	 * INVITES_YOU and is otherwise -1.
	 */
	protected int groupId = -1;

	public QuizFriend(SocialFriend friend) {
		this.friend = friend;
	}
	
	/**
	 * Matches my membership in the group named for the friend, and the friend's membership in the
	 * group named for me. An invited match sets INVITES_YOU or INVITED but the scan goes on, so a
	 * later match can overwrite it. An accepted match sets PLAYING and stops the scan.
	 */
	public void defineState(List<SocialGroupMember> groupsMembers, String mySocialId){
		MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();

		for ( int i=0; i < groupsMembers.size(); i++ ){

			SocialGroupMember ag = groupsMembers.get(i);

			if (ag.socialUserId.equals(mySocialId) && mpxFacebookManager.getGroupNameForUser(friend.id).equals(ag.groupName)) {
				if (ag.isInvited()) {
					state = INVITES_YOU;
				} else if (ag.isAccepted()) {
					state = PLAYING;
					break;
				}
				
			}
			
			if (ag.socialUserId.equals(friend.id) && mpxFacebookManager.getGroupNameForUser(mySocialId).equals(ag.groupName)) {
				if (ag.isInvited()) {
					state = INVITED;
				} else if (ag.isAccepted()) {
					state = PLAYING;
					break;
				}
				
			}
			
		}		
	}
	
	public String getSocialId() {
		return friend.id;
	}
	
	public int getUserId() {
	    return friend.userId == null ? -1 : friend.userId;
	}
	
	public boolean hasThisApp(){
		return friend.userId != null;
	}

	
	public CharSequence getName() {
		return friend.name;
	}
	
	public String getPictureUrl(){
		return friend.picture;
	}

	public int getState() {
		return state;
	}

	
	public void defineState(Map<Integer, SocialGroup> groupIdToOwnerMap, 
			Map<String, Set<SocialGroupMember>> socialIdToMembers, 
			String mySocialId){
		
		Set<SocialGroupMember> friendGroups = socialIdToMembers.get(friend.id);
		if(friendGroups != null){
			for (SocialGroupMember m : friendGroups) {
				SocialGroup g = groupIdToOwnerMap.get(m.groupId);
				//this member groups
				if(g.socialUserId.equals(mySocialId)){
					if(m.isInvited()){
						state = INVITED; // I invite him to group
						return;
						
					}
					if(m.isAccepted()){
						state = PLAYING; 
						return;
					}
				}		
			}
		}
		
		Set<SocialGroupMember> myGroups = socialIdToMembers.get(mySocialId);
		if(myGroups != null){
			for (SocialGroupMember m : myGroups) {
				SocialGroup g = groupIdToOwnerMap.get(m.groupId);
				//mine groups
				if(g.socialUserId.equals(friend.id)){

					if(m.isInvited()){
						state = INVITES_YOU; // my friend invited me to his group
						this.groupId = g.groupId;
						return;
						
					}
					if(m.isAccepted()){
						state = PLAYING; // i inside some one group, so i also playing
						return;
					}
				}		
			}
		}
	}

	
	public int getGroupId() {
		return groupId;
	}


	@Override
	public int compareTo(QuizFriend another) {
		if(this.state == another.state){
			// States are equal, so names are compared with the default locale Collator.
			return Collator.getInstance().compare(this.getName(), another.getName());
		}
		
		// For example, INVITES_YOU (3) against PLAYING (1) returns -1, so the invite sorts first.
		return this.state > another.state ? -1 : 1;
	}
}
