/*
 * Static calls that wrap named server request templates for profiles, friends and invitations,
 * ads, ratings, device alerts and messages. Most public methods fill a parameter map with dotted
 * keys and pass it to invokeMpxMethod. That method runs checkSession first, then executes the
 * template from the shared RequestFactory through a JSON object processor, rejects replies whose
 * "valid" flag is false, and returns the nested "response" object for the parsers. The one mutable
 * shared value is lastActivityTime, which checkSession reads and updates to decide when to
 * re-initialize the device app before a request. Some flows chain several requests: a match search
 * then looks up friend and invitation statuses, and reading private messages then searches for the
 * senders' profiles.
 */
package dk.tallazo.android.core;

import android.content.Context;

import dk.tallazo.android.core.urltemplate.JSONObjectResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.utils.json.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a high-level static API class for the Mpx server methods.
 * 
 */
public final class MpxUtils {
	
	/**
	 * Tag used for every log line written by this class.
	 */
	private static final String LOG_TAG = MpxUtils.class.getSimpleName();
	
	/**
	 * Taken once when the class loads; every request resolves its URL template key through this
	 * one factory.
	 */
	private static final RequestFactory requestFactory = RequestFactory.getInstance();
	
	/**
	 * Milliseconds of the last call checked by checkSession, and only read or written there; 0
	 * means no activity has been recorded yet.
	 */
	private static long lastActivityTime = 0;
	
	/**
	 * Only static members, so instances are never created.
	 */
	private MpxUtils() {}
	
	public static JSONObject invokeGenericMethodForJSONResponse(
			String urlTemplateKey, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		// Unlike invokeMpxMethod, this skips the session check and returns the whole top-level
		// reply without checking "valid" or unwrapping "response". The cast below is unchecked, so
		// map keys are assumed to be strings.
		RequestTemplate requestTemplate = requestFactory.getRequest(
				urlTemplateKey);
		JSONObjectResponseProcessor processor =
				new JSONObjectResponseProcessor();
		return requestTemplate.execute(
				(Map<String, ?>) auxiliary, processor);
	}
	
	/**
	 * Returns the first entry of the unwrapped response whose value is a JSONArray, in the order
	 * keys() yields them, or null when there is none. With several array values, which one is
	 * returned depends on that iteration order.
	 */
	public static JSONArray invokeMpxMethodForJSONArray(
			String urlTemplateKey, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		JSONObject jResponse =
				invokeMpxMethod(urlTemplateKey, auxiliary);
		JSONArray array = null;
		Iterator<?> it = jResponse.keys();
		while (it.hasNext()) {
			Object nextKey = it.next();
			Object next = jResponse.opt(nextKey.toString());
			if (next instanceof JSONArray) {
				array = (JSONArray) next;
				// Stop at the first match so later array values are ignored.
				break;
			}
		}
		return array;
	}
	
	/**
	 * Picks the array by name rather than by type; optJSONArray gives null when the key is missing
	 * or its value is not an array.
	 */
	public static JSONArray invokeMpxMethodForJSONArray(
			String urlTemplateKey, Map<?, ?> auxiliary,
			String jsonArrayKey)
			throws TallazoException, NoConnectionException, IOException {
		JSONObject jResponse =
				invokeMpxMethod(urlTemplateKey, auxiliary);
		JSONArray jArray = jResponse.optJSONArray(jsonArrayKey);
		return jArray;
	}
	
	@Deprecated
	public static void syncApp(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// Delegates to the connector held by MpxApplication.
		MpxApplication.getMpxConnector().syncApp();
	}
	
	@Deprecated
	public static void initDeviceAppEssential()
			throws TallazoException, NoConnectionException, IOException {
		MpxApplication.getMpxConnector().initDeviceAppEssential();
	}
	
	@Deprecated
	public static void initDeviceAppCreateProfile(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		MpxApplication.getMpxConnector().initDeviceAppCreateProfile();
	}
	
	public static void signupForAllFriendsActivityTypes(
			Context ctx, boolean signup)
			throws TallazoException, NoConnectionException, IOException {
		// Only the friend-invitation alert is toggled here.
		signupForFriendsInvitations(ctx, signup);
	}
	
	public static void signupForFriendsInvitations(Context ctx, boolean signup)
			throws TallazoException, NoConnectionException, IOException {
		// The alert type and id are sent as given, and signup becomes the string "true" or "false"
		// in clientAlert.enabled.
		setDeviceAlert(ctx, "5", "TjekGay_FriendInv_Received", signup);
	}
	
