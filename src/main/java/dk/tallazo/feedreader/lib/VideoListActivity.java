/*
 * Shows the app's videos as a list, filtered by one category at a time. On each resume,
 * updateVideoList loads all videos in the background and rebuilds `categories` from the configured
 * list. It keeps the videos of the selected category and splits them into a single top item and a
 * list of the rest. The resulting adapter replaces the old one, and the category selector is
 * created after the first load that finds a category. Pausing or choosing a category clears the
 * list first. Tapping a list row opens the details screen, and the top item's play button opens
 * the player.
 */
package dk.tallazo.feedreader.lib;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.StandardListActivity;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.ui.SimpleAsyncTask;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleCategorizedAdapter;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.beans.RSSArticleTv2;
import dk.tallazo.feedreader.lib.components.VideoCategorySelectionListener;
import dk.tallazo.feedreader.lib.components.VideoCategorySelector;
import dk.tallazo.feedreader.lib.dao.VideoDao;
import dk.tallazo.feedreader.lib.utils.ImagesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoListActivity extends StandardListActivity implements
		VideoCategorySelectionListener {

	protected static final String LOG_TAG = "NEWSLIB";
	protected VideoCategorySelector videoCategorySelector;
	protected StandardApplication appWithImageLoader;
	/**
	 * Rebuilt by each updateVideoList run; null until the first load finishes.
	 */
	protected FlexibleCategorizedAdapter adapter;
	/**
	 * Only used as the text of the "Videos" divider; filtering asks the selector instead.
	 */
	protected String currentCategory;
	/**
	 * Configured category key to display name, kept only for keys that occur in the loaded videos,
	 * in configuration order.
	 */
	protected LinkedHashMap<String, String> categories;

	protected static final SimpleDateFormat VIDEO_DATE_FORMAT = new SimpleDateFormat(
			"HH:mm '('dd.MM.yyyy')'");

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the application object to be a StandardApplication, which supplies the
		// image loader used by the rows.
		appWithImageLoader = (StandardApplication) getApplication();
		setContentView(R.layout.video_layout_base);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs one analytics event per start, named after the concrete class, so subclasses report
		// their own name.
		getAnalytics(this).event(getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume because onPause empties the adapter.
		updateVideoList();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adapter != null) {
			// The list is detached and emptied, so it stays blank until the next load sets a new
			// adapter.
			setListAdapter(null);
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object item = l.getItemAtPosition(position);
		if (item instanceof RSSArticleTv2) {
			Intent videoDetailsIntent = new Intent();
			// The target class name is built from the application's package, not this library
			// package, so VideoDetailsActivity must exist there.
			videoDetailsIntent.setComponent(new ComponentName(
					getApplicationContext().getApplicationInfo().packageName,
					getApplicationContext().getApplicationInfo().packageName
							+ ".VideoDetailsActivity"));
			RSSArticleTv2 videoArticleCurrent = (RSSArticleTv2) item;

			// The id travels as a String under "articleId.current.video", not as a long.
			String articleIdCurrent = Long
					.toString(videoArticleCurrent.articleId);

			// Pass the article id on to the video details screen
			videoDetailsIntent.putExtra("articleId.current.video",
					articleIdCurrent);
			startActivity(videoDetailsIntent);
		}
	}

	protected void updateVideoList() {
		// Runs the load off the UI thread with a loading message; backgroundTask's result is
		// handed to onPostExecute on the UI thread.
		new SimpleAsyncTask<dk.tallazo.android.core.ui.flexiblearrayadapter.Category[]>(
				this, R.string.loadingVideoList) {

			Exception e;

			@Override
			protected dk.tallazo.android.core.ui.flexiblearrayadapter.Category[] backgroundTask(
					Void... params) throws Exception {
				RSSArticleTv2[] videos;
				// One specific app-name constant switches the source to getTv2Videos; every other
				// app uses getVideos.
				if (MpxApplication.getSyncAppConstant("app.name")
						.equals("TV\u00ef\u00bf\u00bdst")) {
					videos = VideoDao.getInstance().getTv2Videos();
				} else {
					videos = VideoDao.getInstance().getVideos();
				}
				// This must run before the branch below, which reads `categories` when no selector
				// exists yet.
				syncCategories(videos);
				
				RSSArticleTv2[] categoryVideos;
				// Once a selector exists, its current choice decides the filter; a null choice
				// falls back to the first video's category in getCategoryVideos.
				if (videoCategorySelector != null) {
					String category = videoCategorySelector
							.getSelectedCategory();
					categoryVideos = getCategoryVideos(videos, category);
				} else {
					// Before the selector exists, the first configured category found in the
					// videos is used. Without such a category the list is empty.
					if (!categories.isEmpty()) {
						Map.Entry<String, String> cat = categories.entrySet()
								.iterator().next();
						categoryVideos = getCategoryVideos(videos, cat.getKey());
					} else {
						categoryVideos = new RSSArticleTv2[0];
					}
				}

				return prepareAdapter(categoryVideos);
			}

			@Override
			protected void onPostExecute(
					dk.tallazo.android.core.ui.flexiblearrayadapter.Category[] result) {
				super.onPostExecute(result);
				// A fresh adapter is built for every load, replacing the one cleared in onPause or
				// onCategorySelected.
				adapter = FlexibleCategorizedAdapter
						.createAdapter(
								VideoListActivity.this.getApplicationContext(),
								result, true);
				if (adapter != null) {
					setListAdapter(adapter);

					// The selector is created once, after the first load that yields an adapter
					// and at least one category, so later loads follow its selection.
					if (videoCategorySelector == null && !categories.isEmpty()) {
						videoCategorySelector = VideoCategorySelector
								.initVideoCategorySelector(VideoListActivity.this,
										VideoListActivity.this, categories);
					}
				}
				if (e != null) {
					ExceptionHandler.handleException(VideoListActivity.this, e);
				}
			}

		}.execute();
	}

	protected void syncCategories(RSSArticleTv2[] videos) {
		// Both loops are nested, so the configuration string is matched against every video; a
		// category absent from all videos is dropped.
		LinkedHashMap<String, String> categoryMapCategoryName = new LinkedHashMap<String, String>();
		String[] videoCategories = MpxApplication
				.getSyncAppConstant("video.categories").split(";");
		for (String s : videoCategories) {
			String[] pair = s.split(",");
			for (RSSArticleTv2 video : videos) {
				LogWrapper.w(LOG_TAG, "video.category=" + video.category
						+ " pair[0]=" + pair[0]);
				if (video.category != null && video.category.equals(pair[0])) {
					// For "news,News;sport,Sport" with videos only in "sport", the map becomes
					// {sport=Sport}; repeated matches rewrite the same entry.
					categoryMapCategoryName.put(pair[0], pair[1]);
				}
			}
		}
		categories = categoryMapCategoryName;
	}

	/**
	 * Keeps the videos whose category equals the given one, in their original order; an empty
	 * input gives an empty array.
	 */
	protected RSSArticleTv2[] getCategoryVideos(RSSArticleTv2[] videos,
			String category) {
		List<RSSArticleTv2> categoryVideos = new ArrayList<RSSArticleTv2>();
		// With no category given, the first video's category is used, so the result is that video
		// and every other video sharing its category.
		if (category == null) {
			for (RSSArticleTv2 video : videos) {
				if (category == null) {
					category = video.category;
				}
				if (category.equals(video.category)) {
					categoryVideos.add(video);
				}
			}
		} else {
			for (RSSArticleTv2 video : videos) {
				if (category.equals(video.category)) {
					categoryVideos.add(video);
				}
			}
		}

		RSSArticleTv2[] resultVideos = new RSSArticleTv2[categoryVideos.size()];
		categoryVideos.toArray(resultVideos);
		return resultVideos;
	}

	protected dk.tallazo.android.core.ui.flexiblearrayadapter.Category[] prepareAdapter(
			RSSArticleTv2[] videos) {
		// At most two categories: the top item, then the rest. A builder returns null for null or
		// empty videos and adds nothing, so no videos give an empty list.
		ArrayList<dk.tallazo.android.core.ui.flexiblearrayadapter.Category> adapterCategories = new ArrayList<dk.tallazo.android.core.ui.flexiblearrayadapter.Category>(2);
		dk.tallazo.android.core.ui.flexiblearrayadapter.Category topCategory = createTopCategory(videos);
		if (topCategory != null) {
			adapterCategories.add(topCategory);
		}
		dk.tallazo.android.core.ui.flexiblearrayadapter.Category latestNewsCategory = createLatestNewsCategory(videos);
		if (latestNewsCategory != null) {
			adapterCategories.add(latestNewsCategory);
		}
		return adapterCategories.toArray(new dk.tallazo.android.core.ui.flexiblearrayadapter.Category[adapterCategories.size()]);
	}

	protected dk.tallazo.android.core.ui.flexiblearrayadapter.Category createLatestNewsCategory(
			final RSSArticleTv2[] videos) {
		// Only the divider title view is filled, with the text from position -1 below.
		int[] dividerItemsToUpdate = new int[] { R.id.textViewDividerTitle };
		dk.tallazo.android.core.ui.flexiblearrayadapter.Category videosCategory = null;
		if (videos != null && videos.length > 0) {
			// The first video is shown in the top category
			final RSSArticleTv2[] videosMinusTop = new RSSArticleTv2[videos.length - 1];
			// For five videos, the copy holds videos[1] to videos[4]; for a single video it is
			// empty, so only the top item shows.
			System.arraycopy(videos, 1, videosMinusTop, 0, videosMinusTop.length);
			videosCategory = new dk.tallazo.android.core.ui.flexiblearrayadapter.Category(
					"Videos",
					R.layout.news_list_category_divider,
					dividerItemsToUpdate,
					R.layout.video_list_item,
					new int[] { R.id.imageViewArticleImage,
							R.id.textViewVideoTitle,
							R.id.textViewVideoDescription },
					videosMinusTop,
					new dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider() {
						@Override
						public ResourceWrapper createResourceForViewIdAndPosition(
								int viewId,
								int position,
								final Object item) {
							ResourceWrapper wrapper = null;
							// position -1 is the category divider
							if (position == -1) {
								// Before any category has been selected, currentCategory is still
								// null here.
								wrapper = new ResourceWrapper(currentCategory);
							} else {
								// Positions index videosMinusTop, not the full array, so row 0 is
								// the second video overall.
								final RSSArticleTv2 video = videosMinusTop[position];
								if (viewId == R.id.imageViewArticleImage) {
									wrapper = new ResourceWrapper(null) {
										@Override
										public void fillView(View view) {
											ImageView imgView = (ImageView) view;
											ImageLoader imageLoader = appWithImageLoader
													.getImageLoader();
											ImageLoader.BindResult res = imageLoader
													.bind(imgView,
															video.imageUrl,
															new ImageLoader.Callback() {
																@Override
																public void onImageLoaded(
																		ImageView view,
																		String url) {
																	// image has
																	// been applied
																}

																@Override
																public void onImageError(
																		ImageView view,
																		String url,
																		Throwable error) {
																	view.setImageResource(R.drawable.news_photo_default);
																}
															});
											// While the image is loading, or when binding fails
											// immediately, the placeholder is shown; onImageError
											// sets it again for failures reported later.
											if (res.equals(ImageLoader.BindResult.ERROR)
													|| res.equals(ImageLoader.BindResult.LOADING))
												imgView.setImageResource(R.drawable.news_photo_default);
											ImagesUtils.getInstance().showUsedMemory(VideoListActivity.this);
										}
									};
								} else if (viewId == R.id.textViewVideoTitle) {
									wrapper = new ResourceWrapper(Html.fromHtml(video.title));
								} else if (viewId == R.id.textViewVideoDescription) {
									String teaser = Utils.ellipsizeText(
											Html.fromHtml(video.description).toString(), 85, true);
									wrapper = new ResourceWrapper(teaser);
								}
								}
							
							return wrapper;
						};
					});
		}
		return videosCategory;
	}

	protected dk.tallazo.android.core.ui.flexiblearrayadapter.Category createTopCategory(
			final RSSArticleTv2[] videos) {
		dk.tallazo.android.core.ui.flexiblearrayadapter.Category videosCategory = null;
		if (videos != null && videos.length > 0) {
			// A divider layout of -1 with no divider views gives this category no visible header
			// row.
			videosCategory = new dk.tallazo.android.core.ui.flexiblearrayadapter.Category(
					"Top",
					-1,
					Constants.EMPTY_INT_ARRAY,
					R.layout.video_list_top_article,
					new int[] { R.id.imageViewTopArticleImage,
							R.id.textViewTopArticleHeader,
							R.id.galleryImagePlay },
					new RSSArticleTv2[] { videos[0] },
					new dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider() {
						@Override
						public ResourceWrapper createResourceForViewIdAndPosition(
								int viewId, int position, Object item) {
							ResourceWrapper wrapper = null;
							// The category holds exactly one item, so every view reads videos[0]
							// whatever the position.
							final RSSArticleTv2 video = videos[0];
							if (viewId == R.id.galleryImagePlay) {
								wrapper = new ResourceWrapper(null) {
									@Override
									public void fillView(View view) {
										ImageView playImageView = (ImageView) view;
										// The listener is set again every time the row is filled,
										// replacing the earlier one on the same view.
										playImageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent videoPlayerIntent = new Intent();
												videoPlayerIntent
														.setComponent(new ComponentName(
																getApplicationContext()
																		.getApplicationInfo().packageName,
																getApplicationContext()
																		.getApplicationInfo().packageName
																		+ ".VideoPlayerActivity"));
												videoPlayerIntent
														.putExtra(
																VideoPlayerActivity.VIDEO_URL,
																video.url
																		.toString());
												// The publish date goes into the start-offset extra,
												// which the player parses as whole seconds and
												// ignores when it is not a number.
												videoPlayerIntent
														.putExtra(
																VideoPlayerActivity.VIDEO_START,
																video.pubDate);
												videoPlayerIntent
														.putExtra(
																VideoPlayerActivity.VIDEO_TITLE,
																video.title);
												videoPlayerIntent
														.putExtra(
																VideoPlayerActivity.IMAGE_URL,
																video.imageUrl);
												// The value equals the key; the player autoplays
												// only when it reads back exactly that string.
												videoPlayerIntent
														.putExtra(
																VideoPlayerActivity.VIDEO_PLAY,
																VideoPlayerActivity.VIDEO_PLAY);
												startActivity(videoPlayerIntent);

											}
										});
									}
								};
							} else if (viewId == R.id.imageViewTopArticleImage) {
								wrapper = new ResourceWrapper(null) {
									@Override
									public void fillView(View view) {
										ImageView imgView = (ImageView) view;
										ImageLoader imageLoader = appWithImageLoader
												.getImageLoader();
										ImageLoader.BindResult res = imageLoader
												.bind(imgView,
														video.imageUrl,
														new ImageLoader.Callback() {
															@Override
															public void onImageLoaded(
																	ImageView view,
																	String url) {
																// image has
																// been applied
															}

															@Override
															public void onImageError(
																	ImageView view,
																	String url,
																	Throwable error) {
																view.setImageResource(R.drawable.news_photo_default);
															}
														});
										if (res.equals(ImageLoader.BindResult.ERROR)
												|| res.equals(ImageLoader.BindResult.LOADING))
											imgView.setImageResource(R.drawable.news_photo_default);
										ImagesUtils.getInstance().showUsedMemory(VideoListActivity.this);
									}
								};
							} else if (viewId == R.id.textViewTopArticleHeader) {
								wrapper = new ResourceWrapper(Html.fromHtml(video.title));
							}
							return wrapper;
						}
					});
		}
		if (videosCategory != null) {
			// Hides the "Top" title, so the item appears directly above the "Videos" divider.
			videosCategory.setCategoryTitleHidden(true);
		}
		return videosCategory;
	}

	@Override
	public void onCategorySelected(String selectedCategory) {
		if (adapter != null) {
			setListAdapter(null);
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		// The list is already empty at this point; reloading takes its filter from the selector,
		// and the new value only supplies the divider text.
		currentCategory = selectedCategory;
		updateVideoList();
	}

}
