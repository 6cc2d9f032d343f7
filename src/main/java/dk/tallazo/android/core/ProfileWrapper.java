/*
 * Wraps one profile JSON object and reads its fields as display strings without throwing on
 * missing data. Most getters read top-level keys, while the name comes from the nested "values"
 * object cached at construction. Every lookup ends in the three-argument opt, which turns a
 * missing key or object into a "<Field not available>" placeholder. The friend status is never
 * read from JSON: callers set it, and convertStatusObtainedFromInvitation may rewrite it.
 */
package dk.tallazo.android.core;

import dk.tallazo.android.core.utils.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for accessing the user profile.
 */
public class ProfileWrapper {

    public static final String FRIEND_STATUS_INVITES_ME = "INVITES_ME";
    public static final String FRIEND_STATUS_ACCEPTED = "ACCEPTED";
    public static final String FRIEND_STATUS_REJECTED = "REJECTED";
    public static final String FRIEND_STATUS_INVITING = "INVITING";
    public static final String FRIEND_STATUS_CANCELLED = "CANCELLED";
    public static final String KEY_VALUES = "values";

    private JSONObject jProfile;
    /**
     * Null when the profile has no "values" key or its value is not an object; optValues then
     * yields the placeholder.
     */
    private JSONObject jValues;
    private String friendsStatus;

    /**
     * Extracts all the profile IDs from the given array of profiles.
     * @param profiles array of profiles
     * @return array of profile IDs
     */
    public static String[] extractProfileIdsFromProfiles(ProfileWrapper[] profiles) {
        String[] profileIds;
        if (profiles == null) {
            profileIds = null;
        } else {
            profileIds = new String[profiles.length];
            for (int i = 0; i < profileIds.length; i++) {
                // A profile without "profileId" contributes its placeholder "<Profile ID not
                // available>" rather than null.
                profileIds[i] = profiles[i].getProfileId();
            }
        }
        return profileIds;
    }
    
    /**
     * jProfile must not be null because it is dereferenced here; the reference is kept, so later
     * edits to it show through the getters.
     */
    public ProfileWrapper(JSONObject jProfile) {
        this.jProfile = jProfile;
        jValues = jProfile.optJSONObject(KEY_VALUES);
    }

    public String getFriendsStatus() {
        return friendsStatus;
    }

    public void setFriendsStatus(String friendsStatus) {
        this.friendsStatus = friendsStatus;
    }

    public String getProfileId() {
        return opt("profileId", "Profile ID");
    }

    public String getName() {
        // "user.name" is looked up literally as one key inside "values", not as a path.
        return optValues("user.name", "Name");
    }

    public String getStatus() {
        // Boolean.valueOf is true only for "true" in any case, so a missing "online" key, read as
        // placeholder text, gives "Offline".
        return Boolean.valueOf(opt("online", "Status")) ? "Online" : "Offline";
    }

    public String getMood() {
        return opt("mood", "Mood");
    }

    public String getLocation() {
        return opt("location", "Location");
    }

    public String getDistance() {
        return opt("distance", "Distance");
    }

    /**
     * Turns INVITING into INVITES_ME and returns true; any other status, null included, is left
     * unchanged and gives false.
     */
    public boolean convertStatusObtainedFromInvitation() {
        boolean result;
        if (FRIEND_STATUS_INVITING.equals(friendsStatus)) {
            friendsStatus = FRIEND_STATUS_INVITES_ME;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public String toString() {
        String str;
        try {
            str = JSONUtils.getJSONValueAtAddress(jProfile, KEY_VALUES, "user.name").toString();
        } catch (JSONException e) {
            // Reached when the name lookup under "values" throws, so the profile id, or its
            // placeholder, is shown instead.
            str = "Profile id: " + getProfileId();
        }
        return str;
    }

    private String optValues(String id, String fieldName) {
        return opt(id, fieldName, jValues);
    }

    private String opt(String id, String fieldName) {
        return opt(id, fieldName, jProfile);
    }

    private String opt(String id, String fieldName, JSONObject jObj) {
        Object o = jObj != null ? jObj.opt(id) : null;
        return o != null ? o.toString() : "<" + fieldName + " not available>";
    }
}