	public static void signupForPrivateMessageAlerts(Context ctx, boolean signup)
			throws TallazoException, NoConnectionException, IOException {
		// Same alert type as the friend-invitation alert; only the alert id differs.
		setDeviceAlert(ctx, "5", "TjekGay_Private_Message", signup);
	}
	
	public static Map<String, String> loadProfile()
			throws TallazoException, NoConnectionException, IOException {
		return getDeviceAppProfile();
	}
	
	public static void saveProfile(Map<String, String> profileMap)
			throws TallazoException, NoConnectionException, IOException {
		// Invoke initDeviceAppCreateProfile to make sure the profile exists
		MpxApplication.getMpxConnector().initDeviceAppCreateProfile();
		// Both requests go out on every save, and if the first one throws, the attributes are
		// never sent.
		setDeviceAppProfile(profileMap);
	}
	
	public static ProfileWrapper[] searchMatchesProfiles(
			Context ctx, MatchesSearchParams searchParams)
			throws TallazoException, NoConnectionException, IOException {

		//Build REST params
		HashMap<String, Object> auxiliary = new HashMap<String, Object>(7);

		//Add from/count params
		auxiliary.put("clientSearch.pageStart",
				String.valueOf(searchParams.getFrom()));
		// Paging values are sent as strings here, while searchProfilesByProfileIds sends them as
		// Integers.
		auxiliary.put("clientSearch.pageSize",
				String.valueOf(searchParams.getCount()));

		// Set fields for sorting
		auxiliary.put("clientSearch.sortByField", searchParams.getSortFields());

		// Build search string
		ArrayList<String> queryList = new ArrayList<String>();

		//Add "online" status
		if (searchParams.getOnline()) {
			// Query clauses build up in a list. For example, online with a known location and
			// range 5.0 gives "+online:true", "+distance:[0 TO 5.0]", "-author:<deviceId>";
			// neither online nor location gives "*:*", "-author:<deviceId>".
			queryList.add("+online:true");
		}

		//Add location string
		float[] location = Utils.getLocation(ctx);
		// + distance constraint (only if the location was obtained)
		if (location != null) {
			// The location array holds latitude at index 0 and longitude at index 1.
			auxiliary.put("clientLocation.latitude", String.valueOf(location[0]));
			auxiliary.put("clientLocation.longitude", String.valueOf(location[1]));
			// + distance constraint
			Float range = searchParams.getRange();
			// A null or non-positive range adds no distance clause, and the clause is never added
			// without a location.
			if (range != null && range > 0.0f) {
				queryList.add("+distance:[0 TO " + range + "]");
			}
		}

		// Add default query anyway and in the worst case a catch-all is done
		if (queryList.isEmpty()) {
			queryList.add("*:*");
		}

		// Exclude own profile
		String deviceId = Utils.getDeviceId(ctx);
		// Added after the emptiness test, so the exclusion clause never counts as a clause of its
		// own.
		queryList.add("-author:" + deviceId);

		// The clauses are sent as a String array, not joined into one string.
		auxiliary.put("clientSearch.query",
				queryList.toArray(new String[queryList.size()]));

		//Add attribute criteria
		auxiliary.put("clientAttr.profile", searchParams.createSearchCriteriaMap());

		ProfileWrapper[] profiles = searchMobileProfiles(ctx, auxiliary);
		
		// Two more requests (friend list and invitation list) run for the ids found, so one match
		// search costs three server calls.
		pullFriendsStatusesForProfiles(ctx, profiles);
		
		return profiles;
	}
	
	public static ProfileWrapper[] searchProfilesByProfileIds(
			Context ctx, String[] profileIds)
			throws TallazoException, NoConnectionException, IOException {

		//Build REST params
		HashMap<Object, Object> auxiliary = new HashMap<Object, Object>(3);

		//Add profileId's
		String profilesString = Arrays.toString(
				profileIds).replaceAll(
						"(\\[)|(\\])|(, )", " ").trim();
		// Ids are joined with single spaces: {"a","b"} becomes "[a, b]", then " a b " after the
		// brackets and ", " are replaced, then "a b" after trim, giving "mobileDeviceProfile.id:(a
		// b)". An empty array gives "mobileDeviceProfile.id:()".
		auxiliary.put("clientSearch.query",
				"mobileDeviceProfile.id:(" + profilesString + ")");
		auxiliary.put("clientSearch.pageStart", 0);
		// The page size equals the number of ids, so one page can hold a match for each requested
		// id.
		auxiliary.put("clientSearch.pageSize", profileIds.length);

		// Pass location if known
		float[] location = Utils.getLocation(ctx);
		if (location != null) {
			auxiliary.put("clientLocation.latitude", String.valueOf(location[0]));
			auxiliary.put("clientLocation.longitude", String.valueOf(location[1]));
		}

		ProfileWrapper[] profiles = searchMobileProfiles(ctx, auxiliary);
		
		return profiles;
	}
	
