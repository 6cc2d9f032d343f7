/*
 * Adapts a short list of news items for a list view. The constructor picks one source: a given
 * list, or, when the list is null, the feed library's storage keyed by the feed's id. getCount and
 * getItem consult the storage first, then the list, and otherwise report zero items and a null
 * item. getView draws position 0 with the top-article layout and every other position with the
 * ordinary layout. Images are bound through the application's ImageLoader, and when a server flag
 * is set the URL is first rewritten by RIPServiceHelper to request a resized image.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.google.android.imageloader.ImageLoader.BindResult;
import com.google.android.imageloader.ImageLoader.Callback;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.rips.RIPServiceHelper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.ItemsStorage;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.List;

/**
 * <p>
 * Simple adapter for a short list of news items. The first item is rendered as a top article
 * (image, title, date), the others as ordinary rows (small image, title, date, teaser). <br>
 * Items come from the given collection or, when none is given, from the local storage. <br><br>
 * </p>
 * 
 * @see NoTopArticleAdapterForShortIemsList
 */
public class DefaultAdapterForShortItemsList extends BaseAdapter {

	private static final String TAG = "NEWSLIB";
	/**
	 * Its id keys every storage lookup, so it must be non-null in storage mode.
	 */
	protected FeedDescriptor feed;

	// Collections
	protected ItemsStorage storageA;
	protected FeedLibrary libraryA;
	protected List<? extends Item> noStorageA;

	private Context context;

	/**
	 * A non-null list selects collection mode even when empty, which gives a count of zero. A null
	 * list selects storage mode.
	 */
	public DefaultAdapterForShortItemsList(Context context, FeedDescriptor feed, List<? extends Item> items) {
		if (items != null)
			initLibraryToWorkWithCollectionCallInternal(context, feed, items);
		else
			initLibraryToWorkWithLocalStorageCallInternal(context, feed, items);

		LogWrapper.d(TAG, "items: " + items);

	}

	protected void initLibraryToWorkWithCollectionCallInternal(Context newContext, FeedDescriptor newFeed, List<? extends Item> items) {
		setContext(newContext);
		this.feed = newFeed;
		this.noStorageA = items;
	}

	protected void initLibraryToWorkWithLocalStorageCallInternal(Context newContext, FeedDescriptor newFeed, List<? extends Item> items) {
		setContext(newContext);
		this.feed = newFeed;

		// Storage mode uses the shared library instance and the storage returned by
		// getStorage(null).
		this.libraryA = FeedLibrary.getInstanceInternal();
		storageA = libraryA.getStorage(null);
	}

	/**
	 * Storage takes precedence over the list. Each element is cast to INewsArticleItem, so an item
	 * that does not implement it throws ClassCastException. In collection mode an out-of-range
	 * position throws from List.get.
	 */
	@Override
	public INewsArticleItem getItem(int position) {
		return (storageA != null ? (INewsArticleItem) storageA.getItemFromFeed(feed.getId(), position) : (noStorageA != null ? (INewsArticleItem) noStorageA.get(position) : null));
	}

