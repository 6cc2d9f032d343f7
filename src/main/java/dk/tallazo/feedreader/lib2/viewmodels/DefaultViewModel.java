/*
 * Builds the views for one news feed: a short-list adapter for feed items and a full article page
 * made of categories that a FlexibleCategorizedAdapter renders inside a ListView. The article
 * category fills its layout when the adapter draws it, and it hands the media gallery, the dots
 * indicator and the ad WebView to their wrapper classes. Those wrappers and
 * GallerySelectionListener share the selected gallery position per article through the default
 * Properties. The font buttons change a shared increment in Configuration, then ask the hosting
 * context to redraw, which runs the fill code again with the new size.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleCategorizedAdapter;
import dk.tallazo.android.rips.RIPServiceHelper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.Constants;
import dk.tallazo.feedreader.lib.components.DotsPageIndicator;
import dk.tallazo.feedreader.lib.components.OneStepGallery;
import dk.tallazo.feedreader.lib.utils.ImagesUtils;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.Configuration;
import dk.tallazo.feedreader.lib2.framework.ItemsStorage;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;
import dk.tallazo.feedreader.lib2.widget.IUpdateAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Default view model for use in the Library
 * 
 */
public class DefaultViewModel implements ViewModel {

	/**
	 * Identifier string for this view model.
	 */
	public static final String LIB_VIEWMODEL_ID = "default";
	/**
	 * Log tag, also used by GallerySelectionListener.
	 */
	static final String TAG = "NEWSLIB";
	
	static final int TEASER_LENGTH = 85;
	protected static final String DISPLAY_DATE_FORMAT_TOP_ARTICLE = "dd.MM.yyyy HH:mm";
	/**
	 * Formatter for absolute article dates, used only on devices below API level 9; a single
	 * static instance is shared by every article view.
	 */
	static final SimpleDateFormat displayDateFormat_TopArticle = new SimpleDateFormat(DISPLAY_DATE_FORMAT_TOP_ARTICLE);

	/**
	 * Item this view model is bound to; it stays null until a caller assigns it.
	 */
	Item domainModel = null;

	/**
	 * Set by initLibraryCallInternal, so it is null before the first provideShortListAdapter call.
	 */
	protected FeedLibrary library;
	protected ItemsStorage storage;
	/**
	 * The double-valued font settings below are held per instance; the font buttons read their own
	 * float copies from MpxApplication instead.
	 */
	Context context;
	double fontSizeBase;
	double fontIncrementationStep;
	double fontMinIncrementLimit;
	double fontMaxIncrementLimit;
	
	/**
	 * Feed set through setFeed; the provide methods receive their feed as an argument rather than
	 * reading this field.
	 */
	protected FeedDescriptor feed;

	/**
	 * default ctor
	 */
	public DefaultViewModel() {
		// nop
	}

	/**
	 * Binds library and storage first, so a subclass's getAdapterForShortListItem can rely on both
	 * being set.
	 */
	@Override
	public BaseAdapter provideShortListAdapter(Context context, FeedDescriptor feed, List<? extends Item> items) {
		initLibraryCallInternal(context, feed, items);
		return getAdapterForShortListItem(context, feed, items);
	}

	/**
	 * Subclasses override this to supply a different list adapter; the default adapter gets the
	 * same context, feed and items.
	 */
	protected BaseAdapter getAdapterForShortListItem(Context context, FeedDescriptor feed, List<? extends Item> items) {
		return new DefaultAdapterForShortItemsList(context, feed, items);
	}

	/**
	 * Only the library singleton and its storage are looked up here; the context, feed and items
	 * parameters are not used.
	 */
	protected void initLibraryCallInternal(Context context, FeedDescriptor feed, List<? extends Item> items) {
		// TODO: check which parameters are necessary
		this.library = FeedLibrary.getInstanceInternal();
		// Fetches storage with a null key; whatever FeedLibrary returns for null becomes this view
		// model's storage.
		this.storage = library.getStorage(null);
	}