	public static ProfileWrapper[] getFriends(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// A null id array leaves out the profileIds key, so the status filter alone selects the
		// entries.
		Map<String, String> profileId2StatusMap = getFriendsList(
				ctx, null, "ACCEPTED");
		return pullProfilesForFriendStatusMap(ctx, profileId2StatusMap);
	}
	
	public static ProfileWrapper[] getInvitations(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// The invitation list is keyed by inviter, and each returned profile is then run through
		// convertStatusObtainedFromInvitation, the same step pullFriendsStatusesForProfiles uses
		// for invitation statuses.
		Map<String, String> profileId2StatusMap = getInvitationsList(
				ctx, null);
		ProfileWrapper[] profiles = pullProfilesForFriendStatusMap(
				ctx, profileId2StatusMap);
		for (ProfileWrapper profile : profiles) {
			profile.convertStatusObtainedFromInvitation();
		}
		return profiles;
	}
	
	public static ProfileWrapper[] getInvited(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// Same request as getFriends, but filtered to the "INVITING" status.
		Map<String, String> profileId2StatusMap = getFriendsList(
				ctx, null, "INVITING");
		return pullProfilesForFriendStatusMap(ctx, profileId2StatusMap);
	}
	
	public static void inviteToFriends(
			Context ctx, ProfileWrapper profile)
			throws TallazoException, NoConnectionException, IOException {
		// The single-profile overloads wrap their argument in a one-element array and reuse the
		// array version.
		inviteToFriends(ctx, new ProfileWrapper[] {profile});
	}

	public static void inviteToFriends(
			Context ctx, ProfileWrapper[] profiles)
			throws TallazoException, NoConnectionException, IOException {
		// Sending and withdrawing use the same server method; only the notWithdrawing flag
		// differs, true here and false in withdrawInvitations.
		inviteToFriends(ctx, ProfileWrapper.extractProfileIdsFromProfiles(
				profiles), true);
	}
	
	public static void withdrawInvitations(
			Context ctx, ProfileWrapper profile)
			throws TallazoException, NoConnectionException, IOException {
		withdrawInvitations(ctx, new ProfileWrapper[] {profile});
	}

	public static void withdrawInvitations(
			Context ctx, ProfileWrapper[] profiles)
			throws TallazoException, NoConnectionException, IOException {
		inviteToFriends(ctx, ProfileWrapper.extractProfileIdsFromProfiles(
				profiles), false);
	}
	
	public static void acceptInvitations(
			Context ctx, ProfileWrapper profile)
			throws TallazoException, NoConnectionException, IOException {
		acceptInvitations(ctx, new ProfileWrapper[] {profile});
	}

	public static void acceptInvitations(
			Context ctx, ProfileWrapper[] profiles)
			throws TallazoException, NoConnectionException, IOException {
		// Accept and reject share processInvitations, and the flag decides both the accept value
		// and the alert id.
		processInvitations(ctx, ProfileWrapper.extractProfileIdsFromProfiles(
				profiles), true);
	}
	
	public static void rejectInvitations(
			Context ctx, ProfileWrapper profile)
			throws TallazoException, NoConnectionException, IOException {
		rejectInvitations(ctx, new ProfileWrapper[] {profile});
	}

	public static void rejectInvitations(
			Context ctx, ProfileWrapper[] profiles)
			throws TallazoException, NoConnectionException, IOException {
		processInvitations(ctx, ProfileWrapper.extractProfileIdsFromProfiles(
				profiles), false);
	}

	public static void cancelFriendship(
			Context ctx, ProfileWrapper profile)
			throws TallazoException, NoConnectionException, IOException {
		cancelFriendship(ctx, new ProfileWrapper[] {profile});
	}

	public static void cancelFriendship(
			Context ctx, ProfileWrapper[] profiles)
			throws TallazoException, NoConnectionException, IOException {
		// Overload resolution on the String[] argument picks the private method.
		cancelFriendship(ctx, ProfileWrapper.extractProfileIdsFromProfiles(
				profiles));
	}
	
