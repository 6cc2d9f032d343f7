/*
 * Shows the target when the animation starts, through the base class, and sets it GONE at the end,
 * so it no longer takes layout space.
 */
package dk.tallazo.android.animation.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * View visibly gone listener
 */
public class VisibilityGoneAnimationListener extends VisibilityAnimationListener {

	public VisibilityGoneAnimationListener(View target) {
		super(target);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		target.setVisibility(View.GONE);
	}
	
}
