/*
 * Builds a horizontal row of toggle buttons from an ordered map of category keys to display names,
 * and tracks which category is selected. The constructor looks up its views in the activity, so
 * the activity's content must already hold the category root layout, both arrow images and the
 * scroll view. The first map entry becomes the initially checked button. A shared check listener
 * restyles the buttons and reports each selection to the caller. The same instance is the scroll
 * view's listener and shows or hides the edge arrows as the row scrolls.
 */
package dk.tallazo.feedreader.lib.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtHorizontalScrollView;
import dk.tallazo.android.core.ui.ScrollListener;
import dk.tallazo.android.core.ui.ToggleButton;
import dk.tallazo.android.core.ui.ToggleButtonGroup;
import dk.tallazo.feedreader.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoCategorySelector implements ScrollListener {
    protected static VideoCategorySelector videoCategorySelector;
    protected static final String LOG_TAG = "NEWSLIB";
    protected String selectedCategory;
    protected View arrowLeft;
    protected View arrowRight;

    /**
     * Returns null with a warning, rather than throwing, when the activity is null; otherwise it
     * runs the constructor with the same arguments.
     */
    public static VideoCategorySelector initVideoCategorySelector(Activity activity, VideoCategorySelectionListener listener, LinkedHashMap<String, String> categoryHashMap) {
        VideoCategorySelector selector;
        if (activity != null) {
            selector = new VideoCategorySelector(activity, listener, categoryHashMap);
        } else {
            LogWrapper.w(LOG_TAG, "Activity must not be null");
            selector = null;
        }
        return selector;

    }

    /**
     * The map is iterated in insertion order, so that order decides the button order. An empty map
     * makes the first it.next() throw NoSuchElementException.
     */
    public VideoCategorySelector(final Activity activity, final VideoCategorySelectionListener listener, LinkedHashMap<String, String> categoryHashMap) {
        final Iterator<Map.Entry<String, String>> it = categoryHashMap.entrySet().iterator();
        arrowLeft = activity.findViewById(R.id.imageViewArrowLeft);
        arrowRight = activity.findViewById(R.id.imageViewArrowRight);
        ToggleButtonGroup<ToggleButton> toggleButtonGroup = new ToggleButtonGroup<ToggleButton>();

        LinearLayout rootLayout = (LinearLayout) activity.findViewById(R.id.rootCategorySelector);
        // The first entry is handled apart from the rest: it gets the checked text style and,
        // unlike the others, no explicit id.
        Map.Entry<String, String> latestNewsCategory = it.next();
        final ToggleButton latestNewsToggleButton = new ToggleButton(activity);
        latestNewsToggleButton.setText(latestNewsCategory.getValue());

        latestNewsToggleButton.setBackgroundResource(R.drawable.news_category_button);
        latestNewsToggleButton.setTag(latestNewsCategory.getKey());
        latestNewsToggleButton.setTextAppearance(activity, R.style.textNewsCategorySelector);
        toggleButtonGroup.addToggleButton(latestNewsToggleButton);
        rootLayout.addView(latestNewsToggleButton);

        // Ids for the remaining buttons count up from 500, so the second entry gets 500, the third
        // gets 501, and so on.
        int nrCategories = 500;
        while (it.hasNext()) {
            Map.Entry<String, String> cat = it.next();
            ToggleButton toggleButton = new ToggleButton(activity);
            toggleButton.setText(cat.getValue());
            toggleButton.setTextAppearance(activity, R.style.textNewsCategorySelectorUnchecked);
            toggleButton.setBackgroundResource(R.drawable.news_category_button);
            toggleButton.setTag(cat.getKey());
            toggleButton.setId(nrCategories++);
            toggleButtonGroup.addToggleButton(toggleButton);
            rootLayout.addView(toggleButton);
        }

        // Ensure that the latest news category is as such always selected
        latestNewsToggleButton.setChecked(true);
        // Holds the map key, not the display name, of the current category.
        selectedCategory = latestNewsCategory.getKey();

        toggleButtonGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Remembers the last button checked through this listener. While it is null, the first
            // button is the one restyled as unchecked.
            protected CompoundButton checkedButton;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String category = (String) buttonView.getTag();
                // The key is recorded on every callback, whether a button became checked or
                // unchecked, so the field reflects whichever event arrived last.
                selectedCategory = category;
                // With a null listener nothing happens beyond the key update; the style changes
                // are skipped too.
                if (listener != null) {
                    if (isChecked == Boolean.TRUE) {
                        buttonView.setTextAppearance(activity, R.style.textNewsCategorySelector);

                        if (checkedButton != null) {
                            checkedButton.setTextAppearance(activity, R.style.textNewsCategorySelectorUnchecked);
                        } else {
                            latestNewsToggleButton.setTextAppearance(activity, R.style.textNewsCategorySelectorUnchecked);
                        }
                        checkedButton = buttonView;
                    }

                    // The listener receives the button's display text, not its key, and it is also
                    // called for unchecked events.
                    listener.onCategorySelected((String) buttonView.getText());
                }
            }
        });

        final ExtHorizontalScrollView extHScrollView = (ExtHorizontalScrollView) activity.findViewById(R.id.extHorizontalScrollView);
        extHScrollView.setScrollListener(this);
        ViewTreeObserver vto = extHScrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Show the right arrow once the content turns out to be wider than the scroll view
                int childWidth = extHScrollView.getChildAt(0).getMeasuredWidth();
                // Amount by which the content overflows the view. Example: content 900 px wide in
                // a 600 px view with 10 px padding on each side gives 900 - 600 + 20 = 320, so the
                // right arrow is shown.
                int max = childWidth - extHScrollView.getWidth() + extHScrollView.getPaddingRight() + extHScrollView.getPaddingLeft();
                if (max > 0) {
                    arrowRight.setVisibility(android.view.View.VISIBLE);
                }
                ViewTreeObserver obs = extHScrollView.getViewTreeObserver();
                // Removing the listener here makes the measurement run only once, after the first
                // layout pass.
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onStickToLeftBorder(boolean stick) {
        // The left arrow is hidden while the row sits at its left edge and shown otherwise;
        // onStickToRightBorder does the same for the right arrow.
        int visibility = android.view.View.VISIBLE;
        if (stick) {
            visibility = android.view.View.INVISIBLE;
        }
        arrowLeft.setVisibility(visibility);
    }

    @Override
    public void onStickToRightBorder(boolean stick) {
        int visibility = android.view.View.VISIBLE;
        if (stick) {
            visibility = android.view.View.INVISIBLE;
        }
        arrowRight.setVisibility(visibility);
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

}
