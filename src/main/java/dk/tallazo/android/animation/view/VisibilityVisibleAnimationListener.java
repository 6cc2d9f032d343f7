/*
 * Shows the target when the animation starts, through the base class, and sets it VISIBLE again at
 * the end, so it stays shown afterwards.
 */
package dk.tallazo.android.animation.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * View visibly visible animation listener
 */
public class VisibilityVisibleAnimationListener extends VisibilityAnimationListener {

	public VisibilityVisibleAnimationListener(View target) {
		super(target);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		target.setVisibility(View.VISIBLE);
	}

}
