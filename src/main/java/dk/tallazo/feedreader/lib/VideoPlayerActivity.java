/*
 * Plays one video whose URL, title, poster image URL and start offset come from the launching
 * intent's extras. A flipper switches between child 0, which shows the poster and title, and child
 * 1, which holds the video view. play() hides the overlay, loads the URL and switches to child 1.
 * When playback is prepared, the player seeks to the offset and starts. Completion restores the
 * overlay and poster, and tapping the poster plays again.
 */
package dk.tallazo.feedreader.lib;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.analytics.AnalyticsDelegate;
import dk.tallazo.android.app.StandardActivity;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.utils.ImagesUtils;

public class VideoPlayerActivity extends StandardActivity {

	/**
	 * Extra keys read in onCreate; senders must use these constants.
	 */
	public static final String VIDEO_TITLE = "video.title";
	public static final String VIDEO_START = "video.startTime";
	public static final String VIDEO_URL = "video.url";
	public static final String VIDEO_PLAY = "video.play";
	public static final String IMAGE_URL = "image.url";

	protected StandardApplication appWithImageLoader;

	protected VideoView videoView;
	protected ViewFlipper videoFlipper;
	protected ImageView videoImage;
	protected RelativeLayout relativeLayout;
	protected MediaController ctlr;

	protected String videoUrl;
	protected String imageUrl;
	protected String videoStart;

	protected static final String LOG_TAG = "NEWSLIB";

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsDelegate analytics = getAnalytics(this);
		if (analytics != null) {
			analytics.event(getClass().getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		appWithImageLoader = (StandardApplication) getApplication();

		int orientation = getResources().getConfiguration().orientation;
		setContentView(R.layout.video_player);
		videoUrl = getIntent().getStringExtra(VIDEO_URL);
		imageUrl = getIntent().getStringExtra(IMAGE_URL);
		videoStart = getIntent().getStringExtra(VIDEO_START);
		LogWrapper.d(LOG_TAG, String.format(
				"VideoPlayerActivity: videoUrl: %s, imageUrl: %s, videoStart: %s", videoUrl,
				imageUrl, videoStart));
		videoFlipper = (ViewFlipper) findViewById(R.id.videoFlipper);
		videoView = (VideoView) findViewById(R.id.videoPlayer);
		videoImage = (ImageView) findViewById(R.id.videoImage);
		relativeLayout = (RelativeLayout) findViewById(R.id.hidingLayout);

		String videoTitle = getIntent().getStringExtra(VIDEO_TITLE);
		TextView newsTitle = (TextView) findViewById(R.id.newsTitle);
		newsTitle.setText(videoTitle);

		ImageLoader imageLoader = appWithImageLoader.getImageLoader();
		// Shows the placeholder while the poster loads or when binding fails at once; later
		// failures are handled in onImageError.
		ImageLoader.BindResult res = imageLoader.bind(videoImage, imageUrl, new ImageLoader.Callback() {
					@Override
					public void onImageLoaded(ImageView view, String url) {
						// image has been applied
					}

					@Override
					public void onImageError(ImageView view, String url, Throwable error) {
						view.setImageResource(R.drawable.news_photo_default);
					}
				});
		if (res.equals(ImageLoader.BindResult.ERROR) || res.equals(ImageLoader.BindResult.LOADING))
			videoImage.setImageResource(R.drawable.news_photo_default);
		ImagesUtils.getInstance().showUsedMemory(this);

		// Autoplay happens only when the VIDEO_PLAY extra holds the string "video.play" itself;
		// otherwise the poster stays visible.
		if (VideoPlayerActivity.VIDEO_PLAY.equals(
				getIntent().getStringExtra(VideoPlayerActivity.VIDEO_PLAY))) {
			play();
		} else {
			videoFlipper.setDisplayedChild(0);
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// start offset is given in seconds
				try {
					// The offset is in seconds: "90" seeks to 90000 ms; a missing or non-numeric
					// value lands in the catch and playback starts from zero.
					videoView.seekTo((Integer.parseInt(videoStart)) * 1000);
				} catch (NumberFormatException e) {
					// no usable start offset, play from the beginning
				}
				videoView.start();
			}

		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Brings back the overlay and poster so the viewer can tap to replay.
				relativeLayout.setVisibility(View.VISIBLE);
				videoFlipper.setDisplayedChild(0);
			}
		});
		

		videoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
	}
	
	
	protected void play(){
		relativeLayout.setVisibility(View.GONE);
		videoView.setVideoPath(videoUrl);
		// Creates a new controller on every call, so each replay gets its own controls bound to
		// the same video view.
		ctlr = new MediaController(this);
		ctlr.setMediaPlayer(videoView);
		videoView.setMediaController(ctlr);
		videoView.requestFocus();
		videoFlipper.setDisplayedChild(1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int orientation = getResources().getConfiguration().orientation;
	}
}
