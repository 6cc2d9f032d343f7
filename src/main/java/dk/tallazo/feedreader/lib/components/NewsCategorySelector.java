/*
 * Builds a horizontally scrolling row of toggle tabs inside the activity's category selector
 * layout, one per category returned by CategoryDao.getSelectedCategories. The choice is kept by
 * category name in the default Properties under a fixed key. On construction the stored name picks
 * which tab starts checked, falling back to the first tab. Each checked change rewrites the name
 * and forwards the category to the listener, and getSelectedCategory reads it back. A one-shot
 * layout pass makes each tab about half the screen wide and shows the right arrow when the row
 * overflows; after that, the scroll view's border callbacks toggle the arrows.
 */
package dk.tallazo.feedreader.lib.components;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtHorizontalScrollView;
import dk.tallazo.android.core.ui.ScrollListener;
import dk.tallazo.android.core.ui.ToggleButton;
import dk.tallazo.android.core.ui.ToggleButtonGroup;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.dao.CategoryDao;

public class NewsCategorySelector implements ScrollListener
{

	protected static final String LOG_TAG = "NEWSLIB";
	/**
	 * Negative right margin in dip placed between tabs so neighbouring tabs overlap; it is scaled
	 * by screen density at layout time.
	 */
	protected static final int SELECTOR_DRAWABLE_MARGIN = -12; // in dip
	/**
	 * Properties key holding the name of the selected category.
	 */
	protected static final String SELECTED_CATEGORY = "selected.category";

	/**
	 * Button that is currently checked; set at construction and updated when a tab becomes checked
	 * while a listener is present.
	 */
	protected CompoundButton checkedButton;
	protected static final String TAG = "NEWSLIB";
	/**
	 * Set true when the stored category name matches a tab after the first; while it stays false,
	 * the first tab is checked by default.
	 */
	protected boolean notForside;
	protected Properties props = Properties.getDefaultProperties();
	protected View arrowLeft, arrowRight;

	/**
	 * Divisor of the screen width that gives the base tab width.
	 */
	protected static final int NUMBER_OF_TABS_ON_SCREEN = 2;

	/**
	 * Returns null and logs a warning instead of throwing when the activity is null; otherwise the
	 * constructor expects the activity's layout to contain the selector, arrow and scroll views.
	 */
	public static NewsCategorySelector initNewsCategorySelector(Activity activity, final NewsCategorySelectionListener listener)
	{
		NewsCategorySelector newsCategorySelector = null;
		if (activity != null)
			newsCategorySelector = new NewsCategorySelector(activity, listener);
		else
		{
			LogWrapper.w(LOG_TAG, "Activity must not be null");
		}
		return newsCategorySelector;
	}

	LinearLayout selectorLayout;

	/**
	 * Categories in tab order; index 0 becomes the leading tab, which is also the fallback
	 * selection.
	 */
	NewsCategory selectedCategories[];

