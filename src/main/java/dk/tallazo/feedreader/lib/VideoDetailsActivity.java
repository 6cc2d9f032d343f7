/*
 * Shows the video articles from VideoDao as swipeable pages in a ViewPager. Each page is a list
 * built from a one-item Category, and its resource provider fills the preview image, title, date,
 * rights line, description, font-size buttons, Facebook share button and slide hint. onCreate sets
 * the layout, inflater and image loader. Each onResume reloads the videos, attaches a new adapter,
 * jumps to the video named in the intent extra and applies the stored font size. The font
 * increment lives in the default Properties under "news.font.increment", and the shared text and
 * button groups let one tap resize every built page.
 */
package dk.tallazo.feedreader.lib;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardActivity;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncTask;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleCategorizedAdapter;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.beans.RSSArticleTv2;
import dk.tallazo.feedreader.lib.components.DotsPageIndicator;
import dk.tallazo.feedreader.lib.components.TextSizeButtonGroup;
import dk.tallazo.feedreader.lib.components.TextViewGroup;
import dk.tallazo.feedreader.lib.components.ViewFlipperController;
import dk.tallazo.feedreader.lib.dao.VideoDao;
import dk.tallazo.feedreader.lib.facebook.FacebookUtils;
import dk.tallazo.feedreader.lib.utils.ImagesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoDetailsActivity extends StandardActivity implements ViewFlipperController {
	protected static final String LOG_TAG = "NEWSLIB";
	public static final String KEY_ARTICLE_ID_CURRENT = "articleId.current.video";
	
	/**
	 * Long format for dates that have a time of day; the short one is picked for midnight dates in
	 * the textViewArticleDateTime branch.
	 */
	SimpleDateFormat FORMAT_UPDATED = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	SimpleDateFormat FORMAT_UPDATED_SHORT = new SimpleDateFormat("dd.MM.yyyy");
	
	//Semi model classes	
	protected RSSArticleTv2[] videos;

	protected ArrayList<FlexibleCategorizedAdapter> listAdapterPortrait = new ArrayList<FlexibleCategorizedAdapter>();
	
	protected ListView[] articleViews;
	
	protected SimpleAsyncTask<Void> simpleAsyncTask;

	protected ImageLoader imageLoader;

	/**
	 * Index returned by showCurrentView, or 0 when the requested video is not found.
	 */
	protected int currentFlipperViewIndex;

	/**
	 * Collects the description TextView of every page built since the last onResume, so a
	 * font-size change reaches all of them at once.
	 */
	protected TextViewGroup articleTextGroup;

	/**
	 * Plus and minus buttons from all built pages, grouped so that greying or ungreying applies to
	 * every page's button together.
	 */
	protected TextSizeButtonGroup buttonsPlus;
	protected TextSizeButtonGroup buttonsMinus;
	
	protected DotsPageIndicator mPageIndicator; 
	
	protected Facebook facebook;

	protected StandardApplication appWithImageLoader;
	
	LayoutInflater layoutInflater;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Uses the runtime class name, so a subclass reports its own name as the analytics event.
		getAnalytics(this).event(getClass().getSimpleName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.appWithImageLoader = (StandardApplication) getApplication();
		LogWrapper.e(LOG_TAG, "onCreate");
		setContentView(R.layout.video_details_layout_base);
		// Inflater used by the pager adapter to build each page.
		layoutInflater = (LayoutInflater) getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
		imageLoader = appWithImageLoader.getImageLoader();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Recreated on every resume; pages built by the new adapter register into these fresh
		// groups.
		buttonsPlus = new TextSizeButtonGroup();
		buttonsMinus = new TextSizeButtonGroup();
		articleTextGroup = new TextViewGroup();

		// getCount and every page builder read this array, so it must be set before the adapter is
		// attached.
		videos = VideoDao.getInstance().getVideoArticles();
		awesomeAdapter = new AwesomePagerAdapter();
		awesomePager = (ViewPager)findViewById( R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
		mPageIndicator = (DotsPageIndicator)findViewById(R.id.aktueltgallery_dotsIndicator);
		
		// Needs both videos and awesomePager assigned above, which is why it runs after them.
		currentFlipperViewIndex = showCurrentView();
		
		Properties props = Properties.getDefaultProperties();
		
		// Text size is the base constant plus the stored increment; for example 12 + 2.0 gives 14.
		// Float.parseFloat accepts the "0.0f" default because Java's float grammar allows the f
		// suffix, but a non-numeric stored value would throw NumberFormatException.
		float fontSizeBase = MpxApplication.getSyncAppConstantAsFloat("news.font.baseSize", 12.0f);
        
		float fontSizeIncrement = Float.parseFloat(props.get("news.font.increment", "0.0f"));
		articleTextGroup.setTextSize(fontSizeBase + fontSizeIncrement);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(this.simpleAsyncTask!=null) {

			// Passing false asks the task to stop without interrupting a running thread.
			this.simpleAsyncTask.cancel(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
	             data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Hands the result to the Facebook SDK so the authorize call started by the share button
	    // can finish.
	    FacebookUtils.getInstance().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Compares each video's articleId, as a decimal string, with the intent extra. On the first
	 * match it moves the pager there, stores the id and returns the index. For example, extra "42"
	 * with videos[2].articleId == 42 returns 2. A missing extra never equals any id, so the pager
	 * stays at page 0 and nothing is stored.
	 */
	protected int showCurrentView() {
		
		Properties props = Properties.getDefaultProperties();

		
		String articleIdCurrent = getIntent().getStringExtra(KEY_ARTICLE_ID_CURRENT);
		
		for(int i = 0; i < videos.length; i++)
		{
			
			if(Long.toString(videos[i].articleId).equals(articleIdCurrent))
			{
				awesomePager.setCurrentItem(i);
				props.put(KEY_ARTICLE_ID_CURRENT , articleIdCurrent, true);
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Each page is the root view inflated from flipper_list_view. destroyItem and isViewFromObject
	 * cast that root to LinearLayout, so the layout root must stay one. saveState returns null, so
	 * no pager state is kept.
	 */
	protected class AwesomePagerAdapter  extends PagerAdapter {
	
	    public AwesomePagerAdapter() {
	      super();
	    }
	
	    @Override
	    public int getCount() {
	      return videos.length;
	    }
	
	    @Deprecated
		@Override
	    public Object instantiateItem(View collection, int position) {
	
	      // Inflated with no parent, then attached to the pager below.
	      View v = layoutInflater.inflate(R.layout.flipper_list_view, null);
	      ListView child = (ListView) v.findViewById(R.id.flipperList);
	      // One category holding only this position's video.
	      Category[] categories = new Category[] {createArticleCategoryForPortrait(videos[position], position)};
			FlexibleCategorizedAdapter adapterPortrait = FlexibleCategorizedAdapter.createAdapter(VideoDetailsActivity.this, categories, true);
			child.setAdapter(adapterPortrait);
	      
	      ( (ViewPager) collection).addView(v, 0 );
	      
	      
	      return v;
	    }
	
	    @Deprecated
		@Override
	    public void destroyItem(View collection, int position, Object view) {
	      ( (ViewPager)collection).removeView( (LinearLayout)view);
	      // Clears and detaches the page's adapter after removing the view, so the discarded page
	      // keeps no list rows.
	      ListView child = (ListView) ((LinearLayout)view).findViewById(R.id.flipperList);
	      
	      ((FlexibleCategorizedAdapter) child.getAdapter()).clear();
	      child.setAdapter(null);
	      
	      
	    }
	
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	      // Identity comparison works because instantiateItem returns the page view itself.
	      return view==( (LinearLayout)object );
	    }
	
	    @Deprecated
		@Override
	    public void finishUpdate(View container) {}
	
	    @Override public void restoreState(Parcelable state, ClassLoader loader) {}
	
	    @Override public Parcelable saveState() {
	    	return null;
	    }
	
	    @Deprecated
		@Override public void startUpdate(View container) {}
  	}  
 
	/**
	 * Builds the single-item Category for one page with the video_article_details_article row
	 * layout. For each of the listed view ids the provider returns a ResourceWrapper, either as a
	 * plain value or with fillView overridden to bind listeners. articleNumber only decides the
	 * slide hint.
	 */
	protected Category createArticleCategoryForPortrait(RSSArticleTv2 video, int articleNumber) {
		int[] articleViewsToUpdate = new int[]{
			R.id.videoFlipperDetailsLayout,
			R.id.textViewArticleHeader,
			R.id.textViewArticleRights,
			R.id.textViewArticleText,
			R.id.slideImage,
			R.id.buttonNewsTTMinus,
			R.id.buttonNewsTTPlus,
			R.id.buttonNewsFacebook,
			R.id.textViewArticleDateTime

		};
		Category resultSet = new Category("Article description", -1, Constants.EMPTY_INT_ARRAY, R.layout.video_article_details_article, articleViewsToUpdate, new RSSArticleTv2[] { video }, new FlexibleArrayAdapterAbstractResourceProvider() {

			protected TextView articleTextView;

			
			// These values are read once, when the category is created. With the defaults (step 1,
			// limits 0.9 and 5.9), plus raises the increment 0, 1, … 5, 6 and minus lowers it back
			// to 0, so text ranges from 12 to 18.
			protected Properties props = Properties.getDefaultProperties();
			
			float fontSizeBase = MpxApplication.getSyncAppConstantAsFloat("news.font.baseSize", 12.0f);
			float fontIncrementationStep = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementationStep", 1.0f);
			float fontMinIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMinLimit", 0.9f);
			float fontMaxIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMaxLimit", 5.9f);
			
			@Override
			public ResourceWrapper createResourceForViewIdAndPosition(final int viewId, final int position, final Object item) {
				if (viewId == R.id.videoFlipperDetailsLayout) {
					return new ResourceWrapper(null) {
						protected ImageView videoImage;

						@Override
						public void fillView(View view) {
							videoImage = (ImageView) view.findViewById(R.id.videoImageDetails);
							// If the bind result is ERROR or LOADING, the default photo is shown
							// at once. The error callback also falls back to it when an
							// asynchronous load fails.
							ImageLoader.BindResult res = imageLoader.bind(videoImage, video.imageUrl, new ImageLoader.Callback() {
								@Override
								public void onImageLoaded(ImageView view, String url) {
								}

								@Override
								public void onImageError(ImageView view, String url, Throwable error) {
									view.setImageResource(R.drawable.news_photo_default);
								}
							});
							if(res.equals(ImageLoader.BindResult.ERROR)||res.equals(ImageLoader.BindResult.LOADING)) {
							videoImage.setImageResource(R.drawable.news_photo_default);
							}
							ImagesUtils.getInstance().showUsedMemory(VideoDetailsActivity.this);

							videoImage.setOnClickListener(new View.OnClickListener () {

							    public void onClick(View v) {

							        Intent newIntent = new Intent();

							        // The player is addressed by an explicit class name,
							        // VideoPlayerActivity inside the app's own package, and gets
							        // the URL, publish date, title and image URL as extras.
							        newIntent.setComponent(new ComponentName(
											getApplicationContext().getApplicationInfo().packageName, 
							        		getApplicationContext().getApplicationInfo().packageName +
							                ".VideoPlayerActivity"));
							        newIntent.putExtra("video.url", video.url.toString());
							        newIntent.putExtra("video.startTime", video.pubDate);
							        newIntent.putExtra("video.title", video.title);
									newIntent.putExtra("image.url", video.imageUrl);	
									newIntent.putExtra("video.play", "video.play");	
							        startActivity(newIntent);

							    }

							});

							
							
						}
					};

				} else if (viewId == R.id.textViewArticleHeader) {
					// The title may contain HTML; a null title gives an empty header.
					if(video.title != null)
						return new ResourceWrapper(Html.fromHtml(video.title));
					else 
						return new ResourceWrapper("");

				} else if (viewId == R.id.textViewArticleDateTime) {
				 // Neither getHours nor getMinutes is negative, so the sum is zero only at exactly
				 // 00:00. For example 14:30 uses "dd.MM.yyyy HH:mm", while midnight uses
				 // "dd.MM.yyyy".
				 if(FORMAT_UPDATED != null && video.date != null)
				      {
				       // Dates without a time of day get the short format
				       if(video.date.getHours() + video.date.getMinutes() == 0)
				        return new ResourceWrapper(FORMAT_UPDATED_SHORT.format(video.date));
				       else
				        return new ResourceWrapper(FORMAT_UPDATED.format(video.date));
				      }
				      return new ResourceWrapper("");
				} else if (viewId == R.id.textViewArticleRights) {
					// Rights line is the fixed prefix plus the "video.author" app constant.
					return new ResourceWrapper("Video af: "+MpxApplication.getSyncAppConstant("video.author")) ;

				} else if (viewId == R.id.textViewArticleText) {
					return new ResourceWrapper(null) {

						@Override
						public void fillView(View view) {
							TextView textView = (TextView) view;
							articleTextView = textView;
							// Sets the HTML description and the current stored size, then
							// registers the view so later button taps resize it.
							articleTextView.setText(Html.fromHtml(video.description));
							
							float fontSizeIncrement = Float.parseFloat(props.get("news.font.increment", "0.0f"));
							
							articleTextView.setTextSize(fontSizeBase + fontSizeIncrement);
							
							articleTextGroup.addTextView(articleTextView);
						}
						
					};
				} else if (viewId == R.id.buttonNewsFacebook) {
					return new ResourceWrapper(null){

						@Override
						public void fillView(View view) {
							Button buttonFacebook = (Button)view;

							buttonFacebook.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
						
									// Authorizes with an empty permission list and a forced
									// dialog. Only after success does it open the "feed" dialog
									// with the video's link, picture, title, caption and
									// description; the feed dialog's outcome is ignored.
									facebook = FacebookUtils.getInstance().getFacebook();

									facebook.authorize(VideoDetailsActivity.this, new String[] {}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {

									@Override
									public void onComplete(Bundle values) {
									 Bundle params = new Bundle();
									    params.putString("link", video.url.toString());
									    params.putString("picture", video.imageUrl);
									    params.putString("name", video.title);
									    params.putString("caption", "via "+MpxApplication.getSyncAppConstant("app.title")+" for Android");
									    params.putString("description", video.description);


									    FacebookUtils.getInstance().getFacebook().dialog(VideoDetailsActivity.this, "feed", params, new Facebook.DialogListener()
									    {

									      @Override
									      public void onComplete(Bundle values)
									      {
									      }
									      @Override
									      public void onFacebookError(FacebookError error)
									      {
									      }
									      @Override
									      public void onError(DialogError e)
									      {
									      }
									      @Override
									      public void onCancel()
									      {
									      }
									    });
									}

									@Override
									public void onFacebookError(FacebookError error) {
										Toast.makeText(VideoDetailsActivity.this, "FacebookError", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onError(DialogError e) {
									}

									@Override
									public void onCancel() {
									}
								});
								}
							});
						
						}
						
					};
				} else if (viewId == R.id.buttonNewsTTMinus) {
					return new ResourceWrapper(null) {

						@Override
						public void fillView(View view) {
							final Button buttonMinus = (Button) view;
	
							
							// Initial background only: greyed when the stored increment is already
							// below the minimum limit.
							float fontSizeIncrement = Float.parseFloat(props.get("news.font.increment", "0.0f"));
							if(fontSizeIncrement < fontMinIncrementLimit) {
								buttonMinus.setBackgroundResource(R.drawable.tt_button_grayed);
							} else {
								buttonMinus.setBackgroundResource(R.drawable.tt_button);					
							}
							buttonsMinus.addButton(buttonMinus);
							buttonMinus.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Rereads the stored value instead of a cached one, so taps on
									// any page act on the same shared increment.
									float fontSizeIncrement = Float.parseFloat(props.get("news.font.increment", "0.0f"));
									// Steps down only while above 0.9. From 1.0 it goes to 0.0,
									// which is below the limit, so every minus button greys and
									// every plus button is re-enabled.
									if(fontSizeIncrement > fontMinIncrementLimit) {
										fontSizeIncrement -= fontIncrementationStep;
										props
											.put("news.font.increment", String.valueOf(fontSizeIncrement), true);
										// Resizes every registered description, not just this
										// page's.
										articleTextGroup.setTextSize(fontSizeBase+fontSizeIncrement);
										if(fontSizeIncrement < fontMinIncrementLimit) {
											buttonsMinus.grey();
										}
										if(fontSizeIncrement < fontMaxIncrementLimit) {
											buttonsPlus.ungrey();
										}
									}
								}
							});
						}

					};

				} else if (viewId == R.id.buttonNewsTTPlus) {
					return new ResourceWrapper(null) {

						@Override
						public void fillView(View view) {
							final Button buttonPlus = (Button) view;
											
							float fontSizeIncrement = Float.parseFloat(props.get("news.font.increment", "0.0f"));
							// Greyed at start when the increment is already above the maximum
							// limit.
							if(fontSizeIncrement > fontMaxIncrementLimit) {
								buttonPlus.setBackgroundResource(R.drawable.tt_button_grayed);
							} else {
								buttonPlus.setBackgroundResource(R.drawable.tt_button);					
							}
							buttonsPlus.addButton(buttonPlus);
							buttonPlus.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									float fontSizeIncrement = Float.parseFloat(props.get("news.font.increment", "0.0f"));
									// Steps up only while below 5.9. From 5.0 it goes to 6.0,
									// which greys every plus button and ungreys minus.
									if(fontSizeIncrement < fontMaxIncrementLimit) {
										fontSizeIncrement += fontIncrementationStep;
										props.put("news.font.increment", String.valueOf(fontSizeIncrement), true);
										articleTextGroup.setTextSize(fontSizeBase+fontSizeIncrement);
										if(fontSizeIncrement > fontMaxIncrementLimit) {
											buttonsPlus.grey();
										}
										if(fontSizeIncrement > fontMinIncrementLimit) {
											buttonsMinus.ungrey();
										}
									}
								}
							});
						}
					};

				} else if (viewId == R.id.slideImage) {
					// First and last page get a one-directional slide hint
					if(articleNumber < 1)
					{
						// Only index 0 is below 1. With a single video this branch wins even
						// though index 0 is also the last page.
						return new ResourceWrapper(R.drawable.slide_right);
					}
					else if(articleNumber>videos.length-2)
					{
						// Reached only by the last index. For example, with 5 videos index 4 > 3
						// gives slide_left.
						return new ResourceWrapper(R.drawable.slide_left);
					}
					else
					{
						return new ResourceWrapper(R.drawable.slide_icon);
					}
				} else {
					// Every id in articleViewsToUpdate has a branch above; null is returned only
					// for other ids.
					return null;
				}
			}
		});
		// The category has exactly one item, so its title row is hidden.
		resultSet.setCategoryTitleHidden(true);
		return resultSet;

	}


	/**
	 * Both ViewFlipperController methods have empty bodies; page changes come only from swiping
	 * the ViewPager.
	 */
	@Override
	public void moveNext() {
	}

	@Override
	public void movePrev() {
	}
	/**
	 * Both assigned in onResume before showCurrentView uses the pager.
	 */
	protected AwesomePagerAdapter awesomeAdapter;  
	protected ViewPager awesomePager;



	
}
