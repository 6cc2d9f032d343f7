/*
 * Loads Typeface objects from the app's assets and keeps them in a static map keyed by asset path,
 * so later requests for the same path reuse the loaded instance instead of reading the asset
 * again.
 */
package dk.tallazo.soccer.general.pg.v2.views.helpers;

import android.content.Context;
import android.graphics.Typeface;

import dk.tallazo.android.core.LogWrapper;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {
	
	private static String LOG_TAG = FontHelper.class.getSimpleName();
	
	private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context,  String fontName) {
		
		if (!fontCache.containsKey(fontName)) {
			
			LogWrapper.w(LOG_TAG, "fontName = " + fontName);
			Typeface t = Typeface.createFromAsset(context.getAssets(), fontName);
			fontCache.put(fontName, t);
		}
		return fontCache.get(fontName);
	
	}
	
}