	public NewsCategorySelector(final Activity activity, final NewsCategorySelectionListener listener)
	{
		arrowLeft = activity.findViewById(R.id.imageViewArrowLeft);
		arrowRight = activity.findViewById(R.id.imageViewArrowRight);

		ToggleButtonGroup<ToggleButton> group = new ToggleButtonGroup<ToggleButton>();

		selectorLayout = (LinearLayout) activity.findViewById(R.id.rootCategorySelector);
		
		selectorLayout.removeAllViews();
		CategoryDao categoryDao = CategoryDao.getInstance(activity);

		// Create a button for each category, tag it with the category and set its text.
		selectedCategories = categoryDao.getSelectedCategories();
		// With no categories, no tabs, change listener or layout pass are set up.
		if (selectedCategories != null && selectedCategories.length > 0)
		{
			// The first category's tab uses the same white text style when on and off, and gets no
			// explicit id, unlike the later tabs.
			NewsCategory latestNewsCategory = selectedCategories[0];
			LayoutInflater inflater = LayoutInflater.from(activity);
			ToggleButton latestNewsToggleButton = (ToggleButton) inflater.inflate(R.layout.categoryselector_singlebutton, null);
			latestNewsToggleButton.setTextAppearanceOn(R.style.textNormalWhite);
			latestNewsToggleButton.setTextAppearanceOff(R.style.textNormalWhite);
			latestNewsToggleButton.setText(latestNewsCategory.getName());
			latestNewsToggleButton.setTag(latestNewsCategory);
			group.addToggleButton(latestNewsToggleButton);
			selectorLayout.addView(latestNewsToggleButton);
			// Later tabs get consecutive view ids starting at 500, so the second category gets
			// 500, the third 501, and so on.
			int toggleNumber = 500;
			String selectedCategoryName = props.get(SELECTED_CATEGORY, null);
			LogWrapper.w("NEWSLIB", ""+ selectedCategoryName);
			for (int i = 1; i < selectedCategories.length; i++)
			{
				NewsCategory category = selectedCategories[i];
				ToggleButton button = (ToggleButton) inflater.inflate(R.layout.categoryselector_singlebutton, null);
				button.setTextAppearanceOn(R.style.textNewsCategorySelector);
				button.setTextAppearanceOff(R.style.textNewsCategorySelectorUnchecked);
				button.setText(category.getName());
				button.setTag(category);
				button.setClickable(Boolean.TRUE);
				button.setId(toggleNumber++);
				group.addToggleButton(button);
				selectorLayout.addView(button);
				// A match checks this tab before the group listener is attached, so this initial
				// check does not reach the selection listener. If several names match,
				// checkedButton ends on the last one.
				if(category.getName().equals(selectedCategoryName))
				{
					button.setChecked(Boolean.TRUE);
					button.setTextAppearance(activity, R.style.textNewsCategorySelector);
					notForside = Boolean.TRUE;// The category previously selected is not="Forside"
					checkedButton = button;
					LogWrapper.w("NEWSLIB", "selectedCategoryName " + selectedCategoryName );
				}
				LogWrapper.w("NEWSLIB", "category " + category.getName() + " "+ button.isClickable() );

				
			}

			// When no later tab matched, including when no name was stored yet, the first tab is
			// checked and its name is stored as the selection.
			if(notForside == false)
			{
				latestNewsToggleButton.setChecked(Boolean.TRUE);
				props.put(SELECTED_CATEGORY, latestNewsCategory.getName(), Boolean.TRUE);
				checkedButton = latestNewsToggleButton;
				LogWrapper.w("NEWSLIB", "latestNewsCategory.getName() " +  latestNewsCategory.getName() );
			}
			// The changed button's category name is stored for every change event; the listener is
			// called only when it is non-null, and checkedButton follows only buttons that became
			// checked.
			group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Get the category of the button and pass it to onCategorySelected
					NewsCategory selectedCategory = (NewsCategory) buttonView.getTag();
					props.put(SELECTED_CATEGORY, selectedCategory.getName(), Boolean.TRUE);
					if (listener != null)
					{
						if(isChecked == Boolean.TRUE)
						{
							checkedButton = buttonView;
						}
						listener.onCategorySelected(selectedCategory);
					}
				}
			});

			// add the listener
			final ExtHorizontalScrollView extHScrollView = (ExtHorizontalScrollView) activity.findViewById(R.id.extHorizontalScrollView);

			extHScrollView.setScrollListener(this);

			// init layout params for each tab
			ViewTreeObserver vto = extHScrollView.getViewTreeObserver();

			// Sizing runs after layout so the scroll view's measured height and width are known;
			// the listener removes itself at the end so it runs once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{

					DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

					int screenWidth = displayMetrics.widthPixels;

					int tabWidth = screenWidth / NUMBER_OF_TABS_ON_SCREEN;

					// Example: a 720 px wide screen at density 2 with 4 tabs gives a base width of
					// 360, a margin of -24 and a correction of -6. Each tab is then 354 px wide
					// and the whole row is 354*4 - 24*3 = 1344 px.
					int margin = (int) (SELECTOR_DRAWABLE_MARGIN * displayMetrics.density);

					// The child count is at least one here because the first tab is always added.
					int tabWidthCorrection = margin / selectorLayout.getChildCount();

					tabWidth += tabWidthCorrection;
					// Every tab takes the full measured height of the scroll view.
					int tabHeight = extHScrollView.getMeasuredHeight();

					int correctedTabWith = tabWidth * selectorLayout.getChildCount() + margin * (selectorLayout.getChildCount() - 1);

					for (int i = 0; i < selectorLayout.getChildCount(); i++)
					{
						ToggleButton cb = (ToggleButton) selectorLayout.getChildAt(i);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cb.getLayoutParams();
						lp.width = tabWidth;
						lp.height = tabHeight;

						LogWrapper.d(LOG_TAG, String.format("category tab: w=%d, h=%d, right=%d", tabWidth, tabHeight, margin));
						// the last tab has 0 margin on the right side
						if (i < selectorLayout.getChildCount() - 1)
						{
							lp.setMargins(0, 0, margin, 0);
						}
						cb.setLayoutParams(lp);

					}

					// set the visibility of the arrow button if needed
					int firstInvisibleTabOnScreen = correctedTabWith - extHScrollView.getWidth() + extHScrollView.getPaddingRight() + extHScrollView.getPaddingLeft();
					// A positive value means the row is wider than the scroll view's content area.
					// For example, 1344 against a 720 px view without padding gives 624, so the
					// right arrow is shown.
					if (firstInvisibleTabOnScreen > 0)
					{
						arrowRight.setVisibility(View.VISIBLE);
					}

					// the layout only has to be set up once
					ViewTreeObserver obs = extHScrollView.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
				}

			});

		}
	}

	@Override
	public void onScrollChanged(View view, int l, int t, int oldl, int oldt)
	{
	}

	@Override
	public void onStickToLeftBorder(boolean isAtLeftBorder)
	{
		// The left arrow is hidden only while the scroll view sits at its left edge.
		int visibility = isAtLeftBorder ? View.INVISIBLE : View.VISIBLE;
		arrowLeft.setVisibility(visibility);
	}

	@Override
	public void onStickToRightBorder(boolean isAtRightBorder)
	{
		// Same rule for the right arrow at the right edge; this replaces the visibility set after
		// the first layout.
		int visibility = isAtRightBorder ? View.INVISIBLE : View.VISIBLE;
		arrowRight.setVisibility(visibility);
	}

	/**
	 * Compares the stored name with each category's name and returns the first match, or null when
	 * nothing is stored or no category has that name.
	 */
	public NewsCategory getSelectedCategory()
	{
		String selectedCategoryName = props.get(SELECTED_CATEGORY, null);
		NewsCategory selected = null;
		for (NewsCategory newsCategory : selectedCategories)
		{
			if (newsCategory.getName().equals(selectedCategoryName))
			{
				selected = newsCategory;
				break;
			}
		}
		return selected;
	}
}
