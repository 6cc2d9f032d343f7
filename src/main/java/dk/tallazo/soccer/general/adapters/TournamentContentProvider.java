/*
 * Stores tournaments in a SQLite table and serves them through content-provider style methods
 * addressed by URI: either the whole table or a single row picked by a numeric id. Tournament
 * objects are converted to ContentValues for writing and rebuilt from Cursor rows for reading. The
 * database handle is opened lazily from DataHelper the first time getAppDb is called, and every
 * query, insert, update and delete goes through that handle. bulkInsert tries an insert for each
 * row and falls back to an update by _id when the insert throws. updgrade drops the table and
 * recreates it.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import dk.tallazo.soccer.general.modules.models.Tournament;

/**
 * Implements only TableDelegate and does not extend ContentProvider, so callers invoke query,
 * insert, update and delete on an instance directly.
 */
public class TournamentContentProvider implements TableDelegate
{
	static public final String PROVIDER_NAME = "dk.tallazo.soccer.general.modules.models.tournament";
	static public final String TN_NAME = "tournaments";
	static public final Uri CONTENT_URI = Uri.parse("content://"+ PROVIDER_NAME + "/" + TN_NAME);
	static public final String CLASS_ITEM = "tournament";
	static public final String CLASS_ITEMS = "tournaments";
	static public final String CN_COUNTRYID= "countryId";
	static public final String CN_COUNTRYNAME= "countryName";
	static public final String CN_ENDDATE= "enddate";
	static public final String CN_ID= "_id";
	static public final String CN_STARTDATE= "startdate";
	static public final String CN_CHILDS= "childText";
	static public final String CN_CHECKED= "checked";
	static public final String CN_TOURNAMENTNAME= "tournamentName";
	static public final String CN_ORDER= "orderMy";
	static public final String CN_CLASS= "class";
	
    private static final String TAG = TournamentContentProvider.class.getSimpleName();
    
	private Context context;
	private SQLiteDatabase appDb;
	
	private static final int ALL_ITEMS = 1;
    private static final int ONE_ITEM = 2;
    private static final UriMatcher uriMatcher;
    static{
            // The '#' wildcard matches only a numeric segment, so .../tournaments/42 maps to
            // ONE_ITEM with path segments ["tournaments", "42"]. A non-numeric id such as
            // .../tournaments/abc gets no match.
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(PROVIDER_NAME, TN_NAME, ALL_ITEMS);
            uriMatcher.addURI(PROVIDER_NAME, TN_NAME + "/#", ONE_ITEM);
    }
	
    public TournamentContentProvider(Context c){
    	this.setContext(c);
    }
	
	@Override
	public void install(SQLiteDatabase db)
	{
		// Declaring _id as an integer PRIMARY KEY makes it SQLite's rowid alias. Inserting an
		// explicit id therefore returns that same id, and inserting an id that already exists
		// fails the insert.
		db.execSQL
			( " CREATE TABLE " + TN_NAME + " ( " 
					+ CN_COUNTRYID + " integer" + ","
					+ CN_COUNTRYNAME + " text" + ","
					+ CN_ENDDATE + " text" + ","
					+ CN_ID + " integer PRIMARY KEY " + ","
					+ CN_STARTDATE + " text" + ","
					+ CN_CHILDS + " text" + ","
					+ CN_ORDER + " integer" + ","
					+ CN_CHECKED + " integer" + ","
					+ CN_TOURNAMENTNAME + " text" 
					+ " )"
			);
	}

	@Override
	public void uninstall(SQLiteDatabase db)
	{
		db.execSQL(" DROP TABLE IF EXISTS " + TN_NAME);
	}
	
	/**
	 * Builds the column map for insert or update. Every column of the table is included except
	 * checked, which is written only when the object holds a value.
	 */
	public static ContentValues  getContentValues(Tournament o){
		ContentValues cv = new ContentValues();
            cv.put(CN_COUNTRYID, o.getCountryId());
            cv.put(CN_COUNTRYNAME, o.getCountryName());
            cv.put(CN_ENDDATE, o.getEnddate());
            cv.put(CN_ID, o.getId());
            cv.put(CN_STARTDATE, o.getStartdate());
            cv.put(CN_ORDER, o.getOrderMy() );
            cv.put(CN_CHILDS, o.getChildText());
            Boolean ch = o.getChecked();
            // Leaving checked out when it is null means an insert stores NULL and an update keeps
            // the row's current value. True is stored as 1 and false as 0.
            if (ch != null) {
            	if (ch) cv.put(CN_CHECKED, 1);
            	else cv.put(CN_CHECKED, 0);	
            }
            cv.put(CN_TOURNAMENTNAME, o.getTournamentName());
		return cv;
	}
	