	public static AdWrapper[] findAllAds(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// The catch-all query with no include list and no extra parameters.
		return searchAds(ctx, "*:*", null, null);
	}
	
	public static AdWrapper[] searchAdsWithURLTemplate(Context ctx,
			String urlTemplateKey, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		JSONObject jResponse =
				invokeMpxMethod(urlTemplateKey, auxiliary);
		// The response is already unwrapped and valid-checked by invokeMpxMethod before the ad
		// parser sees it.
		return AdWrapper.parseSearchAdsResponse(jResponse);
	}
	
	public static AdWrapper[] findAds(
			Context ctx, String query, String[] include)
			throws TallazoException, NoConnectionException, IOException {
		return searchAds(ctx, query, include, null);
	}
	
	public static AdWrapper[] findAdsByLocation(Context ctx,
			String query, String[] include)
			throws TallazoException, NoConnectionException, IOException {
		// Create a map with a generated geo data body
		HashMap<String, Object> locationMap = new HashMap<String, Object>(2);
		// Pass location if known
		float[] locationArr = Utils.getLocation(ctx);
		// Without a location the map stays empty but not null, so searchAds sends no coordinates.
		// Coordinates go out as Float values here, but as strings in the profile searches.
		if (locationArr != null) {
			locationMap.put("latitude", locationArr[0]);
			locationMap.put("longitude", locationArr[1]);
		}
		return searchAds(ctx, query, include, locationMap);
	}
	
	public static void createCategoryAd(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// A null map reaches invokeMpxMethod unchanged.
		createCategoryAd(ctx, null);
	}
	
	public static void publishCategoryAd(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		publishCategoryAd(ctx, null);
	}
	
	public static void saveGeoDataToPlace(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// Unlike the ad methods, saveGeoDataToContent replaces a null map with a new one before
		// adding coordinates.
		saveGeoDataToContent(ctx, null);
	}
	
	public static void setEntityRating(Context ctx, String entityId,
			byte rating, String ratingText)
			throws TallazoException, NoConnectionException, IOException {
		HashMap<Object, Object> auxiliary = new HashMap<Object, Object>(3);
		auxiliary.put("entityId", entityId);
		// The rating is stored boxed as a Byte, and the text may be null.
		auxiliary.put("rating", rating);
		auxiliary.put("rating.text", ratingText);
		setEntityRating(ctx, auxiliary);
	}
	
	public static MessageWrapper[] readNewPrivateMessages(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		// With no parameters, no messages.status key is sent; readAllPrivateMessages differs only
		// by sending an empty status.
		return readPrivateMessages(ctx, null);
	}
	
	public static MessageWrapper[] readAllPrivateMessages(Context ctx)
			throws TallazoException, NoConnectionException, IOException {
		HashMap<Object, Object> auxiliary = new HashMap<Object, Object>(1);
		auxiliary.put("messages.status", "");
		return readPrivateMessages(ctx, auxiliary);
	}
	
	public static void sendPrivateMessage(Context ctx,
			String text, ProfileWrapper receiver)
			throws TallazoException, NoConnectionException, IOException {
		HashMap<Object, Object> auxiliary = new HashMap<Object, Object>(2);
		auxiliary.put("messages.alert", text);
		// A single receiver id goes out as a plain String under profileIds, where the friend calls
		// send a String array.
		auxiliary.put("profileIds", receiver.getProfileId());
		sendPrivateMessages(ctx, auxiliary);
	}
	
	public static MessageWrapper[] readChatMessages(Context ctx,
			String urlTemplateKey, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		JSONObject jResponse =
				invokeMpxMethod(urlTemplateKey, auxiliary);
		// Chat messages are parsed without the owner-profile lookup that readPrivateMessages
		// performs.
		return MessageWrapper.parseMessages(jResponse);
	}
	
	public static void sendChatMessage(Context ctx,
			String urlTemplateKey, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		// The response is discarded, so only failures surface to the caller.
		invokeMpxMethod(urlTemplateKey, auxiliary);
	}
	
	@Deprecated
	public static void setSyncAppUrlTemplate(String urlTemplate) {
		// Writes into the same syncapp properties that getSyncAppConstant reads, which
		// checkSession consults for "method.initDeviceApp".
		MpxApplication.getSyncappProperties().put(
				"method.syncapp", urlTemplate);
	}

