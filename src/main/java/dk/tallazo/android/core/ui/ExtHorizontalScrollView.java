/*
 * Horizontal scroll view that tracks whether the scroll offset sits at the left or the right edge
 * and tells a ScrollListener when either flag flips, besides forwarding every scroll change. The
 * right edge is judged against maxScroll, computed at the first scroll change from the first
 * child's measured width. Both flags start true, so the first scroll away from an edge reports
 * false.
 */
package dk.tallazo.android.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import dk.tallazo.android.core.LogWrapper;

public class ExtHorizontalScrollView extends HorizontalScrollView {

    /**
     * Zero means not yet computed; once nonzero it is never recomputed, even if the child's width
     * later changes.
     */
    protected int maxScroll;

    protected ScrollListener scrollViewListener = null;

    protected boolean isAtLeftBorder = true;

    protected boolean isAtRightBorder = true;

    public ExtHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    public ExtHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScrollListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public boolean isAtLeftBorder() {
        return isAtLeftBorder;
    }

    public boolean isAtRightBorder() {
        return isAtRightBorder;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (maxScroll == 0 && getChildCount() > 0) {
            int childWidth = getChildAt(0).getMeasuredWidth();
            // Example: child width 1000, view width 400, left and right padding 10 each gives 1000
            // - 400 + 10 + 10 = 620.
            maxScroll = childWidth - getWidth() + getPaddingRight() + getPaddingLeft();
            LogWrapper.w("SC", "max scroll=" + maxScroll);
        }

        boolean wasAtLeftBorder = isAtLeftBorder;
        isAtLeftBorder = x <= 0;
        // Only a change of state is reported, not every scroll event at the edge.
        if (wasAtLeftBorder != isAtLeftBorder) {
            onStickToLeftBorder(isAtLeftBorder);
        }

        boolean wasAtRightBorder = isAtRightBorder;
        // Any x at or beyond maxScroll counts as the right edge; while maxScroll is still 0, every
        // x of 0 or more does.
        isAtRightBorder = x < maxScroll ? false : true;
        LogWrapper.w("SC", "x=" + x);
        if (wasAtRightBorder != isAtRightBorder) {
            onStickToRightBorder(isAtRightBorder);
            LogWrapper.w("SC", "isAtRightBorder=" + isAtRightBorder);
        }

        // The listener's onScrollChanged fires after any edge callbacks for the same event.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }

    }

    protected void onStickToLeftBorder(boolean isAtLeftBorder) {
        if (scrollViewListener != null) {
            scrollViewListener.onStickToLeftBorder(isAtLeftBorder);
        }
    }

    protected void onStickToRightBorder(boolean isAtRightBorder) {
        if (scrollViewListener != null) {
            scrollViewListener.onStickToRightBorder(isAtRightBorder);
        }
    }
}
