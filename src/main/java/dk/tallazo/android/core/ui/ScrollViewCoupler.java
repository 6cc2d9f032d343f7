/*
 * Couples the scroll positions of the added horizontal scroll views: each added view gets this
 * coupler as its scroll listener, and when any of them reports a change, every other view in the
 * set is scrolled to the same x and y.
 */
package dk.tallazo.android.core.ui;

import android.view.View;

import java.util.HashSet;

/**
 * Simple horizontal scroll view coupler.
 * It does not do any fancy scrolling and will just couple
 * the scroll positions of all added ScrollView's
 */
public class ScrollViewCoupler implements ScrollListener
{
	protected HashSet<ExtHorizontalScrollView> scrollViewSet;
	/**
	 * True only during the copy loop in onScrollChanged, so a nested call arriving then does
	 * nothing instead of copying positions again.
	 */
	protected boolean updatingScrollPositions;

	public ScrollViewCoupler()
	{
		scrollViewSet = new HashSet<ExtHorizontalScrollView>();
		updatingScrollPositions = false;
	}

	public void addScrollView(ExtHorizontalScrollView scrollView)
	{
		if(scrollView == null)
			throw new NullPointerException("ScrollView cannot be null.");

		scrollViewSet.add(scrollView);
		scrollView.setScrollListener(this);
	}

	public void removeScrollView(ExtHorizontalScrollView scrollView)
	{
		if(scrollView == null)
			throw new NullPointerException("ScrollView cannot be null");

		scrollView.setScrollListener(null);
		scrollViewSet.remove(scrollView);
	}

	public void onScrollChanged(View origScroller, int x, int y, int oldx, int oldy)
	{
		if(!updatingScrollPositions)
		{
			updatingScrollPositions = true;

			for(ExtHorizontalScrollView scrollView : scrollViewSet)
			{
				// The view that reported the scroll is skipped.
				if(!scrollView.equals(origScroller))
					scrollView.scrollTo(x, y);
			}

			updatingScrollPositions = false;
		}
	}

	public void onStickToRightBorder(boolean atBorder)
	{
		// Do nothing
	}

	public void onStickToLeftBorder(boolean atBorder)
	{
		// Do nothing
	}
}