	/**
	 * Reads the current cursor row. The cursor must include every column used here, because
	 * getColumnIndex returns -1 for a column missing from the projection. Any non-zero checked
	 * value becomes true.
	 */
	public static Tournament  getFromCursor(Cursor c){
		Tournament o = new Tournament();
		o.setCountryId(c.getInt(c.getColumnIndex(CN_COUNTRYID)));
		o.setCountryName(c.getString(c.getColumnIndex(CN_COUNTRYNAME)));
		o.setEnddate(c.getString(c.getColumnIndex(CN_ENDDATE)));
		o.setId(c.getInt(c.getColumnIndex(CN_ID)));
		o.setStartdate(c.getString(c.getColumnIndex(CN_STARTDATE)));
		o.setTournamentName(c.getString(c.getColumnIndex(CN_TOURNAMENTNAME)));
		o.setOrderMy(c.getInt(c.getColumnIndex(CN_ORDER)));
		o.setChildText(c.getString(c.getColumnIndex(CN_CHILDS)));
		Integer ch = c.getInt(c.getColumnIndex(CN_CHECKED));
		if (ch != null) o.setChecked((ch != 0));
		return o;
	}

	/**
	 * Returns false when DataHelper yields no database, so later calls to getAppDb will retry
	 * opening it.
	 */
	public boolean onCreate()
	{
		DataHelper dh = new DataHelper(getContext());
		this.setAppDataProvider(dh.getDatabase());
		if (this.getAppDb() == null)
		{
			return false;
		}else{
			return true;
		}
	
	}

	/**
	 * Each value set must carry _id, because the fallback update targets that id.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int numValues = values.length;
	    for (int i = 0; i < numValues; i++) {
	    	try{
	    		this.insert(uri,values[i]);
	    	}catch(SQLException e){
	    		// Row already exists: update it instead
	    		this.update( uri, values[i], CN_ID + " = ? " , new String []{values[i].getAsString(CN_ID)}  );
	    	}
	                }
	    // Reports how many value sets were given, not how many rows were actually written.
	    return numValues;                
	}
	
	
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(TN_NAME);
        // Only a single-item URI adds an id filter. Any other URI, including an unmatched one,
        // queries the whole table, filtered only by the caller's selection.
        if (uriMatcher.match(uri) == ONE_ITEM) {
                sqlBuilder.appendWhere( CN_ID + " = " + uri.getPathSegments().get(1));
        }
        if(sortOrder==null || sortOrder.isEmpty()){
                // Without an explicit order, rows come back sorted by _id ascending.
                sortOrder = CN_ID;
        }
        Cursor c = sqlBuilder.query(
                        this.getAppDb(),
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
        return c;
	}

	public String getType(Uri uri) {
		String s;
		switch (uriMatcher.match(uri)) {
                case ALL_ITEMS:
                		s = "vnd.android.cursor.dir/vnd.tournaments.tournament ";
                        break;
                
                case ONE_ITEM:
                		s = "vnd.android.cursor.item/vnd.tournaments.tournament ";
                        break;
                        
                default:
                        throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return s;
	}

	public Uri insert(Uri uri, ContentValues values) {
		long rowID;
		// SQLiteDatabase.insert returns -1 on a constraint failure such as a duplicate _id. The
		// check below turns that into the SQLException that bulkInsert relies on.
		rowID = this.getAppDb().insert(TN_NAME, "", values);
	
			/** If record is added successfully */
			if ( rowID > 0)
			{
		
			// For example, a row id of 42 yields .../tournaments/42.
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			return _uri;
		}
		/** If fails */
		throw new SQLException("Failed to insert row into " + uri);
	}

	public int delete(Uri url, String where, String[] whereArgs) {
		int count;
		switch (uriMatcher.match(url)){
                case ALL_ITEMS:
                        count = this.getAppDb().delete(
                                TN_NAME, where, whereArgs);
                        break;

                case ONE_ITEM:
                		// The matcher guarantees this segment is numeric, which is why it can be
                		// concatenated into the clause.
                		String groupID = url.getPathSegments().get(1);
                        // With id 42 and a where of "checked = 1", the clause becomes "_id = 42
                        // AND (checked = 1)". whereArgs fill only the placeholders in the caller's
                        // part.
                        count = this.getAppDb().delete(
                        		TN_NAME,
                                CN_ID + " = " + groupID
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                                + where + ')' : ""), whereArgs);
                        break;

                default: 
                        throw new IllegalArgumentException(
                                "Unknown URI " + url);    
		}

		return count;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		
		switch (uriMatcher.match(uri)){
            case ALL_ITEMS:
                    count = this.getAppDb().update(
                    		TN_NAME, values, where, whereArgs);
                    break;

            case ONE_ITEM:
                    // The clause is built the same way as in delete: the id from the URI, ANDed
                    // with the caller's where when one is given.
                    count = this.getAppDb().update(
                    		TN_NAME, 
                    		values,
                            CN_ID + " = " + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
                            whereArgs);
                   
                    break;

            default: 
                    throw new IllegalArgumentException(
                            "Unknown URI " + uri );
    }

		return count;
	}

	@Override
	public void updgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drops the table and recreates it whenever oldVersion is not greater than newVersion,
		// discarding all stored tournaments.
		if (oldVersion <= newVersion)
		{
			uninstall(db);
			install(db);
		}
	}


	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}



	/**
	 * Opens the database on first use by calling onCreate. It can still return null if opening
	 * fails.
	 */
	public SQLiteDatabase getAppDb()
	{
		if (appDb == null)
		{
			
			this.onCreate();
		
		}
		return appDb;
	}

	public void setAppDataProvider(SQLiteDatabase appDataProvider)
	{
		this.appDb = appDataProvider;
	}

}