	/**
	 * Returns the syncapp constant for the given key.
	 * 
	 * @param key
	 *            The key to return the value for
	 * @return The value for the given key or null, if no such key exist
	 */
	@Deprecated
	public static String getSyncAppConstant(String key) {
		return MpxApplication.getSyncAppConstant(key);
	}

	/**
	 * Returns the syncapp constant for the given key as an int.
	 * 
	 * @param key
	 *            The key to return the value for
	 * @param defaultValue
	 *            The value to return when parsing fails
	 * @return The value for the given key or the given default value, if
	 *         parsing fails
	 */
	@Deprecated
	public static int getSyncAppConstantAsInt(String key, int defaultValue) {
		return MpxApplication.getSyncAppConstantAsInt(key, defaultValue);
	}
	
	/**
	 * Returns the syncapp constant for the given key as a long.
	 * 
	 * @param key
	 *            The key to return the value for
	 * @param defaultValue
	 *            The value to return when parsing fails
	 * @return The value for the given key or the given default value, if
	 *         parsing fails
	 */
	@Deprecated
	public static long getSyncAppConstantAsLong(String key, long defaultValue) {
		String longStr = getSyncAppConstant(key);
		long value = defaultValue;
		try {
			// A missing key gives null, and Long.parseLong(null) throws NumberFormatException, so
			// the default is returned then too. For example, "42" gives 42 and "abc" gives the
			// default.
			value = Long.parseLong(longStr);
		} catch (NumberFormatException e) {
			LogWrapper.w(LOG_TAG, "Parsing syncapp constant as int failed: "
					+ longStr);
		}
		return value;
	}

	public static boolean isProfileAvailable() {
		// Reads "profileExists" from the default properties, with false when it is absent.
		return Boolean.valueOf(
				MpxApplication.getDefaultProperties(
				).get("profileExists", Boolean.valueOf(false)));
	}
	
	/**
	 * Creates a map when none is given and skips null values, so a null object leaves the key out
	 * instead of storing null. Every caller passes null, so each one gets a fresh mutable HashMap
	 * it can add to afterwards.
	 */
	private static Map<String, Object> putObjectIntoAuxiliaryMap(
			Map<String, Object> auxiliary, Object object,
			String key) {

		Map<String, Object> map = auxiliary;
		if(map == null) {
			map = new HashMap<String, Object>();
		}

		if(object != null) {
			map.put(key, object);
		}

		return map;
	}
	
	private static Map<String, String> getDeviceAppProfile()
			throws TallazoException, NoConnectionException, IOException {
		// An empty map means the template receives no extra parameters; a profile that cannot be
		// parsed is rethrown as TallazoException carrying the response text.
		JSONObject jObj = invokeMpxMethod(
				"method.getdeviceappprofile", Collections.emptyMap());
		try {
			Map<String, String> profileMap = parseProfile(jObj);
			LogWrapper.d(LOG_TAG, "Profile map loaded: " + profileMap);
			return profileMap;
		} catch (JSONException e) {
			throw new TallazoException(
					"Exception while parsing getDeviceAppProfile response: "
					+ jObj, e);
		}
	}
	
	private static void setDeviceAppProfile(Map<String, String> profileMap)
			throws TallazoException, NoConnectionException, IOException {
		HashMap<Object, Object> auxiliary = new HashMap<Object, Object>(1);
		// The whole profile map is nested under one key rather than flattened.
		auxiliary.put("clientAttr.profile", profileMap);
		invokeMpxMethod("method.setdeviceappprofile", auxiliary);
	}
	
	private static void setDeviceAlert(Context ctx, String alertType,
			String alertId, boolean signup)
			throws TallazoException, NoConnectionException, IOException {
		// Every value is a String, including the enabled flag.
		HashMap<String, String> auxiliary = new HashMap<String, String>(3);
		auxiliary.put("clientAlert.alertType", alertType);
		auxiliary.put("clientAlert.alertId", alertId);
		auxiliary.put("clientAlert.enabled", String.valueOf(signup));
		invokeMpxMethod("method.setDeviceAlert", auxiliary);
	}
	
	private static ProfileWrapper[] searchMobileProfiles(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		// A response without "profiles" makes parsing throw JSONException, which is rethrown here
		// with the response text.
		JSONObject jObj = invokeMpxMethod(
				"method.searchmobileprofiles", auxiliary);
		try {
			ProfileWrapper[] profiles =
					parseProfilesFromSearchResults(jObj);
			LogWrapper.i(LOG_TAG, "Search found " + profiles.length
					+ " matching profiles");
			return profiles;
		} catch (JSONException e) {
			throw new TallazoException(
					"Could not find profiles array in the response object: "
					+ jObj, e);
		}
	}
	
