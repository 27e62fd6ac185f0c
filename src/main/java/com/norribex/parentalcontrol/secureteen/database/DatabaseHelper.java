/*
 * Process-wide SQLite helper for "app.db". getInstance makes a single instance bound to the
 * application context, so no activity is held. SQLiteOpenHelper runs onCreate to build the six
 * tables the first time the database is opened. The version is 1 and onUpgrade does nothing, so
 * raising the version would leave the existing tables as they are.
 */
package com.norribex.parentalcontrol.secureteen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: blocking categories and lists kept on the child device.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "app.db", null, 1);
    }

    /**
     * Synchronized so two threads calling at once cannot create two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE tbl_url_category (url TEXT PRIMARY KEY, category_id INTEGER)");
        db.execSQL("CREATE TABLE tbl_blocked_category (category_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE blocked_app_list (package_name TEXT PRIMARY KEY, app_name TEXT)");
        db.execSQL("CREATE TABLE tbl_uploaded_icons_detail (package_name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE tbl_callback (id INTEGER PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database (creating its tables on first use). */
    public void refresh(Context context) {
        // getWritableDatabase opens or creates the file, which runs onCreate on first use; the
        // context argument is not needed for this.
        getWritableDatabase();
    }

    /** Deletes every row of table. */
    public void clearTable(String table) {
        // A null where-clause deletes all rows; the table name goes into the SQL as given, so it
        // must be one of the names created in onCreate.
        getWritableDatabase().delete(table, null, null);
    }
}
