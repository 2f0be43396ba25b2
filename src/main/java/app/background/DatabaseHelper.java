/*
 * Opens the aquarium.db SQLite database at schema version 1 and creates its one table, background,
 * which holds an auto-assigned row id, an integer bg_id and a required text data column.
 */
package app.background;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "aquarium.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + "background" + " ( " +
                "_id" + " integer primary key autoincrement, " +
                "bg_id" + " integer , " +
                "data" + " text not null " +
                " ); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the version change; the schema and the stored rows are left as they are.
        Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }
}
