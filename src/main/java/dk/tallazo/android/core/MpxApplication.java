/*
 * Application base class that, on creation, publishes itself, its context and its resources in
 * static fields, then sets up the logger, the exception handler and two property sets, in that
 * order. The default properties carry client token fields, locale, OS level and device type. The
 * syncapp properties are seeded with the URL template that the subclass supplies. Static getters
 * give the rest of the program null-tolerant access to both sets and parse syncapp constants as
 * int, long, float or double, falling back to a default given by the caller. The connector and the
 * error message map are both built lazily on first request.
 */
package dk.tallazo.android.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import dk.tallazo.android.R;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;

import java.util.Locale;
import java.util.Map;

public abstract class MpxApplication extends Application {

	private static final String LOG_TAG = MpxApplication.class.getSimpleName();
	
	/**
	 * These statics are set in performStaticInitialization and stay null until onCreate has run,
	 * which is why the static getters check app.
	 */
	public static Context ctx;
	public static Resources res;
	public static MpxApplication app;
	private Properties defaultProperties;
	private Properties syncappProperties;
	private MpxConnector mpxConnector;
	/**
	 * Maps an exception class to an integer message id; filled by the subclass on the first call
	 * of getDefaultErrorMessagesMap.
	 */
	protected Map<Class<? extends Throwable>, Integer> exceptionClass2standardMessageIdMap;

	public static Properties getDefaultProperties() {
		return app != null ? app.defaultProperties : null;
	}

	public static Properties getSyncappProperties() {
		return app != null ? app.syncappProperties : null;
	}
	
	/**
	 * Returns null both when the key is missing and when the application or its syncapp properties
	 * are not ready; only the second case is logged.
	 */
	public static String getSyncAppConstant(String constant) {
        Object value;

        if (app != null && app.syncappProperties != null) {
            value = app.syncappProperties.get(constant, null);

            if (value != null) {
                return value.toString();
            }
        } else {
        	LogWrapper.e(LOG_TAG, "Could not get syncapp constant. app = " + app + " app.syncappProperties = "
        			+ (app != null ? app.syncappProperties : null));
        }
        
        return null;
    }
	
	public static int getSyncAppConstantAsInt(String constant, int defaultValue) {
		String value = getSyncAppConstant(constant);
		int intValue = defaultValue;
		try {
			// A missing constant gives null, which makes parseInt throw, so the default comes back
			// with a warning; "abc" with default 5 also gives 5.
			intValue = Integer.parseInt(value);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, String.format("Parsing syncapp constant '%s' as int failed. Got: %s", constant, value));
		}
		return intValue;
	}
	
	public static long getSyncAppConstantAsLong(String constant, long defaultValue) {
		String value = getSyncAppConstant(constant);
		long longValue = defaultValue;
		try {
			longValue = Long.parseLong(value);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, "Parsing syncapp constant as long failed: " + value);
		}
		return longValue;
	}
	
	public static float getSyncAppConstantAsFloat(String constant, float defaultValue) {
		String value = getSyncAppConstant(constant);
		float floatValue = defaultValue;
		// Float.parseFloat and Double.parseDouble throw NullPointerException rather than
		// NumberFormatException for null, and catching Exception covers both cases.
		try {
			floatValue = Float.parseFloat(value);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, "Parsing syncapp constant as float failed: " + value);
		}
		return floatValue;
	}
	
	public static double getSyncAppConstantAsDouble(String constant, double defaultValue) {
		String value = getSyncAppConstant(constant);
		double doubleValue = defaultValue;
		try {
			doubleValue = Double.parseDouble(value);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, "Parsing syncapp constant as double failed: " + value);
		}
		return doubleValue ;
	}

	/**
	 * Created once and cached on the instance; it captures both property sets at construction, so
	 * they must already be initialized, and null is returned before onCreate has set app.
	 */
	public static MpxConnector getMpxConnector() {
		if (app != null && app.mpxConnector == null) {
			app.mpxConnector = new MpxConnector(app.defaultProperties, app.syncappProperties);
		}
		return app != null ? app.mpxConnector : null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The rest of the class depends on the statics set here, so this runs right after the
		// framework's own setup.
		performStaticInitialization();
	}
	
	protected abstract String getSyncappUrlTemplate();

	protected abstract Map<Class<? extends Throwable>, Integer> initDefaultErrorMessagesMap();
	
	public Map<Class<? extends Throwable>, Integer> getDefaultErrorMessagesMap() {
		if (exceptionClass2standardMessageIdMap == null) {
			// Built by the subclass on first request and reused afterwards; if the subclass
			// returns null, the next call builds the map again.
			exceptionClass2standardMessageIdMap = initDefaultErrorMessagesMap();
		}
		return exceptionClass2standardMessageIdMap;
	}

	private void performStaticInitialization() {
		Context ctx = getApplicationContext();
		// The statics are published before the properties are built because getLocaleParam, which
		// initDefaultProperties calls, reads the static ctx.
		MpxApplication.ctx = ctx;
		app = this;
		res =ctx.getResources();
		
		LogWrapper.initLogger(ctx);
		
		ExceptionHandler.initHandler();
		
		initDefaultProperties(ctx);
		initSyncappProperties(ctx);
	}
	
	private void initDefaultProperties(Context ctx) {
		Properties props = Properties.getDefaultProperties(new SharedPreferencesPersister(ctx));
		props.put("clientToken.srcType", "5", true);
		props.put("clientToken.versionName", Utils.getVersionName(ctx), true);
		props.put("clientToken.versionNR", Utils.getVersionNumberForMpx(ctx), true);
		String deviceId = Utils.getDeviceId(ctx);
		props.put("clientToken.deviceID", deviceId, true);
		// The validator is derived from the device id read just above, which is why the id is
		// fetched into a local first.
		props.put("clientToken.requestValidator", MpxConnector.getMpxValidator(deviceId), true);
		props.put("locale", MpxApplication.getLocaleParam(), true);
		// The SDK level is stored as a decimal string, so level 19 becomes "19".
		props.put("versionOS", Integer.valueOf(Build.VERSION.SDK_INT).toString(), true);
		props.put("deviceType", MpxDeviceType.getMpxDeviceTypeForCurrentDevice(ctx));
		defaultProperties = props;
	}

	/**
	 * Reads the configuration locale through the static ctx, so it works only after onCreate; a
	 * boolean resource chooses between the language alone, such as "da", and the full locale
	 * string, such as "da_DK".
	 */
	public static String getLocaleParam() {
		Locale locale = ctx.getResources().getConfiguration().locale;
		if (ctx.getResources().getBoolean(R.bool.useLanguageInLocaleSyncAppParam)) {
			return locale.getLanguage();
		}
		return locale.toString();
	}

	private void initSyncappProperties(Context ctx) {
		// Uses its own persister named "syncapp", separate from the one behind the default
		// properties.
		syncappProperties = Properties.getProperties("syncapp", new SharedPreferencesPersister(ctx, "syncapp"));
		// Stored under "method.syncapp", the same name that MpxConnector asks the RequestFactory
		// for when it builds its sync request.
		syncappProperties.put("method.syncapp", getSyncappUrlTemplate());
	}
}
