/*
 * Opens the database file named below and builds the tagged images table from the names in
 * DatabaseContract. Any version change, up or down, drops the table and builds it empty again.
 */
package com.elsadex.wifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaggedImagesDBHelper extends SQLiteOpenHelper {

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * A later insert whose uri is already in the table is silently skipped and the first row is
     * kept; a repeated _ID is skipped the same way.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + DatabaseContract.TaggedImagesEntry.TABLE_NAME + " (" +
                    DatabaseContract.TaggedImagesEntry._ID + " INTEGER PRIMARY KEY ON CONFLICT IGNORE" + COMMA_SEP +
                    DatabaseContract.TaggedImagesEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    DatabaseContract.TaggedImagesEntry.COLUMN_NAME_URI + TEXT_TYPE + " NOT NULL UNIQUE ON CONFLICT IGNORE" + COMMA_SEP +
                    DatabaseContract.TaggedImagesEntry.COLUMN_NAME_SOURCE + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DatabaseContract.TaggedImagesEntry.TABLE_NAME;

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "FeedReader.db";

    public TaggedImagesDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    // Upgrades simply drop the table and recreate it; existing entries are discarded.
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    /**
     * Forwards to onUpgrade, so a downgrade wipes and rebuilds the table instead of the base
     * class's default of throwing.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
