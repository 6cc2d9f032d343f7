package dk.tallazo.android.core;

import java.util.Map;

/**
 * An interface applied to your profile POJO.
 * 
 * 
 */
public interface Profile extends Cloneable {

    /**
     * Map keys for the maps passed through getMapFromProfile and setProfileFromMap.
     */
    String KEY_USERNAME = "user.name";

    String KEY_GENDER = "user.gender";

    String KEY_PREFERENCE = "user.genderPreference";

    String KEY_BIRTHDATE = "user.bdate";

    String KEY_CITY = "user.city";

    /**
     * Uses the clientProfile. prefix, unlike the user.* keys above.
     */
    String KEY_EMAIL = "clientProfile.userEmail";
    
    String KEY_TRANSSEXUAL = "user.transsexual";

    /**
     * Generates a new map from the current profile object. <code>null</code> values should be substituted with an
     * empty String:
     * <p>
     * <code>profile.put(KEY_BIRTHDATE, bDate != null ? bDate.toString() : "");</code>
     * 
     * @return A map containing all parameters neccesary for interpreting the java-bean in MPX.
     */
    Map<String, String> getMapFromProfile();

    /**
     * Populates the profile from the given map.
     */
    void setProfileFromMap(Map<String, String> profileMap) throws TallazoException;
}
