package dk.tallazo.feedreader.lib2.viewmodels;

import android.view.MotionEvent;
import android.view.View;

import dk.tallazo.feedreader.lib.components.OneStepGallery;

/**
 * On touch-down this keeps the enclosing list from taking over horizontal drags. It returns false
 * so the gallery still scrolls.
 */
class GalleryTouchListener implements View.OnTouchListener {

	private final OneStepGallery gallery;

	GalleryTouchListener(OneStepGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
           // keep the parent from intercepting the gesture started on the gallery
        	gallery.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // continue to handle the touch
        return false;
	}

}
