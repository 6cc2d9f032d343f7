/*
 * Lists the news categories from CategoryDao and marks each enabled one with a check. Tapping a
 * row toggles that category in the DAO and refreshes only that row's mark. When the list view is a
 * TouchListView, dragging a row moves it within categoriesList and stores the whole list in its
 * new order. On every resume a background task reloads the categories, replacing both
 * categoriesList and listAdapter.
 */
package dk.tallazo.feedreader.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.app.StandardListActivity;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.SimpleAsyncTask;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapter;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.dao.CategoryDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Activity which lists the news categories and lets the user enable and reorder them.
 * 
 */
public class SettingsManageCategoriesActivity extends StandardListActivity {
	protected static final String LOG_TAG = SettingsManageCategoriesActivity.class.getSimpleName();
	
	protected LinearLayout settingsGeneral;
	protected LinearLayout settingsCategory;
	protected ImageButton settingsCategoryButton;
	protected CheckBox registationCheckbox;
	protected boolean isRegisteredForC2DM;
	protected LinearLayout nyhedernLayout;
	protected FlexibleArrayAdapter<NewsCategory> listAdapter;
	/**
	 * A mutable copy that backs listAdapter. drop() reorders it in place, so both the adapter and
	 * the stored order follow it.
	 */
	List<NewsCategory> categoriesList;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getAnalytics(this).event(getClass().getSimpleName());
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		settingsCategoryButton = (ImageButton) this.findViewById(R.id.settingsCategoryButton);
		registationCheckbox = (CheckBox) findViewById(R.id.registartionCheckBox);
		settingsCategory = (LinearLayout) findViewById(R.id.categoriesView);
		settingsGeneral = (LinearLayout) findViewById(R.id.settingsView);
		nyhedernLayout = (LinearLayout) findViewById(R.id.nyhedskategorierLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The categories are reloaded on every resume, so changes made elsewhere show up on
		// return.
		createAndSetCategoriesListAdapter();

	}

	@Deprecated
	@SuppressWarnings("deprecation")
	protected void onListItemClick(ListView listView, View view, int position, long id) {

		// The cast assumes every list item is a NewsCategory.
		NewsCategory category = (NewsCategory) listView.getItemAtPosition(position);
		CategoryDao.getInstance(this).toggleCategory(category);
		View checkView = view.findViewById(R.id.check);
		// Only the tapped row's check view is updated; the rest of the list is not redrawn.
		setCategoryCheckBox(checkView, category);

	}

	private void createAndSetCategoriesListAdapter() {

		SimpleAsyncTask<NewsCategory[]> task = new SimpleAsyncTask<NewsCategory[]>(this, R.string.loadingData) {
			Exception e;

			@Override
			protected NewsCategory[] backgroundTask(Void... params) throws Exception {
				NewsCategory[] categories;
				
				categories = CategoryDao.getInstance(SettingsManageCategoriesActivity.this).getCategories();
				
				return categories;
			}

			@Override
			protected void onPostExecute(NewsCategory[] result) {
				super.onPostExecute(result);
				if (e != null) {
					ExceptionHandler.handleException(SettingsManageCategoriesActivity.this, e);
				} else if (result != null) {
					
					listAdapter = createCategoriesListAdapter(result);
					setListAdapter(listAdapter);
					ListView listView = getListView();
					// Drag-and-drop reordering is available only when the layout's list view is a
					// TouchListView.
					if(listView instanceof TouchListView){
						((TouchListView)listView).setDropListener(new TouchListView.DropListener() {
							
							@Override
							public void drop(int from, int to) {
								LogWrapper.d(LOG_TAG , "from: "+from+" to: " + "["+to+"]");
								
								// Example: for [A, B, C, D] and drop(0, 2), removing A gives [B,
								// C, D], and inserting it at 2 gives [B, C, A, D].
								NewsCategory temp = categoriesList.get(from);
								categoriesList.remove(from);
								categoriesList.add(to, temp);
								// LinkedHashSet keeps the list order and drops any elements that
								// are equal to an earlier one.
								HashSet<NewsCategory> categoriesSet = new LinkedHashSet<NewsCategory>(categoriesList);
								CategoryDao.getInstance(SettingsManageCategoriesActivity.this).storeCategories(categoriesSet);
								listAdapter.notifyDataSetChanged();
								
							}
						});
					}
				}
			}
		};
		task.execute();

	}

	protected FlexibleArrayAdapter<NewsCategory> createCategoriesListAdapter(NewsCategory[] categories) {
		int[] viewsToUpdate = new int[] { R.id.title, R.id.check };

		// The array is copied into an ArrayList because the fixed-size list from Arrays.asList
		// cannot take the remove and add calls made by drop.
		categoriesList = new ArrayList<NewsCategory>(Arrays.asList(categories));
		
		
		FlexibleArrayAdapter<NewsCategory> adapter = new FlexibleArrayAdapter<NewsCategory>(getApplicationContext(), categoriesList,
				R.layout.settings_item, viewsToUpdate, new FlexibleArrayAdapterAbstractResourceProvider() {

					@Override
					public ResourceWrapper createResourceForViewIdAndPosition(int viewId, final int position, Object itemAtPosition) {

						// Each fillView reads categoriesList at this position when the row is
						// filled, so after a reorder and notifyDataSetChanged the rows show the
						// new order.
						if (viewId == R.id.title) {
							return new ResourceWrapper(null) {
								@Override
								public void fillView(View view) {
									TextView textView = (TextView) view;
									textView.setText((categoriesList.get(position).getName()));
								}
							};
						} else if (viewId == R.id.check) {
							return new ResourceWrapper(null) {
								@Override
								public void fillView(View view) {
									setCategoryCheckBox(view, categoriesList.get(position));
								}
							};

						} else {
							// Any other view id in the row gets no resource.
							return null;
						}
					}

				}, true);
		return adapter;
	}

	/**
	 * The check view must be a CheckedTextView, or the cast fails.
	 */
	protected void setCategoryCheckBox(View view, NewsCategory category) {
		((CheckedTextView) view).setChecked(category.isEnabled());
	}

}
