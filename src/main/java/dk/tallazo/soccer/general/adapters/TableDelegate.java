/*
 * Schema hooks one table supplies to create, drop and migrate itself in an SQLite database.
 */
package dk.tallazo.soccer.general.adapters;

import android.database.sqlite.SQLiteDatabase;

public interface TableDelegate {
    
    public void updgrade(SQLiteDatabase db, int source,  int target);
    public void install(SQLiteDatabase db);
    public void uninstall(SQLiteDatabase db);

}
