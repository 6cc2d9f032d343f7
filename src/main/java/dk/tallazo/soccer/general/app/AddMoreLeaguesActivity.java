/*
 * Lists tournaments grouped by country in an expandable list and lets the user toggle each one in
 * or out of their own leagues, writing every change straight through the tournament content
 * provider. onCreate reads the tournaments table into the adapter and wires a child-click handler.
 * That handler flips a tournament's checked flag and moves it to the end of the checked order.
 * Last, onCreate starts a background tournament download whose result only refreshes the cursor,
 * and a failed download closes the screen.
 */
package dk.tallazo.soccer.general.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.AddMoreLeaguesAdapter;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.modules.livelist.TournamentsAsyncTask;
import dk.tallazo.soccer.general.modules.models.Tournament;
import dk.tallazo.soccer.general.modules.models.Tournaments;

public class AddMoreLeaguesActivity extends SoccerActivityABNavigationUp {

	private static final String TRACKING_ID = "AddMoreLeagues";
	
	private static final String TAG = AddMoreLeaguesActivity.class.getSimpleName();

	private AddMoreLeaguesAdapter adapter;
	
	private SoccerApplication sa;

	private ExpandableListView lv;

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The do/while(false) body runs exactly once; it only groups the setup steps.
        do {
            setContentView(R.layout.expandablelistview);
            lv = (ExpandableListView) findViewById(android.R.id.list);

            sa = (SoccerApplication) SoccerApplication.getInstance(this);
            // Grouping by countryId and ordering by countryName yields one cursor row per country,
            // sorted by the country name column.
            Cursor cursor = sa.getDataHelper()
                    .getDatabase()
                    .query(false, "tournaments",
                            null, null, null, "countryId",
                            null, "countryName", null);
            adapter = new AddMoreLeaguesAdapter(cursor, this, lv);
            lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    SoccerApplication standardApplication = (SoccerApplication) SoccerApplication.getInstance(parent.getContext());
                    TournamentContentProvider contentProvider = standardApplication.getDataHelper().getTournamentContentProvider();
                    // The highest orderMy of the checked rows gives the toggled row a new orderMy
                    // one past it: with checked rows at 1, 3 and 4 it gets 5, placing it at the
                    // end of the checked order.
                    Cursor c = contentProvider.query(TournamentContentProvider.CONTENT_URI, null, "checked > 0 ", null, "orderMy");
                    // With no checked rows moveToLast fails and count starts at 0, so the toggled
                    // row gets orderMy 1.
                    Integer count = c.moveToLast() ? c.getInt(c.getColumnIndex("orderMy")) : 0;
                    Tournament t = TournamentContentProvider.getFromCursor((Cursor) adapter.getChild(groupPosition, childPosition));
                    // The same bump to orderMy happens whether the row is being checked or
                    // unchecked.
                    t.setChecked(!t.getChecked());
                    t.setOrderMy(++count);
                    ContentValues cv = TournamentContentProvider.getContentValues(t);
                    int r = contentProvider.update(TournamentContentProvider.CONTENT_URI, cv, "_id = ? ", new String[]{
                            t.getId().toString()
                    });
                    // Returning false leaves the click unconsumed, so the list's default
                    // child-click handling still runs.
                    adapter.notifyDataSetChanged();
                    return false;
                }
        	});

            lv.setAdapter(adapter);
        	
        	new TournamentsAsyncTask(this, new SimpleAsyncFlowGenericDelegate<Void, Void, Tournaments>() {
    			@Override
    			public void onPostExecute(Tournaments res) {
    				// Re-running the cursor query refreshes the list from the tournaments table
    				// once the download finishes; the returned Tournaments object itself is not
    				// used.
    				adapter.getCursor().requery();
    			}

    			@Override
    			public void onException(Exception ex) {
    				super.onException(ex);
    				// After the delegate's default exception handling, the activity closes itself.
    				finish();
    			}

    		}).execute(new Void[0]);
        } while ((false));

    }
}
