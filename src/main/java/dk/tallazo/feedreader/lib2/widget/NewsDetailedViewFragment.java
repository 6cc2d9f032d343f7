/*
 * Shows one news article as a list-based page, filled by a single-category adapter built from the
 * article. In onCreate the article comes either from the feed library's storage, by feed id and
 * page index, or from a serialized article in the arguments; the adapter is then built from it and
 * set on the list. The options menu groups share, font-size and alert actions under one submenu,
 * and selections are told apart by each item's alphabetic shortcut. The connector stored in
 * onAttach is what the storage lookup in onCreate depends on, and the fragment lifecycle runs
 * onAttach first.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleCategorizedAdapter;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.ItemsStorage;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.sharing.ShareToFacebook;
import dk.tallazo.feedreader.lib2.viewmodels.DefaultViewModel;

import java.io.Serializable;

public class NewsDetailedViewFragment extends SherlockListFragment {

	static final String TAG = "NEWSLIB";

	/**
	 * Boolean argument key; when true the related-news subclass leaves out the related list.
	 */
	public static final String PARAM_NEWS_DISABLE_RELATED = "PARAM_NEWS_DISABLE_RELATED";

	/**
	 * The article shown; stays null when neither the storage lookup nor the serialized argument
	 * yields one.
	 */
	private INewsArticleItem itemFromFeed;
	private FeedLibrary lib;
	protected FeedLibrary.FeedLibraryToApplicationConnectorProvider activityConnector;
	protected String feedId;
	/**
	 * Position of the article in its feed, read from the "itemIndex" argument and defaulting to 0.
	 */
	protected int pageIndex;
	/**
	 * Total pages, taken from the storage count in the feed path or from the "total_pages"
	 * argument otherwise; 0 when neither applies.
	 */
	protected int itemsCount;

	/**
	 * Created in onCreate and left package-visible so the related-news subclass can wrap it in a
	 * merged adapter.
	 */
	FlexibleCategorizedAdapter flexibleCategorizedAdapter;
	private MenuItem menuItemFontSize;
	private MenuItem menuItemShare;
	private MenuItem menuItemAlerts;
	protected String appTitleForShare;

	// Factory Methods

	static NewsDetailedViewFragment newInstance(Bundle args) {

		// A null bundle is replaced by an empty one so getArguments() is non-null and onCreate
		// takes its arguments branch and builds the adapter.
		LogWrapper.d(TAG, "newInstance: " + args);

		NewsDetailedViewFragment fragment = new NewsDetailedViewFragment();
		if (args == null) {
			fragment.setArguments(new Bundle());
		} else {
			fragment.setArguments(args);
		}

		return fragment;
	}

	// Fragment Life Cycle

	@Override
	public void onAttach(Activity activity) {
		LogWrapper.d(TAG, "onAttach:");
		super.onAttach(activity);
		// The connector is kept only when the activity implements the interface; otherwise it
		// stays null and the storage lookup in onCreate fails inside its try block, leaving no
		// article.
		if (activity instanceof FeedLibrary.FeedLibraryToApplicationConnectorProvider) {
			this.activityConnector = (FeedLibrary.FeedLibraryToApplicationConnectorProvider) activity;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		LogWrapper.d(TAG, "onCreate: savedInstanceState: "
				+ (savedInstanceState == null ? "null" : "savedInstanceState"));

		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// The feed path wins: a non-null "feedId" loads the article from storage and ignores any
		// serialized article; otherwise the serialized article and "total_pages" are used.
		if (arguments != null) {
			// Items fetched from Library-controlled ArticleCache
			pageIndex = arguments.getInt("itemIndex", 0);
			feedId = arguments.getString("feedId");
			if (feedId != null) {
				setItemFromFeed(getNewsArticleItemFromFeedLibrary());
			}

			// Previously fetched
			else {
				Serializable fromParcelableExtra = arguments.getSerializable("PARAM_NEWS_ARTICLE_INSTANCE");
				if (fromParcelableExtra != null) {
					setItemFromFeed((INewsArticleItem) fromParcelableExtra);
					itemsCount = arguments.getInt("total_pages", 0);
				}
			}

			// Built after the article and counts are set, because the category reads the article,
			// pageIndex and itemsCount when it is created.
			flexibleCategorizedAdapter = FlexibleCategorizedAdapter.createAdapter(getActivity(),
					getFlexibleAdapterCategoriesForDetailedView(), true);
			setListAdapter(flexibleCategorizedAdapter);
		}
	}

	/**
	 * Reads the count and the article at pageIndex for feedId from storage, also setting the lib
	 * field; any exception, such as a null connector or a failed cast, is logged and yields null.
	 */
	private INewsArticleItem getNewsArticleItemFromFeedLibrary() {
		INewsArticleItem itemFromFeed = null;
		try {
			lib = FeedLibrary.ensureInstance(activityConnector.getConnector());
			ItemsStorage storage = lib.getStorage(null);
			itemsCount = storage.getItemsCount(feedId);
			itemFromFeed = (INewsArticleItem) storage.getItemFromFeed(feedId, pageIndex);
		} catch (Exception e) {
			LogWrapper.w(TAG, "Unable to get news item from cache.", e);
		}
		return itemFromFeed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogWrapper.d(TAG, "onCreateView:");

		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		ListView listView = (ListView) contentView.findViewById(android.R.id.list);
		// No fading edge and a transparent cache hint let the page background show through while
		// scrolling instead of a solid fill.
		listView.setVerticalFadingEdgeEnabled(false);
		// Transparent cache color hint
		listView.setCacheColorHint(Color.TRANSPARENT);

		return contentView;

	}

	/**
	 * Final so subclasses extend this step through onActivityCreated_Hook, which runs after the
	 * superclass call.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		LogWrapper.d(TAG, "onActivityCreated:");
		super.onActivityCreated(savedInstanceState);
		onActivityCreated_Hook(savedInstanceState);
		getListView().setCacheColorHint(android.R.color.transparent);

	}

	/**
	 * Hook called from onActivityCreated().
	 * 
	 * @param savedInstanceState
	 */
	protected void onActivityCreated_Hook(Bundle savedInstanceState) {
		try {
			// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
			// called.
			setHasOptionsMenu(true);
			LogWrapper.d(TAG, "onActivityCreated:");
		} catch (Exception e) {
			LogWrapper.e(TAG, "", e);
		}
	}

	protected Category[] getFlexibleAdapterCategoriesForDetailedView() {
		FragmentActivity activity = this.getActivity();
		// The font size is the configured base (12 when unset) plus the user's increment, which the
		// view model adds when it fills the page. For example, an increment of 2 gives 14.
		float fontSizeBase = MpxApplication.getSyncAppConstantAsFloat("news.font.baseSize", 12);
		Category[] newsDetailedViewCategoriesForPortrait = new Category[] { DefaultViewModel
				.createArticleCategoryForPortrait(activity, getItemFromFeed(), pageIndex, itemsCount, fontSizeBase, null) };
		return newsDetailedViewCategoriesForPortrait;
	}

	/**
	 * Logs the click; the related-news subclass calls this before forwarding the click to its
	 * activity.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("FragmentList", "Item clicked: " + id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		boolean showFontSize = showEditFontSize();
		boolean showShareArticle = showShareArticle();
		boolean showAlerts = showEditAlerts();

		// The show methods return true here but are public so subclasses can drop actions; when
		// all three return false no submenu is added.
		if (showFontSize || showShareArticle || showAlerts) {
			SubMenu submenu = menu.addSubMenu("Actions");
			MenuItem item = submenu.getItem();
			item.setIcon(R.drawable.core_ic_actionbar_edit);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			if (showShareArticle) {
				menuItemShare = submenu.add(R.string.share_article);
				// Shortcuts double as item identity in onOptionsItemSelected, so 's', 'c' and 'o'
				// must stay distinct.
				menuItemShare.setAlphabeticShortcut(getShareShortCut());
				menuItemShare.setIcon(R.drawable.core_ic_actionbar_edit);
			}
			if (showFontSize) {
				menuItemFontSize = submenu.add(R.string.edit_font_size);
				menuItemFontSize.setAlphabeticShortcut(getFontSizeShortCut());
				menuItemFontSize.setIcon(R.drawable.core_ic_actionbar_edit);
			}
			if (showAlerts) {
				menuItemAlerts = submenu.add(R.string.edit_alert);
				menuItemAlerts.setAlphabeticShortcut(getEditAlertsShortCut());
				menuItemAlerts.setIcon(R.drawable.core_ic_actionbar_edit);
			}
		}
	}

	private char getEditAlertsShortCut() {
		return 'o';
	}

	private char getFontSizeShortCut() {
		return 'c';
	}

	private char getShareShortCut() {
		return 's';
	}

	public boolean showEditAlerts() {
		return true;
	}

	public boolean showShareArticle() {
		return true;
	}

	public boolean showEditFontSize() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogWrapper.d(TAG, "onOptionsItemSelected:" + item.getAlphabeticShortcut());
		boolean result = true;
		char alphabeticShortcut = item.getAlphabeticShortcut();
		// Any item whose shortcut matches none of the three returns false, so the host activity or
		// other fragments can handle it.
		if (alphabeticShortcut == getFontSizeShortCut()) {
			openFontSizeDialog();
		} else if (alphabeticShortcut == getShareShortCut()) {
			shareOptionClicked();
		} else if (alphabeticShortcut == getEditAlertsShortCut()) {
			editAlertClicked();
		} else {
			result = false;
		}
		return result;
	}

	public void editAlertClicked() {
	}

	public void shareOptionClicked() {
		ShareToFacebook.share(getActivity(), getItemFromFeed());
	}

	public void openFontSizeDialog() {
		// Shows the font size dialog through this fragment's manager under the tag "dialog".
		ChangeFontSizeDialog newFragment = new ChangeFontSizeDialog();
		newFragment.setShowsDialog(true);
		newFragment.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onStart() {
		// This and the following lifecycle overrides only log and defer to the superclass.
		LogWrapper.d(TAG, "onStart:");
		super.onStart();
	}

	@Override
	public void onResume() {
		LogWrapper.d(TAG, "onResume:");
		super.onResume();
	}

	@Override
	public void onPause() {
		LogWrapper.d(TAG, "onPause:");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogWrapper.d(TAG, "onStop:");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogWrapper.d(TAG, "onDestroyView:");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogWrapper.d(TAG, "onDestroy:");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		LogWrapper.d(TAG, "onDetach:");
		super.onDetach();
	}

	public INewsArticleItem getItemFromFeed() {
		return itemFromFeed;
	}

	/**
	 * Called from onCreate with whichever source supplied the article.
	 */
	public void setItemFromFeed(INewsArticleItem itemFromFeed) {
		this.itemFromFeed = itemFromFeed;
	}

}
