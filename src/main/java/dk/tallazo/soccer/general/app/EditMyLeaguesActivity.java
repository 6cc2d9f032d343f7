/*
 * Lets the user reorder and remove the leagues they have checked, shown as a drag-sortable list of
 * checked tournaments ordered by orderMy. Drags swap orderMy between two rows, and drops go
 * through DropListenerImplementation. The remove gesture clears one row's checked flag. Tapping
 * rows marks them in the adapter's mCheckStates for bulk removal from the action bar or button2.
 * Each change is written through the tournament content provider and followed by a requery of the
 * adapter's cursor, and onResume requeries too so edits made on other screens show up.
 */
package dk.tallazo.soccer.general.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.MyLeaguesOrderAdapter;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.modules.models.Tournament;

public class EditMyLeaguesActivity extends SoccerActivityABNavigationUp implements View.OnClickListener {
    protected static final String TAG = EditMyLeaguesActivity.class.getSimpleName();

    private TouchListView listView;

    private MyLeaguesOrderAdapter adapter;

    /**
     * Swipe-remove unchecks the row instead of deleting it, so the league drops out of this
     * checked-only list but stays in the tournaments table.
     */
    private TouchListView.RemoveListener remove = new TouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
            Cursor c = (Cursor) adapter.getItem(which);
            Tournament t = TournamentContentProvider.getFromCursor(c);
            ContentValues contentValues = TournamentContentProvider.getContentValues(t);
            contentValues.put("checked", 0);
            int r = getTournamentProvider().update(TournamentContentProvider.CONTENT_URI, contentValues, "_id = ? ", new String[]{t.getId().toString()});
            Cursor cursor = adapter.getCursor();
            cursor.requery();
        }
    };

    /**
     * Each drag step swaps the orderMy of the two rows: if the from row holds 2 and the to row 5,
     * they end up with 5 and 2, both written as checked.
     */
    private TouchListView.DragListener drag = new TouchListView.DragListener() {

        @Override
        public void drag(int from, int to) {
            LogWrapper.d(TAG, "MakeSwapDrag");

            Cursor fromC = (Cursor) adapter.getItem(from);
            Cursor toC = (Cursor) adapter.getItem(to);
            Tournament tFrom = TournamentContentProvider.getFromCursor(fromC);
            Tournament tTo = TournamentContentProvider.getFromCursor(toC);

            ContentValues contentValuesFrom = TournamentContentProvider.getContentValues(tFrom);
            contentValuesFrom.put("orderMy", tTo.getOrderMy());

            ContentValues contentValuesTo = TournamentContentProvider.getContentValues(tTo);
            contentValuesTo.put("orderMy", tFrom.getOrderMy());

            contentValuesFrom.put("checked", 1);
            contentValuesTo.put("checked", 1);

            // The to row is written first; both updates use values read before either one ran.
            int r = getTournamentProvider().update(TournamentContentProvider.CONTENT_URI, contentValuesTo, "_id = ? ", new String[]{tTo.getId().toString()});
            int r1 = getTournamentProvider().update(TournamentContentProvider.CONTENT_URI, contentValuesFrom, "_id = ? ", new String[]{tFrom.getId().toString()});

            adapter.getCursor().requery();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected TournamentContentProvider getTournamentProvider() {
        SoccerApplication soccerApplication = (SoccerApplication) SoccerApplication.getInstance(this);
        return soccerApplication.getDataHelper().getTournamentContentProvider();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        do {
            setContentView(R.layout.list);

            listView = (TouchListView)findViewById(android.R.id.list);

            // Only checked tournaments are listed, in ascending orderMy, the order the drag, drop
            // and add screens maintain.
            Cursor c = ((SoccerApplication) SoccerApplication.getInstance(this)).getDataHelper().getDatabase().query(false, "tournaments", null, "checked > 0 ", null, null, null, "orderMy", null);

            // startManagingCursor lets the activity deactivate and requery the cursor along with
            // its lifecycle.
            startManagingCursor(c);

            adapter = new MyLeaguesOrderAdapter(this, c, false);

            listView.setAdapter(adapter);
            listView.setDropListener(new DropListenerImplementation(this, adapter));
            listView.setEmptyView(findViewById(android.R.id.empty));
            // The alert toggles of the shared layout belong to Settings.
            ((View) findViewById(R.id.alerts_on).getParent()).setVisibility(View.GONE);
            ((View) findViewById(R.id.alerts_on_prediction_champ).getParent()).setVisibility(View.GONE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogWrapper.d(TAG, "onItemClick");
                    // The row id, narrowed to int, is the key in mCheckStates, and
                    // removeSelectedLeagues later uses these keys directly as _id values; a
                    // missing key reads as false, so the first tap marks a row.
                    boolean b = !adapter.mCheckStates.get(Long.valueOf(id).intValue());

                    adapter.mCheckStates.put(Long.valueOf(id).intValue(), b);
                    adapter.notifyDataSetChanged();
                }
            });
        } while ((false));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requery on every resume picks up leagues checked on the add screen while this one was in
        // the background.
        adapter.getCursor().requery();
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.editmyleagues_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuItemSwitch = false;

        // The add item goes to the superclass handler like any other item; only the remove item is
        // handled here.
        if(item.getItemId() == R.id.add_my_leaguesActivity) {
            menuItemSwitch = super.onOptionsItemSelected(item);
        } else if(item.getItemId() == R.id.button_remove_leagues) {
            removeSelectedLeagues();
            menuItemSwitch = true;
        } else {
            menuItemSwitch = super.onOptionsItemSelected(item);
        }

        return menuItemSwitch;
    }

    private void removeSelectedLeagues() {
        StringBuilder sb =new StringBuilder();

        SparseBooleanArray checkedItems = adapter.mCheckStates;
        int checkedItemsCount = checkedItems.size();

        for (int i = 0; i < checkedItemsCount; i++) {
            int position = checkedItems.keyAt(i);
            boolean isChecked = checkedItems.valueAt(i);

            if(isChecked){
                sb.append(position + ",");
            }
        }
        // only checked entries end up in the list; unchecked ones leave it empty
        if (checkedItemsCount > 0 && sb.length() > 0) {
            int length = sb.length();

            // Drops the trailing comma, so marked ids 4 and 9 give "4,9" and the clause reads _id
            // IN (4,9).
            sb.replace(length - 1, length, "");

            ContentValues cv = new ContentValues();
            cv.put("checked", 0);
            // The ContentValues hold only checked, so the update touches no other column of the
            // selected rows.
            int r = getTournamentProvider().update(TournamentContentProvider.CONTENT_URI, cv, "_id IN ("+sb.toString()+")", null);
            LogWrapper.d(TAG, "Updated:"+r);
            // Clearing the marks after the update keeps the removed ids from being sent again on
            // the next removal.
            checkedItems.clear();

            adapter.getCursor().requery();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button3:
                // button3 opens the screen for adding leagues.
                StandardApplication.getInstance(this).startActivityById(this, R.id.add_my_leaguesActivity);
                break;
            // button2 removes the selected leagues, as the action bar's remove item does.
            case android.R.id.button2:
                removeSelectedLeagues();
                break;

            default:
                break;
        }
    }
}
