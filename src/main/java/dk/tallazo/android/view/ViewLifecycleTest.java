/*
 * Each override logs first and then calls super, except onSaveInstanceState, which logs the state
 * super returned. The counter is static and shared by every instance, so its numbers order events
 * across all views of this class. The tag built by toString tells instances apart.
 */
package dk.tallazo.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * LinearLayout that logs its lifecycle callbacks with a running sequence number.
 */
public class ViewLifecycleTest extends LinearLayout {

	private final static String TAG = ViewLifecycleTest.class.getSimpleName();

	private final Context context;

	public ViewLifecycleTest(Context context) {
		super(context);
		// Logged after super returns, so any callback the superclass constructor triggers is
		// numbered before this line.
		LogP.d(toString(), String.format("<ctor after super> CustomView(Context=%s)", context.toString()));
		this.context = context;
		inflateControlLayout();
	}

	public ViewLifecycleTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This two-argument form is the one Android uses when inflating the view from an XML
		// layout.
		LogP.d(toString(), String.format("<ctor after super> CustomView(Context=%s, AttributeSet=%s)", context.toString(), attrs.toString()));
		this.context = context;
		inflateControlLayout();
	}

	private void inflateControlLayout() {
	}

	/**
	 * Keeps the segment after the first '@' of the inherited toString and prefixes the class
	 * simple name, so pkg.Name@1f2e3 becomes ViewLifecycleTest@1f2e3.
	 */
	public String toString() {
		String s = super.toString();
		return TAG + "@" + s.split("@")[1];
	}

	@Override
	protected void onAttachedToWindow() {
		// Logged before super, so the number marks entry to the callback.
		LogP.d(toString(), String.format("onAttachedToWindow()"));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		LogP.d(toString(), String.format("onDetachedFromWindow()"));
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		LogP.d(toString(), String.format("onFinishInflate()"));
		super.onFinishInflate();
	}

	@Override
	public void onFinishTemporaryDetach() {
		LogP.d(toString(), String.format("onFinishTemporaryDetach()"));
		super.onFinishTemporaryDetach();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// An absent rectangle is logged as (null).
		String rect = ((previouslyFocusedRect!=null) ? previouslyFocusedRect.toShortString() : "(null)");
		LogP.d(toString(), String.format("onFocusChanged(gainFocus=%s, direction=%s, previouslyFocusedRect=%s)", String.valueOf(gainFocus), String.valueOf(direction), rect));
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		LogP.d(toString(), String.format("onRestoreInstanceState(Parcelable=%s)", state.toString()));
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Calls super first because the log needs the saved state; a null result is logged as
		// (null) and still returned.
		Parcelable onSaveInstanceState = super.onSaveInstanceState();
		String s = ((onSaveInstanceState!=null) ? onSaveInstanceState.toString() : "(null)");
		LogP.d(toString(), String.format("onSaveInstanceState(): onSaveInstanceState=%s", s));
		return onSaveInstanceState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		LogP.d(toString(), String.format("onSizeChanged(w=%s, h=%s, oldw=%s, oldh=%s)", String.valueOf(w), String.valueOf(h), String.valueOf(oldw), String.valueOf(oldh)));
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onStartTemporaryDetach() {
		LogP.d(toString(), String.format("onStartTemporaryDetach()"));
		super.onStartTemporaryDetach();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		LogP.d(toString(), String.format("onWindowFocusChanged(hasWindowFocus=%s)", String.valueOf(hasWindowFocus)));
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		LogP.d(toString(), String.format("onWindowVisibilityChanged(visibility=%s)", String.valueOf(visibility)));
		super.onWindowVisibilityChanged(visibility);
	}

	private static class LogP {

		/**
		 * Static, so one sequence spans every instance; incrementAndGet gives each call a distinct
		 * number, even across threads, starting at 1.
		 */
		private static AtomicInteger counter = new AtomicInteger(0);

		static void d(String tag, String msg) {
			int next = counter.incrementAndGet();
			// The number prefixes the message, as in 3: onAttachedToWindow().
			Log.d(tag, next + ": " + msg);
		}
	}
}
