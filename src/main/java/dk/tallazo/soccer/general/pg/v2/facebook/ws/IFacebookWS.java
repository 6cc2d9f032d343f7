/*
 * Contract for the social web-service calls behind MPXFacebookManager: device setup, friend
 * listing, group creation and listing, invitation handling, wall posts and app alerts. Several
 * friend arguments are comma-separated social ids in one string. The boolean results report
 * whether the service returned a valid reply.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.ws;

import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialFriend;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;

import java.util.List;

public interface IFacebookWS
{

  public boolean initDeviceAppSocial();

  public List<SocialFriend> getSocialFriends();

  public List<SocialGroup> createGroup(String groupName);

  public List<SocialGroup> createGroup(String groupName, String friendsIds);

  /**
   * state is the membership state sent for the members listed in friendsIds.
   */
  public List<SocialGroup> createGroup(String groupName, String friendsIds, String state);

  public MPXSocialResponce listGroups();

  public MPXSocialResponce listGroups(String socialUserId);

  public boolean inviteUsers(String groupName, String friendsIds);

  /**
   * In MPXFacebookWS, a groupId of -1 or a null groupName leaves that field out of the request.
   */
  public boolean acceptInvite(String friendId, int groupId, String groupName);

  public boolean rejectInvite(String friendId, int groupId, String groupName);

  public boolean rejectInvite(int groupId);

  public boolean postOnWall(String socialId, String title, String subtitle, String text, String link, String img);

  public boolean publishSocialAppAlert(String friendsIds, String alertText);

}
