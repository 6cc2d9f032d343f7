package dk.tallazo.android.core;

import android.content.Context;
import android.os.Build;

public enum MpxDeviceType {

	EMULATOR("AndroidEmu"),
	API1("Android1,0"),
	API2("Android1,1"),
	API3("Android1,5"),
	API4("Android1,6"),
	API5("Android2,0"),
	API6("Android2,0,1"),
	API7("Android2,1"),
	API8("Android2,2"),
	/**
	 * Several names exist for one level, but getMpxDeviceTypeForCurrentDevice returns only the
	 * first.
	 */
	API9("Android2,3", "Android2,3,1", "Android2,3,2"),
	API10("Android2,3,3", "Android2,3,4"),
	API11("Android3,0"),
	API12("Android3,1"),
	API13("Android3,2"),
	API14("Android4,0");

	private static final String LOG_TAG = MpxDeviceType.class.getSimpleName();

	/**
	 * Generates String specifying the MPX string type belonging to this device. Returns the latest known MPX device
	 * type if the API level is not known.
	 * 
	 * @return MPX String identifying this hardware to the MPX platform
	 */
	public static String getMpxDeviceTypeForCurrentDevice(Context ctx) {

		String deviceType = null;
		// The emulator is reported as API level 0
		String deviceId = Utils.getDeviceId(ctx);
		int osVersion = Build.VERSION.SDK_INT;
		// Only this exact device ID forces level 0. Any other ID keeps the real SDK_INT.
		if ("emulator-device2".equals(deviceId)) {
			osVersion = 0;
		}

		// Returns literals rather than reading mpxNames, so a name changed in the constants above
		// must be changed here too. Levels above 14 get "Android4,0".
		switch (osVersion) {
		case 0:
			deviceType = "AndroidEmu";
			break;
		case 1:
			deviceType = "Android1,0";
			break;
		case 2:
			deviceType = "Android1,1";
			break;
		case 3:
			deviceType = "Android1,5";
			break;
		case 4:
			deviceType = "Android1,6";
			break;
		case 5:
			deviceType = "Android2,0";
			break;
		case 6:
			deviceType = "Android2,0,1";
			break;
		case 7:
			deviceType = "Android2,1";
			break;
		case 8:
			deviceType = "Android2,2";
			break;
		case 9:
			deviceType = "Android2,3";
			break;
		case 10:
			deviceType = "Android2,3,3";
			break;
		case 11:
			deviceType = "Android3,0";
			break;
		case 12:
			deviceType = "Android3,1";
			break;
		case 13:
			deviceType = "Android3,2";
			break;
		case 14:
			deviceType = "Android4,0";
			break;
		default:
			deviceType = "Android4,0"; // Newer versions use the latest known type
			break;
		}

		return deviceType;
	}

	public String[] mpxNames;

	MpxDeviceType(String... mpxName) {
		mpxNames = mpxName;
	}
}