	/**
	 * Builds a one-page article view: a single article category with a 12sp base font and no pager
	 * adapter, rendered through a ListView.
	 */
	@Override
	public View provideFullLayout(Context context, FeedDescriptor feed, Item item, int currentPosition, int all) {
		// The cast means the item must implement INewsArticleItem, or this throws
		// ClassCastException. Because the pager adapter is null, moving the gallery back to an
		// earlier item only logs and does not refresh a slideshow.
		Category newsArticleMainCategory = createArticleCategoryForPortrait(context, (INewsArticleItem) item, currentPosition, all, 12.0F, null);

		Category[] newsArticlesCategory = { newsArticleMainCategory };

		// Create adapter for current content, which will supply content view return.
		FlexibleCategorizedAdapter adapter = FlexibleCategorizedAdapter.createAdapter(context, newsArticlesCategory, true);

		// A new ListView is created on every call; the caller owns it and must attach it to a
		// parent.
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		return list;
	}

	public FeedDescriptor getFeed() {
		return feed;
	}

	public void setFeed(FeedDescriptor feed) {
		this.feed = feed;
	}

	// Static definitions for view model.

	public static Category createArticleCategoryForPortrait(Context context, INewsArticleItem article, int currentPosition, int all, float defaultFontSize,
			PagerAdapter pager_adapter) {

		// The gallery adapter is built for portrait: the last argument 1 equals
		// Configuration.ORIENTATION_PORTRAIT.
		BaseAdapter image_gallery_adapter;
		if (article != null) {
			image_gallery_adapter = new ImageAdapter(context, article.getTitle(), article.getImgSrc(), article.getVideoSrc(), article.getVideoThumbnail(),
					1);
		} else {
			// A null article gives an adapter with an empty title and no media, so the gallery
			// shows zero items.
			image_gallery_adapter = new ImageAdapter(context, "", null, null, null,
					1);
		}

		return createArticleCategoryForPortrait(context, article, currentPosition, all, defaultFontSize, pager_adapter, image_gallery_adapter);

	}

	/**
	 * Builds the main article category; the inflater callback below runs each time the adapter
	 * fills the news_article_details_article layout with the single article.
	 */
	public static Category createArticleCategoryForPortrait(final Context context, final INewsArticleItem article, int currentPosition, int all, final float defaultFontSize,
			final PagerAdapter pager_adapter, final BaseAdapter image_gallery_adapter) {
		// View ids in the layout that the category refreshes on update; the fill code below looks
		// up each of them.
		int resourcesForUpdate[] = new int[] { R.id.aktueltgallery_dotsIndicator, R.id.galleryArticleImage, R.id.textViewArticleHeader, R.id.textViewArticleRights, R.id.textViewArticleDateTime,
				R.id.textViewArticleAutor, R.id.textViewArticleDescription, R.id.textViewArticleText, R.id.slideImage, R.id.another_ad_web_view

		};
		// The article array always holds one element, so the callback reads only index 0.
		Category articlePortraitContent = new Category("Article description", -1, Constants.EMPTY_INT_ARRAY, R.layout.news_article_details_article, resourcesForUpdate,
				new INewsArticleItem[] { article }, new ArticleViewInflaterAndFormatter() {

					// Runs per render, so font size, date and media selection are recomputed every
					// time the parent list is redrawn.
					@Override
					public void fillViewFromTemplateAndModel(View newsArticleDetailsLayout, INewsArticleItem[] articles, Object[] param) {
						// Read on every fill so that a change from the plus or minus button shows
						// up on the next redraw.
						float fontSizeIncrement = Configuration.getInstance(context).getFontSizeIncrement();

						// Views
						TextView header = (TextView) newsArticleDetailsLayout.findViewById(R.id.textViewArticleHeader);
						TextView dateTime = (TextView) newsArticleDetailsLayout.findViewById(R.id.textViewArticleDateTime);
						TextView autor = (TextView) newsArticleDetailsLayout.findViewById(R.id.textViewArticleAutor);
						TextView description = (TextView) newsArticleDetailsLayout.findViewById(R.id.textViewArticleDescription);
						TextView text = (TextView) newsArticleDetailsLayout.findViewById(R.id.textViewArticleText);
						DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) newsArticleDetailsLayout.findViewById(R.id.aktueltgallery_dotsIndicator);
						OneStepGallery gallery = (OneStepGallery) newsArticleDetailsLayout.findViewById(R.id.galleryArticleImage);
						
						// Fill text fields with data from article
						header.setText(articles[0].getTitle());
						// With no update date, the date view keeps whatever text the layout gave
						// it.
						if (articles[0].getUpdatedAsDate() != null) {
							// API 9 and later show a relative span such as "5 minutes ago",
							// computed against the current time with a minimum resolution of 0 ms.
							if (Integer.valueOf(Build.VERSION.SDK_INT) >= 9) {
								dateTime.setText(DateUtils.getRelativeTimeSpanString(articles[0].getUpdatedAsDate().getTime(), System.currentTimeMillis(), 0L));
							} else {
								// Older devices show an absolute date, for example 03.04.2012
								// 14:05.
								dateTime.setText(displayDateFormat_TopArticle.format(articles[0].getUpdatedAsDate()));
							}
						}
						// The author line becomes "BY: " + name + " @ ", and it is left unchanged
						// when there is no author.
						if (articles[0].getAuthor() != null) {
							autor.setText("BY: " + articles[0].getAuthor() + " " + "@" + " ");
						}
						// The summary is parsed as HTML; a null summary clears the field instead
						// of failing.
						description.setText(articles[0].getSummary() != null ? Html.fromHtml(articles[0].getSummary()) : "");
						// Body and description use the base size plus the stored increment, in sp.
						// For example, a base of 12 with an increment of 2 gives 14sp. The header
						// is not resized.
						description.setTextSize(defaultFontSize + fontSizeIncrement);

						// Set field content for body
						text.setText(Html.fromHtml(articles[0].getBody().toString()));
						// getBody() must return a non-null value, because toString() is called on
						// it directly.
						text.setTextSize(defaultFontSize + fontSizeIncrement);

						// Set slider up.
						HorizontalScrollView slider = (HorizontalScrollView) newsArticleDetailsLayout.findViewById(R.id.slideImage);

						// The slide text is looked up inside the slider and keeps its layout text
						// when the summary is null or empty.
						final TextView slideText = (TextView) slider.findViewById(R.id.slideText);
						// Filled only for a non-empty summary; the HTML is simplified by the two
						// replacements below and shown as plain text, not parsed.
						if ((articles[0].getSummary() != null) && (articles[0].getSummary().length() != 0)) {
							slideText.setTextColor((Color.WHITE));
							String slideString = articles[0].getSummary();
							slideString = slideString.replaceAll("<\\.p>", " ");
							slideString = slideString.replaceAll("<br>", " - ");
							slideText.setText(slideString);
							// Tapping the slide text removes the ellipsis and allows several
							// lines, so the full summary becomes visible.
							slideText.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									slideText.setEllipsize(null);
									slideText.setSingleLine(false);
								}

							});
						}
						// The slider is visible only when the second adapter parameter is
						// non-null; param must therefore hold at least two entries.
						if (param[1] == null) {
							slider.setVisibility(View.GONE);
						} else {
							slider.setVisibility(View.VISIBLE);
						}

