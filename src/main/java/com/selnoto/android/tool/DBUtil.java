/*
 * Keeps one application-wide SQLite database holding a single "friend" table keyed by a text id.
 * The static helpers open the database on first use and pass each call straight to SQLiteDatabase.
 * The open helper is created when the class loads, and the connection is then cached in database.
 * Raising DB_VERSION makes onUpgrade drop and recreate the table, which discards its rows.
 */
package com.selnoto.android.tool;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnoto.android.DalneLixApplicationLike;

public class DBUtil {

    public final static String TABLE_FRIEND = "friend";
    public final static String COLUMN_FRIEND_ID = "id";
    public final static String COLUMN_FRIEND_NAME = "name";
    public final static String COLUMN_FRIEND_AVATAR = "avatar";

    private static final int DB_VERSION = 1;
    private final static String DB_NAME = "HLM.db";

    /**
     * Built at class load, so DalneLixApplicationLike.instance must already be set.
     */
    private static SQLiteHelper sqLiteHelper = new SQLiteHelper();
    private static SQLiteDatabase database;

    private static class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper() {
            super(DalneLixApplicationLike.instance, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_FRIEND + " ( " + COLUMN_FRIEND_ID + " text primary key , " + COLUMN_FRIEND_NAME + " text ," + COLUMN_FRIEND_AVATAR + " text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table is dropped before it is recreated, so no rows survive an upgrade.
            db.execSQL("drop table if exists " + TABLE_FRIEND);
            onCreate(db);
        }

    }

    public static long insert(String table, ContentValues values) {
        if (database == null) {
            // getReadableDatabase normally returns a writable database when one can be opened, and
            // the insert, update and replace calls depend on that.
            database = sqLiteHelper.getReadableDatabase();
        }
        // Returns the new row id, or -1 on failure, for example when the id already exists.
        return database.insert(table, null, values);
    }

    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (database == null) {
            database = sqLiteHelper.getReadableDatabase();
        }
        return database.update(table, values, whereClause, whereArgs);
    }

    public static long insertOrUpdate(String table, ContentValues values) {
        if (database == null) {
            database = sqLiteHelper.getReadableDatabase();
        }
        // replace overwrites a row that has the same primary key instead of failing; it returns
        // the row id, or -1 on error.
        return database.replace(table, null, values);
    }

    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (database == null) {
            database = sqLiteHelper.getReadableDatabase();
        }
        // The caller owns the returned cursor and must close it.
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

}
