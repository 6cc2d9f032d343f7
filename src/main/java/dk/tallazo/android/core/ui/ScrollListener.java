package dk.tallazo.android.core.ui;

import android.view.View;

/**
 * Receives scroll changes and left or right border-stick events from a scroll view.
 * ScrollViewCoupler implements it to copy one view's scroll position onto the others.
 */
public interface ScrollListener
{
	/**
	 * Called when the scroll position of a view changes.
	 *
	 * @param origScroller	The ExtHorizontalScrollView that was scrolled.
	 * @param x				Current horizontal scroll origin.
	 * @param y				Current vertical scroll origin.
	 * @param oldx			Previous horizontal scroll origin.
	 * @param oldy			Previous vertical scroll origin.
	 */
	public abstract void onScrollChanged(View origScroller, int x, int y, int oldx, int oldy);

	/**
	 * Called when the ExtHorizontalScrollView's horizontal scroll is stuck on the right border.
	 *
	 * @param atBorder	If true, the scroller is stuck on the right border.
	 * 					Else it was previously stuck on the right border.
	 */
	public abstract void onStickToRightBorder(boolean atBorder);

	/**
	 * Called when the ExtHorizontalScrollView's horizontal scroll is stuck on the left border.
	 *
	 * @param atBorder	If true, the scroller is stuck on the left border.
	 * 					Else it was previously stuck on the left border.
	 */
	public abstract void onStickToLeftBorder(boolean atBorder);
}
