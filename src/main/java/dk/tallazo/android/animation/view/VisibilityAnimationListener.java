package dk.tallazo.android.animation.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Visibility change listeners base class to be notfied when the object should change visibility
 *
 */
public class VisibilityAnimationListener implements Animation.AnimationListener {

	View target;
	
	public VisibilityAnimationListener(View target) {
		this.target = target;
	}

	/**
	 * The target becomes visible as soon as the animation starts, so a fade-in is seen; subclasses
	 * set the end state.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		target.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
