package dk.tallazo.soccer.general.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;

public class EmediateBannerHelper {
	
	private static final String LOG_TAG = EmediateBannerHelper.class.getSimpleName();

	/**
	 * Marks every placement listed in emediate_banners_placements as enabled.
	 */
	public static void enableAllBanners(Context context) {
		Properties props = Properties.getDefaultProperties();
		String[] bannerPlacements = context.getResources().getStringArray(R.array.emediate_banners_placements);
		for (int i = 0; i < bannerPlacements.length; i++) {
			props.put(bannerPlacements[i], Boolean.TRUE, Boolean.TRUE);
		}
	}
	
	/**
	 * A placement that was never stored counts as enabled.
	 */
	protected static boolean isBannerEnabled(String bannerPlacement) {
		Properties props = Properties.getDefaultProperties();
		return props.get(bannerPlacement, Boolean.TRUE);
	}
	
	public static void disableBanner(String bannerPlacement) {
		Properties props = Properties.getDefaultProperties();
		// The placement stays disabled until enableAllBanners runs again.
		props.put(bannerPlacement, Boolean.FALSE, Boolean.TRUE);
	}
	
	/**
	 * Sets the visibility of a banner container for given placement index.
	 * 
	 * @param activity activity which contains the banner ui elements
	 * @param bannerPlacement index into the emediate_banners_placements array
	 * @return true if the banner is enabled and its container is shown, false otherwise.
	 */
	public static boolean applyBannerVisibility(Activity activity, int bannerPlacement) {
		// Stays false when the activity is null or its layout has no bannerContainer.
		boolean visible = false;
		if (activity != null) {
			ViewGroup bannerContainer = (ViewGroup)activity.findViewById(R.id.bannerContainer);
			String[] bannerPlacements = activity.getResources().getStringArray(R.array.emediate_banners_placements);
			if (bannerContainer != null) {
				// bannerPlacement must be a valid index into the placements array, or this throws
				// ArrayIndexOutOfBoundsException.
				if (!isBannerEnabled(bannerPlacements[bannerPlacement])) {
					bannerContainer.setVisibility(View.GONE);
					LogWrapper.i(LOG_TAG, "! isBannerEnabled");
				} else {
					bannerContainer.setVisibility(View.VISIBLE);
					LogWrapper.i(LOG_TAG, "isBannerEnabled");
					visible = true;
				}
			} else {
				LogWrapper.i(LOG_TAG, "bannerContainer == null");
			}
		}
		
		return visible;
	}
}
