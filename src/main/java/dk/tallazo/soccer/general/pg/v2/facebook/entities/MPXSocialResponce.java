/*
 * Body of an MPX social response, which carries friends, groups or group members depending on the
 * request.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.entities;

import java.util.Collections;
import java.util.List;

/**
 * Server Response
 *        "socialProfileId": 50639,
 *        "totalCount": 0,
 *        "response": {
 *           friends or groups
 *        },
 *        "resultSize": 5,
 *        "clientSocial": {
 *            "appID": "YOUR_FACEBOOK_APP_ID",
 *            "socialUserId": "100000000000001",
 *            "engType": 1
 *        }
 * 
 *        
 * MPXSocialResponce = FriendsResponse | GroupsResponse 
 *        
 */
public class MPXSocialResponce {
	
	public Integer socialProfileId;	
	public Integer socialAppId;
	public Integer userId;
	
	public Integer totalCount;	
	public Integer resultSize;

	/**
	 * The lists start as shared immutable empty lists, so readers can iterate without null checks
	 * when a response omits them, but adding to them fails.
	 */
	public List<SocialFriend> friends = Collections.emptyList();
	
	public List<SocialGroup> groups = Collections.emptyList();
	
	public List<SocialGroupMember> groupsMembers = Collections.emptyList();

	public ClientSocial clientSocial;

}
