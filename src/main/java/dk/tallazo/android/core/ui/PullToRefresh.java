/*
 * Wraps a ListView between a header and a footer that appear when the list is dragged past its top
 * or bottom, and turns a long enough drag into a refresh or load-more callback. Touches reach
 * onListTouch through a listener that never consumes them, so the list still scrolls. onListTouch
 * records where the gesture started, which decoration is being pulled and whether the drag has
 * crossed the threshold. A release past the threshold makes startRefreshing show progress and call
 * the listener. The caller must then call onRefreshComplete to hide it, and no new pull starts
 * until it does.
 */
package dk.tallazo.android.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.tallazo.android.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A ListView with a header to pull down for refresh and a footer to pull up for loading more.
 * Pulling past the threshold and releasing calls the {@link OnRefreshListener}; the header or
 * footer shows progress until {@link #onRefreshComplete()}.
 */
public class PullToRefresh extends LinearLayout {

	/**
	 * onRefresh follows a released header pull and onLoadMore a released footer pull; in both
	 * cases the progress stays shown until onRefreshComplete.
	 */
	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * The threshold is in dp and showPull scales it by the display density, so at density 2 the
	 * finger must travel 120 pixels.
	 */
	private static final int PULL_THRESHOLD_DP = 60;

	/**
	 * The three-argument constructor sets these flags. The attribute constructor leaves them
	 * false, so no pull works unless a subclass sets the protected fields.
	 */
	protected boolean canPullDownToRefresh;
	protected boolean canPullUpToRefresh;

	private ListView listView;
	private View header;
	private View footer;
	private OnRefreshListener onRefreshListener;
	/**
	 * While this is false no pull shows. A refresh already running is not touched by
	 * showDecoration.
	 */
	private boolean decorationShown = true;
	/**
	 * This is true from a release until onRefreshComplete, and blocks new pulls in between.
	 */
	private boolean refreshing;
	/**
	 * This holds the y of the last ACTION_DOWN in list coordinates. Moves are measured from it,
	 * positive downward.
	 */
	private float startY;
	/** the header or footer being pulled, null when none */
	private View pulled;
	/**
	 * Whether the current pull has reached the threshold. It is cleared whenever the pulled
	 * decoration is reset.
	 */
	private boolean released;

	public PullToRefresh(Context context, boolean pullDown, boolean pullUp) {
		super(context);
		canPullDownToRefresh = pullDown;
		canPullUpToRefresh = pullUp;
		init(context);
	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Lays out header, list and footer in a column. The list gets zero height and weight 1, so it
	 * takes whatever space the decorations leave. Both decorations inflate the same layout and
	 * start hidden.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.core_pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.core_pull_to_refresh_header, this, false);
		listView = new ListView(context);
		addView(header);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
		resetDecoration(header);
		resetDecoration(footer);
		// Returning false leaves the event to the list, so scrolling and item clicks keep working
		// while the pull is tracked alongside.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onListTouch(event);
				return false;
			}
		});
	}

	private void onListTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh, or while decorations are hidden, a move changes nothing, not even
			// an earlier pulled decoration.
			if (refreshing || !decorationShown) {
				break;
			}
			// For example, down at y=500 and a move to y=100 give -400, an upward drag that can
			// only show the footer.
			float distance = event.getY() - startY;
			// The top branch is tried first. On an empty list both edge checks are true, and a
			// downward drag shows the header.
			if (canPullDownToRefresh && distance > 0 && isListAtTop()) {
				showPull(header, distance);
			} else if (canPullUpToRefresh && distance < 0 && isListAtBottom()) {
				showPull(footer, -distance);
			} else if (pulled != null) {
				resetDecoration(pulled);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only ACTION_UP after an armed pull refreshes. A cancel, or a release short of the
			// threshold, hides the decoration instead.
			if (pulled != null && released && event.getAction() == MotionEvent.ACTION_UP) {
				startRefreshing(pulled);
			} else if (pulled != null) {
				resetDecoration(pulled);
			}
			break;
		}
	}

	/**
	 * The list counts as at its top when it is empty, or when item 0 is visible and its top is not
	 * above the padding. With no children laid out it also counts as at its top.
	 */
	private boolean isListAtTop() {
		return listView.getCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop()));
	}

	/**
	 * This mirrors isListAtTop: the last item is visible and its bottom is not below the padding,
	 * or the list is empty or has no children.
	 */
	private boolean isListAtBottom() {
		int count = listView.getChildCount();
		return listView.getCount() == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& (count == 0 || listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom()));
	}

	/**
	 * showPull runs on every move of a pull. It switches sides if the drag changes direction and
	 * recomputes released each time, so dragging back below the threshold disarms it.
	 */
	private void showPull(View decoration, float distance) {
		if (pulled != null && pulled != decoration) {
			resetDecoration(pulled);
		}
		pulled = decoration;
		// At density 1.5 the threshold is 90 pixels, so a 100 pixel drag arms the release.
		released = distance >= PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
		decoration.setVisibility(View.VISIBLE);
		// The arrow points the way the list moves: along the pull, turned once release refreshes.
		boolean arrowDown = (decoration == header) != released;
		((ImageView) decoration.findViewById(R.id.pull_to_refresh_image)).setImageResource(
				arrowDown ? R.drawable.core_pulltorefresh_arrow : R.drawable.core_ic_pulltorefresh_arrow_180);
		((TextView) decoration.findViewById(R.id.pull_to_refresh_text)).setText(
				released ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}

	/**
	 * Leaves refreshing true and the decoration visible; only onRefreshComplete resets them.
	 * Without a listener the progress stays until that call.
	 */
	private void startRefreshing(View decoration) {
		refreshing = true;
		// The pull is over, so a touch while refreshing neither starts it again nor hides it.
		pulled = null;
		decoration.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
		decoration.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
		((TextView) decoration.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			if (decoration == header) {
				onRefreshListener.onRefresh();
			} else {
				onRefreshListener.onLoadMore();
			}
		}
	}

	/**
	 * Clears pulled and released only for the decoration being pulled, so resetting the other side
	 * keeps an active pull. It restores the arrow and hides the progress, ready for the next pull.
	 */
	private void resetDecoration(View decoration) {
		if (decoration == pulled) {
			pulled = null;
			released = false;
		}
		decoration.setVisibility(View.GONE);
		decoration.findViewById(R.id.pull_to_refresh_image).setVisibility(View.VISIBLE);
		decoration.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
	}

	/**
	 * Hides the progress of a refresh or load that has finished, and tells when it was.
	 */
	public void onRefreshComplete() {
		// The time is written only after a running refresh, and always into the header, whichever
		// side started it.
		if (refreshing) {
			TextView updatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
			updatedAt.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
			updatedAt.setVisibility(View.VISIBLE);
		}
		// Both sides are reset because the call does not say which one was refreshing.
		refreshing = false;
		resetDecoration(header);
		resetDecoration(footer);
	}

	/**
	 * Shows or hides the pull header and footer; while hidden the list can not be pulled.
	 */
	public void showDecoration(boolean show) {
		decorationShown = show;
		// Hiding during a refresh leaves its progress showing; onRefreshComplete hides it later.
		if (!show && !refreshing) {
			resetDecoration(header);
			resetDecoration(footer);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
