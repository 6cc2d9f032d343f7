/*
 * Implements IFacebookWS by sending each operation as a request template from the shared
 * RequestFactory, with the call's arguments in a key-to-value map. The JSON reply is decoded into
 * an MPXSocialRootObject with a shared Gson instance. A reply that fails to parse is logged and
 * becomes null, and callers then get false, an empty list or an empty response. Device setup,
 * friend listing and group creation first check the shared Facebook session from
 * MPXFacebookManager and skip the request when it is not valid. Listing groups sends its request
 * either way. Group creation reads the current user's social id through the manager held by
 * ManagerHolder.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.ws.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialRootObject;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialFriend;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.v2.facebook.ws.IFacebookWS;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPXFacebookWS implements IFacebookWS
{
  // *************************************************************************
  // * Statics
  // *************************************************************************
  public static final String SOCIAL_USER_NAME = "socialUserName";
  /**
   * The clientSocial keys serve as Properties keys written by
   * MPXFacebookManager.initDeviceAppSocial; the other names are keys of request argument maps.
   */
  public static final String SOCIAL_USER_ID = "clientSocial.socialUserId";
  public static final String APP_ID = "clientSocial.appID";
  public static final String SOCIAL_FRIENDS_IDS = "socialFriendsIds";
  public static final String GROUP_ID = "groupId";
  /**
   * Membership state values sent with group creation: the plain create uses accepted, and the
   * create with friend ids uses invited.
   */
  public static final String STATE_ACCEPTED = "accepted";
  public static final String STATE_INVITED = "invited";
  public static final String STATE = "state";
  public static final String GROUP_NAME = "groupName";
  public static final String ACCESS_TOKEN = "clientSocial.accessToken";

  // *************************************************************************
  // * Konstanter
  // *************************************************************************
  protected static final String DATE_FORMAT =
      StandardApplication.getServerString(R.string.toServerTimeFormat);

  // *************************************************************************
  // * Static/private/declarations
  // *************************************************************************
  static final String LOG_TAG = MPXFacebookWS.class.getSimpleName();

  /**
   * Keys for wall post arguments, filled one per postOnWall parameter.
   */
  protected static final String ARG_FACEBOOK_WALL_IMG = "string.wall_img";

  protected static final String ARG_FACEBOOK_WALL_LINK = "string.wall_link";

  protected static final String ARG_FACEBOOK_WALL_SUBTITLE = "string.wall_subtitle";

  protected static final String ARG_FACEBOOK_WALL_TEXT = "string.wall_text";

  protected static final String ARG_FACEBOOK_WALL_TITLE = "string.wall_title";

  protected static final String ARG_ALERT_TEXT = "alert_text";

  /**
   * Key for the alert id, which publishSocialAppAlert reads from server string resources.
   */
  protected static final String ARG_QUIZ_ALERT_ID = "string.social_alert_id";

  // *************************************************************************
  // * Static/private/instances
  // *************************************************************************
  protected static Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
  /**
   * Fabrique for alle RequestDefinitions.<br>
   */
  protected static RequestFactory factory = RequestFactory.getInstance();

  // *************************************************************************
  // * Public methods
  // *************************************************************************

  @Override
  public boolean initDeviceAppSocial()
  {
    MPXSocialRootObject root;
    boolean result = false;
    boolean sessionValid = MPXFacebookManager.getFacebookInstance().isSessionValid();
    // Without a valid session, no request is sent and false is returned.
    if (sessionValid)
    {
      RequestTemplate requestTemplate = factory.getRequest(R.string.init_device_app_social);
      String response = requestTemplate.executeMuted(null);
      root = jsonDecodeMuted(response, MPXSocialRootObject.class);
      // A reply needs the valid flag and a response body before the server user id is stored under
      // MPX_SOCIAL_USER_ID, where getMyMPXSocialUserId reads it.
      if (root != null && root.valid && root.response != null)
      {
        Properties properties = StandardApplication.getDefaultProperties();
        properties.put(MPXFacebookManager.MPX_SOCIAL_USER_ID, root.response.userId, true);
        LogWrapper.d(LOG_TAG, "MPX user id for social: " + root.response.userId);
        result = true;
      }
    }
    return result;
  }

  @Override
  public List<SocialFriend> getSocialFriends()
  {
    List<SocialFriend> friends;
    boolean sessionValid = MPXFacebookManager.getFacebookInstance().isSessionValid();
    if (!sessionValid)
    {
      // An empty list stands for both an invalid session and a failed or empty reply, so callers
      // cannot tell them apart.
      friends = Collections.emptyList();
    }
    else
    {
      MPXSocialRootObject root;
      RequestTemplate requestTemplate = factory.getRequest(R.string.get_social_friends);
      String response = requestTemplate.executeMuted(null);
      root = jsonDecodeMuted(response, MPXSocialRootObject.class);
      if (root != null && root.valid && root.response != null && root.response.friends != null)
      {
        friends = root.response.friends;
      }
      else
      {
        friends = Collections.emptyList();
      }
    }
    return friends;
  }

  @Override
  public List<SocialGroup> createGroup(String groupName)
  {
    // Creates a group holding only me, with the accepted state.
    return createGroup(groupName, null, STATE_ACCEPTED);
  }

  @Override
  public List<SocialGroup> createGroup(String groupName, String friendsIds)
  {
    // The listed friends are sent with the invited state.
    return createGroup(groupName, friendsIds, STATE_INVITED);
  }

  @Override
  public List<SocialGroup> createGroup(String groupName, String friendsIds, String state)
  {
    List<SocialGroup> list;
    boolean sessionValid = MPXFacebookManager.getFacebookInstance().isSessionValid();
    if (!sessionValid)
    {
      list = Collections.emptyList();
    }
    else
    {
      RequestTemplate requestTemplate =
          factory.getRequest(R.string.social_create_group);
      MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
      // The member list always starts with my own social id; for my id "111" and friends "222,333"
      // it becomes "111,222,333".
      String ids = mpxFacebookManager.getMySocialId();
      if (friendsIds != null)
      {
        ids += "," + friendsIds;
      }
      Map<String, String> aux = new HashMap<String, String>();
      aux.put(GROUP_NAME, groupName);
      aux.put(SOCIAL_FRIENDS_IDS, ids);
      aux.put(STATE, state);
      String response = requestTemplate.executeMuted(aux);
      MPXSocialRootObject root = jsonDecodeMuted(response, MPXSocialRootObject.class);
      // The groups list is used only when the reply is valid and carries groups; otherwise the
      // result is an empty list.
      if (root != null && root.valid && root.response != null && root.response.groups != null)
      {
        list = root.response.groups;
      }
      else
      {
        list = Collections.emptyList();
      }
    }
    return list;
  }

  @Override
  public MPXSocialResponce listGroups()
  {
    return listGroups(null);
  }

  @Override
  public MPXSocialResponce listGroups(String socialUserId)
  {
    boolean sessionValid = MPXFacebookManager.getFacebookInstance().isSessionValid();
    // With no valid session, the app id is written to the properties store and the request is
    // still sent.
    if (!sessionValid)
    {
      Properties properties = StandardApplication.getDefaultProperties();
      properties.put(MPXFacebookWS.APP_ID,
                     StandardApplication.getServerString(R.string.facebook_app_id), true);
    }
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_list_groups);

    HashMap<String, Object> auxiliary = new HashMap<String, Object>();
    // listGroups() passes null here, so the map then holds a null value for the social user id.
    auxiliary.put(SOCIAL_USER_ID, socialUserId);
    String response = requestTemplate.executeMuted(auxiliary);

    MPXSocialRootObject root;
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    // Any missing layer, or a null groups list, gives a new empty MPXSocialResponce instead of
    // null.
    if (root != null && root.valid && root.response != null && root.response.groups != null)
    {
      return root.response;
    }
    else
    {
      return new MPXSocialResponce();
    }
  }

  @Override
  public boolean inviteUsers(String groupName, String friendsIds)
  {
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_invite_friends_in_group);
    MPXSocialRootObject root;
    Map<String, String> aux = new HashMap<String, String>();
    aux.put(GROUP_NAME, groupName);
    aux.put(SOCIAL_FRIENDS_IDS, friendsIds);
    String response = requestTemplate.executeMuted(aux);
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    // Only the valid flag is checked; the reply's content is ignored.
    return root != null && root.valid;
  }

  @Override
  public boolean acceptInvite(String userId, int groupId, String groupName)
  {
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_accept_invite);
    MPXSocialRootObject root;
    Map<String, String> aux = new HashMap<String, String>();
    // The group name and the group id are optional. -1 leaves out the id, so acceptInviteToMyGroup
    // sends a name only and acceptInvite sends an id only.
    if (groupName != null)
    {
      aux.put(GROUP_NAME, groupName);
    }
    if (groupId != -1)
    {
      aux.put(GROUP_ID, String.valueOf(groupId));
    }
    aux.put(SOCIAL_FRIENDS_IDS, userId);
    String response = requestTemplate.executeMuted(aux);
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    return root != null && root.valid;
  }

  @Override
  public boolean rejectInvite(String userId, int groupId, String groupName)
  {
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_reject_invite);
    MPXSocialRootObject root;
    Map<String, String> aux = new HashMap<String, String>();
    if (groupName != null)
    {
      aux.put(GROUP_NAME, groupName);
    }
    // Same optional-field rule as acceptInvite.
    if (groupId != -1)
    {
      aux.put(GROUP_ID, String.valueOf(groupId));
    }
    aux.put(SOCIAL_FRIENDS_IDS, userId);
    String response = requestTemplate.executeMuted(aux);
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    return root != null && root.valid;
  }

  @Override
  public boolean rejectInvite(int groupId)
  {
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_reject_invite);
    MPXSocialRootObject root;
    Map<String, String> aux = new HashMap<String, String>();
    // Sends only the group id, with no friend ids.
    aux.put(GROUP_ID, String.valueOf(groupId));
    String response = requestTemplate.executeMuted(aux);
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    return root != null && root.valid;
  }

  @Override
  public boolean postOnWall(String socialId, String title, String subtitle, String text, String link, String img)
  {
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_post_on_wall);
    MPXSocialRootObject root;
    Map<String, String> aux = new HashMap<String, String>();
    // The target social id travels under the friend ids key.
    aux.put(SOCIAL_FRIENDS_IDS, socialId);
    aux.put(ARG_FACEBOOK_WALL_TITLE, title);
    aux.put(ARG_FACEBOOK_WALL_TEXT, text);
    aux.put(ARG_FACEBOOK_WALL_IMG, img);
    aux.put(ARG_FACEBOOK_WALL_LINK, link);
    aux.put(ARG_FACEBOOK_WALL_SUBTITLE, subtitle);
    String response = requestTemplate.executeMuted(aux);
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    return root != null && root.valid;
  }

  @Override
  public boolean publishSocialAppAlert(String friendsIds, String alertText)
  {
    RequestTemplate requestTemplate =
        factory.getRequest(R.string.social_publish_app_alert);
    MPXSocialRootObject root;
    Map<String, String> aux = new HashMap<String, String>();
    // The alert id comes from server string resources, not from the caller.
    aux.put(ARG_QUIZ_ALERT_ID, StandardApplication.getServerString(R.string.social_alert_id));
    aux.put(ARG_ALERT_TEXT, alertText);
    aux.put(SOCIAL_FRIENDS_IDS, friendsIds);
    String response = requestTemplate.executeMuted(aux);
    root = jsonDecodeMuted(response, MPXSocialRootObject.class);
    return root != null && root.valid;
  }

  // *************************************************************************
  // * Utility methods
  // *************************************************************************
  private static <T> T jsonDecodeMuted(String json, Class<T> clazz)
  {
    T result = null;
    try
    {
      result = gson.fromJson(json, clazz);
    }
    catch (JsonParseException e)
    {
      LogWrapper.e(LOG_TAG, "", e);
    }
    return result;
  }
}
