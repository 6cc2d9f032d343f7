/*
 * A deprecated FragmentActivity base that hands most of its work to a StandardPixiesSquad:
 * analytics, dialogs, activity launching, location checks, key injection, and the start, stop,
 * pause, resume and low-memory callbacks. The squad is built in onCreate, so methods that use it
 * fail if called earlier. As an AsyncFlowDelegate, it shows the PLEASE_WAIT dialog in onPreExecute
 * and removes it on post-execute or cancel, and an exception opens the exception window. It can
 * also request a custom title bar and switch the app locale at runtime.
 */
package dk.tallazo.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import dk.tallazo.android.R;
import dk.tallazo.android.analytics.AnalyticsDelegate;
import dk.tallazo.android.app.pixies.AnimationPixie;
import dk.tallazo.android.app.pixies.DialogPixie;
import dk.tallazo.android.app.pixies.StandardPixiesSquad;
import dk.tallazo.android.core.AnalyticsNotFoundTallazoException;
import dk.tallazo.android.core.AsyncFlowDelegate;

import java.util.Locale;

@Deprecated
public class StandardActivity extends FragmentActivity implements AsyncFlowDelegate {

	private static final String TAG = StandardActivity.class.getName();
	
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	
	// /////////////////////////////////////////////// Dialog windows finals ////////////////////////////////////////

	public static final int PICK_UP_ACCOUNT = 1;
	/**
	 * Request and result codes. Some share numbers, such as AUTH_SUCCESS and PICK_UP_ACCOUNT,
	 * which are both 1, so each is meaningful only within its own request or result context.
	 */
	public static final int ACCOUNTS_RETRIVE_SUCCESS = 2;
	public static final int AUTH_SUCCESS = 1;
	public static final int RESULT_NEW_CHALLENGE = 27;
	public static final int RESULT_TRANSACTION_FAILED = 29;

	/**
	 * Ids for dialogs and results. PLEASE_WAIT is the one this class itself shows through
	 * showDialog and removes through removeDialogFix.
	 */
	public static final int PICK_UP_DIALOG_2 = 7;
	public static final int PICK_UP_DIALOG_3 = 8;
	public static final int PICK_UP_DATE = 9;
	public static final int MAIN_QUIT_DIALOG = 4;

	public static final int ADD_TO_CONTACTS = 14;
	public static final int CALL_NUMBER = 15;
	public static final int EXCEPTION_DIALOG_AND_FINISH_OK = 11; // code which
																	// use
																	// exception
																	// dialog
																	// window
																	// and
																	// finish
																	// activity
	public static final int EXCEPTION_DIALOG_AND_FINISH_CANCELED = 12; // code
																		// which
																		// use
																		// exception
																		// dialog
																		// window
																		// and
																		// finish
																		// activity
	public static final int PLEASE_WAIT = 17;
	public static final int EXCEPTION_DIALOG = 18;
	
	public static final int ADD_ACTION = 0;
	public static final int DEL_ACTION = 0;
	public static final int PICKUP_ACTION = 3;
	public static final int DEFAULT_ACTION = 2;

	public static final int PICK_UP_DIALOG_1 = 19; // FILTER_ACTION_
													// PICK_UP
	
	public final static int EXCEPTION_DIALOG_AND_FINISH_NOW_RESULT = 16;
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String locale;

	
	/**
	 * Set in onCreate from the result of the window feature request, and read by setContentView to
	 * decide whether to apply the custom title layout.
	 */
	private boolean isFeatureCustomTitleEnabeled;
	
	protected InputMethodManager imm;
	/**
	 * The title container, looked up by id once the custom title layout is set. It stays null
	 * while the custom title is disabled.
	 */
	public ViewGroup customTitle;
	public View parentView;
	

	/**
	 * The squad holds the helpers this activity delegates to. It is created in onCreate, before
	 * the other lifecycle callbacks forward to it.
	 */
	private StandardPixiesSquad pixiesSquad;
	private CharSequence mLastExceptionMsg = "";

	/**
	 * The last layout id passed to setContentView, or 0 before the first call.
	 */
	public int layoutId = 0;

	public StandardActivity() {
		super();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Forwarded after the framework's own onStart, as in each lifecycle callback here.
		pixiesSquad.onStart();
	}

	/**
	 * Returns the runtime subclass's simple name, so each subclass reports its own class name
	 * unless it overrides this.
	 */
	public String getActivityStartFlurryEvent() {
		return getClass().getSimpleName();
	}

