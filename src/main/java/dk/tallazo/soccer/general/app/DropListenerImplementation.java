/*
 * Persists a drag-and-drop reorder of the user's checked leagues by rewriting orderMy values
 * through the tournament content provider. drop reads each affected row's Tournament from the
 * adapter's cursor. It gives each row in between its neighbour's orderMy and gives the dropped row
 * the target's. Then it requeries the cursor when the adapter is a CursorAdapter, and notifies the
 * adapter. The provider is fetched from the activity's application on each call.
 */
package dk.tallazo.soccer.general.app;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.BaseAdapter;

import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.adapters.MyLeaguesOrderAdapter;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.modules.models.Tournament;

public final class DropListenerImplementation
		implements
		TouchListView.DropListener {
	private static final String TAG = DropListenerImplementation.class.getSimpleName();

	private final Activity activity;

	/**
	 * Held as a BaseAdapter although the constructor accepts only a MyLeaguesOrderAdapter; drop
	 * needs only getItem and notifyDataSetChanged, plus the cursor when it is a CursorAdapter.
	 */
	private final BaseAdapter adapter;

	public DropListenerImplementation(final Activity activity,
			final MyLeaguesOrderAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
		LogWrapper.d(TAG,"<init>: adapter.class: " + adapter.getClass().getSimpleName());
	}

	/**
	 * The rows between the two positions take each other's stored orderMy values: from 1 to 3,
	 * rows 3 and 2 get the values of rows 2 and 1, and the dropped row gets that of row 3; from 3
	 * to 1, rows 1 and 2 get those of rows 2 and 3, and the dropped row gets that of row 1. When
	 * from equals to, nothing is written and the list is only refreshed.
	 */
	@Override
	public void drop(final int from, final int to) {
		LogWrapper.d(TAG, "MakeSwapDrop : " + from + ":" + to);
		if (from != to) {
			final Cursor fromC = (Cursor) adapter.getItem(from);
			final Tournament tFrom = TournamentContentProvider
					.getFromCursor(fromC);
			// Read before any update so the dropped row receives the target slot's original
			// orderMy.
			final Integer toOrder = TournamentContentProvider.getFromCursor((Cursor) adapter.getItem(to)).getOrderMy();

			if (from < to) {
				LogWrapper.d(TAG, "from < to");
				// Walking down from to toward from, each row takes the orderMy of the row above it
				// in the list.
				for (int i = to; i > from; i--) {
					final Cursor temp = (Cursor) adapter.getItem(i);
					final Tournament tTemp = TournamentContentProvider
							.getFromCursor(temp);
					LogWrapper.d(TAG, "tTemp: [" + tTemp.getTournamentName()
							+ "]");
					final ContentValues contentValuesTemp = TournamentContentProvider
							.getContentValues(tTemp);
					contentValuesTemp.remove("orderMy");
					contentValuesTemp.put("orderMy",
							TournamentContentProvider.getFromCursor((Cursor) adapter.getItem(i - 1)).getOrderMy());
					// Shifted rows are written back as checked; the dropped row keeps whatever
					// checked value its cursor row had.
					contentValuesTemp.put("checked", 1);

					final int r1 = getTournamentProvider().update(
							TournamentContentProvider.CONTENT_URI,
							contentValuesTemp,
							"_id = ? ",
							new String[] { tTemp.getId().toString() });
					LogWrapper.d(TAG, "updated: [" + r1 + "]");
				}
			} else {
				LogWrapper.d(TAG, "from > to");
				// Walking up from to toward from, each row takes the orderMy of the row below it,
				// so moving a row up pushes the rows in between down by one slot.
				for (int i = to; i < from; i++) {
					final Cursor temp = (Cursor) adapter.getItem(i);
					final Tournament tTemp = TournamentContentProvider
							.getFromCursor(temp);
					LogWrapper.d(TAG, "tTemp: [" + tTemp.getTournamentName()
							+ "]");
					final ContentValues contentValuesTemp = TournamentContentProvider
							.getContentValues(tTemp);
					contentValuesTemp.remove("orderMy");
					contentValuesTemp.put("orderMy",
							TournamentContentProvider.getFromCursor((Cursor) adapter.getItem(i + 1)).getOrderMy());
					contentValuesTemp.put("checked", 1);

					final int r1 = getTournamentProvider().update(
							TournamentContentProvider.CONTENT_URI,
							contentValuesTemp,
							"_id = ? ",
							new String[] { tTemp.getId().toString() });
					LogWrapper.d(TAG, "updated: [" + r1 + "]");
				}
			}

			final ContentValues contentValuesFrom = TournamentContentProvider
					.getContentValues(tFrom);
			contentValuesFrom.remove("orderMy");
			contentValuesFrom.put("orderMy", toOrder);
			final int r = getTournamentProvider().update(
					TournamentContentProvider.CONTENT_URI, contentValuesFrom,
					"_id = ? ",
					new String[] { tFrom.getId().toString() });
		}
		// Requery pulls the new order from the database; notifying alone would redraw the old
		// cursor contents.
		if(adapter instanceof CursorAdapter){
			final CursorAdapter cursorAdapter = (CursorAdapter)adapter;
			cursorAdapter.getCursor().requery();
		}
		adapter.notifyDataSetChanged();
	}

	private TournamentContentProvider getTournamentProvider() {
		// The cast requires the hosting activity's application to be a SoccerApplication.
		final SoccerApplication sa = (SoccerApplication) activity
				.getApplication();

		return sa.getDataHelper().getTournamentContentProvider();

	}
}