	private static Map<String, String> getFriendsList(
			Context ctx, String[] profileIds, String status)
			throws TallazoException, NoConnectionException, IOException {
		Map<String, Object> auxiliary =
				putObjectIntoAuxiliaryMap(null, profileIds, "profileIds");
		// A null status is sent as an empty string, so the key is always present. Entries are
		// keyed by inviteeProfileId.
		auxiliary.put("friends.status", status == null ? "" : status);
		return parseFriendsStatus(invokeMpxMethod(
				"method.getfriendslist", auxiliary), "inviteeProfileId");
	}

	private static Map<String, String> getInvitationsList(
			Context ctx, String[] profileIds)
			throws TallazoException, NoConnectionException, IOException {
		Map<String, Object> auxiliary =
				putObjectIntoAuxiliaryMap(null, profileIds, "profileIds");
		// Sends no status key, and entries are keyed by inviterProfileId, the other side of the
		// friend list.
		return parseFriendsStatus(invokeMpxMethod(
				"method.getinvitationslist", auxiliary), "inviterProfileId");
	}

	private static void inviteToFriends(Context ctx,
			String[] profileIds, boolean notWithdrawing)
			throws TallazoException, NoConnectionException, IOException {
		// A null or empty id array returns without any request. cancelFriendship has no such check
		// and always sends a request.
		if (profileIds == null || profileIds.length == 0) {
			return;
		}
		Map<String, Object> auxiliary =
				putObjectIntoAuxiliaryMap(null, profileIds, "profileIds");
		auxiliary.put("friends.notWithdrawing", String.valueOf(notWithdrawing));
		invokeMpxMethod("method.invitetofriends", auxiliary);
	}
	
	private static void processInvitations(Context ctx,
			String[] profileIds, boolean acceptInvitation)
			throws TallazoException, NoConnectionException, IOException {
		if (profileIds == null || profileIds.length == 0) {
			return;
		}
		Map<String, Object> auxiliary =
				putObjectIntoAuxiliaryMap(null, profileIds, "profileIds");
		auxiliary.put("friends.acceptInvitation", String.valueOf(acceptInvitation));
		// The alert id is chosen by the same flag as acceptInvitation.
		auxiliary.put("clientAlert.alertId",
				acceptInvitation?"TjekGay_Friendship_Accepted":"TjekGay_Friendship_Rejected");
		invokeMpxMethod("method.processinvitations", auxiliary);
	}

	private static void cancelFriendship(
			Context ctx, String[] profileIds)
			throws TallazoException, NoConnectionException, IOException {
		Map<String, Object> auxiliary =
				putObjectIntoAuxiliaryMap(null, profileIds, "profileIds");
		invokeMpxMethod("method.cancelfriendship", auxiliary);
	}
	
	private static AdWrapper[] searchAds(
			Context ctx, String query, String[] include, Map<?, ?> params)
			throws TallazoException, NoConnectionException, IOException {
		// Copying keeps the caller's map unchanged. A non-null query or include list overwrites a
		// same-named key already in params.
		HashMap<Object, Object> auxiliary = params != null
				? new HashMap<Object, Object>(params)
				: new HashMap<Object, Object>();
		if (query != null) {
			auxiliary.put("ads.queryString", query);
		}
		if (include != null) {
			auxiliary.put("ads.include", include);
		}
		JSONObject jObj = invokeMpxMethod("method.searchads", auxiliary);
		return AdWrapper.parseSearchAdsResponse(jObj);
	}
	
	private static void createCategoryAd(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		invokeMpxMethod("method.createcategoryad", auxiliary);
	}
	
	private static void publishCategoryAd(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		invokeMpxMethod("method.publishcategoryad", auxiliary);
	}
	
	private static void saveGeoDataToContent(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		HashMap<Object, Object> theMap;
		if (auxiliary != null) {
			// The copy keeps the caller's map unchanged before coordinates are added as Float
			// values.
			theMap = new HashMap<Object, Object>(auxiliary);
		} else {
			theMap = new HashMap<Object, Object>(2);
		}
		float[] locationArr = Utils.getLocation(ctx);
		if (locationArr != null) {
			theMap.put("latitude", locationArr[0]);
			theMap.put("longitude", locationArr[1]);
		}
		invokeMpxMethod("method.savegeodatatocontent", theMap);
	}
	
