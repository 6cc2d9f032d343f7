/*
 * A ViewFlipper that turns horizontal drags into page moves on its activity. Touch events pass
 * through onInterceptTouchEvent to a GestureDetector driven by the inner XScrollDetector, whose
 * onScroll calls moveNext or movePrev on the activity. Before any horizontal drag, setActivity
 * must be given an activity that implements ViewFlipperController and contains this flipper under
 * R.id.viewFlipper. Otherwise the lookup or cast fails, the exception is logged and the scroll is
 * reported as unhandled.
 */
package dk.tallazo.feedreader.lib.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;

public class ViewFlipperForListViews extends ViewFlipper implements GestureDetector.OnGestureListener {
	protected GestureDetector gestureScanner;
    protected Context context;
    protected static final String LOG_TAG = "NEWSLIB";

    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ViewFlipperForListViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureScanner = new GestureDetector(new XScrollDetector());

        this.context = context;
    }

    public ViewFlipperForListViews(Context context) {
        super(context);
        this.gestureScanner = new GestureDetector(new XScrollDetector());

        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception happens only when both the ViewFlipper's own logic and the gesture detector
        // want it; a false result from the detector overrides the superclass.
        boolean shouldIntercept = super.onInterceptTouchEvent(event);
        if (!gestureScanner.onTouchEvent(event)) {
            shouldIntercept = false;
        }
        return (shouldIntercept);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * X position of the previous drag's down event, used so that one drag triggers only one
         * page move.
         */
        protected float oldX;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The result is true for vertical and horizontal scrolls alike; it becomes false only
            // when an exception is caught.
            boolean scrollHorizontally = true;

            try {
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    LogWrapper.i(LOG_TAG, "Scroll Y");
                    scrollHorizontally = true;
                } else {
                    LogWrapper.i(LOG_TAG, "Scroll X");
                    LogWrapper.i(LOG_TAG, "Scroll X. distance=" + distanceX);
                    LogWrapper.i(LOG_TAG, "Scroll X. e1.x=" + e1.getX() + " e1.y=" + e1.getY());
                    LogWrapper.i(LOG_TAG, "Scroll X. e2.x=" + e2.getX() + " e2.y=" + e2.getY());
                    // The current view may contain an image gallery. Block horizontal scroll, if
                    // scrolling over the image.
                    ViewFlipperForListViews viewFlipper = (ViewFlipperForListViews) activity.findViewById(R.id.viewFlipper);
                    // The gallery is looked up in the page currently shown, so the blocking rule
                    // follows the visible page.
                    View imageGallery = viewFlipper.getCurrentView().findViewById(R.id.galleryArticleImage);
                    if (imageGallery instanceof OneStepGallery) {
                        OneStepGallery oneStepGallery = (OneStepGallery) imageGallery;
                        int[] location = new int[2];
                        oneStepGallery.getLocationOnScreen(location);

                        Rect rectf = new Rect();
                        oneStepGallery.getLocalVisibleRect(rectf);
                        LogWrapper.d("bottom       :", String.valueOf(rectf.bottom));
                        // Within one drag, every onScroll call shares the same down event e1, so
                        // only the first call sees e1.getX() differ from oldX. Example: a drag
                        // starting at x=300 moves once, oldX then becomes 300, and later calls in
                        // that drag do nothing. A new drag starting at exactly the same x is
                        // ignored as well.
                        if (Math.abs(e1.getX() - oldX) > 0.02F && e1.getY() > rectf.bottom) // only flip if the gesture starts below the gallery
                        {
                            // GestureDetector reports distanceX as previous minus current
                            // position, so a positive value means the finger moved left, which
                            // advances to the next page.
                            if (distanceX > 0) {
                                ((ViewFlipperController) activity).moveNext();
                            } else {
                                ((ViewFlipperController) activity).movePrev();
                            }
                        }
                    } else if (Math.abs(e1.getX() - oldX) > 0.02F) // Is there any difference?
                    {
                        if (distanceX > 0) {
                            ((ViewFlipperController) activity).moveNext();
                        } else {
                            ((ViewFlipperController) activity).movePrev();
                        }
                    }
                    // Updated after every horizontal scroll call, including calls blocked by the
                    // gallery.
                    oldX = e1.getX();
                }
            } catch (Exception e) {
            	LogWrapper.w(LOG_TAG, e.toString());
            	scrollHorizontally = false;
            }

            return scrollHorizontally;
        }
    }

}
