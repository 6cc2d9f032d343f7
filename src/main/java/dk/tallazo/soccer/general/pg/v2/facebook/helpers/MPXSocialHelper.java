/*
 * Builds lookup maps from the group and membership lists of a social response, and uses them to
 * find the ids of users linked to the current user through accepted memberships. It also has small
 * filters over members and scores. The response and list forms of getAcceptedFriendsIds index
 * their input with getGroupIdToGroupMap and getMapGroupMembersSetsForId, then hand over to the map
 * form. That form reads the current user's id from the MPXFacebookManager held by ManagerHolder,
 * which stays -1 until MPXFacebookWS.initDeviceAppSocial has stored it.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.helpers;

import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPXSocialHelper
{
  // *************************************************************************
  // * Public methods
  // *************************************************************************
  public static Map<String, List<SocialGroupMember>> getMapGroupMembersSetsForId(List<SocialGroupMember> members)
  {
    // Groups members by social user id, keeping input order within each list, so a user who
    // belongs to several groups gets one entry per membership.
    Map<String, List<SocialGroupMember>> socialIdToMembers = new HashMap<String, List<SocialGroupMember>>();
    for (int i = 0; i < members.size(); i++)
    {
      SocialGroupMember member = members.get(i);
      // Creates the bucket on first sight of an id, so the add below always finds a list.
      if (!socialIdToMembers.containsKey(member.socialUserId))
      {
        socialIdToMembers.put(member.socialUserId, new ArrayList<SocialGroupMember>());
      }
      socialIdToMembers.get(member.socialUserId).add(member);
    }
    return socialIdToMembers;
  }

  public static Map<Integer, SocialGroup> getGroupIdToGroupMap(List<SocialGroup> groups)
  {
    Map<Integer, SocialGroup> groupIdToOwnerMap = new HashMap<Integer, SocialGroup>();
    for (int i = 0; i < groups.size(); i++)
    {
      SocialGroup socialGroup = groups.get(i);
      // If two groups share an id, the later one in the list replaces the earlier.
      groupIdToOwnerMap.put(socialGroup.groupId, socialGroup);
    }
    return groupIdToOwnerMap;
  }

  public static List<Integer> getAcceptedFriendsIds(MPXSocialResponce responce)
  {
    // A null response is treated as empty lists, which gives an empty result.
    return responce != null ? getAcceptedFriendsIds(responce.groups, responce.groupsMembers)
                           : getAcceptedFriendsIds(new ArrayList<SocialGroup>(), new ArrayList<SocialGroupMember>());
  }

  public static List<Integer> getAcceptedFriendsIds(List<SocialGroup> groups, List<SocialGroupMember> members)
  {
    return getAcceptedFriendsIds(getGroupIdToGroupMap(groups), getMapGroupMembersSetsForId(members));
  }

  /**
   * Walks every accepted membership that has a user id. If the member is someone else, that
   * member's id is a friend. If the member is the current user, the friend is the owner of the
   * group that was joined. The list is not de-duplicated, so a user linked through two groups
   * appears twice.
   */
  public static List<Integer> getAcceptedFriendsIds(Map<Integer, SocialGroup> groupOwnersMap,
                                                   Map<String, List<SocialGroupMember>> groupMembersSetsForSocialId)
  {
    List<Integer> list = new ArrayList<Integer>();
    MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
    // Read once per call; -1 when the server id was never stored.
    int myId = mpxFacebookManager.getMyMPXSocialUserId();
    for (String socId : groupMembersSetsForSocialId.keySet())
    {
      for (SocialGroupMember member : groupMembersSetsForSocialId.get(socId))
      {
        if (member.userId != null && member.isAccepted())
        {
          // My own accepted membership points to the group's owner rather than to me.
          if (member.userId.equals(myId))
          {
            SocialGroup group = groupOwnersMap.get(member.groupId);
            // The owner is taken as the first member listed under the group's social user id, so
            // the order in which getMapGroupMembersSetsForId filled that bucket decides the
            // result.
            SocialGroupMember groupOwner = groupMembersSetsForSocialId.get(group.socialUserId).iterator().next();
            if (groupOwner.userId != null && !groupOwner.userId.equals(myId))
            {
              list.add(groupOwner.userId);
            }
          }
          else
          {
            list.add(member.userId);
          }
        }
      }
    }
    return list;
  }

  public static boolean isFollowed(String id, int groupId, List<SocialGroupMember> groupsMembers)
  {
    boolean result = false;
    if (groupsMembers != null)
    {
      for (int i = 0; i < groupsMembers.size(); i++)
      {
        SocialGroupMember socialGroupMember = groupsMembers.get(i);
        // True only if one member matches the social id, the group id and the accepted state
        // together; a null list or no match gives false.
        if (socialGroupMember.socialUserId.equals(id)
            && socialGroupMember.groupId.intValue() == groupId
            && socialGroupMember.isAccepted())
        {
          return true;
        }
      }
    }
    return result;
  }

  public static List<UserScore> filterOnlySocialUsers(List<UserScore> initialUsersScore)
  {
    List<UserScore> userScores = new ArrayList<UserScore>();
    for (int i = 0; i < initialUsersScore.size(); i++)
    {
      UserScore userScore = initialUsersScore.get(i);
      // Keeps only scores that have a social user name, in their original order.
      if (userScore.getSocialUserName() != null)
      {
        userScores.add(userScore);
      }
    }
    return userScores;
  }
}
