package dk.tallazo.feedreader.lib.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;

/**
 * Used to display current page indicator when implementing a PagerView
 */
public class DotsPageIndicator extends LinearLayout {
    /**
     * Every dot is an ImageView child, and the child at index i stands for page i.
     */
    private final static String TAG = "NEWSLIB";
    private final Context mContext;

    /**
     * The same two Drawable instances are shared by all dot views.
     */
    private final Drawable mDotUnselected;
    private final Drawable mDotSelected;
    private int mItemsCount = 0;
    private int mCurrentItem = 0;
    /**
     * This is the selection before the last change, used to switch that dot back to unselected.
     * After a move that fails it equals mCurrentItem.
     */
    private int mOldItem = 0;

    private int dotMarginLeft;
    private int dotMarginRight;
    private int dotMarginTop;
    private int dotMarginBottom;

    private final static int DOT_MARGIN_LEFT = 5;
    private final static int DOT_MARGIN_RIGHT = 5;
    private final static int DOT_MARGIN_TOP = 5;
    private final static int DOT_MARGIN_BOTTOM = 5;

    /**
     * This stays false until recreateDotsDisplay has built the dots. Until then, setSelectedItem
     * only records the index.
     */
    private boolean mInitialized = false;

    public DotsPageIndicator(Context context) {
        super(context);
        mContext = context;
        mDotUnselected = context.getResources().getDrawable(R.drawable.dot_unselected);
        mDotSelected = context.getResources().getDrawable(R.drawable.dot_selected);
        // Margins are passed to LayoutParams.setMargins, so they are pixels, not dip.
        setDotMargins(DOT_MARGIN_LEFT, DOT_MARGIN_TOP, DOT_MARGIN_RIGHT, DOT_MARGIN_BOTTOM);
    }

    public DotsPageIndicator(Context context,  AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDotUnselected = context.getResources().getDrawable(R.drawable.dot_unselected);
        mDotSelected = context.getResources().getDrawable(R.drawable.dot_selected);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotsPageIndicator);
        // Styleable indices: 3 left, 2 top, 5 right, 4 bottom, 0 item count, 1 selected item.
        // Margins must be set before setItemsCount, because the dots take their margins when they
        // are created.
        setDotMargins(a.getInt(3, DOT_MARGIN_LEFT),a.getInt(2, DOT_MARGIN_TOP), a.getInt(5, DOT_MARGIN_RIGHT), a.getInt(4, DOT_MARGIN_BOTTOM));
        // The count is set before the selection because setSelectedItem rejects any index >=
        // mItemsCount.
        setItemsCount(a.getInt(0, 0));
        setSelectedItem(a.getInt(1, 0));
        a.recycle();
    }

    /**
     * Set number of pages which has to be indicated
     *
     * @param count number of pages
     */
    public void setItemsCount(int count) {
        // Dots are rebuilt only when the count changes. Margins set later reach the dots only on
        // the next rebuild.
        if (mItemsCount != count) {
            mItemsCount = count;
            if (mCurrentItem >= count) {
                mCurrentItem = count > 0 ? count - 1 : 0;
                mOldItem = mCurrentItem;
            }
            recreateDotsDisplay();
        }
    }

    /**
     * Set current page
     *
     * @param index index of the page to select
     * @return true if the value was set properly
     */
    public boolean setSelectedItem(int index) {
        boolean result = false;
        // An out-of-range index returns false and leaves the state unchanged. With zero items,
        // every index is rejected.
        if (index >= 0 && index < mItemsCount) {
            mOldItem = mCurrentItem;
            mCurrentItem = index;
            if (mInitialized)
                updateDotsDisplay(mCurrentItem, mOldItem);
            result = true;
        }
        return result;
    }

    public int getSelectedItem() {
        return mCurrentItem;
    }

    /**
     * Check if current page could be changed to the next page
     *
     * @return true if current page could be changed to the next page
     */
    public boolean canMoveSelectionForward() {
        // With zero items this is false, because -1 is the bound.
        return mCurrentItem < (mItemsCount - 1);
    }

    /**
     * Change current page to the next page
     *
     * @return true if current page was changed
     */
    public boolean moveSelectionForward() {
        boolean result = false;
        mOldItem = mCurrentItem;

        mCurrentItem++;
        // Past the end, the index is clamped back to the last page (or 0 when empty) and nothing
        // is redrawn.
        if (mCurrentItem >= mItemsCount) {
            mCurrentItem = mItemsCount == 0 ? 0 : mItemsCount - 1;
        } else {
            updateDotsDisplay(mCurrentItem, mOldItem);
            result = true;
        }
        return result;
    }

    /**
     * Check if current page could be changed to the previous page
     *
     * @return true if current page could be changed to the previous page
     */
    public boolean canMoveSelectionBack() {
        return mCurrentItem > 0;
    }

    /**
     * Change current page to the previous page
     *
     * @return true if current page was changed
     */
    public boolean moveSelectionBack() {
        boolean result = false;
        mOldItem = mCurrentItem;

        mCurrentItem--;
        // Already at the first page, the index stays 0 and false is returned.
        if (mCurrentItem < 0) {
            mCurrentItem = 0;
        } else {
            updateDotsDisplay(mCurrentItem, mOldItem);
            result = true;
        }
        return result;
    }

    /**
     * Set margins for each circle.
     *
     * @param left left margin
     * @param top top margin
     * @param right right margin
     * @param bottom bottom margin
     */
    public void setDotMargins(int left, int top, int right, int bottom) {
        // This affects only dots created after the call. Existing dots keep their margins.
        this.dotMarginLeft = left;
        this.dotMarginRight = right;
        this.dotMarginTop = top;
        this.dotMarginBottom = bottom;
    }

    private void updateDotsDisplay(int currentItem, int oldItem) {
        LogWrapper.d(TAG, "updateDotsDisplay: oldItem = " + oldItem);
        // getChildAt returns null for a missing index, so an update with no dots built throws
        // instead of drawing.
        ImageView iv = (ImageView) getChildAt(oldItem);
        if (iv == null)
            throw new RuntimeException("updateDotsDisplay called before View has been fullly initialized");
        // The old dot is unselected before the new one is selected, so when old equals current the
        // dot ends up selected.
        iv.setImageDrawable(mDotUnselected);
        iv = (ImageView) getChildAt(currentItem);
        if (iv == null)
            throw new RuntimeException("updateDotsDisplay called before View has been fullly initialized");
        iv.setImageDrawable(mDotSelected);
    }

    private void recreateDotsDisplay() {
        // This drops every child, not only dots, before building mItemsCount new ones.
        removeAllViews();
        for (int i = 0; i < mItemsCount; ++i) {
            ImageView iv = new ImageView(mContext);
            Drawable img = mDotUnselected;
            if (i == mCurrentItem) {
                img = mDotSelected;
            }
            iv.setImageDrawable(img);
            iv.setLayoutParams(createLayoutParams());
            addView(iv);
        }
        // This is set even when the count is 0 and no dots exist.
        mInitialized = true;
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        // WRAP_CONTENT lets each dot take the size of its drawable.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(dotMarginLeft, dotMarginTop, dotMarginRight, dotMarginBottom);
        return ll;
    }
}
