/*
 * A ViewPager that lets the article image gallery keep its own touches. The pager intercepts a
 * touch only when it lies below the gallery's bottom edge; otherwise the gesture is left to the
 * child views. setActivity must be called before touch events arrive, because the gallery is
 * looked up through the activity. A nested gesture listener sorts scrolls into vertical or
 * horizontal and logs horizontal movement relative to the gallery, while the pager's own gesture
 * callbacks consume nothing.
 */
package dk.tallazo.feedreader.lib.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;

public class NewsViewPager extends ViewPager implements GestureDetector.OnGestureListener {
    private final static String LOG_TAG = "NEWSLIB";
    protected GestureDetector gestureScanner = new GestureDetector(new XScrollDetector());

    class XScrollDetector extends  GestureDetector.SimpleOnGestureListener{

        /**
         * X of the down event of the previous horizontal scroll; the next scroll compares against
         * it to tell a new drag apart.
         */
        protected float oldX;

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,
                float distanceX, float distanceY) {
            boolean result = false;
            try {
                // Scrolls that are mainly vertical return true without further work; for example,
                // distanceX 3 with distanceY -10 counts as vertical.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    LogWrapper.i(LOG_TAG, "Scroll Y");

                    result= true;
                } else {
                    LogWrapper.i(LOG_TAG, "Scroll X");
                    LogWrapper.i(LOG_TAG, "Scroll X. distance="+distanceX);

                    LogWrapper.i(LOG_TAG, "Scroll X. e1.x="+event1.getX()+" e1.y="+event1.getY());
                    LogWrapper.i(LOG_TAG, "Scroll X. e2.x="+event2.getX()+" e2.y="+event2.getY());
                    // The pager is looked up again through the activity by id rather than through
                    // the enclosing instance.
                    NewsViewPager pager = (NewsViewPager) activity.findViewById(R.id.awesomepager);

                    View item1 = pager.getRootView().findViewById(R.id.galleryArticleImage);
                    if (item1 instanceof OneStepGallery ){
                        OneStepGallery worldfarGallery = (OneStepGallery) item1;

                        int[] location = new int[2];
                        worldfarGallery.getLocationOnScreen(location);

                        Rect rectf = new Rect();

                        // Visible part of the gallery in its own coordinates; its bottom is
                        // compared with the Y where the scroll started.
                        worldfarGallery.getLocalVisibleRect(rectf);

                        LogWrapper.d("bottom       :",  String.valueOf(rectf.bottom));
                        LogWrapper.d("top       :",  String.valueOf(rectf.top));
                        LogWrapper.d("left       :",  String.valueOf(rectf.left));
                        LogWrapper.d("right       :",  String.valueOf(rectf.right));

                        // event1 is the gesture's down event, so its X stays fixed during one
                        // drag. The check therefore passes only on the first scroll callback of a
                        // drag that starts more than 0.02 px from the previous drag's start.
                        // distanceX is the previous X minus the current X, so a positive value
                        // means the finger moved left.
                        if (Math.abs(event1.getX() - oldX) > 0.02F ) {
                            if (event1.getY() > rectf.bottom) {
                                if(distanceX>0)
                                {
                                     LogWrapper.d(LOG_TAG, "1 distanceX > 0       :");
                                }
                                else
                                {
                                    LogWrapper.d(LOG_TAG, "1 distanceX < 0       :");
                                }
                            }
                        }
                    }
                    else{
                        if (Math.abs(event1.getX() - oldX) > 0.02F ) {
                            if(distanceX>0)
                            {
                                LogWrapper.d(LOG_TAG, "2 distanceX > 0       :");
                            }
                            else
                            {
                                LogWrapper.d(LOG_TAG, "2 distanceX < 0       :");
                            }
                        }
                    }

                    oldX = event1.getX();
                    result =  true;
                }
            } catch (Exception e) {
                LogWrapper.w(LOG_TAG, e.toString());
                result=  false;
            }
            return result;
        }
    }


    protected Activity activity;
    protected int focusedPage = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gallery's bottom is measured in its parent's coordinates and compared with the touch
        // Y in the pager's coordinates. Returning false leaves touches on the gallery to it.
        OneStepGallery worldfarGallery = (OneStepGallery) activity.findViewById(R.id.galleryArticleImage);

        // Only touches below the gallery are handled by the pager
        if (ev.getY() > worldfarGallery.getBottom()) {
            LogWrapper.i(LOG_TAG, "A");

            return super.onInterceptTouchEvent(ev);
        }
        else {
            LogWrapper.i(LOG_TAG, "G");
            return false;
        }
    }

    public void setFocusedPage(int focusedPage) {
        this.focusedPage = focusedPage;
    }

    public int getFocusedPage() {
        return focusedPage;
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsViewPager(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The pager's own gesture callbacks all report their event as not consumed.
     */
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
