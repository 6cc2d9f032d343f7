package dk.tallazo.bannerlib.adhese.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerlib.adhese.R;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsDescriptor;

/**
 * places for overriding banner creation
 */
public class BannerViewFactory {

	private static final String LOG_TAG = BannerViewFactory.class
			.getSimpleName();

	protected int callsCount = 0;

	/**
	 * Read once per factory from server config; it is used when the ad gives no usable height.
	 */
	protected int defaultBannerHeight = StandardApplication
			.getServerInteger(R.integer.adhese_banner_height);

	protected boolean doScaleBannersByDensity = StandardApplication
			.getServerBoolean(R.bool.adhese_scale_density);

	public BannerViewFactory() {
		super();
		LogWrapper.d(LOG_TAG, "doScaleBannersByDensity: "
				+ doScaleBannersByDensity);
	}

	/**
	 * Factory method.
	 * 
	 * @param context
	 *            the base context
	 * @param ads
	 * @param position
	 * @return the actual expected {@link View} instance for list item banner.
	 */
	public View createListItemBannerView(Context context,
			AdheseAdsDescriptor ads, int position) {
		return createListItemOrPopupBannerView(context, ads, position);
	}

	/**
	 * Factory method.
	 * 
	 * @param context
	 *            the base context
	 * @param ads
	 * @param position
	 * @return the actual expected {@link View} instance for popup banner.
	 */
	public View createPopupBannerView(Context context, AdheseAdsDescriptor ads,
			int position) {
		return createListItemOrPopupBannerView(context, ads, position);
	}

	/**
	 * Factory method.
	 * 
	 * @param context
	 *            the base context
	 * @param ads
	 * @param position
	 * @return the actual expected {@link View} instance for list item banner,
	 *         or null if the ad has no HTML body.
	 */
	protected View createListItemOrPopupBannerView(Context context,
			AdheseAdsDescriptor ads, int position) {
		View v;

		String bodyXhtml = ads.getBodyXhtml();
		if (!TextUtils.isEmpty(bodyXhtml)) {
			// <HTML View>

			final WebView wv = new WebView(context);
			float scale = context.getResources().getDisplayMetrics().density;

			int bannerHeight = 0;
			String returnedHeightStr = ads.getHeight();
			if (!TextUtils.isEmpty(returnedHeightStr)) {
				try {
					int serverHeight = Integer.parseInt(returnedHeightStr);
					// A negative server height leaves bannerHeight at 0, not the default. Only
					// empty or unparsable heights fall back to defaultBannerHeight.
					if (serverHeight >= 0) {
						bannerHeight = serverHeight;
					}
				} catch (NumberFormatException e) {
					bannerHeight = defaultBannerHeight;
				}
			} else {
				bannerHeight = defaultBannerHeight;
			}

			// scale to density
			if (doScaleBannersByDensity) {
				// Example: height 50 at density 1.5 gives 75 px. The cast truncates.
				bannerHeight = (int) (bannerHeight * scale);
			}

			LogWrapper.d(LOG_TAG, "bannerHeight: " + bannerHeight);

			wv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					bannerHeight));
			wv.getSettings();

			wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			wv.setVerticalScrollBarEnabled(false);
			wv.setHorizontalScrollBarEnabled(false);

			LogWrapper.d(LOG_TAG, "bodyXhtml: " + bodyXhtml);

			// Starts at 100 percent so the HTML is not zoomed to fit.
			wv.setInitialScale(100);
			wv.loadDataWithBaseURL("http://", bodyXhtml, "text/html", "UTF-8",
					null);

			wv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isMoving = event.getAction() == MotionEvent.ACTION_MOVE;
					return isMoving; // consuming move events only, so the
										// banner does not scroll
				}
			});
			// </HTML View>

			v = wv;
		} else {
			// Null means there is no HTML body. Callers must handle a null view.
			v = null;
		}

		return v;
	}
	
	
	/**
	 * Zero-height row that fills a list position without showing anything.
	 */
	public View createEmptyView(Context context, int position) {
		View v = new View(context);
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		
		return v;
	}

	/**
	 * The loading stub uses the default height, scaled the same way as real banners. An ad that
	 * reports its own height may then resize the row.
	 */
	public View createProgressBannerView(Context context, int position) {
		View v = null;

		LayoutInflater li = LayoutInflater.from(context);
		v = li.inflate(R.layout.banner_loading_stub, null);

		float scale = context.getResources().getDisplayMetrics().density;

		int bannerHeight = defaultBannerHeight;
		if (doScaleBannersByDensity) {
			bannerHeight = (int) (bannerHeight * scale);
		}

		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, bannerHeight));

		return v;
	}

}