	private static void setEntityRating(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		invokeMpxMethod("method.setentityrating", auxiliary);
	}
	
	private static MessageWrapper[] readPrivateMessages(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		// Messages are parsed first. All owner ids, duplicates included, then go into one profile
		// search, and the results are matched back by id, so attaching owners costs one request
		// regardless of message count.
		MessageWrapper[] messages =
				MessageWrapper.parseMessages(invokeMpxMethod(
						"method.readprivatemessages", auxiliary));
		
		// Retrieve owner's profile for each message
		int messagesCount = messages.length;
		ArrayList<String> ownerIds = new ArrayList<String>(messagesCount);
		for (MessageWrapper message : messages) {
			ownerIds.add(message.getOwnerId());
		}
		ProfileWrapper[] owners = searchProfilesByProfileIds(ctx, ownerIds.toArray(
				new String[ownerIds.size()]));
		HashMap<String, ProfileWrapper> profileId2ProfileMap =
				new HashMap<String, ProfileWrapper>(owners.length);
		for (ProfileWrapper owner : owners) {
			// If two results share an id, the later one replaces the earlier one.
			profileId2ProfileMap.put(owner.getProfileId(), owner);
		}
		
		// Set the owner profiles for the messages
		for (MessageWrapper message : messages) {
			ProfileWrapper owner = profileId2ProfileMap.get(
					message.getOwnerId());
			// An owner the search did not return is set as null.
			message.setOwner(owner);
		}
		
		return messages;
	}
	
	private static void sendPrivateMessages(
			Context ctx, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		invokeMpxMethod("method.sendprivatemessage", auxiliary);
	}
	
