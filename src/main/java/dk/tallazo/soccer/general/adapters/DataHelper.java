/*
 * Owns the app's SQLite database program.db and the table delegates that build it, which here is
 * only the tournament provider. The open helper calls install on each delegate when the file is
 * first created and upgrade when DATABASE_VERSION rises, and getDatabase opens the database
 * writable on demand.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class which handles all database related stuff for the application.
 */
public class DataHelper {
	protected final OpenHelper openHelper;
	protected final TableDelegate[] tds;

	private TournamentContentProvider tournamentContentProvider;

	public DataHelper(final Context context) {
		
		this.openHelper = new OpenHelper(context);
		
		this.setTournamentContentProvider(new TournamentContentProvider(context));
		
		// This runs after openHelper is built, which works because the helper's callbacks read tds
		// only once getDatabase first opens the database.
		this.tds = new TableDelegate [] {
				this.getTournamentContentProvider(),
		};
			
	}

	public void close() {
		openHelper.close();
	}

	public SQLiteDatabase getDatabase() {
		return openHelper.getWritableDatabase();
	}

	
	protected class OpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "program.db";

		/**
		 * Raising this number makes the next open call onUpgrade on every delegate, for example
		 * with old version 17 and new version 18.
		 */
		private static final int DATABASE_VERSION = 17;

		protected OpenHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			for (TableDelegate td: tds) {
				td.install(db);
			}
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			for (TableDelegate td: tds) {
				td.updgrade(db, oldVersion, newVersion);
			}
		}

	}

	public TournamentContentProvider getTournamentContentProvider() {
		return tournamentContentProvider;
	}

	public void setTournamentContentProvider(
			TournamentContentProvider tournamentContentProvider) {
		this.tournamentContentProvider = tournamentContentProvider;
	}

}
