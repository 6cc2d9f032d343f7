/*
 * ViewPager that passes touch to its base class only while pagingEnabled is true. Otherwise both
 * intercept and touch handling return false, so swipes never move pages.
 */
package dk.tallazo.soccer.general.pg.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so pages change only through setCurrentItem
 * (e.g. from a tabs indicator).
 */
public class PassiveViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public PassiveViewPager(Context context) {
		super(context);
	}

	public PassiveViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit: when paging is disabled the base method is never called, so no drag
		// starts.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}

}
