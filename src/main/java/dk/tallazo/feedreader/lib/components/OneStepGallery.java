/*
 * Turns each fling into one left or right D-pad key press, which the Gallery handles as a move to
 * the neighbouring item.
 */
package dk.tallazo.feedreader.lib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Article image gallery in which a fling moves exactly one item, in the fling's direction, instead
 * of scrolling by the fling's speed.
 */
public class OneStepGallery extends Gallery {

	public OneStepGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocity drags the content to the right, which shows the previous item.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true reports the fling as handled without passing it to the Gallery's own
		// fling scrolling.
		return true;
	}
}