	/**
	 * Requests custom title if needed
	 */
	@SuppressWarnings("deprecation")
	private void startUseCustomTitleIfNeeded() {
		// requestWindowFeature returns false when the feature cannot be used, and that result
		// becomes the flag setContentView checks.
		if (getResources().getBoolean(R.bool.isCustomTitleRequested)) {
			setFeatureCustomTitleEnabeled(requestWindowFeature(Window.FEATURE_CUSTOM_TITLE));
		}
		else {
			setFeatureCustomTitleEnabeled( false);
		}
	}
	
	/**
	 * The analytics methods are thin pass-throughs to the squad's analytic helper, which holds the
	 * started and enabled flags.
	 */
	public void startAnalyticsIfNeeded() throws AnalyticsNotFoundTallazoException {
		pixiesSquad.getAnalyticPixie().startAnalyticsIfNeeded();
	}
	
	public void startAnalytic(final String flurryKey) {
		pixiesSquad.getAnalyticPixie().startAnalytic(flurryKey);
	}

	public void onAnalyticEvent(String event) {
		pixiesSquad.getAnalyticPixie().onAnalyticEvent(event);
	}

	public void endAnalytic() {
		pixiesSquad.getAnalyticPixie().endAnalytic();
	}

	protected void onStop() {
		super.onStop();
		pixiesSquad.onStop();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The custom title layout is applied only after the content is set, and only if the
		// feature request succeeded in onCreate.
		super.setContentView(layoutResID);
		
		if (isFeatureCustomTitleEnabeled()) {
			setCustomTitleLayout();
		}

		layoutId = layoutResID;
	}

