/*
 * Horizontal, scrollable tab strip that shows one toggle button per filtered feed from the feed
 * library and stores the chosen feed's id in the default properties. init runs from the
 * constructor and from notifyDatasetChanged. It rebuilds the buttons, restores the stored
 * selection or falls back to the first feed, and hooks the button group so each later check goes
 * through setSelectedFeed, which saves the id and notifies the OnFeedSelectedListener. After
 * layout, a one-shot listener sizes the tabs from the screen width, and the scroll view's border
 * callbacks show or hide the left and right arrows.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtHorizontalScrollView;
import dk.tallazo.android.core.ui.ScrollListener;
import dk.tallazo.android.core.ui.ToggleButton;
import dk.tallazo.android.core.ui.ToggleButtonGroup;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.util.LinkedHashMap;

public class FeedSelectorControl extends FrameLayout implements ScrollListener{
    private static final String LOG_TAG = "NEWSLIB";
    
    /**
     * Holds the button most recently inflated by the build loop; in this class it serves only as a
     * working variable while the strip is built.
     */
    protected ToggleButton button;
        
    LinearLayout selectorLayout;  
    
    View root;
    
    FeedLibrary library; 
    
    /**
     * Feeds in the order the library returns them; buttons follow this order, and the stored
     * selection id is looked up in it as a key.
     */
    LinkedHashMap<String, SortedFeedDescriptor> feeds;
    
    FeedDescriptor selectedFeed;
        
    //Properties
    Properties props = Properties.getDefaultProperties();
    /**
     * Properties key under which setSelectedFeed stores the id of the chosen feed, read back
     * whenever the strip is rebuilt.
     */
    protected final static String SELECTED_CATEGORY = "selected.category";
    
    /**
     * Gap between tabs in dp, turned into a right margin by multiplying by the screen density;
     * init replaces both defaults with server-configured integers.
     */
    protected int selectorDrawableMargin = -12;
    protected int numberOfTabsOnScreen = 2;
    
    static final int SELECTOR_DRAWABLE_MARGIN = -12; //dp
    static final int NUMBER_OF_TABS_ON_SCREEN = 2;
    
    protected ToggleButtonGroup<ToggleButton> group;
    /**
     * Button whose left edge the delayed scroll uses; it is set to the stored or fallback
     * selection during a rebuild and updated on each later check.
     */
    protected CompoundButton checkedButton;
    boolean notForside;
    
    View arrowLeft;
    View arrowRight;
    LayoutInflater inflater;
        
    /**
     * Receives the chosen feed id and the button group's checked index whenever setSelectedFeed
     * runs while a listener is set.
     */
    public interface OnFeedSelectedListener {
    	public void onFeedSelected(String feedId, int checkedItemPosition);
    }
    
    OnFeedSelectedListener updateCallback;
    
    public void setOnFeedSelectedListener(OnFeedSelectedListener listener) {
    	updateCallback = listener;
    }
        
    public FeedSelectorControl(Context context) {
        this(context, null);
    }
    
    public FeedSelectorControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the selector layout into this frame and builds the tabs at once, so construction
     * already selects a feed; since no listener is set yet, that first selection is not reported.
     */
    public FeedSelectorControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);   

    	inflater = LayoutInflater.from(getContext());
        if (root == null) {
            root = inflater.inflate(R.layout.news_category_selector, this, true);
        }            
        
        init();
    }
    
    /**
     * Does nothing when the filtered feed map is null or empty, leaving any earlier buttons in
     * place.
     */
    public void init() {
        numberOfTabsOnScreen = StandardApplication.getServerInteger(R.integer.news_feed_selector_numtabs_onscreen);
        selectorDrawableMargin = StandardApplication.getServerInteger(R.integer.news_feed_selector_drawable_margin);            

        library = FeedLibrary.getInstanceInternal();        
        feeds = library.getFilteredFeedsMap(getContext());
        
        if (feeds!=null && feeds.size()>0) {
            arrowLeft = findViewById(R.id.imageViewArrowLeft);
            arrowRight = findViewById(R.id.imageViewArrowRight);
            
            group = new ToggleButtonGroup<ToggleButton>();            
            selectorLayout = (LinearLayout)findViewById(R.id.rootCategorySelector);
            // Clearing old children keeps a rebuild from adding duplicate tabs.
            selectorLayout.removeAllViews();  
            String selectedCategoryId = props.get(SELECTED_CATEGORY, null);
            LogWrapper.w(LOG_TAG, ""+ selectedCategoryId);
            FeedDescriptor[] feedsArray = feeds.values().toArray(new FeedDescriptor[feeds.size()]);
            for (int i=0;i<feeds.size();i++) {
                FeedDescriptor feed = feedsArray[i];
                button = (ToggleButton) inflater.inflate(R.layout.categoryselector_singlebutton, null); 

				button.setTextAppearanceOn(R.style.textNewsCategorySelector);
				button.setTextAppearanceOff(R.style.textNewsCategorySelectorUnchecked);

                button.setText(feed.getName());
                button.setTag(feed);
                button.setClickable(true);
                
                group.addToggleButton(button);
                selectorLayout.addView(button);
                // Comparing each feed id with the stored id checks the saved tab during the build;
                // a stored id that matches no feed falls through to the first-feed branch below.
                if (feed.getId().equals(selectedCategoryId)) {
                	button.setChecked(true);
    				button.setTextAppearance(getContext(), R.style.textNewsCategorySelector);
                    notForside = true;
                    checkedButton = button;
                    LogWrapper.w(LOG_TAG, "selectedCategoryName "+ selectedCategoryId);
                }
                else
                {
    				button.setTextAppearance(getContext(), R.style.textNewsCategorySelectorUnchecked);
                }
                LogWrapper.w(LOG_TAG, "feed "+feed.getName()+" "+button.isClickable());            
            }
            // Falls back to the first feed when nothing is stored or the stored feed is no longer
            // in the filtered map; for example, with feeds A, B, C and a stored id D, A is checked
            // and D is overwritten with A's id.
            if (selectedCategoryId!=null && feeds.containsKey(selectedCategoryId)) {
                SortedFeedDescriptor localSelectedFeed = feeds.get(selectedCategoryId);                              
                setSelectedFeed(localSelectedFeed);
            } else {
                group.getButtonByTag(feedsArray[0]).setChecked(true);
                setSelectedFeed(feedsArray[0]);
            }
            
            // Looks the button up again by the selected descriptor, so checkedButton is right in
            // both branches above.
            checkedButton = group.getButtonByTag(selectedFeed);
        	checkedButton.setChecked(true);

            // Registered only after the initial checks, so building the strip happens before it is
            // in place; later checks update checkedButton and go through setSelectedFeed.
            group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ToggleButton)buttonView).setChecked(isChecked);
					if(isChecked == true) {
						checkedButton = buttonView;
						setSelectedFeed((FeedDescriptor) buttonView.getTag());
					}
				}
			});

            final ExtHorizontalScrollView extHScrollView = (ExtHorizontalScrollView) findViewById(R.id.extHorizontalScrollView);
            extHScrollView.setScrollListener(this);
                        
            final ViewTreeObserver vto = extHScrollView.getViewTreeObserver();
            // Sizing needs the scroll view's measured height, so it waits for a layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    
                    // Example: a 1080 px wide screen, 2 tabs on screen, a margin of -12 dp at
                    // density 2 and 4 feeds give right = -24 and width = 540 + (-24 / 4) = 534 px
                    // per tab.
                    int width = displayMetrics.widthPixels/numberOfTabsOnScreen; 
                    int right = (int) (selectorDrawableMargin * displayMetrics.density);                  
                    final int childCount = selectorLayout.getChildCount();
                    width += right / childCount; //pixel margin compensation
                    
                    final int height = extHScrollView.getMeasuredHeight();
                    final int childWidth = width; 
                        
                    for (int i=0; i< childCount;i++) {
                        ToggleButton cb = (ToggleButton) selectorLayout.getChildAt(i);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cb.getLayoutParams();
                        lp.width = width;
                        lp.height = height;  
                        LogWrapper.d(LOG_TAG, String.format("category tab: w=%d, h=%d, right=%d", width, height, right));     
                        // Only the gaps between tabs get the margin, so there are childCount - 1
                        // of them, which the maxScroll sum below mirrors.
                        if (i<(childCount-1)) {
                            lp.setMargins(0, 0, right, 0);
                        }
                        cb.setLayoutParams(lp);                  
                    }
                    
                    // Total strip width minus the scroll view's content width; with the example
                    // above and a 1080 px view without padding, 534*4 - 24*3 - 1080 = 984, which
                    // is positive, so the right arrow is shown.
                    int maxScroll = childWidth * childCount + right * (childCount - 1) - extHScrollView.getWidth() + extHScrollView.getPaddingRight() + extHScrollView.getPaddingLeft();
                    if (maxScroll>0) {
                        arrowRight.setVisibility(View.VISIBLE);
                    }
                    
                    ViewTreeObserver obs = extHScrollView.getViewTreeObserver();
                    // Removing the listener makes the sizing run once per rebuild rather than on
                    // every later layout.
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
            
            extHScrollView.postDelayed(new Runnable() {
                // Hack for manually moving scroll view to left based on what tab is set to checked.
                public void run() {
                    extHScrollView.scrollTo(checkedButton.getLeft(), 0);
                }
            }, 200);
        }
    }

	@Override
	public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
	}

	@Override
	public void onStickToLeftBorder(boolean isAtLeftBorder) {
		// The arrow on a side is hidden while the strip sits at that border, because there is
		// nothing more to scroll toward it.
		arrowLeft.setVisibility(isAtLeftBorder ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onStickToRightBorder(boolean isAtRightBorder) {
		arrowRight.setVisibility(isAtRightBorder ? View.INVISIBLE : View.VISIBLE);
	}
	
    public FeedDescriptor getSelectedFeed() {
        return selectedFeed;
    }
    
    /**
     * Returns -1 when no group has been built, which happens only if no feeds have ever been
     * loaded.
     */
    public int getSelectedPosition() {
    	return group!=null ? group.getCheckedIndex() : -1;
    }

    /**
     * Every selection path, both during a build and on later checks, ends here; it stores the id
     * under SELECTED_CATEGORY, then reports it with the group's current checked index, so
     * selectedFeed must not be null.
     */
    public void setSelectedFeed(FeedDescriptor selectedFeed) {
        this.selectedFeed = selectedFeed;
        props.put(SELECTED_CATEGORY, selectedFeed.getId(), true);
        
        if (updateCallback!=null) {
            updateCallback.onFeedSelected(selectedFeed.getId(), group.getCheckedIndex());
        }
    }
    
    /**
     * Rebuilds the whole strip from the library's current filtered feeds, keeping the stored
     * selection when that feed is still present.
     */
    public void notifyDatasetChanged() {
    	init();
    }        
    
    /**
     * Same rebuild as init, except that tab labels are upper-cased and the server-configured tab
     * count and margin are not read again.
     */
    public void notifyDatasetChangedTextToUpper() {
        library = FeedLibrary.getInstanceInternal();        
        feeds = library.getFilteredFeedsMap(getContext());
        
        if (feeds!=null && feeds.size()>0) {
            arrowLeft = findViewById(R.id.imageViewArrowLeft);
            arrowRight = findViewById(R.id.imageViewArrowRight);
            
            group = new ToggleButtonGroup<ToggleButton>();            
            selectorLayout = (LinearLayout)findViewById(R.id.rootCategorySelector);
            selectorLayout.removeAllViews();  
            String selectedCategoryId = props.get(SELECTED_CATEGORY, null);
            LogWrapper.w(LOG_TAG, ""+ selectedCategoryId);
            FeedDescriptor[] feedsArray = feeds.values().toArray(new FeedDescriptor[feeds.size()]);
            for (int i=0;i<feeds.size();i++) {
                FeedDescriptor feed = feedsArray[i];
                button = (ToggleButton) inflater.inflate(R.layout.categoryselector_singlebutton, null); 

				button.setTextAppearanceOn(R.style.textNewsCategorySelector);
				button.setTextAppearanceOff(R.style.textNewsCategorySelectorUnchecked);

                // toUpperCase without arguments uses the default locale.
                button.setText(feed.getName().toUpperCase());
                button.setTag(feed);
                button.setClickable(true);
                
                group.addToggleButton(button);
                selectorLayout.addView(button);
                if (feed.getId().equals(selectedCategoryId)) {
                	button.setChecked(true);
    				button.setTextAppearance(getContext(), R.style.textNewsCategorySelector);
                    notForside = true;
                    checkedButton = button;
                    LogWrapper.w(LOG_TAG, "selectedCategoryName "+ selectedCategoryId);
                }
                else
                {
    				button.setTextAppearance(getContext(), R.style.textNewsCategorySelectorUnchecked);
                }
                LogWrapper.w(LOG_TAG, "feed "+feed.getName()+" "+button.isClickable());            
            }
            if (selectedCategoryId!=null && feeds.containsKey(selectedCategoryId)) {
                SortedFeedDescriptor localSelectedFeed = feeds.get(selectedCategoryId);                              
                setSelectedFeed(localSelectedFeed);
            } else {
                setSelectedFeed(feedsArray[0]);
            }
            
            checkedButton = group.getButtonByTag(selectedFeed);
        	checkedButton.setChecked(true);

            group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ToggleButton)buttonView).setChecked(isChecked);
					if(isChecked == true) {
						checkedButton = buttonView;
						setSelectedFeed((FeedDescriptor) buttonView.getTag());
					}
				}
			});

            final ExtHorizontalScrollView extHScrollView = (ExtHorizontalScrollView) findViewById(R.id.extHorizontalScrollView);
            extHScrollView.setScrollListener(this);
                        
            final ViewTreeObserver vto = extHScrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    
                    int width = displayMetrics.widthPixels/numberOfTabsOnScreen; 
                    int right = (int) (selectorDrawableMargin * displayMetrics.density);                  
                    final int childCount = selectorLayout.getChildCount();
                    width += right / childCount; //pixel margin compensation
                    
                    final int height = extHScrollView.getMeasuredHeight();
                    final int childWidth = width; 
                        
                    for (int i=0; i< childCount;i++) {
                        ToggleButton cb = (ToggleButton) selectorLayout.getChildAt(i);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cb.getLayoutParams();
                        lp.width = width;
                        lp.height = height;  
                        LogWrapper.d(LOG_TAG, String.format("category tab: w=%d, h=%d, right=%d", width, height, right));     
                        if (i<(childCount-1)) {
                            lp.setMargins(0, 0, right, 0);
                        }
                        cb.setLayoutParams(lp);                  
                    }
                    
                    int maxScroll = childWidth * childCount + right * (childCount - 1) - extHScrollView.getWidth() + extHScrollView.getPaddingRight() + extHScrollView.getPaddingLeft();
                    if (maxScroll>0) {
                        arrowRight.setVisibility(View.VISIBLE);
                    }
                    
                    ViewTreeObserver obs = extHScrollView.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
            
            extHScrollView.postDelayed(new Runnable() {
                // Hack for manually moving scroll view to left based on what tab is set to checked.
                public void run() {
                    extHScrollView.scrollTo(checkedButton.getLeft(), 0);
                }
            }, 200);
        }
	}
}