	/**
	 * Uses the hash of the item's id string, so two different ids may produce the same item id. A
	 * null id throws NullPointerException.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).getId().hashCode();
	}

	/**
	 * Only position 0 gets the top-article layout, so a one-item list shows just that layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (position == 0 ? createTopArticleView(getContext(), position, convertView, parent, getItem(position))
				: createOrdinaryArticleView(getContext(), position, convertView, parent, getItem(position)));
	}

	@Override
	public int getCount() {
		return (storageA != null ? storageA.getItemsCount(feed.getId()) : (noStorageA != null ? noStorageA.size() : 0));
	}

	/**
	 * Chooses the image as the first imgSrc entry, else the first video thumbnail, else none. For
	 * example, an empty imgSrc array with thumbnails ["a", "b"] uses "a". With no image the view
	 * is hidden.
	 */
	protected View createOrdinaryArticleView(Context context, int position, View convertView, ViewGroup parent,
			final INewsArticleItem article) {
		final OrdinaryArticleViewHolder viewHolder;
		// The recycled view is reused only when its tag holds an OrdinaryArticleViewHolder.
		// Otherwise news_list_item is inflated and its subviews looked up again.
		if (convertView != null && convertView.getTag() instanceof OrdinaryArticleViewHolder) {
			viewHolder = (OrdinaryArticleViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
			viewHolder = OrdinaryArticleViewHolder.from(convertView);
		}
		// The cast requires the application context to be a StandardApplication.
		ImageLoader il = ((StandardApplication) context.getApplicationContext()).getImageLoader();
		final String[] imgSrc = article.getImgSrc();
		final String[] videoThumbnails = article.getVideoThumbnail();
		String imageUrl = null;
		if ((imgSrc != null) && (imgSrc.length > 0)) {
			imageUrl = imgSrc[0];
		} else if ((videoThumbnails != null) && (videoThumbnails.length > 0)) {
			imageUrl = videoThumbnails[0];
		}

		if (imageUrl != null) {
			if (StandardApplication.getServerBoolean(R.bool.news_images_rips)) { // if we use image rips
				// calculate optimal image width and height for RIPS
				final int width = Math.round(context.getResources().getDimension(R.dimen.news_list_image_width));
				final int height = Math.round(context.getResources().getDimension(R.dimen.news_list_image_height));

				imageUrl = RIPServiceHelper.getRIPSURL(imageUrl, width, height, true);
				Log.i(TAG, "Using RIPS. w: " + width + " url: " + imageUrl);
			}
			// These callbacks run when a deferred load finishes. They show the image on success
			// and hide it on error.
			BindResult res = il.bind(viewHolder.image, imageUrl, new Callback() {

				@Override
				public void onImageLoaded(ImageView imageView, String imageUrl) {
					imageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onImageError(ImageView imageView, String imageUrl, Throwable error) {
					imageView.setVisibility(View.GONE);
				}
			});
			// Handles the immediate bind result. ERROR hides the image, LOADING shows the default
			// photo until the callback runs, and OK shows the bound image.
			if ((res).equals(BindResult.ERROR)) {
				viewHolder.image.setVisibility(View.GONE);
			} else if ((res).equals(BindResult.LOADING)) {
				viewHolder.image.setImageResource(R.drawable.news_photo_default);
			} else if ((res).equals(BindResult.OK)) {
				viewHolder.image.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.image.setVisibility(View.GONE);
			LogWrapper.d(TAG, "imgSrc == null for : " + article.getTitle());
		}
		viewHolder.header.setText(Html.fromHtml(article.getTitle()));
		viewHolder.dateTime.setText(article.getUpdated(DefaultViewModel.displayDateFormat_TopArticle));
		viewHolder.teaser.setText(article.getTeaser(85));

		return convertView;
	}

	protected View createTopArticleView(Context context, int position, View convertView, ViewGroup parent,
			final INewsArticleItem article) {
		final TopArticleViewHolder viewHolder;

		if (convertView != null && convertView.getTag() instanceof TopArticleViewHolder) {
			viewHolder = (TopArticleViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_top_article, null);
			viewHolder = TopArticleViewHolder.from(convertView);
		}

		ImageLoader il = ((StandardApplication) context.getApplicationContext()).getImageLoader();
		final String[] imgSrc = article.getImgSrc();
		// Unlike ordinary rows, only imgSrc is consulted, with no video-thumbnail fallback.
		// Without an image the default photo is shown.
		if (imgSrc != null && imgSrc.length > 0) {
			String imageUrl = null;
			imageUrl = imgSrc[0];

			if (StandardApplication.getServerBoolean(R.bool.news_images_rips)) { // if we use image rips
				// calculate optimal image width for RIPS
				final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				final Display display = wm.getDefaultDisplay();
				// The width is the default display's width in pixels. Passing a null height to
				// getRIPSURL leaves the height unspecified.
				final int width = display.getWidth();

				imageUrl = RIPServiceHelper.getRIPSURL(imageUrl, width, null, true);
				LogWrapper.d(TAG, "Using RIPS. w: " + width + " url: " + imageUrl);

			}
			// The callbacks are empty, so a deferred success or failure does not change this view.
			BindResult res = il.bind(viewHolder.image, imageUrl, new Callback() {

				@Override
				public void onImageLoaded(ImageView imageView, String imageUrl) {
				}

				@Override
				public void onImageError(ImageView imageView, String imageUrl, Throwable error) {
				}
			});
			// ERROR and LOADING both clear the image and set the default photo as background.
			// LOADING also sets it as the image, while OK keeps what the loader bound.
			if ((res).equals(BindResult.ERROR)) {
				viewHolder.image.setImageDrawable(null);
				viewHolder.image.setBackgroundResource(R.drawable.news_photo_default);
			} else if ((res).equals(BindResult.LOADING)) {
				viewHolder.image.setImageDrawable(null);
				viewHolder.image.setBackgroundResource(R.drawable.news_photo_default);
				viewHolder.image.setImageResource(R.drawable.news_photo_default);
			} else if ((res).equals(BindResult.OK)) {
			}

		} else {
			viewHolder.image.setImageResource(R.drawable.news_photo_default);
			LogWrapper.d(TAG, "imgSrc == null for : " + article.getTitle());
		}
		viewHolder.header.setText(Html.fromHtml(article.getTitle()));
		viewHolder.dateTime.setText(article.getUpdated(DefaultViewModel.displayDateFormat_TopArticle));

		return convertView;
	}

	/**
	 * Set once by the constructor's init method and passed by getView to the view builders.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Caches the subview lookups of one ordinary row, whose layout contains all four views.
	 */
	protected static class OrdinaryArticleViewHolder {
		ImageView image;
		TextView header;
		TextView dateTime;
		TextView teaser;
		View itself;

		private OrdinaryArticleViewHolder() {
		};

		static OrdinaryArticleViewHolder from(View view) {
			final OrdinaryArticleViewHolder instance = new OrdinaryArticleViewHolder();
			instance.image = (ImageView) view.findViewById(R.id.imageViewArticleImage);
			instance.header = (TextView) view.findViewById(R.id.textViewArticleTitle);
			instance.dateTime = (TextView) view.findViewById(R.id.textViewArticleDateTime);
			instance.teaser = (TextView) view.findViewById(R.id.textViewArticleTeaser);
			instance.itself = view;
			return instance;
		}
	}

	/**
	 * Caches the subview lookups of the top-article row, which has no teaser.
	 */
	protected static class TopArticleViewHolder {
		ImageView image;
		TextView header;
		TextView dateTime;
		View itself;

		private TopArticleViewHolder() {
		};

		static TopArticleViewHolder from(View view) {
			final TopArticleViewHolder instance = new TopArticleViewHolder();
			instance.image = (ImageView) view.findViewById(R.id.imageViewTopArticleImage);
			instance.header = (TextView) view.findViewById(R.id.textViewTopArticleHeader);
			instance.dateTime = (TextView) view.findViewById(R.id.textViewTopArticleDateTime);
			instance.itself = view;
			return instance;
		}
	}

}
