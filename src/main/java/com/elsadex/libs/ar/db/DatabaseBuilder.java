/*
 * Creates and versions the local SQLite file that holds two tables: one for image-data JSON with
 * its version, and one for catalog rows of fulfiller name and generation time. Android's open
 * helper calls onCreate on a fresh file. It calls onUpgrade or onDowngrade when the stored version
 * differs from DATABASE_VERSION, and both of those drop and recreate the tables, so cached rows
 * are lost on any version change.
 */
package com.elsadex.libs.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseBuilder extends SQLiteOpenHelper {
    /**
     * Changing this value makes the next open run onUpgrade or onDowngrade, which wipes both
     * tables.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "ARDB.db";

    /**
     * IF NOT EXISTS lets onCreate run again from onUpgrade without failing.
     */
    private static final String SQL_CREATE_IMAGE_DATA_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + DatabaseContract.ImageDataEntry.TABLE_NAME + " (" +
                    DatabaseContract.ImageDataEntry._ID + " INTEGER PRIMARY KEY," +
                    DatabaseContract.ImageDataEntry.COLUMN_NAME_CURRENT_VERSION + " TEXT," +
                    DatabaseContract.ImageDataEntry.COLUMN_NAME_JSON + " TEXT)";

    private static final String SQL_DELETE_IMAGE_DATA_ENTRIES =
            "DROP TABLE IF EXISTS " + DatabaseContract.ImageDataEntry.TABLE_NAME;


    private static final String SQL_CREATE_CATALOG_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + DatabaseContract.CatalogEntry.TABLE_NAME + " (" +
                    DatabaseContract.CatalogEntry._ID + " INTEGER PRIMARY KEY," +
                    DatabaseContract.CatalogEntry.COLUMN_NAME_GENERATION_DATE_TIME + " TEXT," +
                    DatabaseContract.CatalogEntry.COLUMN_NAME_FULFILLER_NAME + " TEXT)";

    private static final String SQL_DELETE_CATALOG_ENTRIES =
            "DROP TABLE IF EXISTS " + DatabaseContract.CatalogEntry.TABLE_NAME;

    public DatabaseBuilder(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_IMAGE_DATA_ENTRIES);
        db.execSQL(SQL_CREATE_CATALOG_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_IMAGE_DATA_ENTRIES);
        db.execSQL(SQL_DELETE_CATALOG_ENTRIES);
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is treated like an upgrade (drop and recreate) instead of the base class's
        // default, which throws.
        onUpgrade(db, oldVersion, newVersion);
    }
}
