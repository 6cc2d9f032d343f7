// Working replacement of the outside library com.commonsware.cwac.tlv: a ListView whose rows are dragged by their grabber view and dropped elsewhere, reported as drop(from, to).
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import dk.tallazo.android.R;

public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Declared only: nothing here takes or calls a DragListener or RemoveListener, while the
     * library's list has setDragListener and setRemoveListener and reports drags and removals
     * through them.
     */
    public interface DragListener {
        void drag(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private final int grabberId;
    private final int dragBackground;
    private DropListener dropListener;
    /** The row being dragged, or null. */
    private View dragView;
    private Drawable dragViewBackground;
    private int dragFrom;
    private int dragTo;
    /** Where the finger took the row, from the row's top. */
    private int grabOffset;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
        grabberId = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
        dragBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, 0x40808080);
        a.recycle();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null
                && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Starts a drag when the touch lands on a row's grabber. */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || grabberId == View.NO_ID) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View grabber = row.findViewById(grabberId);
        if (grabber == null) {
            return false;
        }
        Rect hit = new Rect();
        grabber.getDrawingRect(hit);
        offsetDescendantRectToMyCoords(grabber, hit);
        if (!hit.contains(x, y)) {
            return false;
        }
        dragView = row;
        dragViewBackground = row.getBackground();
        row.setBackgroundColor(dragBackground);
        dragFrom = dragTo = position;
        grabOffset = y - row.getTop();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // the row follows the finger; the target is the row laid out under it
            dragView.setTranslationY(y - grabOffset - dragView.getTop());
            dragTo = positionAt(y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragView.setTranslationY(0);
            dragView.setBackground(dragViewBackground);
            dragView = null;
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                dragTo = positionAt(y);
                dropListener.drop(dragFrom, dragTo);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /** The position whose row, as laid out, holds y; above the first row or below the last gives that row. */
    private int positionAt(int y) {
        int last = getChildCount() - 1;
        for (int i = 0; i < last; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + last;
    }
}