						// Create gallery view part
						new DotsIndicatorWrapper(article).fillView(dotsPageIndicator);
						// The gallery wrapper restores the stored position for this article and
						// installs the selection listener that keeps the dots and photo credit in
						// step.
						new GalleryWrapper(image_gallery_adapter, article, pager_adapter).fillView(gallery);

						WebView ad_webview = (WebView) newsArticleDetailsLayout.findViewById(R.id.another_ad_web_view);
						// Loads a fixed HTML snippet with a single empty div into the ad WebView.
						WebViewWrapper wrapper = new WebViewWrapper("<div id='AD_ZONE_ID'></div>");
						wrapper.fillView(ad_webview);
					}
				});
		// The category title is hidden so only the article layout is shown.
		articlePortraitContent.setCategoryTitleHidden(true);

		return articlePortraitContent;
	}

	/**
	 * Convenience overload that wires the share button to the default ShareButtonController for
	 * this article.
	 */
	public static Category createControllerCategoryForPortrait(Context context, INewsArticleItem article, int currentPosition, int all, float defaultFontSize,
			PagerAdapter pager_adapter) {

		View.OnClickListener onClick_Listener_EmailShare = new ShareButtonController(article, context);

		return createControllerCategoryForPortrait(context, article, currentPosition, all, defaultFontSize, pager_adapter, onClick_Listener_EmailShare);
	}

	/**
	 * Builds the controller category: the font plus and minus buttons and the share button bound
	 * to the given listener.
	 */
	public static Category createControllerCategoryForPortrait(final Context context, INewsArticleItem article, int currentPosition, int all, float defaultFontSize,
			PagerAdapter pager_adapter, final android.view.View.OnClickListener onClick_Listener_EmailShare) {
		// Ids of the three buttons inside news_article_details_controller that the fill code looks
		// up.
		int resourcesForUpdate[] = new int[] { R.id.buttonNewsTTMinus, R.id.buttonNewsTTPlus, R.id.buttonNewsFacebook };
		Category articlePortraitController = new Category("Article controllers", -1, Constants.EMPTY_INT_ARRAY, R.layout.news_article_details_controller, resourcesForUpdate,
				new INewsArticleItem[] { article }, new ArticleViewInflaterAndFormatter() {

					@Override
					public void fillViewFromTemplateAndModel(View newsArticleDetailsLayout, INewsArticleItem[] article, Object[] articleNumbers) {
						ImageButton fonPlusButton = (ImageButton) newsArticleDetailsLayout.findViewById(R.id.buttonNewsTTPlus);
						ImageButton fonMinusButton = (ImageButton) newsArticleDetailsLayout.findViewById(R.id.buttonNewsTTMinus);
						ImageButton facebookButton = (ImageButton) newsArticleDetailsLayout.findViewById(R.id.buttonNewsFacebook);

						// Each fill installs new listeners; they change the shared font increment,
						// which the article category reads on its next fill.
						fonPlusButton.setOnClickListener(new ButtonPlusOnClickListener(context));
						fonMinusButton.setOnClickListener(new ButtonMinusOnClickListener(context));
						// The buttonNewsFacebook id carries whichever share listener was passed
						// in, not a fixed action.
						facebookButton.setOnClickListener(onClick_Listener_EmailShare);
					}

				});
		articlePortraitController.setCategoryTitleHidden(true);

		return articlePortraitController;
	}

	/**
	 * Triggers a redraw only when the context implements IUpdateAdapter; any other context keeps
	 * the new font setting, but nothing refreshes until the views are filled again.
	 */
	public static void updateParentView(Context context) {
		// Sends update to current ListView containing single news view wrapper.
		if (context instanceof IUpdateAdapter) {
			((IUpdateAdapter) context).viewSettingsChanged();
		}
	}

	/**
	 * Caches the two image views of a gallery_item row in the row's tag, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView imageViewPlay;
	}

	/**
	 * Gallery adapter over a combined list: image URLs come first, then one entry per video.
	 * Positions at or after imagesCount are videos.
	 */
	static final class ImageAdapter extends BaseAdapter {

		protected final Context context;
		protected final String articleTitle;

		protected int length;
		protected int mGalleryItemBackground;
		protected String[] imagesUrls;
		protected String[] videos;
		protected int imagesCount;
		protected int videosCount;
		protected int orientation;

		/**
		 * A worked example: images {"a", ""}, videos {"v"} and null thumbnails give imagesUrls
		 * ["a", "news_photo_default", "video_picture_default_large"] and a count of 3.
		 */
		public ImageAdapter(Context context, String articleTitle, String[] images, String[] videos, String[] videoThumbnails, int orientation) {

			this.context = context;
			this.articleTitle = articleTitle;
			this.videos = videos;
			this.orientation = orientation;

			// length counts both arrays and is what getCount reports; a null array adds nothing.
			length = 0;
			if (images != null) {
				length += images.length;
				imagesCount = images.length;
			}
			if (videos != null) {
				length += videos.length;
				videosCount = videos.length;
			}
			// Sized for images plus videos; video entries hold a thumbnail URL or a placeholder
			// key, not the video URL.
			imagesUrls = new String[length];

			// Empty or null image URLs become the "news_photo_default" key, which getView maps to
			// a bundled drawable instead of loading it.
			if (images != null) {
				for (int i = 0; i < imagesCount; i++) {
					if ("".equals(images[i]))
						this.imagesUrls[i] = "news_photo_default";
					else if (images[i] != null)
						this.imagesUrls[i] = images[i];
					else
						this.imagesUrls[i] = "news_photo_default";
				}
			}
			// A video gets its thumbnail only when the thumbnails array reaches index i and holds
			// a non-null entry there; otherwise, or for an empty video URL, it gets the default
			// video image key.
			if (videos != null) {
				for (int i = 0; i < videosCount; i++) {
					if ("".equals(videos[i]))
						this.imagesUrls[imagesCount + i] = "video_picture_default_large";
					else
						if (videoThumbnails != null && videoThumbnails.length > i) {
							if (videoThumbnails[i] != null){
								this.imagesUrls[imagesCount + i] = videoThumbnails[i];
							} else{
								this.imagesUrls[imagesCount + i] = "video_picture_default_large";
							}
						}
						else {
							this.imagesUrls[imagesCount + i] = "video_picture_default_large";
						}
				}
			}

			// The styled attributes must be recycled after the resource id at index 0 is read.
			TypedArray typedArray = context.obtainStyledAttributes(R.styleable.HelloGallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			return length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, because the gallery needs no item object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the holder from a recycled row, or inflates gallery_item and stores a new
			// holder in the tag.
			final ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.galleryImage);
				viewHolder.imageViewPlay = (ImageView) convertView.findViewById(R.id.galleryImagePlay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The two placeholder keys set in the constructor are shown from drawables; every
			// other entry is loaded as a URL.
			if (imagesUrls[position].equals("video_picture_default_large"))
				viewHolder.imageView.setImageResource(R.drawable.video_picture_default_large);
			else if (imagesUrls[position].equals("news_photo_default"))
				viewHolder.imageView.setImageResource(R.drawable.news_photo_default);
			else {
				// Requires the application object to be a StandardApplication, which supplies the
				// shared ImageLoader.
				ImageLoader il = ((StandardApplication) context.getApplicationContext()).getImageLoader();
				String imageUrl = imagesUrls[position];
				// When the server flag is set, the URL is rewritten by RIPServiceHelper using the
				// current display width in pixels.
				if (StandardApplication.getServerBoolean(R.bool.news_images_rips)) {
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					int displayWidth = display.getWidth();
					imageUrl = RIPServiceHelper.getRIPSURL(imageUrl, displayWidth, null, true);
					
					LogWrapper.d(TAG, "Using RIPS. w: " + displayWidth + " url: " + imageUrl );
				}
				// The callbacks are empty; the bind result alone decides whether a placeholder is
				// shown now.
				ImageLoader.BindResult res = il.bind(viewHolder.imageView, imageUrl, new ImageLoader.Callback() {
					public void onImageLoaded(ImageView view, String url) {
					}

					public void onImageError(ImageView view, String url, Throwable error) {
					}
				});

				// While the image is still loading, or after it fails, the default photo is shown,
				// so a recycled row never keeps a previous article's picture.
				if (res.equals(ImageLoader.BindResult.ERROR) || res.equals(ImageLoader.BindResult.LOADING)) {
					viewHolder.imageView.setImageResource(R.drawable.news_photo_default);
				}
				ImagesUtils.getInstance();
				ImagesUtils.showUsedMemory(context);
			}
			// Positions from imagesCount onward are videos. For example, with 2 images, position 2
			// maps to videos[0].
			if (position > (imagesCount - 1)) {

				viewHolder.imageViewPlay.setVisibility(View.VISIBLE);
				// The play icon depends on the orientation passed in: small for portrait, large
				// for landscape. Any other value keeps the current background.
				if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
					viewHolder.imageViewPlay.setBackgroundResource(R.drawable.button_play_video_small);
				}
				if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
					viewHolder.imageViewPlay.setBackgroundResource(R.drawable.button_play_video);
				}

				// Opens the raw video URL with ACTION_VIEW; startActivity throws if no app can
				// handle it.
				viewHolder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Uri myUri = Uri.parse(videos[position - imagesCount]);
						Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
						context.startActivity(intent);
					}
				});
			} else {
				// The listener is cleared so that a recycled row that once showed a video cannot
				// start a video for an image.
				viewHolder.imageViewPlay.setVisibility(View.GONE);
				viewHolder.imageViewPlay.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/**
	 * Raises the shared font increment by one step, up to the configured maximum, and asks the
	 * host to redraw.
	 */
	protected static final class ButtonPlusOnClickListener implements View.OnClickListener {
		protected Context context;

		protected float fontSizeBase;
		protected float fontIncrementationStep;
		protected float fontMinIncrementLimit;
		protected float fontMaxIncrementLimit;
		protected Properties props;

		/**
		 * Limits come from app constants with defaults: step 1, minimum 0.9, maximum 5.9.
		 */
		public ButtonPlusOnClickListener(Context context) {
			this.context = context;

			this.fontSizeBase = MpxApplication.getSyncAppConstantAsFloat("news.font.baseSize", 12f);
			this.fontIncrementationStep = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementationStep", 1);
			this.fontMinIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMinLimit", 0.9f);
			this.fontMaxIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMaxLimit", 5.9f);

			props = Properties.getDefaultProperties();
		}

		public void onClick(View v) {

			float fontSizeIncrement = Configuration.getInstance(context).getFontSizeIncrement();
			// The check happens before adding, so the increment can go past the maximum by one
			// step. With the defaults, starting at 0 it goes 1, 2 and so on up to 6, and then
			// stops because 6 is not below 5.9.
			if (fontSizeIncrement < fontMaxIncrementLimit) {
				fontSizeIncrement += fontIncrementationStep;
				Configuration.getInstance(context).setFontSizeIncrement(fontSizeIncrement);
				updateParentView(context);
			}

		}
	}

	/**
	 * Lowers the shared font increment by one step while it is above the minimum, then asks the
	 * host to redraw.
	 */
	protected static final class ButtonMinusOnClickListener implements View.OnClickListener {

		protected final Context context;

		protected float fontSizeBase;
		protected float fontIncrementationStep;
		protected float fontMinIncrementLimit;
		protected float fontMaxIncrementLimit;
		protected Properties props;

		public ButtonMinusOnClickListener(Context context) {

			this.context = context;
			this.fontSizeBase = MpxApplication.getSyncAppConstantAsFloat("news.font.baseSize", 12f);
			this.fontIncrementationStep = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementationStep", 1);
			this.fontMinIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMinLimit", 0.9f);
			this.fontMaxIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMaxLimit", 5.9f);

			props = Properties.getDefaultProperties();
		}

		public void onClick(View v) {

			float fontSizeIncrement = Configuration.getInstance(context).getFontSizeIncrement();
			// With the defaults, 1.0 drops to 0.0, and then 0.0 is not above 0.9, so it stops at
			// 0.
			if (fontSizeIncrement > fontMinIncrementLimit) {
				fontSizeIncrement -= fontIncrementationStep;
				Configuration.getInstance(context).setFontSizeIncrement(fontSizeIncrement);
				updateParentView(context);
			}

		}
	}

	/**
	 * Opens a share dialog for one article with three targets. Each target sends ACTION_SEND with
	 * the title as subject and the summary plus a per-target constant as text.
	 */
	public static final class ShareButtonController implements View.OnClickListener {

		final INewsArticleItem article;
		final Context context;

		public ShareButtonController(INewsArticleItem article, Context context) {
			this.article = article;
			this.context = context;
		}

		public void onClick(View v) {
			final Dialog dialog = new Dialog(context);

			dialog.getWindow();
			// The no-title feature must be requested before setContentView, or Android throws an
			// exception.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_share);

			Button sharingFacebook = (Button) dialog.findViewById(R.id.sharing_facebook);
			Button sharingTwitter = (Button) dialog.findViewById(R.id.sharing_twitter);
			Button sharingEmail = (Button) dialog.findViewById(R.id.sharing_email);

			sharingFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception from building or starting the intent is logged, and the dialog
					// stays open.
					try {
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("application/facebook");
						share.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
						share.putExtra(Intent.EXTRA_TEXT, article.getSummary() + " " + Constants.SHARE_TXT_FACEBOOK);
						// Restricting to one package means the chooser can offer only that app.
						share.setPackage("com.facebook.katana");
						context.startActivity(Intent.createChooser(share, context.getString(R.string.news_share_on_facebook)));
					} catch (Exception e) {
						LogWrapper.d(TAG, "Cannot create facebook share Intent: " + e);
					}
				}
			});

			sharingTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("application/twitter");
						share.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
						share.setPackage("com.twitter.android");
						share.putExtra(Intent.EXTRA_TEXT, article.getSummary() + " " + Constants.SHARE_TXT_TWITTER);
						context.startActivity(Intent.createChooser(share, context.getString(R.string.news_share_on_twitter)));
					} catch (Exception e) {
						LogWrapper.d(TAG, "Cannot create twitter share Intent: " + e);
					}
				}
			});

			// The email option sets no package, so any app that accepts text/plain can appear in
			// the chooser.
			sharingEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("text/plain");
						share.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
						share.putExtra(Intent.EXTRA_TEXT, article.getSummary() + " " + Constants.SHARE_TXT_EMAIL);
						context.startActivity(Intent.createChooser(share, context.getString(R.string.news_share_on_email)));
					} catch (Exception e) {
						LogWrapper.d(TAG, "Cannot create email share Intent: " + e);
					}

				}
			});

			// Each click builds and shows a new dialog; none of the handlers here dismiss it.
			dialog.show();
		}
	}

}