	/**
	 * Every Mpx call goes through here. It checks the session, requires "valid" to be true, and
	 * returns only the nested "response" object. A missing "valid" or "response" key ends up as a
	 * TallazoException.
	 */
	private static JSONObject invokeMpxMethod(
			String urlTemplateKey, Map<?, ?> auxiliary)
			throws TallazoException, NoConnectionException, IOException {
		// Re-initialize the device app if the session has expired
		checkSession(urlTemplateKey);
		// Every checked error from the request or from reading the reply goes through these
		// clauses.
		try {
			JSONObject jObj =
					invokeGenericMethodForJSONResponse(
							urlTemplateKey, auxiliary);

			// Verify that the request was a valid one
			boolean isRequestValid = jObj.getBoolean("valid");
			// A reply that parses but carries "valid": false is turned into an error here, so
			// callers only ever receive data from accepted requests.
			if (!isRequestValid) {
				throw new TallazoException(
						"Mpx Request invalid! Response: " + jObj);
			}
			
			return jObj.getJSONObject("response");
		} catch (NoConnectionException e) {
			// NoConnectionException, IOException and TallazoException are rethrown unchanged so
			// the catch-all below wraps only other exceptions, such as JSONException or a failed
			// cast.
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (TallazoException e) {
			throw e;
		} catch (Exception e) {
			throw new TallazoException(
					"An error at communication with server." + e, e);
		}
	}
	
	private static void checkSession(String urlTemplateKey)
			throws TallazoException, NoConnectionException, IOException {
		// Session tracking applies only when an init template is configured, and lastActivityTime
		// is not touched otherwise.
		if (getSyncAppConstant("method.initDeviceApp") != null) {
			// Calls with the syncapp or initDeviceApp keys skip the expiry test, so they never
			// trigger a re-initialization themselves, but they still refresh the timestamp.
			if (!("method.syncapp").equals(urlTemplateKey) &&
					!("method.initDeviceApp").equals(urlTemplateKey)) {
				// If more than SESSION_LENGTH_MILLIS have passed since the last call, the device
				// app is re-initialized before this request. If that throws, the timestamp is not
				// refreshed, so the next call tries again.
				if ((System.currentTimeMillis() - lastActivityTime) > MpxConstants.SESSION_LENGTH_MILLIS) {
					initDeviceAppEssential();
				}
			}
			lastActivityTime = System.currentTimeMillis();
		}
	}
	
	private static Map<String, String> parseProfile(JSONObject jObj)
			throws JSONException {
		// The flat profile sits at response.profile.values.
		String[] profileAddress = new String[] {"profile", "values"};
		Object profileObj = JSONUtils.getJSONValueAtAddress(
				jObj, profileAddress);
		if (!(profileObj instanceof JSONObject)) {
			// Anything but a JSONObject at that address makes the helper throw, which the cast
			// below relies on.
			JSONUtils.throwJSONExceptionForUnexpectedObjectType(
					profileObj, profileAddress[profileAddress.length - 1]);
		}
		JSONObject profileJObj = (JSONObject) profileObj;
		HashMap<String, String> theMap = new HashMap<String, String>();
		Iterator<?> keyIt = profileJObj.keys();
		while (keyIt.hasNext()) {
			String key = keyIt.next().toString();
			Object object = profileJObj.get(key);
			String value;
			if (object instanceof JSONArray) {
				// Array values are reduced to their first element: ["x","y"] becomes "x", and an
				// empty array gives the string "null" because opt(0) returns null.
				value = "" + ((JSONArray) object).opt(0);
			} else {
				value = object.toString();
			}
			theMap.put(key, value);
		}
		return theMap;
	}
	
	private static ProfileWrapper[] parseProfilesFromSearchResults(
			JSONObject jObj)
			throws JSONException {
		// Wrap each object of the profiles json array
		Object jProfiles = jObj.get("profiles");
		ProfileWrapper[] wrappers;
		if (jProfiles instanceof JSONArray) {
			JSONArray jArray = (JSONArray) jProfiles;
			int size = jArray.length();
			wrappers = new ProfileWrapper[size];
			for (int i = 0; i < size; i++) {
				// optJSONObject gives null for an element that is not an object, and that null is
				// passed to the wrapper.
				wrappers[i] = new ProfileWrapper(jArray.optJSONObject(i));
			}
		} else {
			wrappers = new ProfileWrapper[0];
		}
		return wrappers;
	}

	private static ProfileWrapper[] pullProfilesForFriendStatusMap(
			Context ctx, Map<String, String> profileId2StatusMap)
			throws TallazoException, NoConnectionException, IOException {
		int mapSize = profileId2StatusMap.size();
		String[] profileIds = profileId2StatusMap.keySet().toArray(
				new String[mapSize]);
		// Returned profiles follow the search result order, and each one's status is looked up by
		// its own id.
		ProfileWrapper[] profiles = searchProfilesByProfileIds(
				ctx, profileIds);
		for (ProfileWrapper profile : profiles) {
			String profileId = profile.getProfileId();
			profile.setFriendsStatus(profileId2StatusMap.get(profileId));
		}
		return profiles;
	}
	
	/**
	 * Maps each entry's profileKey value to its "status". If an id occurs twice, the later entry
	 * wins. When "friends" is not an array, an empty immutable map is returned. When the key is
	 * missing, a TallazoException is thrown.
	 */
	private static Map<String, String> parseFriendsStatus(
			JSONObject jObj, String profileKey)
			throws TallazoException {
		Object o;
		try {
			o = jObj.get("friends");
		} catch (JSONException e) {
			throw new TallazoException(
					"Could not parse friends statuses: " + e, e);
		}
		Map<String, String> map;
		if (o instanceof JSONArray) {
			// LinkedHashMap keeps the reply order, so the id array built from its keys follows
			// that order.
			map = new LinkedHashMap<String, String>();
			JSONArray jArray = (JSONArray) o;
			int length = jArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jProfile = jArray.optJSONObject(i);
				// Elements that are not objects are skipped.
				if (jProfile != null) {
					Object key = jProfile.opt(profileKey);
					Object value = jProfile.opt("status");
					map.put(key.toString(), value.toString());
				}
			}
		} else {
			map = Collections.emptyMap();
		}
		return map;
	}
	
	private static void pullFriendsStatusesForProfiles(
			Context ctx, ProfileWrapper[] profiles)
			throws TallazoException, NoConnectionException, IOException {
		String[] profileIds = ProfileWrapper.extractProfileIdsFromProfiles(
				profiles);
		// Fetches both lists for the same ids, two requests in all.
		Map<String, String> profileId2StatusMap = getFriendsList(
				ctx, profileIds, null);
		Map<String, String> profileId2InvStatusMap = getInvitationsList(
				ctx, profileIds);
		for (ProfileWrapper profile : profiles) {
			String profileId = profile.getProfileId();
			String status = profileId2InvStatusMap.get(profileId);
			// The invitation status is tried first. If the conversion returns false, it is
			// replaced by the friend-list status, which is null when the id is absent from that
			// list.
			profile.setFriendsStatus(status);
			if (!profile.convertStatusObtainedFromInvitation()) {
				String status1 = profileId2StatusMap.get(profileId);
				profile.setFriendsStatus(status1);
			}
		}
	}
}
