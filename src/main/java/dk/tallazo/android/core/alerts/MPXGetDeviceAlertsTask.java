/*
 * Fetches the device alerts in the background step of an ExtAsyncTask and decodes the JSON reply
 * into MPXGetDeviceAlertsResponse. backgroundTask first picks a date pattern, where a syncapp
 * constant overrides the default. It then runs the getDeviceAlerts request through RequestFactory
 * and builds a Gson whose Date adapter parses every Date field, startDate and endDate, with that
 * pattern. One date that fails to parse aborts the whole decode, so the task throws instead of
 * returning a partial list.
 */
package dk.tallazo.android.core.alerts;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestFactory;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MPXGetDeviceAlertsTask extends ExtAsyncTask<Void, Void, MPXGetDeviceAlertsResponse> {
	
	private final static String TAG = MPXGetDeviceAlertsTask.class.getSimpleName();

	private static final String MPX_METHOD_GET_DEVICE_ALERTS = "method.getDeviceAlerts";
	
	/**
	 * Holds the default until backgroundTask replaces it, and it does so only when the syncapp
	 * constant is present.
	 */
	private String dateFormat = MPXAlertDescriptor.MPX_DATE_FORMAT_DFEFAULT;

	public MPXGetDeviceAlertsTask(Activity activity,
			AsyncFlowGenericDelegate parent) {
		super(activity, parent);
	}

	@Override
	protected MPXGetDeviceAlertsResponse backgroundTask(Void... params)
			throws Exception {

		String dateFormatFromSyncapp = MpxApplication.getSyncAppConstant(MPXAlertDescriptor.MPX_CLIENT_ALERT_DATE_FORMAT);
		if (dateFormatFromSyncapp != null)
			dateFormat = dateFormatFromSyncapp;
		
		// Returns the raw response text that Gson parses below.
		String responseString = RequestFactory.getInstance().getRequest(MPX_METHOD_GET_DEVICE_ALERTS).execute(null);
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer(dateFormat));
		
		Gson gson = gsonBuilder.create();
		
		// Gson returns null for a null or empty response string, so callers of the result must
		// allow null.
		MPXGetDeviceAlertsResponse deviceAlertsResponse = gson.fromJson(responseString, MPXGetDeviceAlertsResponse.class);
		
		return deviceAlertsResponse;
		
	}
	
    private class DateDeserializer implements JsonDeserializer<Date> {

        private SimpleDateFormat formatter;
        private boolean dateFormatHack;

		public DateDeserializer(String dateFormatString) {
        	
        	String strDateFormatHack = MpxApplication.getSyncAppConstant(MPXAlertDescriptor.MPX_CLIENT_ALERT_DATE_FORMAT_HACK);
        	dateFormatHack = Boolean.parseBoolean(strDateFormatHack);
        	
        	// Locale.ENGLISH lets English day and month names parse whatever the device locale is.
        	// Each run builds a new Gson and deserializer, so this SimpleDateFormat is never
        	// shared between runs.
        	formatter = new SimpleDateFormat(dateFormatString, Locale.ENGLISH);
		}

		@Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			try {
				// An object or array value throws here, and the general catch below turns that
				// into a JsonParseException.
				String dateStringFromMpx = json.getAsJsonPrimitive().getAsString();

				// DateFormat.parse(String) must match from the start but may leave trailing text
				// unread. A string that ends before the zone name in parentheses fails with the
				// default pattern.
				return formatter.parse(dateStringFromMpx);
			} catch (ParseException e) {
				LogWrapper.e(TAG, "", e);
				// Both catches log and then rethrow, so a single bad date fails fromJson and
				// backgroundTask as a whole.
				throw new JsonParseException(e);
			} catch (Exception e) {
				LogWrapper.e(TAG, "", e);
				throw new JsonParseException(e);
			}
        }
    }

}
