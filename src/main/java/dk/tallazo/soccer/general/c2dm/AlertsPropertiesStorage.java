/*
 * Keeps per-alert subscription flags in one property store backed by shared preferences. Each
 * alert is stored under its own key, encoded with Java serialization and Base64. Every method uses
 * a static store that is built lazily, so the first Context passed in decides which persister
 * backs it. Saving a team alert also updates a semicolon-separated index of team alert keys.
 * getAllStoredClubsAlerts splits that index and looks up each key to rebuild the entities. The
 * task classes call the read and write methods in turn to toggle an alert and record the server's
 * answer.
 */
package dk.tallazo.soccer.general.c2dm;

import android.content.Context;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.iharder.utils.Base64;

public class AlertsPropertiesStorage {
	private static final String TAG = AlertsPropertiesStorage.class.getSimpleName();
	
	/**
	 * properies names
	 */
	public static final String ALERTS_SOCCER_EVENT_IDPREFIX = "alerts.eventId_prefix";
	public static final String ALERTS_SOCCER_TEAM_IDPREFIX = "alerts.clubId_prefix";
	public static final String ALERTS_PREDICTION_GAME = "alerts.prediction_game";
	public static final String ALERTS_SOCCER_NEWS_IDPREFIX = "alerts.news_prefix";
	public final static String ALERTS_SOCCER_NEWS_REMOVE_FROM_ID = "alerts.news.remove_from_id";
	public final static String ALERTS_SOCCER_TEAM_REMOVE_FROM_ID = "alerts.team.remove_from_id";

	/**
	 * Created on the first call to get and reused afterwards; nothing here resets it.
	 */
	private static Properties propertiesCache;

	private static SharedPreferencesPersister persisterCache; 

	// keys of the stored id lists for different alerts types
	public static final String STORAGE_KEY_ALERTS_STORED_CLUBS_IDS = "slot.alerts.clubIds";
	public static final String STORAGE_KEY_ALERTS_STORED_NEWS_IDS = "slot.alerts.newsIds";
	public static final String STORAGE_KEY_ALL_ALERTS = "slot.alerts.all";
	
	/**
	 * retrieve properties to access local storage 
	 */
	public static Properties get(Context ctx) {
		// Both caches are filled only once, so later Context arguments are ignored; the persister
		// and the properties use the same storage name.
		if(propertiesCache == null) {
			if(persisterCache == null) {
				persisterCache = new SharedPreferencesPersister(ctx,"alerts.subscribed.ids.storage");
			}
			propertiesCache = Properties.getProperties("alerts.subscribed.ids.storage",persisterCache);
		}
		return propertiesCache;
	}
	
	/**
	 * Returns false when nothing is stored under the key, the stored entity does not equal the
	 * given one, its flag is null, or decoding fails. On a match, the stored flag is also copied
	 * into the caller's entity.
	 */
	public static boolean getSubscribeStatusForAlert(Context ctx,AlertSettingsEntity alert) {
		boolean subscribedStatus = false;
		try {
			String alertSerialized = get(ctx).get(alert.getKey(), null);
			if (alertSerialized != null && !alertSerialized.equals("")) {
				AlertSettingsEntity alertFromStorage = (AlertSettingsEntity) Base64.decodeToObject(alertSerialized);
				if (alertFromStorage != null && (alertFromStorage == alert || alertFromStorage.equals(alert))) {
					Boolean subscribed = alertFromStorage.isSubscribed();
					if (alert != null) {
						alert.setSubscribed(subscribed);
					}
					subscribedStatus = subscribed == null ? false : subscribed;
				}
			}
		} catch (IOException e) {
			LogWrapper.e(TAG, "", e);
		} catch (ClassNotFoundException e) {
			LogWrapper.e(TAG, "", e);
		}
		return subscribedStatus;
	}
	
