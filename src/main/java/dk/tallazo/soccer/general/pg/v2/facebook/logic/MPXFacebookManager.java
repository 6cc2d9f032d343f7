/*
 * Front for the app's social features. It keeps the current user's social settings in the default
 * Properties store and forwards group, invitation, wall and alert operations to its IFacebookWS,
 * which the constructor sets to an MPXFacebookWS. initDeviceAppSocial comes first: it stores the
 * app id, social user id and access token under the keys MPXFacebookWS defines, and when that call
 * succeeds the server-side user id is stored for getMyMPXSocialUserId. Group names are built from
 * a social id with a fixed pattern. Methods called without a group name fall back to the name for
 * the current user. The Facebook object is a lazily created static shared with MPXFacebookWS's
 * session checks.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.logic;

import com.facebook.android.Facebook;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialFriend;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.ws.IFacebookWS;
import dk.tallazo.soccer.general.pg.v2.facebook.ws.impl.MPXFacebookWS;

import java.util.List;

public class MPXFacebookManager
{
  // *************************************************************************
  // * Konstanter
  // *************************************************************************
  public static final String APP_GROUP_ID = "myGroupId";
  /**
   * Properties key for the server-side user id. MPXFacebookWS.initDeviceAppSocial writes it and
   * getMyMPXSocialUserId reads it.
   */
  public static final String MPX_SOCIAL_USER_ID = "mpxSocialUserId";
  // *************************************************************************
  // * Private/declarations
  // *************************************************************************
  private static final String GROUP_PATTERN = "%s DS Friends";
  // *************************************************************************
  // * Statics
  // *************************************************************************
  private static final String LOG_TAG = MPXFacebookManager.class.getSimpleName();
  /**
   * Created on the first getFacebookInstance call and reused by every later caller, including the
   * session checks in MPXFacebookWS.
   */
  private static Facebook facebook;

  public static final String[] FACEBOOK_PERMISSIONS = {"publish_stream", "read_stream", "offline_access"};

  // *************************************************************************
  // * Private/instances
  // *************************************************************************
  private IFacebookWS facebookWS;

  // *************************************************************************
  // * Constructor
  // *************************************************************************
  public MPXFacebookManager()
  {
    facebookWS = new MPXFacebookWS();
  }

  public static Facebook getFacebookInstance()
  {
    // The null check is not synchronized, so concurrent first calls could each build an instance.
    if (facebook == null)
    {
      facebook =
          new Facebook(StandardApplication.getServerString(R.string.facebook_app_id));
    }
    return facebook;
  }

  // *************************************************************************
  // * Public methods
  // *************************************************************************

  public boolean initDeviceAppSocial(String token, String userId)
  {
    Properties properties = StandardApplication.getDefaultProperties();
    properties.put(MPXFacebookWS.APP_ID,
                   StandardApplication.getServerString(R.string.facebook_app_id), true);
    properties.put(MPXFacebookWS.SOCIAL_USER_ID, userId, true);
    properties.put(MPXFacebookWS.ACCESS_TOKEN, token, true);
    // The stored values are written before the web call so that they are already in the properties
    // store when the request runs.
    return facebookWS.initDeviceAppSocial();
  }

  public int getMyGroupId()
  {
    Properties properties = StandardApplication.getDefaultProperties();
    // -1 when no group id has been saved, for example when createMyGroup found no group owned by
    // me.
    return properties.get(MPXFacebookManager.APP_GROUP_ID, -1).intValue();
  }

  private void saveMyGroupId(int appGroupId)
  {
    try
    {
      Properties properties = StandardApplication.getDefaultProperties();
      properties.put(APP_GROUP_ID, appGroupId, true);
    }
    catch (NullPointerException e)
    {
      LogWrapper.e(LOG_TAG, "My group id is not saved");
    }
  }

  private String concatIdsToString(String[] userIds)
  {
    // The first id seeds the builder, so an empty array throws ArrayIndexOutOfBoundsException;
    // {"a","b","c"} becomes "a,b,c".
    StringBuilder builder = new StringBuilder(userIds[0]);
    for (int i = 1; i < userIds.length; i++)
    {
      builder
          .append(',')
          .append(userIds[i]);
    }
    return builder.toString();
  }

  private String getGroupNameForMe()
  {
    String mySocialId = getMySocialId();
    String groupName = getGroupNameForUser(mySocialId);
    return groupName;
  }

  public String getMySocialId()
  {
    // Empty string until initDeviceAppSocial has stored an id.
    String mySocialId = StandardApplication.getDefaultProperties().get(MPXFacebookWS.SOCIAL_USER_ID, "");
    return mySocialId;
  }

  public String getMySocialName()
  {
    String mySocialName = StandardApplication.getDefaultProperties().get(MPXFacebookWS.SOCIAL_USER_NAME, "");
    return mySocialName;
  }

  public int getMyMPXSocialUserId()
  {
    Properties properties = StandardApplication.getDefaultProperties();
    return properties.get(MPXFacebookManager.MPX_SOCIAL_USER_ID, -1).intValue();
  }

  public String getGroupNameForUser(String userId)
  {
    // For example, the user id "123" gives the name "123 DS Friends".
    return String.format(GROUP_PATTERN, userId);
  }

  public void createMyGroup()
  {
    String groupName = getGroupNameForMe();
    // The web service adds my own id to the member list and uses the accepted state for this
    // single-argument create.
    List<SocialGroup> groups = facebookWS.createGroup(groupName);
    String mySocialId = getMySocialId();
    for (int i = 0; i < groups.size(); i++)
    {
      SocialGroup socialGroup = groups.get(i);
      if (socialGroup.groupOwner && socialGroup.socialUserId.equals(mySocialId))
      {
        saveMyGroupId(socialGroup.groupId);
      }
    }
  }

  public List<SocialGroup> createGroup(String groupName, String userIds)
  {
    List<SocialGroup> groups = facebookWS.createGroup(groupName, userIds);
    return groups;
  }

  public boolean inviteUsers(String[] userIds)
  {
    // A null group name makes inviteUser fall back to my own group's name.
    return inviteUsers(null, userIds);
  }

  public boolean inviteUsers(String groupName, String[] userIds)
  {
    String friendsIds = concatIdsToString(userIds);
    return inviteUser(groupName, friendsIds);
  }

  public boolean inviteUser(String userId)
  {
    String mySocialId = getMySocialId();
    // Inviting myself is refused with false and no request.
    return mySocialId.equals(userId) ? false : inviteUser(null, userId);
  }

  public boolean inviteUser(String groupName, String userId)
  {
    // Null means my own group, named from my social id.
    String resolvedGroupName = groupName == null ? getGroupNameForMe() : groupName;
    return facebookWS.inviteUsers(resolvedGroupName, userId);
  }

  public boolean postOnWall(String socialId, String title, String subtitle, String text, String link, String img)
  {
    return facebookWS.postOnWall(socialId, title, subtitle, text, link, img);
  }

  public boolean publishSocialAppAlert(String[] userIds, String alertText)
  {
    String friendsIds = concatIdsToString(userIds);
    return publishSocialAppAlert(friendsIds, alertText);
  }

  public boolean publishSocialAppAlert(String friendsIds, String alertText)
  {
    return facebookWS.publishSocialAppAlert(friendsIds, alertText);
  }

  public boolean acceptInvite(String userId, int groupId)
  {
    getGroupNameForUser(userId);
    // Identifies the group by id only, passing no name.
    return facebookWS.acceptInvite(userId, groupId, null);
  }

  public boolean acceptInviteToMyGroup(String userId)
  {
    String mySocialId = getMySocialId();
    boolean result = false;
    // Accepting myself is skipped and reports false.
    if (!mySocialId.equals(userId))
    {
      // -1 tells the web service to omit the group id, so the group is identified by my group's
      // name.
      result = facebookWS.acceptInvite(userId, -1, getGroupNameForMe());
    }
    return result;
  }

  public boolean rejectInvite(String userId, int groupId)
  {
    return facebookWS.rejectInvite(userId, groupId, null);
  }

  public boolean rejectInviteFromMyGroup(String userId)
  {
    String mySocialId = getMySocialId();
    // Like acceptInviteToMyGroup: self is refused, and otherwise the group is identified by name,
    // with -1 meaning no id.
    return mySocialId.equals(userId) ? false : facebookWS.rejectInvite(userId, -1, getGroupNameForMe());
  }

  public List<SocialFriend> getFriends()
  {
    return facebookWS.getSocialFriends();
  }

  public MPXSocialResponce getGroupsData()
  {
    return facebookWS.listGroups();
  }

  public MPXSocialResponce getGroupsData(String socialUserId)
  {
    return facebookWS.listGroups(socialUserId);
  }
}
