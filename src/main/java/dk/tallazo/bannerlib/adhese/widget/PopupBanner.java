/*
 * Shows an ad either as a popup window anchored at the bottom centre of an activity's content
 * view, or embedded inside a given ViewGroup. The ad view comes from BannerViewFactory, and the
 * popup size and display time come from the descriptor. The popup window and its dismiss runnable
 * are static, so all instances share a single popup, and calling show on any instance first closes
 * whichever popup is current. A handler posts a delayed dismiss, which only closes the popup it
 * was scheduled for.
 */
package dk.tallazo.bannerlib.adhese.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import dk.tallazo.android.bannerlib.adhese.R;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsDescriptor;

public class PopupBanner {
	
	private static final String LOG_TAG = PopupBanner.class.getSimpleName();
	
	protected Handler handler;
	protected final AdheseAdsDescriptor  adsDescriptor;
	protected final BannerViewFactory bannerViewFactory;
	protected int width;
	protected int height;
	protected int duration;
	
	/**
	 * Static, so a popup created by one instance is the one that another instance's dismiss()
	 * closes.
	 */
	protected static PopupWindow popupWindow;
	protected static Runnable dismissBanner;
	
	public PopupBanner(final AdheseAdsDescriptor adsDescriptor, BannerViewFactory bannerViewFactory) {
		this.adsDescriptor = adsDescriptor;
		this.bannerViewFactory = bannerViewFactory;
		this.handler = new Handler();
		// Defaults that remain in effect when the descriptor is null or a field fails to parse.
		// Width and height are passed to PopupWindow as pixels, and duration is in milliseconds.
		this.width = 480;
		this.height = 150;
		this.duration = 5000;
		
		dismissBanner = new Runnable() {
			@Override
			public void run() {
	            if (popupWindow != null) popupWindow.dismiss();
			}
		};
		
		if (adsDescriptor != null) {

			String widthStr = adsDescriptor.getWidth();
			try {
				// Integer.valueOf throws NumberFormatException for null or non-numeric text, which
				// the catch logs, leaving the default value in place.
				this.width = Integer.valueOf(widthStr);
			} catch (Exception e) {
				LogWrapper.w(LOG_TAG, "error parsing width from AdheseAdsDescriptor: " + widthStr, e);				
			}

			String heightStr = adsDescriptor.getHeight();
			try {
				this.height = Integer.valueOf(heightStr);
			} catch (Exception e) {
				LogWrapper.w(LOG_TAG, "error parsing height from AdheseAdsDescriptor: " + heightStr, e);				
			}
			
			String durationStr = adsDescriptor.getDuration();
			try {
				this.duration = Integer.valueOf(durationStr);
			} catch (Exception e) {
				LogWrapper.w(LOG_TAG, "error parsing duration from AdheseAdsDescriptor: " + durationStr, e);
			}
		}
	}
	
    public void show(final Activity activity) {
    	
    	// Closes any current popup and cancels its pending dismiss before the static field is
    	// overwritten with a new window.
    	dismiss();
    	
		// The factory returns null when the ad has no HTML body, in which case nothing is shown
		// and no timer is posted.
		View bannerView = bannerViewFactory.createPopupBannerView(activity, adsDescriptor, 0);
		if (bannerView != null) {
			// The constructor's focusable=true is overridden right away, so the popup does not
			// take focus from the activity.
			popupWindow = new PopupWindow(bannerView, width, height, true);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_transparent));
			popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

			View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			
			// Without a content view the popup is never shown, but the delayed dismiss below is
			// still posted.
			if(contentView != null) {
				popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			// duration is in milliseconds. The runnable only dismisses the popup it was scheduled for.
			final PopupWindow shownPopup = popupWindow;
			dismissBanner = new Runnable() {
				@Override
				public void run() {
					if (popupWindow == shownPopup) shownPopup.dismiss();
				}
			};
			handler.postDelayed(dismissBanner, duration);
		}
    }
    
    /**
     * Uses the same popup view from the factory, but replaces every child of the given group with
     * it, at full width and at the descriptor's height. Nothing happens when the view is null or
     * the ad has no body.
     */
    public void showEmbeddedBanner(final Activity activity, final ViewGroup view) {
   		LogWrapper.w(LOG_TAG, "showEmbeddedBanner");
   		
 		dismiss();
   	    		
   		View bannerView = bannerViewFactory.createPopupBannerView(activity, adsDescriptor, 0);
   		if (bannerView != null && view != null) {
       		LogWrapper.w(LOG_TAG, "showEmbeddedBanner bannerView != null");

   			view.removeAllViews();
   			view.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, height);
   		}
       }
    
    /**
     * The field is not cleared afterwards, so repeated calls dismiss the same window again and
     * cancel the current runnable.
     */
    public void dismiss() {
    	if (popupWindow != null) {
    		popupWindow.dismiss();
    		handler.removeCallbacks(dismissBanner);
    	}
    }
    
}