	@Deprecated
	public void startActivityIfNotNull(Intent i) {
		pixiesSquad.getStandardPixie().startActivityIfNotNull(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The squad is created before anything uses it, then reads the saved bundle, which is null
		// on a fresh start.
		pixiesSquad = new StandardPixiesSquad(this);
		pixiesSquad.parseBundle(savedInstanceState);
		// This runs after super.onCreate, so subclasses must call setContentView only after this
		// onCreate returns, which keeps the feature request ahead of the content.
		startUseCustomTitleIfNeeded();
	}

	/**
	 * Support request custom title, if needed
	 */
	@SuppressWarnings("deprecation")
	public void setCustomTitleLayout() {
		// The layout comes from getCustomTitleLayout, so a subclass can replace it. A replacement
		// must still contain a view with id cutomTitle, or customTitle ends up null.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getCustomTitleLayout());
		customTitle = (ViewGroup) findViewById(R.id.cutomTitle);
	}
	
	public int getCustomTitleLayout() {
		return R.layout.core_custom_title;
	}

	/**
	 * Implement in all subclasses of StandardActivity to support relive update
	 * of locale
	 * 
	 * @param locale
	 */
	public void updateLocale(String locale) {
		// Work is done only when the new tag differs from the stored field. locale must be
		// non-null, because both equals and the Locale constructor need it.
		if (this.locale == null || !locale.equals(this.locale)) {
			Locale myLocale = new Locale(locale);
			Locale.setDefault(myLocale);
			// A fresh Configuration carrying just the locale is applied, with the current display
			// metrics, to the base context's resources. Later string lookups then resolve in the
			// new language before updateLocaleRelatedText lets the subclass refresh its text.
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			DisplayMetrics displaymetrics = getBaseContext().getResources().getDisplayMetrics();
			getBaseContext().getResources().updateConfiguration(config, displaymetrics);
			updateLocaleRelatedText();
		}
	}

	/*
	 * Implements all relevant text updates here. May be used by the app
	 * developer to update custom language - specific data
	 */
	public void updateLocaleRelatedText() {
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this the first time showDialog uses an id, and the dialog helper
		// builds the matching dialog.
		return pixiesSquad.getDialogPixie().onCreateDialog(id);
	}

	/*
	 * Return prepared exception window
	 */
	public Dialog getExceptionWindow(int id) {
		return pixiesSquad.getDialogPixie().getExceptionWindow(id);
	}

	/*
	 * Call exception window
	 */
	public void callExceptionWindow(Exception e2, boolean isFinish) {
		// The message and exception windows go through static DialogPixie helpers that receive
		// this activity, not through the squad.
		DialogPixie.callExceptionWindow(e2, isFinish, this);		
	}
	
	public void callExceptionWindow(Exception e2) {
		DialogPixie.callExceptionWindow(e2, this);
	}

	public void callMessageWindow(String id) {
		DialogPixie.callMessageWindow(id, this);
	}

	public void callMessageWindowAndFinish(CharSequence id, boolean finish) {
		DialogPixie.callMessageWindowAndFinish(id, finish, this);

	}

	public void callMessageWindowAndFinishNowResult(String id) {
		DialogPixie.callMessageWindowAndFinishNowResult(id, this);
	}

	/*
	 * Service processor
	 */
	@Deprecated
	public void startActivityById(int id, Bundle bundle) {
		// Deprecated launch helpers, each passed on to the squad's standard helper.
		pixiesSquad.getStandardPixie().startActivityById(id, bundle);
	}

	@Deprecated
	public void startActivityById(int id) {
		pixiesSquad.getStandardPixie().startActivityById(id);
	}

	@Deprecated
	public boolean startActivityByIdWithStatus(int id) {
		return pixiesSquad.getStandardPixie().startActivityByIdWithStatus(id);
	}

	@Deprecated
	public void startActivityByView(View view) {
		pixiesSquad.getStandardPixie().startActivityByView(view);
	}

	public void dismissDialogFix(int id) {
		// Closing dialogs is also handled by static DialogPixie helpers, given the dialog id and
		// this activity.
		DialogPixie.dismissDialogFix(id, this);
	}

	public void removeDialogFix(final int id) {
		DialogPixie.removeDialogFix(id, this);
	}

	public Location getLastLocation() {
		// The location methods delegate to the squad's location helper.
		return pixiesSquad.getLocationPixie().getLastLocation();
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
		return pixiesSquad.getLocationPixie().isBetterLocation(location, currentBestLocation);
	}

	/** Checks whether two providers are the same */
	public boolean isSameProvider(String provider1, String provider2) {
		return pixiesSquad.getLocationPixie().isSameProvider(provider1, provider2);
	}

	/**
	 * Simulates a key-stroke with the provided key-code.
	 * 
	 * @param keyCode
	 */
	public void simulateKeyStroke(int keyCode) {
		// Key simulation and event injection are delegated to the key-pressing helper.
		pixiesSquad.getKeyPressingPixie().simulateKeyStroke(keyCode);
	}

	/**
	 * Simulates a key-stroke with the provided KeyEvent.
	 * 
	 * @param keyEvent
	 */
	public void injectKeyEvent(KeyEvent keyEvent) {
		pixiesSquad.getKeyPressingPixie().injectKeyEvent(keyEvent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		pixiesSquad.onLowMemory();
	}

	@Override
	public void onException(Exception exception) {
		// An exception from the async flow opens the exception window through the one-argument
		// variant.
		callExceptionWindow(exception);
	}

	@Override
	public void onCanceled() {
		// Both cancellation and completion remove the PLEASE_WAIT dialog that onPreExecute may
		// have shown.
		removeDialogFix(PLEASE_WAIT);
	}


	@Override
	protected void onPause() {
		super.onPause();
		pixiesSquad.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		pixiesSquad.onResume();
	}
	
	@Override
	public void onPreExecute() {
		// Skipped while the activity is finishing, so no progress dialog opens on a closing
		// window. onPostExecute still removes PLEASE_WAIT in either case.
		if (!isFinishing()) {
			showDialog(PLEASE_WAIT);
		}
	}

	@Override
	public void onPostExecute() {
		removeDialogFix(PLEASE_WAIT);
		
	}

	public static Animation runFadeOutAnimationOn(Activity ctx, final View target) {
		// Static, so any Activity can use it. The returned Animation comes from AnimationPixie,
		// which is given the target view.
		return AnimationPixie.runFadeOutAnimationOn(ctx, target);
	}
	
	public static Animation runFadeInAnimationOn(Activity ctx, final View target) {
	return AnimationPixie.runFadeInAnimationOn(ctx, target);
	}

	public boolean isActivityVisible() {
		// The visibility state is read from the squad's standard helper.
		return pixiesSquad.getStandardPixie().isActivityVisible();
	}

	public boolean isFeatureCustomTitleEnabeled() {
		return isFeatureCustomTitleEnabeled;
	}
	
	public void setFeatureCustomTitleEnabeled(boolean isFeatureCustomTitleEnabeled) {
		this.isFeatureCustomTitleEnabeled = isFeatureCustomTitleEnabeled;
	}
	
	public boolean isAnalyticStarted() {
		return pixiesSquad.getAnalyticPixie().isAnalyticStarted();
	}

	public void setAnalyticStarted(boolean analyticStarted) {
		pixiesSquad.getAnalyticPixie().setAnalyticStarted(analyticStarted);
	}

	public boolean isUseAnalytics() {
		return pixiesSquad.getAnalyticPixie().isUseAnalytics();
	}

	public void setUseAnalytics(boolean useAnalytics) {
		pixiesSquad.getAnalyticPixie().setUseAnalytics(useAnalytics);
	}

	public AnalyticsDelegate getAnalytics(Context context) {
		// The context argument is not used, and the helper returns its own analytics delegate.
		return pixiesSquad.getAnalyticPixie().getAnalytics();
	}

}
