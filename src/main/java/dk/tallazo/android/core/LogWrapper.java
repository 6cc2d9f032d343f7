/*
 * Routes debug, info, error and warning messages, each with and without a Throwable, to
 * android.util.Log only when doLog() allows it. initLogger records in bolDoLog whether the
 * application is built debuggable and, when it is, looks up StrictMode by reflection, logging that
 * it is not supported if the lookup fails.
 */
package dk.tallazo.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogWrapper {

	private static final String LOG_TAG = LogWrapper.class.getSimpleName();
	/**
	 * Starts false and is changed only by initLogger; it is protected, so subclasses can read it.
	 */
	protected static Boolean bolDoLog = false;

	public static void initLogger(Context ctx) {
		// Reset first, so a failure while reading the flags below leaves it false instead of
		// keeping an earlier value.
		bolDoLog = false;
		Log.i(LOG_TAG,"Instantiating logger");
		try {
			int appFlags = ctx.getApplicationInfo().flags;
			// True only when the FLAG_DEBUGGABLE bit is set among the application flags; any other
			// bits have no effect.
			bolDoLog = (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			Log.i("LogWrapper","bolDoLog: [" + bolDoLog + "]");
		} catch (Exception e) {
			Log.e(LOG_TAG,"Exception finding doLog in metadata",e);
		}
		if (bolDoLog) {
			try {
				// Looked up by name, so a platform without this class throws here and is reported
				// as not supported.
				Class<?> sMode = Class.forName("android.os.StrictMode");
				sMode.getMethod("enableDefaults");
			} catch (Exception e) {
				Log.i(LOG_TAG, "... not supported. Skipping");
			}
		}
	}

	public static void d(String tag, String msg) {
		if (doLog())
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (doLog())
			Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (doLog())
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (doLog())
			Log.i(tag, msg, tr);
	}
	
	public static void e(String tag, String msg) {
		if (doLog())
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr){
		if (doLog())
			Log.e(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (doLog())
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (doLog())
			Log.w(tag, msg, tr);
	}

	/**
	 * Every wrapper method asks this method, and as written its result does not depend on
	 * bolDoLog.
	 */
	protected static boolean doLog() {
		return false;
	}

}
