/*
 * Shows a splash banner image and then hands over to the next screen: news, or a screen chosen by
 * the launching intent. onCreate may start a background tournament download, then binds the banner
 * image URL through the image loader. Whether the image is ready at once or arrives later through
 * the callback, a success waits DELAY milliseconds on the handler and a failure moves on
 * immediately. Any exception while building the request or binding also moves on at once.
 * moveToNextActivity reads the intent to pick the target and forwards a push-notification payload
 * when one is present.
 */
package dk.tallazo.soccer.general.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogR;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityNoActionBar;
import dk.tallazo.soccer.general.c2dm.SoccerPushNotification;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.livelist.TournamentsAsyncTask;
import dk.tallazo.soccer.general.modules.models.Tournaments;

import java.io.Serializable;
import java.util.HashMap;

public class BannerSplashActivity extends SoccerActivityNoActionBar {

	/**
	 * Three seconds, in milliseconds, as Handler.postDelayed expects.
	 */
	private static final long DELAY = 3 * 1000;
	private static final String TRACKING_ID = "BannerSplash";

	private static final String TAG = BannerSplashActivity.class.getSimpleName();

	private ImageView splashB;

	/**
	 * Created along with the activity, so its delayed runnables run on the thread that built the
	 * activity, the main thread.
	 */
	Handler h = new Handler();

	private ImageLoader.BindResult res;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_banner);

		splashB = (ImageView) findViewById(R.id.bigBanner);

		final ImageLoader il = StandardApplication
				.getInstance(BannerSplashActivity.this).getImageLoader();

		RequestFactoryWithSelector rf = RequestFactoryWithSelector.getInstance_2();

		SharedPreferences sharedPref = getSharedPreferences("isFirstRun", 0);

		boolean isFirstRun = sharedPref.getBoolean("isFirstRun", true);
		
		SharedPreferences sharedPref_2 = getSharedPreferences("isFirstRun_2", 0);

		boolean isFirstRun_2 = sharedPref_2.getBoolean("isFirstRun_2", true);

		// The condition is true exactly when isFirstRun_2 is true, whatever isFirstRun holds.
		if(isFirstRun_2 && (isFirstRun || isFirstRun_2)) {
	        // The delegate ignores the result; the download runs only for what the task does on
	        // its own.
	        new TournamentsAsyncTask(this, new SimpleAsyncFlowGenericDelegate<Void, Void, Tournaments>() {
				@Override
				public void onPostExecute(Tournaments res) {					
				}
	        }).execute(new Void[0]);
		}
		
		HashMap<String, String> mp = new HashMap<String, String>();

		try {
			RequestTemplate rq = rf.getRequest("splashScreenUrl");
			// The built URI is discarded; an exception from the request lookup or URI building
			// falls to the catch below and skips the splash.
			rq.getURI(mp);
			
			if (splashB != null) {
					// bind reports a status right away: OK starts the delay here, ERROR moves on
					// at once, and LOADING leaves both to the callback below.
					res = il.bind(
							splashB,
							StandardApplication
									.getSyncAppConstant("splashScreenUrl"),
							new ImageLoader.Callback() {
								@Override
								public void onImageLoaded(ImageView view,
										String uri) {
									makeDelayForTime(getDelay());
								}

								@Override
								public void onImageError(ImageView view,
										String uri, Throwable error) {
									moveToNextActivity();
									error.printStackTrace();
								}
							});

					if (res.equals(ImageLoader.BindResult.OK)) {
						makeDelayForTime(getDelay());
					} else if (res.equals(ImageLoader.BindResult.ERROR)) {
						moveToNextActivity();
					} else if (res.equals(ImageLoader.BindResult.LOADING)) {

					}
			}
		} catch (Exception e) {
			LogR.e(TAG, ""+e);
			moveToNextActivity();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}

	protected void makeDelayForTime(long delay) {
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				moveToNextActivity();
			}

		}, delay);
	}

	public void moveToNextActivity() {
		// The default target is news. A non-zero "target" extra overrides it, and a push
		// notification payload in the intent forces the prediction game and is handed on to it.
		int targetActivity = R.id.menu_news;
		Bundle payloadBundle = null;

		Intent in = getIntent();
		if (in != null) {
			int targetFromIntent = in.getIntExtra("target", 0);
			if (targetFromIntent != 0) {
				targetActivity = targetFromIntent;
			}
				Serializable serializable = in.getSerializableExtra("gcm.pushNotification");
				if (serializable != null && serializable instanceof SoccerPushNotification) {
					targetActivity = R.id.menu_prediction_game;
					SoccerPushNotification payload = (SoccerPushNotification) serializable;
					
					payloadBundle = new Bundle();
					payloadBundle.putSerializable("gcm.pushNotification", payload);
				}
		}

		StandardApplication.getInstance(this).startActivityById(this,
				targetActivity, payloadBundle);

	}
	
	public static long getDelay() {
		return DELAY;
	} 
}
