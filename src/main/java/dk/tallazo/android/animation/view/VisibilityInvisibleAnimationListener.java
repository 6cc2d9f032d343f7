/*
 * Shows the target when the animation starts, through the base class, and sets it INVISIBLE at the
 * end, so it is hidden but keeps its layout space.
 */
package dk.tallazo.android.animation.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * View visibly invisible listener
 */
public class VisibilityInvisibleAnimationListener extends VisibilityAnimationListener {

	public VisibilityInvisibleAnimationListener(View target) {
		super(target);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		target.setVisibility(View.INVISIBLE);
	}

}