	/**
	 * set subscribing status for given alert 
	 */
	public static void setSubscribeStatusForAlert(Context ctx,AlertSettingsEntity alert, Boolean value) {
		if (alert == null) {
			throw new NullPointerException("setSubscribeStatusForAlert: alert shoudln't be null");
		}
		try {
			// The flag is set before encoding, so the serialized copy written below carries the
			// new status.
			alert.setSubscribed(value);
			
			get(ctx).put(alert.getKey(), Base64.encodeObject(alert),true);
			
			// club alerts
			if(alert.getType() == AlertSettingsEntity.ALERT_TYPE_TEAM){
				String storedClubs = get(ctx).get(STORAGE_KEY_ALERTS_STORED_CLUBS_IDS, "");
				LogWrapper.e(TAG,"set storedClubs = "+storedClubs);
				//update ids list
				String clubToken = ";" + alert.getKey() + ";";
				if((";" + storedClubs + ";").contains(clubToken)){
					// The index is wrapped in separators so only whole keys match, and a removed key
					// is replaced by one separator. For example, "a;b;c" minus "b" gives ";a;c;",
					// then "a;c".
					if(!value){
						storedClubs = (";" + storedClubs + ";").replace(clubToken, ";");
						storedClubs = storedClubs.replace(";;", ";");
						storedClubs = storedClubs.length() > 1 ? storedClubs.substring(1, storedClubs.length() - 1) : "";
					}
				} else{
					// A key is appended only when subscribing and not yet listed, so the index
					// holds no duplicates; for example "a" plus key "b" gives "a;b", while an
					// empty index becomes just "b".
					if(value){
						if(storedClubs.length()>0){
							storedClubs += ";" + alert.getKey();
						}else{
							storedClubs = alert.getKey();
						}
					}
				}
				get(ctx).put(STORAGE_KEY_ALERTS_STORED_CLUBS_IDS, storedClubs,true);
			}
		} catch (IOException e) {
			LogWrapper.e(TAG, "", e);
		}
	}
	
	public static List<AlertSettingsEntity> getAllStoredClubsAlerts(Context ctx){
		List<AlertSettingsEntity> result = null;
		String storedClubs = get(ctx).get(STORAGE_KEY_ALERTS_STORED_CLUBS_IDS, "");
		LogWrapper.e(TAG,"get storedClubs = "+storedClubs);
		// An empty index splits into one empty id, so the list is created in that case too. Ids
		// whose stored value is missing, empty or undecodable are skipped rather than failing the
		// whole read.
		String[] split = storedClubs.split(";");
		if(split.length>0){
			result = new ArrayList<AlertSettingsEntity>(split.length);
			for(String id : split){
				String alertSerialized = get(ctx).get(id,null);
				if(alertSerialized !=null && !alertSerialized.equals("")){
					try {
						result.add((AlertSettingsEntity) Base64.decodeToObject(alertSerialized));
					} catch (IOException e) {
						LogWrapper.e(TAG,"",e);
					} catch (ClassNotFoundException e) {
						LogWrapper.e(TAG,"",e);
					}
				}
			}
		}
		return result;
	}
	
	public static List<AlertSettingsEntity> getAllStoredNewsAlerts(Context ctx){
		List<AlertSettingsEntity> result = null;
		String storedIds = get(ctx).get(STORAGE_KEY_ALERTS_STORED_NEWS_IDS, "");
		String[] split = storedIds.split(";");
		if(split.length>0){
			result = new ArrayList<AlertSettingsEntity>(split.length);
			for(String id : split){
				String alertSerialized = get(ctx).get(id,null);
				if(alertSerialized !=null && !alertSerialized.equals("")){
					try {
						result.add((AlertSettingsEntity) Base64.decodeToObject(alertSerialized));
					} catch (IOException e) {
						LogWrapper.e(TAG,"",e);
					} catch (ClassNotFoundException e) {
						LogWrapper.e(TAG,"",e);
					}
				}
			}
		}
		return result;
	}
}
