/*
 * Draws progress as a row of equal-width cells from the left edge, as many whole cells of the
 * default drawable's width as fit. Cells before the progress position use the selected drawable,
 * the cell at it blinks between highlighted and selected, and later cells use the default. A
 * disabled view draws every cell with the disabled drawable. Subclasses supply the four drawable
 * resource ids. Each onDraw schedules runnable r, which flips highlight and invalidates, so the
 * view keeps redrawing every delayInMilliseconds.
 */
package dk.tallazo.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class AbsCustomProgress extends View {
	protected static final BigDecimal BIG_DECIMAL_100 = new BigDecimal(100);
	protected static final String TAG = AbsCustomProgress.class.getSimpleName();
	protected boolean highlight = true;
	/**
	 * Percent of the row drawn as done; 70 until setProgressPercent is called.
	 */
	protected int progressPercent = 70;
	/**
	 * Index of the blinking cell, recomputed on each draw.
	 */
	protected int lastItem = 0;

	public AbsCustomProgress(Context context) {
		super(context);
	}

	public AbsCustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsCustomProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Toggles the highlight of the current item and redraws, making it blink.
	 */
	protected Handler handler = new Handler();
	protected int delayInMilliseconds = 200;
	protected Runnable r = new Runnable() {

		@Override
		public void run() {
			AbsCustomProgress.this.highlight = !AbsCustomProgress.this.highlight;
			invalidate();
		}
	};
	/**
	 * Scratch values from the last draw, reassigned in every onDraw.
	 */
	protected BigDecimal bigDecimalProgresPercentLocal = new BigDecimal(0);
	protected BigDecimal bigDecimalItemWidth = new BigDecimal(0);
	protected BigDecimal bigDecimalNewWidth = new BigDecimal(0);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawableDef = null;
		Drawable drawableHigh = null;
		Drawable drawableSel = null;
		Drawable drawableDis = null;

		Resources resources = getResources();

		drawableDef = resources.getDrawable(getDefaultItemDrawableId());
		drawableHigh = resources.getDrawable(getHighlightedItemDrawableId());
		drawableSel = resources.getDrawable(getSelectedItemDrawableId());
		drawableDis = resources.getDrawable(getDisabledItemDrawableId());

		int width = getWidth();
		// Every cell is sized by the default drawable, whatever drawable is drawn in it.
		int item_width = drawableDef.getIntrinsicWidth();
		int item_height = drawableDef.getIntrinsicHeight();

		// amount of items
		int nbr_items = countOfItems(width, item_width);
		int newWidth = item_width * nbr_items;
		this.bigDecimalNewWidth = BigDecimal.valueOf(newWidth);
		// One percent of the used row width, kept to two decimals.
		BigDecimal cell = this.bigDecimalNewWidth.divide(
				AbsCustomProgress.BIG_DECIMAL_100, 2, RoundingMode.HALF_UP);
		int progressPercentLocal = getProgressPercent();
		this.bigDecimalProgresPercentLocal = BigDecimal
				.valueOf(progressPercentLocal);

		this.bigDecimalItemWidth = BigDecimal.valueOf(item_width);

		// Turns the percent into a cell index. Width 330 and cell width 30 give 11 cells and cell
		// 3.30; at 70%, 3.30*70/30 = 7.70, truncated to 7, so cells 0-6 are selected, 7 blinks and
		// 8-10 are default. At 100% the index is 11, so every cell is selected and none blinks.
		this.lastItem = cell.multiply(this.bigDecimalProgresPercentLocal)
				.divide(this.bigDecimalItemWidth, 2, RoundingMode.HALF_UP)
				.intValue();
		
		int left = 0;

		for (int i = 0; i < nbr_items; i++) {
			Drawable item = null;
			if (isEnabled()) {
				if (i > this.lastItem) {
					item = drawableDef;
				} else if (i < this.lastItem) {
					item = drawableSel;
				} else if (i == this.lastItem) {
					if (this.highlight) {
						item = drawableHigh;
					} else {
						item = drawableSel;
					}
				}
			} else {
				item = drawableDis;
			}
			if (item != null) {
				item.setBounds(left, 0, left + item_width, item_height + 0);
				item.draw(canvas);
			}
			left = left + item_width;
		}
		// Removing first keeps at most one toggle pending, so frequent redraws do not stack
		// toggles and speed up the blink.
		this.handler.removeCallbacks(this.r);
		this.handler.postDelayed(this.r, getDelayInMilliseconds());
	}

	/**
	 * Whole cells that fit; leftover width on the right stays empty.
	 */
	protected int countOfItems(int width, int item_width) {
		int result = width / item_width;
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public int getProgressPercent() {
		return this.progressPercent;
	}
	/**
	 * Does not redraw; the new value shows on the next draw.
	 */
	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}
	
	public int getDelayInMilliseconds() {
		return this.delayInMilliseconds;
	}
	/**
	 * Read at each draw, so a new delay applies from the next scheduling.
	 */
	public void setDelayInMilliseconds(int delayInMilliseconds) {
		this.delayInMilliseconds = delayInMilliseconds;
	}

	/**
	 * Resource ids for the four cell states; onDraw loads all four on every draw.
	 */
	public abstract int getSelectedItemDrawableId();
	public abstract int getHighlightedItemDrawableId();
	public abstract int getDisabledItemDrawableId();
	public abstract int getDefaultItemDrawableId();
}
