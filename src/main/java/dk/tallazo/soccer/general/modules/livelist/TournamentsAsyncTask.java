/*
 * Downloads the full tournament list and mirrors it into the local tournament content provider,
 * keeping the user's checked tournaments and their order. backgroundTask fetches
 * "url.template.tournaments" with no parameters. syncWithDb then deletes rows the server no longer
 * lists, picks an orderMy for every tournament and bulk-inserts all rows. The SharedPreferences
 * flags "isFirstRun" and "isFirstRun_2" make the preselected ids from the app constants apply at
 * most once each.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.models.Tournament;
import dk.tallazo.soccer.general.modules.models.Tournaments;
import dk.tallazo.soccer.general.modules.models.TournamentsInCountry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TournamentsAsyncTask extends ExtAsyncTask<Void, Void, Tournaments> {

	public static final String MPX_CONST_PRESELECTED_TOURNAMENT_IDS = "preselectedTournamentIds";

	private static final String URL_TEMPLATE_TOURNAMENTS = "url.template.tournaments";
	private static final String TAG = TournamentsAsyncTask.class.getSimpleName();

	private List<String> predefinedTournamentsIds = new ArrayList<String>();
	private List<String> filteredPredefinedTournamentsIds = new ArrayList<String>();

	public TournamentsAsyncTask(Activity activity, AsyncFlowGenericDelegate<Void, Void, Tournaments> delegate) {
		super(activity, delegate);

	}

	@Override
	protected Tournaments backgroundTask(Void... params) throws Exception {
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_TOURNAMENTS);

		Tournaments toDb = rq.execute(new HashMap<String, String>(), new TournamentsResponseProcessor());


		// A null parse result skips the sync and leaves the database untouched, and null is still
		// returned.
		if (toDb != null) {
			syncWithDb(toDb);
		}

		return toDb;
	}

	private void syncWithDb(Tournaments toDb) {

		SoccerApplication sa = (SoccerApplication) activity.getApplication();
		TournamentContentProvider cr = sa.getDataHelper().getTournamentContentProvider();

		Cursor allExistingIdsCursor = cr.query(TournamentContentProvider.CONTENT_URI, new String[] { "_id" }, null, null, null);

		ArrayList<Integer> existingIdsList = new ArrayList<Integer>();

		if(allExistingIdsCursor.moveToFirst()){
			do{
				existingIdsList.add(allExistingIdsCursor.getInt(0));
			}while(allExistingIdsCursor.moveToNext());
		}
		allExistingIdsCursor.close();

		// preselected tournaments are applied only on the first run
		boolean isFirstRun = false;
		boolean isFirstRun2 = false;
		// The flag defaults to true and is cleared as soon as it is read true, so this block runs
		// on one sync only; any non-numeric entry in the comma-separated constant later makes
		// Integer.valueOf throw.
		SharedPreferences sp = activity.getSharedPreferences("isFirstRun", 0);
		isFirstRun = sp.getBoolean("isFirstRun", true);
		if(isFirstRun){
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("isFirstRun", false);
			e.commit();
		    String preselectedIdsString = SoccerApplication.getSyncAppConstant(MPX_CONST_PRESELECTED_TOURNAMENT_IDS);
	        String[] preselectedIdsArray = preselectedIdsString.split(",");
	        predefinedTournamentsIds= Arrays.asList(preselectedIdsArray);
		}


		ArrayList<Integer> incomingIdsList = new ArrayList<Integer>();
		for (TournamentsInCountry tic : toDb.getDatalist()) {
			for (Tournament t : tic.getArray()) {
				incomingIdsList.add(t.getId());
			}
		}

		existingIdsList.removeAll(incomingIdsList);
		// delete all non incomming
		if(existingIdsList.size()>0){
			// Uses one "?" per id; for ids 4 and 9 the selection becomes "_id IN (?,?)" with the
			// arguments "4" and "9".
			String[] idArgs = new String[existingIdsList.size()];
			List<String> placeholders = new ArrayList<String>();
			for (int k = 0; k < idArgs.length; k++) {
				idArgs[k] = String.valueOf(existingIdsList.get(k));
				placeholders.add("?");
			}
			cr.delete(TournamentContentProvider.CONTENT_URI, "_id IN (" + printList(placeholders, ",") + ")", idArgs);
		}

		List<ContentValues> cvs = new ArrayList<ContentValues>();


		///extract existing checked from db to map for res;
		Cursor c = cr.query(TournamentContentProvider.CONTENT_URI, null, "checked > 0 ", null, "orderMy");

		// count is the number of checked rows, and mp maps a tournament id to its new orderMy.
		Integer count = c.getCount();
		HashMap<Integer, Integer> mp = new HashMap<Integer, Integer>();
		int j = 0;
		// Preselected ids the server still offers are numbered 1, 2, 3 in preselected order, and
		// absent ids use no number; for "5,9,7" with 9 absent, mp becomes {5:1, 7:2}.
		if(isFirstRun){
			if(predefinedTournamentsIds != null){
				for (String str : predefinedTournamentsIds) {
					Integer tournamentId = Integer.valueOf(str);
					if(incomingIdsList.indexOf(tournamentId) > -1){
					j++;				
					mp.put(tournamentId, j);
					LogWrapper.d(TAG, (str.equals(tournamentId.toString()) + ":" + str + ":" + tournamentId));
					}
				}
			}
		}else{
			if(count.intValue()>0){
				// Checked rows come sorted by orderMy, so they are renumbered 1..count in their
				// old order (j is 0 here).
				for(int i=0; i<count.intValue(); i++){
					c.moveToNext();
					Tournament t = TournamentContentProvider.getFromCursor(c);
					mp.put(t.getId(), i+1+j);
				}
			
			// The second flag is read and cleared only on a sync that finds checked rows; the
			// preselected ids it loads are placed after them, at count+1, count+2 and so on.
			SharedPreferences sp2 = activity.getSharedPreferences("isFirstRun_2", 0);
			isFirstRun2 = sp2.getBoolean("isFirstRun_2", true);
			if(isFirstRun2){
				SharedPreferences.Editor e = sp2.edit();
				e.putBoolean("isFirstRun_2", false);
				e.commit();
			    String preselectedIdsString = SoccerApplication.getSyncAppConstant(MPX_CONST_PRESELECTED_TOURNAMENT_IDS);
		        String[] preselectedIdsArray = preselectedIdsString.split(",");
		        predefinedTournamentsIds= Arrays.asList(preselectedIdsArray);
		        if(predefinedTournamentsIds != null){
					for (String str : predefinedTournamentsIds) {
						Integer tournamentId = Integer.valueOf(str);
						if(incomingIdsList.indexOf(tournamentId) > -1){
							j++;
							mp.put(tournamentId, (count.intValue()+j));
						}
					}
		        }
			}
			}
		}
		c.close();


		for (TournamentsInCountry tic : toDb.getDatalist()) {
			List<ContentValues> temp = new ArrayList<ContentValues>();

			StringBuilder sb = new StringBuilder();
			for (Tournament t : tic.getArray()) {

				t.setCountryId(tic.getCountryId());
				t.setCountryName(tic.getCountryName());
				sb.append(t.getTournamentName()).append(",");

				ContentValues contentValues = TournamentContentProvider.getContentValues(t);
				Integer i = mp.get(t.getId());
				// The orderMy from getContentValues is dropped, and both branches below put a new
				// one.
				contentValues.remove("orderMy");
				
				if(i!=null && i.intValue()>0){
					// A mapped tournament is checked only on a first-run path; otherwise checked
					// stays as getContentValues set it.
					if(isFirstRun || isFirstRun2){
						if(predefinedTournamentsIds != null){
							contentValues.put("checked", 1);
						}
					}
					contentValues.put("orderMy",i);
				}else{
					// Tournaments without a position are numbered upward from count, one per row,
					// in reply order.
					int nextOrder = count.intValue()+1;
					contentValues.put("orderMy",count);
					count=nextOrder;
				}
				temp.add(contentValues);
			}

			// Removes the trailing comma, so the names "A" and "B" give the childText "A,B", which
			// every row of that country shares.
			int length = sb.length();
			if (length > 0) {
				sb.replace(length - 1, length, "");
			}

			for (ContentValues cv : temp) {
				cv.put("childText", sb.toString());
			}

			cvs.addAll(temp);
		}

		ContentValues[] cv = new ContentValues[cvs.size()];
		cvs.toArray(cv);

		cr.bulkInsert(TournamentContentProvider.CONTENT_URI, cv);
	}

	/**
	 * Joins the items' string forms with the delimiter between neighbours; ["?","?","?"] with ","
	 * gives "?,?,?", and an empty list gives "".
	 */
	public static <T> String printList(List<T> list, String delimiter) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < list.size(); i++) {
			T item = list.get(i);
			sb.append(item);
			if (i < list.size() - 1) {
				sb.append(delimiter);
			}
		}

		return sb.toString();
	}

	@Override
	protected void onPostExecute(Tournaments result) {
		super.onPostExecute(result);
	}

}
