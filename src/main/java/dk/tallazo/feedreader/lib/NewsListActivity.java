/*
 * Shows the latest news for the category picked in a NewsCategorySelector as a two-part list: one
 * top-article row, then a titled section with the remaining articles, built by prepareAdapter and
 * shown through a FlexibleCategorizedAdapter. Each resume creates a new selector and calls
 * refresh, which loads the articles on a background task and installs the adapter when the task
 * finishes. Picking a category clears the list and reloads it through refreshCategory, which uses
 * its own progress dialog and error reporting. Pausing cancels the pending load and empties the
 * adapter. Article images are bound through the application's ImageLoader, with a default drawable
 * while an image loads or when it fails.
 */
package dk.tallazo.feedreader.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.StandardListActivity;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleCategorizedAdapter;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.components.NewsCategorySelectionListener;
import dk.tallazo.feedreader.lib.components.NewsCategorySelector;
import dk.tallazo.feedreader.lib.dao.NewsDao;
import dk.tallazo.feedreader.lib.utils.ImagesUtils;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsListActivity extends StandardListActivity implements NewsCategorySelectionListener {
	
	protected static final String LOG_TAG = "NEWSLIB";

	protected static final String TAG = "NEWSLIB";

	protected static final int NEWS_IMAGE_WIDTH = 80;
	protected static final int NEWS_IMAGE_HEIGHT = 65;
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	protected static final long REFRESH_PERIOD = 5 * 60 * 1000;
	
	protected static final String KEY_CATEGORY_ID = "categoryId";
	/**
	 * Replaced only when a load returns a list; if a load yields null, the previous adapter is
	 * installed again by updateArticles.
	 */
	protected FlexibleCategorizedAdapter adapter;
	protected long lastRefreshTime;
	/**
	 * The task most recently started by refresh or refreshCategory; onPause cancels it.
	 */
	protected AsyncTask<NewsCategory, Void, ArrayList<Category>> asyncTask;

	protected List<HashMap<String, View>> regionsCount2bitmaps = new ArrayList<HashMap<String, View>>();
	protected int regionsCount;

	/**
	 * Overwritten by every call to createTopArticleCategory.
	 */
	protected Category topArticleCategory;
	/**
	 * Overwritten by every call to createFlexibleAdapterCategoryForNewsArticlesFromNewsCategory
	 * that finds articles.
	 */
	protected Category category;
	protected NewsCategorySelector newsCategorySelector;
	protected NewsCategory newsCategory;
	/**
	 * Set in onCreate and read by the image bindings in both resource providers, so those bindings
	 * depend on onCreate having run.
	 */
	protected StandardApplication appWithImageLoader;

	/**
	 * {@inheritDoc}
	 */
	protected void onStart() {
		super.onStart();
		// The analytics event is named after the runtime class, so a subclass reports under its
		// own name.
		if (getAnalytics(this) != null) {
			getAnalytics(this).event(getClass().getSimpleName());
		}
	}

	@Deprecated
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout_base);
		// The cast fails with ClassCastException unless the application object is a
		// StandardApplication.
		appWithImageLoader = (StandardApplication) getApplication();
	}

	protected void prepareToClean() {
	}

	protected void clean() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogWrapper.w(LOG_TAG, "onResume");
		newsCategorySelector = null;
		// The selector must exist before refresh, which reads its selected category.
		newsCategorySelector = NewsCategorySelector.initNewsCategorySelector(this, this);
		refresh();
	}

	protected void onPause() {
		super.onPause();

		if(asyncTask!=null){
			// With false, a running background load is not interrupted; AsyncTask then skips
			// onPostExecute, so the finished result is never installed.
			asyncTask.cancel(false);
		}
		if (adapter != null) {
			// The list is detached before the adapter is emptied; clean and notifyDataSetChanged
			// run only when an adapter has been created.
			setListAdapter(null);
			adapter.clear();
			prepareToClean();
			clean();
			adapter.notifyDataSetChanged();
		}

	}

	@Deprecated
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		LogWrapper.d(TAG, "onListItemClick: " + position);
		Object itemCurrent = listView.getItemAtPosition(position);

		// Clicks on rows whose item is not an INewsArticleItem do nothing.
		if (itemCurrent instanceof INewsArticleItem) {

			StandardApplication stdApp = (StandardApplication) view.getContext().getApplicationContext();
			Intent newsDetailsIntent = stdApp.getActivityById(R.id.newsreader_newsDetailsActivity, this);

			INewsArticleItem newsArticleCurrent = (INewsArticleItem) itemCurrent;
			String articleIdCurrent = newsArticleCurrent.getId();

			// The article id is handed over through the shared default Properties rather than the
			// intent, so it has to be stored before startActivity.
			Properties.getDefaultProperties().put("articleId.current.news", articleIdCurrent, true);

			startActivity(newsDetailsIntent);

		}

	}

	protected void refresh() {
		ImagesUtils.getInstance();
		ImagesUtils.showUsedMemory(this);
		// With no selection, categories stays null. The task then passes null to NewsDao, and the
		// list section is titled with R.string.latestNews.
		NewsCategory newsCategory = newsCategorySelector.getSelectedCategory();
		NewsCategory[] categories = null;
		if (newsCategory != null) {
			categories = new NewsCategory[] { newsCategory };
		}
		ExtAsyncTask<NewsCategory, Void, ArrayList<Category>> newsTask = new ExtAsyncTask<NewsCategory, Void, ArrayList<Category>>(
				this, R.string.loadingNews) {

			@Override
			protected ArrayList<Category> backgroundTask(NewsCategory... newsCategory) throws Exception {
				INewsArticleItem topArticles[] = null;
				INewsArticleItem mostReadArticles[] = null; 
				String syncAppConstant = MpxApplication.getSyncAppConstant("news.count");
				int count = 10;
				// Integer.parseInt throws NumberFormatException for null or non-numeric text, so
				// the count stays 10 in those cases; a constant of "15" gives 15.
				try{
					count = Integer.parseInt(syncAppConstant);
				}catch(NumberFormatException e){
				}
				topArticles = NewsDao.getInstance().getLatestNews(count, newsCategory);
				// mostReadArticles is always null here; prepareAdapter builds its categories from
				// topArticles alone.
				return prepareAdapter(topArticles, mostReadArticles, newsCategory);

			}

			protected void onPostExecute(java.util.ArrayList<Category> result) {
				super.onPostExecute(result);
				// A null result leaves the old adapter in place, and it is set on the list again.
				if (result != null) {
					adapter = FlexibleCategorizedAdapter.createAdapter(NewsListActivity.this, result, true);
				}
				if (adapter != null) {
					LogWrapper.w(LOG_TAG, "before update articles");
					updateArticles(adapter);
					LogWrapper.w(LOG_TAG, "before clean");
					LogWrapper.w(LOG_TAG, "after clean");
				}
			};

		};

		
		asyncTask = newsTask;
		newsTask.execute(categories);
	}

	protected void refreshCategory() {
		ImagesUtils.getInstance();
		ImagesUtils.showUsedMemory(this);
		NewsCategory newsCategory = newsCategorySelector.getSelectedCategory();
		NewsCategory[] categories = null;
		if (newsCategory != null) {
			categories = new NewsCategory[] { newsCategory };
		}
		// Unlike refresh, this path always asks for 10 articles, shows its own cancelable
		// ProgressDialog, and reports failures itself.
		AsyncTask<NewsCategory, Void, ArrayList<Category>> newsTask = new AsyncTask<NewsCategory, Void, ArrayList<Category>>() {
		    protected Exception e;
		    protected ProgressDialog progressDialog;
			  protected void onPreExecute() {
				  progressDialog = ProgressDialog.show(NewsListActivity.this, null, getString(R.string.loadingNews), false, true);
			  };

			  protected ArrayList<Category> doInBackground(NewsCategory... newsCategory) {
				  INewsArticleItem topArticles[] = null;
				  INewsArticleItem mostReadArticles[] = null;
				  try {
					  topArticles = NewsDao.getInstance().getLatestNews(10, newsCategory);
					  return prepareAdapter(topArticles, mostReadArticles, newsCategory);
				  } catch (Exception e) {
					  LogWrapper.e(LOG_TAG, "Loading articles failed: ", e);
					  // The exception is kept on the task so that onPostExecute can report it on
					  // the UI thread after the dialog is dismissed.
					  this.e= e;
					  return null;
				  }
			  }

			  protected void onPostExecute(java.util.ArrayList<Category> result) {
				  if (result != null) {
					  adapter = FlexibleCategorizedAdapter.createAdapter(NewsListActivity.this, result, true);
				  }
				  if (adapter != null) {
						LogWrapper.w(LOG_TAG, "before update articles");
					  updateArticles(adapter);
						LogWrapper.w(LOG_TAG, "before clean");
						LogWrapper.w(LOG_TAG, "after clean");
				  }
				  // The dialog is dismissed whether or not the load succeeded.
				  if(progressDialog!=null && progressDialog.isShowing()){
					  progressDialog.dismiss();
				  }
				  if(e!=null){
					  ExceptionHandler.handleException(NewsListActivity.this, e, MpxApplication.app.getDefaultErrorMessagesMap());
				  }
			  };
		};

		asyncTask = newsTask;
		newsTask.execute(categories);
	}

	/**
	 * Returns at most two categories, in this order: the top article, then the rest. For 10
	 * articles, article 0 forms the top row and articles 1 to 9 form the section. Null or empty
	 * input gives an empty list.
	 */
	protected ArrayList<Category> prepareAdapter(INewsArticleItem[] topArticles, INewsArticleItem[] mostReadArticles, NewsCategory[] newsCategory) {
		ArrayList<Category> list = new ArrayList<Category>(4);

		Category topArticleCategory = createTopArticleCategory(topArticles);
		if (topArticleCategory != null) {
			list.add(topArticleCategory);
		}

		Category latestNewsCategory = createFlexibleAdapterCategoryForNewsArticlesFromNewsCategory(topArticles, newsCategory);
		if (latestNewsCategory != null) {
			list.add(latestNewsCategory);
		}

		return list;
	}

	protected void updateArticles(FlexibleCategorizedAdapter adapter) {
		setListAdapter(adapter);
	}

	protected Category createTopArticleCategory(INewsArticleItem[] result) {
		// Null or empty input gives no top-article category.
		if (result == null || (result != null && result.length == 0)) {
			return null;
		}
		final INewsArticleItem topArticle = result[0];
		// The provider below identifies each view by comparing viewId with the entries of this
		// array.
		final int[] topArticleItemsToUpdate = new int[] { R.id.imageViewTopArticleImage, R.id.textViewTopArticleHeader, R.id.textViewTopArticleDateTime };
		// Unlike the article section, no divider layout or title view ids are passed, and the
		// title is hidden below.
		topArticleCategory = new Category("TopArticle", -1, Constants.EMPTY_INT_ARRAY, R.layout.news_list_top_article,
				topArticleItemsToUpdate, new INewsArticleItem[] { topArticle }, new FlexibleArrayAdapterAbstractResourceProvider() {

			@Override
			public ResourceWrapper createResourceForViewIdAndPosition(int viewId, int position, Object itemAtPosition) {
				ResourceWrapper rw = null;
				if (viewId == topArticleItemsToUpdate[0]) {
					rw = new ResourceWrapper(null) {
						public void fillView(View view) {
							final ImageView viewImg = (ImageView) view;
							UIUtils.getScreenWidth(NewsListActivity.this);

							ImageLoader il = appWithImageLoader.getImageLoader();
							// Binding reads imgSrc[0], so getImgSrc must return at least one URL.
							final String[] imgSrc = topArticle.getImgSrc();
								ImageLoader.Callback callback = null;
								callback = new ImageLoader.Callback() {
									
									@Override
									public void onImageLoaded(ImageView view, String url) {
										LogWrapper.w(TAG, imgSrc[0]);
									}
									
									@Override
									public void onImageError(ImageView view, String url, Throwable error) {
										view.setImageResource(R.drawable.news_photo_default);
									}
								};
									
									
									
								ImageLoader.BindResult res = il.bind((ImageView) view, imgSrc[0], callback);
									// While the image is loading, or if binding fails at once, the
									// placeholder is shown. A later load error sets the
									// placeholder again through the callback.
									if(res.equals(ImageLoader.BindResult.ERROR) || res.equals(ImageLoader.BindResult.LOADING)){
										viewImg.setImageResource(R.drawable.news_photo_default);
									}
						};
					};
				} else if (viewId == topArticleItemsToUpdate[1]) {
					// The title is parsed as HTML, so markup in it is rendered rather than shown
					// as text.
					rw = new ResourceWrapper(Html.fromHtml(topArticle.getTitle()));
				} else if (viewId == topArticleItemsToUpdate[2]) {
					// The date pattern comes from the server-provided string and is read again on
					// each bind.
					String dateFormat = StandardApplication.getServerString(R.string.news_list_dateformat);
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					rw = new ResourceWrapper(topArticle.getUpdated(sdf));
				}
				return rw;
			};
		});
		topArticleCategory.setCategoryTitleHidden(true);
		return topArticleCategory;

	}

	protected Category createFlexibleAdapterCategoryForNewsArticlesFromNewsCategory(INewsArticleItem[] articles, NewsCategory[] newsCategory) {
		Category fac = null;
		// Returns null for null or empty input. A single article still creates the category, with
		// no items.
		if (articles != null && articles.length != 0) {
			String categoryName;
			// With a selection, only the first selected category names the section.
			if (newsCategory == null) {
				categoryName = getString(R.string.latestNews);
			} else {
				categoryName = newsCategory[0].getName();
			}

			final int[] categoryTitleViewsToUpdate = new int[] { R.id.textViewDividerTitle };
			final int[] viewsToUpdate = new int[] { R.id.imageViewArticleImage, R.id.textViewArticleTitle, R.id.textViewArticleDateTime, R.id.textViewArticleTeaser };

			// The first article is left out because it already forms the top row. For 10 articles
			// this array holds articles 1 to 9 at positions 0 to 8.
			final INewsArticleItem[] articlesMinusTop = new INewsArticleItem[articles.length - 1];
			System.arraycopy(articles, 1, articlesMinusTop, 0, articlesMinusTop.length);
			final String categoryTitle = categoryName;
			category = new Category(categoryName, R.layout.news_list_category_divider, categoryTitleViewsToUpdate, R.layout.news_list_item, viewsToUpdate,
					articlesMinusTop, new FlexibleArrayAdapterAbstractResourceProvider() {

						@Override
						public ResourceWrapper createResourceForViewIdAndPosition(int viewId, int position, Object itemAtPosition) {
							ResourceWrapper rw = null;
							// position -1 is the category title row
							if (position == -1) {
								rw = new ResourceWrapper(null) {
									public void fillView(View view) {
										((TextView) view).setText(categoryTitle);
									};
								};
							} else {
								// position indexes articlesMinusTop, not the original articles
								// array.
								final INewsArticleItem article = articlesMinusTop[position];
								if (viewId == viewsToUpdate[0]/* R.id.imageViewArticleImage */) {
									rw = new ResourceWrapper(null) {
										public void fillView(View view) {
											ImageLoader il = appWithImageLoader.getImageLoader();
											ImageLoader.BindResult res = il.bind((ImageView) view, article.getImgSrc()[0], new ImageLoader.Callback() {
												
												@Override
												public void onImageLoaded(ImageView view, String url) {
													LogWrapper.w(TAG, article.getImgSrc()[0]);
									
													// Only a successful load makes the image view
													// visible.
													view.setVisibility(View.VISIBLE);
												}
												
												@Override
												public void onImageError(ImageView view, String url, Throwable error) {
													view.setImageResource(R.drawable.news_photo_default);
													// On failure the placeholder is set but the view is
													// hidden, so the row shows no image.
													view.setVisibility(View.GONE);
												}
											});
											// The image view stays hidden while loading until
											// onImageLoaded makes it visible.
											if(res.equals(ImageLoader.BindResult.ERROR) || res.equals(ImageLoader.BindResult.LOADING)){
												((ImageView) view).setImageResource(R.drawable.news_photo_default);
												view.setVisibility(View.GONE);
											}
											
											ImagesUtils.getInstance();
											ImagesUtils.showUsedMemory(NewsListActivity.this);
										}

									};
								} else if (viewId == viewsToUpdate[1]/* R.id.textViewArticleTitle */) {
									int defaultLen = StandardApplication.getServerInteger(R.integer.news_list_title_length);
									// The title is shortened to the server-configured length
									// before the HTML is parsed.
									String title = Utils.ellipsizeText(article.getTitle(), defaultLen, true);
									rw = new ResourceWrapper(Html.fromHtml(title));
								} else if (viewId == viewsToUpdate[2]/* R.id.textViewArticleDateTime */) {
									String dateFormat = StandardApplication.getServerString(R.string.news_list_dateformat);
									SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
									Object value = article.getUpdated(sdf);
									rw = new ResourceWrapper(value);
								} else if (viewId == viewsToUpdate[3]/* R.id.textViewArticleTeaser */) {
									int teaserLen = StandardApplication.getServerInteger(R.integer.news_list_teaser_length);
									// The teaser length is also server-configured and is passed to
									// the article to apply.
									Object value = article.getTeaser(teaserLen);
									rw = new ResourceWrapper(value);
								}
							}
							return rw;
						}

					});
			fac = category;

		}
		return fac;
	}

	@Override
	public void onCategorySelected(NewsCategory category) {
		// Clears the list as onPause does, but without prepareToClean. The reload reads the
		// selection from newsCategorySelector, not from the argument.
		if (adapter != null) {
			setListAdapter(null);
			adapter.clear();
			clean();
			adapter.notifyDataSetChanged();
		}
		
		refreshCategory();
	}

	@Override
	public void onCanceled() {
		// This callback and onPreExecute and onPostExecute switch the layout's
		// android.R.id.progress view: it is shown before work starts and hidden when work ends or
		// is canceled.
		findViewById(android.R.id.progress).setVisibility(View.GONE);
		
	}

	@Override
	public void onPreExecute() {
		findViewById(android.R.id.progress).setVisibility(View.VISIBLE);		
	}

	@Override
	public void onException(Exception ex) {
		// The message is looked up in the application's default error-message map and shown as a
		// short toast.
		String message = ExceptionHandler.getExceptionSpecialString(NewsListActivity.this, StandardApplication.getInstance(NewsListActivity.this).getDefaultErrorMessagesMap(), ex);
		Toast.makeText(NewsListActivity.this, message, Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onPostExecute() {
		findViewById(android.R.id.progress).setVisibility(View.GONE);		
	}
}
