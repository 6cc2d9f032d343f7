package dk.tallazo.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.utils.collections.BidirHashMap;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	private static final String LOG_TAG = Utils.class.getSimpleName();
	
	/** base of the units used for human readable counts */
	protected static final int unit = 1000;

	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected static final SimpleDateFormat dateFormatLong = new SimpleDateFormat("dd/MM HH:mm");

	protected static final Pattern emailPattern;
	
	static {
		// Used with matches(), so the whole string must fit. The last label must be 1 to 4
		// lowercase letters, so an upper-case ending fails.
		emailPattern = Pattern.compile("[a-zA-Z\\-_\\.0-9]+@([a-zA-Z0-9\\-]+\\.)+[a-z]{1,4}");
	}
	
	protected static final String META_DATA_KEY_RELEASE = "release";

	public static final String EMULATOR_DEVICEID = "emulator-device2";

	/**
	 * Mean radius used by calculateDistance, so distances come out in meters.
	 */
	public static final double EARTH_MEAN_RADIUS_METERS = 6371000.0;

	public static final int[] EMPTY_INT_ARRAY = new int[0];

	/**
	 * Array of constants of time fields that should be used to calculate difference in
	 * Calendar-like manner (including leap years)
	 */
	public static int[] CAL_NORMAL_DIFF_FIELDS = new int[] {
			Calendar.SECOND,
			Calendar.MINUTE,
			Calendar.HOUR_OF_DAY,
			Calendar.DAY_OF_MONTH,
			Calendar.MONTH,
			Calendar.YEAR
	};

	/**
	 * Array of constants of time fields that should be used to calculate difference in
	 * Calendar-like manner, in which way all the days are of equal duration
	 */
	public static int[] CAL_DAYS_DIFF_FIELDS = new int[] {
			Calendar.SECOND,
			Calendar.MINUTE,
			Calendar.HOUR_OF_DAY,
			Calendar.DAY_OF_YEAR,
			Calendar.YEAR
	};

	public static Date getLocalizedDate(String date) throws ParseException {
		return getLocalizedDate(dateFormat.parse(date));
	}

	public static Date getLocalizedDate(Date startTime) {
		// Shifts by the offset of the default zone in effect now, not at startTime. Dates on the
		// other side of a daylight-saving change therefore move by the current offset.
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		return new Date(startTime.getTime() + offset);
	}

	/**
	 * Builds date in UTC from the localized time (UTC +- timezone offset will be removed from the date).
	 *
	 * @param localizedDate date in localized time zone
	 * @return date in UTC time zone
	 */
	public static Date getUTCDateByLocalized(Date localizedDate) {
		// Inverse of getLocalizedDate, using the same current offset.
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		return new Date(localizedDate.getTime() - offset);
	}

	public static Date getLocalizedNowDate() {
		// Subtracts the offset and getLocalizedDate adds it back, so the result is the current
		// instant.
		return getLocalizedDate(new Date(System.currentTimeMillis() - TimeZone.getDefault().getOffset(System.currentTimeMillis())));
	}

	public static Date getNowDateInUTC() {
		return new Date(System.currentTimeMillis() - TimeZone.getDefault().getOffset(System.currentTimeMillis()));
	}

	public static String getFormattedDate(long date) {
		return getFormattedDate(new Date(date));
	}

	public static String getFormattedDate(Date date) {
		return dateFormatLong.format(date);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Fields are read in each calendar's own time zone. Era is included, so equal year numbers
		// in different eras do not match.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	public static boolean isToday(Calendar cal) {
		return isSameDay(cal, Calendar.getInstance());
	}

	public static String getMd5Hash(String input) {
		String md5;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] messageDigest = md.digest(input.getBytes());
			md5 = new BigInteger(1, messageDigest).toString(16);
			// BigInteger drops leading zero digits. Padding restores the fixed 32 hex characters:
			// a digest starting with byte 0x0f would otherwise give 31.
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
		} catch (NoSuchAlgorithmException e) {
			// Null is returned only when the platform lacks MD5.
			md5 = null;
		}
		return md5;
	}

	/**
	 * Works well only for two-part names.
	 */
	public static String shortName(String name) {
		String result;
		if (name != null) {
			name = name.trim();
			// Splits on single spaces after trimming and drops the middle parts, so "first middle
			// last" becomes "f. last". A null name gives "".
			String[] namePart = name.split(" ");
			if (namePart.length > 1) {
				result = namePart[0].charAt(0) + ". " + namePart[namePart.length - 1];
			} else {
				result = name;
			}
		} else {
			result = "";
		}
		return result;
	}

	public static String getGender(Context ctx, String gender, int maleResourceId, int femaleResourceId) {
		String realGenderName;
		// Anything other than exactly "male", including null, picks the female resource.
		if ("male".equals(gender)) {
			realGenderName = ctx.getResources().getString(maleResourceId);
		} else {
			realGenderName = ctx.getResources().getString(femaleResourceId);
		}
		return realGenderName;
	}

	public static String getDeviceId(Context ctx) {
		String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID is replaced by one fixed ID, which all such devices then
		// share.
		if (deviceId == null || deviceId.length() <= 0) {
			deviceId = EMULATOR_DEVICEID; // use for emulator
		}
		return deviceId;
	}

	public static String getVersionName(Context ctx) {
		return ctx.getPackageName();
	}

	public static int getVersionNumber(Context ctx) throws PackageManager.NameNotFoundException {
		return ctx.getPackageManager().getPackageInfo(getVersionName(ctx), 0).versionCode;
	}

	public static String getVersionNumberForMpx(Context ctx) {
		String mpxVersion = "";
		try {
			// An empty string is returned when the package is not found.
			mpxVersion = ctx.getPackageManager().getPackageInfo(getVersionName(ctx), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignore) {
			// ignore
		}
		return mpxVersion;
	}

	public static boolean validateEmail(String email) {
		// Match the given input against this pattern
		Matcher matcher = emailPattern.matcher(email);
		return matcher.matches();
	}

	public static Dialog updateDialog(final Activity ctx, String message, final Intent intent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(message);
		// OK starts the given intent from ctx; Cancel only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ctx.startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// ignore
			}
		});
		return builder.create();
	}

	public static Dialog handleError(Activity ctx, String title, String errorMessage) {
		LogWrapper.i(LOG_TAG, "Start handleError");
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(errorMessage);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// ignore
			}
		});
		return builder.create();
	}

	/**
	 * Obtains the value from the given JSON object at the given depth. For example,
	 * if we would want to obtain value at address ["a.b","c","d"]), which would look like:
	 * <pre>&lt;obj&gt;
	 *     "a.b" : {
	 *         "c" : {
	 *             "d" : (desired value)
	 *         }
	 *     }
	 * &lt;/obj&gt;</pre>
	 * , the invocation of {@code getJSONValueAtAddress(obj, new String[] {"a.b", "c", "d"})}
	 * should be performed.
	 * @param jObj base JSON object
	 * @param address JSON address
	 * @return value of JSON object at the given address
	 * @throws org.json.JSONException if the given address cannot be fully traversed in the given
	 * JSON object, or if the obtained object at some point is not a JSONObject
	 */
	@Deprecated
	public static Object getJSONValueAtAddress(JSONObject jObj, String address[]) throws JSONException {
		Object value;
		Object theObject = jObj;
		// Each step needs the current value to be a JSONObject, and get() throws on a missing key.
		// An empty address returns jObj itself.
		for (int i = 0; i < address.length; i++) {
			if (theObject instanceof JSONObject) {
				theObject = ((JSONObject)theObject).get(address[i]);
			} else {
				// The message names the previous key, whose value was not an object.
				throwJSONExceptionForUnexpectedObjectType(theObject, address[i - 1]);
			}
		}
		value = theObject;
		return value;
	}

	public static void putChildrenIntoProperties(JSONObject jObj, Properties props) {
		putChildrenIntoProperties(jObj, props, false);
	}

	public static void putChildrenIntoProperties(JSONObject jObj, Properties props, boolean persist) {
		HashMap<String, Object> theMap = new HashMap<String, Object>(jObj.length());
		for (Iterator<?> keys = jObj.keys(); keys.hasNext(); ) {
			String key = keys.next().toString();
			// JSON null arrives as JSONObject.NULL, which is not null and is passed on.
			Object value = jObj.opt(key);
			LogWrapper.d(LOG_TAG, "Obtained pair [" + key + " : " + value + "]");
			if (value != null) {
				theMap.put(key, value);
			}
		}
		LogWrapper.d(LOG_TAG, "Putting into properties: " + props.getName());
		props.putMap(theMap, persist);
	}

	/**
	 * Method used internally for throwing {@link org.json.JSONException} for the failed processing
	 * of JSON object address because of unexpected object type
	 * @param o unexpected object
	 * @param key key at which object is unexpected
	 * @throws JSONException exception
	 */
	@Deprecated
	public static void throwJSONExceptionForUnexpectedObjectType(Object o, String key) throws JSONException {
		throw new JSONException("Unexpected object type ("  + o.getClass() + ") at key " + key);
	}

	public static void transferDataBetweenPreferences(SharedPreferences sourcePrefs, String[] sourceKeys,
	                                           SharedPreferences destPrefs, String[] destKeys, boolean rewrite) {
		// Keys are paired by index, so both arrays must have the same length.
		if (sourceKeys.length != destKeys.length) {
			throw new IllegalArgumentException("Amount of source keys should equal to that of destination keys!");
		}
		SharedPreferences.Editor destEditor = destPrefs.edit();
		for (int i = 0; i < sourceKeys.length; i++) {
			String currDestValue = destPrefs.getString(destKeys[i], null);
			// Without rewrite, only absent destination keys are written. A missing source key
			// writes null.
			if (rewrite || currDestValue == null) {
				destEditor.putString(destKeys[i], sourcePrefs.getString(sourceKeys[i], null));
			}
		}
		// All writes go out in one synchronous commit.
		destEditor.commit();
	}
	
	public static float[] getLocation(Context ctx) {
		return getLocation(ctx, false);
	}

	public static float[] getLocation(Context ctx, boolean fineOnly) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is preferred. The network fix is tried only when fineOnly is false.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null && !fineOnly) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			return new float[] { (float) (location.getLatitude()), (float) (location.getLongitude()) };
		} else {
			// Fixed pair returned when no last known fix exists, so callers always get [latitude,
			// longitude].
			return new float[] { 55.66f, 12.57f };
		}
	}

	public static String getFinestLocationProvider(Context ctx) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are considered.
		String provider = lm.getBestProvider(criteria, true);
		return provider;
	}

	/**
	 * Determines whether the given string is empty.
	 * @param str given string
	 * @return result
	 */
	@Deprecated
	public static boolean isStringEmpty(String str) {
	    return str == null || "".equals(str);
	}

    /**
     * Ellipsizes the string if it exceeds the given amount of characters. It tries to look for a word border
     * to ensure consistency of the new text (it adds 2 dots to the end indicating that a text was cut)
     * @param text text to ellipsize
     * @param textLength maximum amount of characters
     * @param removeNewLineChars if {@code true}, newline characters (&quot;{@code \n}&quot;) are removed from the text
     * @return new text. The same instance as this one is returned if the given text doesn't need ellipsizing
     */
    public static String ellipsizeText(String text, int textLength, boolean removeNewLineChars) {
        if (removeNewLineChars) {
            text = text.replaceAll("\n", " ");
        }
        if (text.length() > textLength) {
            // Cuts at the first space at or after textLength, so the result can run past
            // textLength. For example, "hello world" with 3 gives "hello..". With no later space
            // the cut falls exactly at textLength.
            int spaceIndex = text.indexOf(' ', textLength);
            if (spaceIndex == -1) {
                // no spaces further - cut here
                spaceIndex = textLength;
            }
            text = text.substring(0, spaceIndex) + "..";
        }
        return text;
    }

    /**
     * Extracts first Latin sentence from the given text.
     * @param text text to extract from
     * @return string containing sentence from the beginning of text to the first appearance of dot. If dot isn't
     * found, returns the string, which was passed as argument.
     */
    public static String getFirstTextSentence(String text) {
        int dotIndex = text.indexOf('.');
        if (dotIndex != -1) {
            // The dot is kept, so "Hi. There" gives "Hi.".
            text = text.substring(0, dotIndex + 1);
        }
        return text;
    }

	public static int getAgeInYearsByBirthdate(Date birthdate) {
		Calendar currCal = Calendar.getInstance();
		Calendar bdCal = Calendar.getInstance();
		bdCal.setTime(birthdate);
        // The day-based fields borrow through days of the year, which gives completed years.
        // Argument order does not matter.
        return getCalendarDifference(currCal, bdCal, CAL_DAYS_DIFF_FIELDS).get(Calendar.YEAR);
	}

	/**
	 * Obtains difference between two Calendar objects. The result of method consists of map with keys being constants of {@link Calendar} mapped to
	 * values. The fields of Calendar in the resultant map are determined by parameter passed to this method, while values always represent a
	 * discrete difference between allegedly higher fields in default Calendar way. For example, let us calculate
	 * the difference between two dates as follows:
	 * <pre>Date: 1992-06-09 11:12:13
	 * Date: 2010-04-28 12:35:02</pre>
     * If we determine {@code CAL_NORMAL_DIFF_FIELDS} as an array of fields, the difference is made as we perform usual operations on date fields in the way
	 * they are used in calendar, getting effectively the following result:
	 * <pre>Calendar.SECOND: 49
     * Calendar.MINUTE: 22
     * Calendar.HOUR_OF_DAY: 1
     * Calendar.DAY_OF_MONTH: 19
     * Calendar.MONTH: 10
     * Calendar.YEAR: 17</pre>
     * Another approach is using {@code CAL_DAYS_DIFF_FIELDS} as an array of fields we are interested in. In this case, there's no wider fields than year,
     * and fields above day are converted to days with maximum amount of days and so on. The previous example in case of using {@code CAL_DAYS_DIFF_FIELDS}
     * would yield the following:
	 * <pre>Calendar.SECOND: 49
     * Calendar.MINUTE: 22
     * Calendar.HOUR_OF_DAY: 1
     * Calendar.DAY_OF_YEAR: 323
     * Calendar.YEAR: 17</pre>
	 * @param cal1 first Calendar object
	 * @param cal2 second Calendar object
	 * @param fields array of Calendar constants identifying fields; should be in the ascending order of field &quot;orders&quot;
	 * @return map from Calendar constant to a difference between two calendars in respective fields
	 */
	public static Map<Integer, Integer> getCalendarDifference(Calendar cal1, Calendar cal2, int[] fields) {
		Map<Integer,Integer> theMap;
		// The earlier calendar is always subtracted from the later one, so every value is
		// non-negative.
		if (cal1.before(cal2)) {
			theMap = getCalendarDifference(cal2, cal1, fields);
		} else {
            theMap = new HashMap<Integer, Integer>(fields.length);
            int digitTransfer = 0;
			// Fields must run from smallest to largest so that each borrow is charged to the next
			// wider field.
			for (int timeField : fields) {
				int cal1Value = cal1.get(timeField);
				int cal2Value = cal2.get(timeField);
				int diff = cal1Value - cal2Value + digitTransfer;
                if (diff >= 0) {
                    digitTransfer = 0;
                } else {
                    digitTransfer = -1;
                    // Fields enumerated from zero borrow their maximum plus one; the day of month and
                    // day of year are enumerated starting from 1, so they borrow just their maximum.
                    int offset = timeField != Calendar.DAY_OF_MONTH && timeField != Calendar.DAY_OF_YEAR ? 1 : 0;
                    // The borrow uses the actual maximum of cal2. For example, seconds 02 minus 13
                    // is -11; adding 59 + 1 gives 49, and one is taken from minutes.
                    diff += cal2.getActualMaximum(timeField) + offset;
                }
				theMap.put(timeField, diff);
			}
		}
		return theMap;
	}

    /**
     * Calculates the great-circle distance between two latitude/longitude pairs given in degrees.
     * @param location1 first pair
     * @param location2 second pair
     * @return distance in meters
     */
    public static double calculateDistance(float[] location1, float[] location2) {
        double distance;
        if (location1 == null || location2 == null) {
            // A missing location gives NaN, which fails every comparison.
            distance = Double.NaN;
        } else {
            // Index 0 is latitude and index 1 is longitude, both in degrees.
            double latFrom = Math.toRadians(location1[0]);
            double lonFrom = Math.toRadians(location1[1]);
            double latTo = Math.toRadians(location2[0]);
            double lonTo = Math.toRadians(location2[1]);

            double dLat = latTo - latFrom;
            double dLon = lonTo - lonFrom;

            double latSinBy2 = Math.sin(dLat / 2.0);
            double lonSinBy2 = Math.sin(dLon / 2.0);

            // Haversine formula. With this radius, points one degree of latitude apart are about
            // 111195 m apart.
            double a = latSinBy2 * latSinBy2 +
                    Math.cos(latFrom) * Math.cos(latTo) * lonSinBy2 * lonSinBy2;
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            distance = EARTH_MEAN_RADIUS_METERS * c;
        }
        return distance;
    }

    public static int compare(Number o1, Number o2) {
        int result;
        // Mixed types compare by double value, so Integer 2 against Long 2 gives 0.
        if (!o1.getClass().equals(o2.getClass())) {
            LogWrapper.w(LOG_TAG, "Comparison may be incorrect since classes are different: "
                + o1.getClass() + " and " + o2.getClass());
            double val1 = o1.doubleValue();
            double val2 = o2.doubleValue();
            if (val1 > val2) {
                result = 1;
            } else if (val1 < val2) {
                result = -1;
            } else {
                result = 0;
            }
        } else if (o1 instanceof Comparable) {
            result = ((Comparable)o1).compareTo(o2);
        } else {
            LogWrapper.w(LOG_TAG, "Comparison is not supported for class " + o1.getClass() + " returning zero.");
            result = 0;
        }
        return result;
    }

	/**
	 * Method returns the corresponding box type class for the primitive type
	 * given. Returns {@code null} for the non-primitive type.
	 * @param clazz primitive type
	 * @return boxed type
	 */
	public static Class<?> boxType(Class<?> clazz) {
		return getPrimitive2boxTypeMap().get(clazz);
	}

    /**
     * Method returns the corresponding primitive type class for the class given.
     * Returns {@code null} for the non-boxed type.
     * @param clazz boxed type
     * @return primitive type
     */
    public static Class<?> unboxType(Class<?> clazz) {
        // Looks up the key for a value, so Integer.class gives int.class.
        return getPrimitive2boxTypeMap().getByValue(clazz);
    }

    public static boolean isReleaseBuild() {
        boolean isReleaseBuild;
        Context ctx = MpxApplication.ctx;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Without meta-data, or on any failure, the build counts as debug.
            if (appInfo.metaData != null) {
                LogWrapper.d(LOG_TAG, "Meta data found");
                isReleaseBuild = appInfo.metaData.getBoolean(META_DATA_KEY_RELEASE, false);
                LogWrapper.i(LOG_TAG, (isReleaseBuild ? "Release" : "Debug") + " build detected");
            } else {
                isReleaseBuild = false;
            }
        } catch (Exception e) {
            isReleaseBuild = false;
            LogWrapper.e(LOG_TAG, "Determining, whether the build is release, failed", e);
        }
        return isReleaseBuild;
    }

	public static String getMSISDN(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String msisdn = tm.getLine1Number();
		// Callers get an empty string instead of null when the number is unknown.
		if(msisdn == null) {
		    msisdn = "";
		}
		return msisdn; 
	}

    public static String stringNullSafe(String mightBeNull) {
        return mightBeNull == null ? "" : mightBeNull;
    }

    public static <T> Map<String,T> convertBundleToMap(Bundle extras, Class<T> objectsType) {
        Map<String, T> theMap;
        if (extras != null) {
            // Null extras give null; empty extras give an immutable empty map.
            if (!extras.isEmpty()) {
                theMap = new HashMap<String, T>(extras.size());
                for (String key : extras.keySet()) {
                    // Unchecked cast: a value of another type fails only where the caller reads it
                    // as T.
                    theMap.put(key, (T)extras.get(key));
                }
            } else {
                theMap = Collections.emptyMap();
            }
        } else {
            theMap = null;
        }
        return theMap;
    }

    /**
     * Prepares a human readable presentation of an integer value.
     *
     * @param rawNumber raw number
     * @return human readable number: Kbytes, Mbytes, Gbytes, Tbytes etc.
     */
    public static String humanReadableCount(long rawNumber) {
        String preparedCount;
        if (rawNumber < unit) {
            preparedCount = String.valueOf(rawNumber);
        } else {
            // exp picks the unit: 1500 gives exp 1 and "1.5 k", and 2500000 gives exp 2 and "2.5
            // M". Formatting uses the default locale, so the decimal separator may be a comma.
            int exp = (int) (Math.log(rawNumber) / Math.log(unit));
            String pre = String.valueOf("kMGTPE".charAt(exp - 1));
            preparedCount = String.format("%.1f %s", rawNumber / Math.pow(unit, exp), pre);
        }
        return preparedCount;
    }
    
    /**
     * Performs the linear search in array.
     *
     * @param array input array
     * @param item item to search for
     * @return index of the given item in the array or (-1) if the item was not found
     * @throws IllegalArgumentException in case of {@code array == null || item == null}
     */
    public static <T> int arraySearch(T[] array, T item) {
        // No element before the match may be null, since equals() is called on each one.
        if (array == null || item == null) {
            throw new IllegalArgumentException("array == null || item == null");
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(item)) {
                return i;
            }
        }
        return (-1);
    }

    protected static BidirHashMap<Class<?>, Class<?>> primitive2boxTypeMap;

    /**
     * Built on first use. The map is bidirectional so one table serves both boxType and unboxType.
     */
    protected static BidirHashMap<Class<?>, Class<?>> getPrimitive2boxTypeMap() {
        if (primitive2boxTypeMap == null) {
            primitive2boxTypeMap = new BidirHashMap<Class<?>, Class<?>>();
            primitive2boxTypeMap.put(byte.class, Byte.class);
            primitive2boxTypeMap.put(short.class, Short.class);
            primitive2boxTypeMap.put(int.class, Integer.class);
            primitive2boxTypeMap.put(long.class, Long.class);
            primitive2boxTypeMap.put(float.class, Float.class);
            primitive2boxTypeMap.put(double.class, Double.class);
            primitive2boxTypeMap.put(boolean.class, Boolean.class);
            primitive2boxTypeMap.put(char.class, Character.class);
        }
        return primitive2boxTypeMap;
    }

    public static <T> String printList(Iterable<T> iterable, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<T> it = iterable.iterator(); it.hasNext(); ) {
            T item = it.next();
            sb.append(item);
            // The delimiter goes only between items, so an empty iterable gives "".
            if (it.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

}
