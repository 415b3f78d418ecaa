/*
 * Wraps the app database for the two cached tables. Each table is written by clearing it and
 * inserting fresh rows, and read back through a cursor over all its rows. The helper and the
 * connection are created lazily and cached in fields, so every call after the first reuses one
 * connection.
 */
package com.elsadex.libs.ar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elsadex.libs.ar.models.Catalog;

import java.util.ArrayList;

public class DatabaseHandler {
    private Context mContext;
    private DatabaseBuilder dbBuilder;
    private SQLiteDatabase database;

    public DatabaseHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the helper and opens a writable connection on the first call, and returns the cached
     * object afterwards. Opening is where the helper may run onCreate or onUpgrade.
     */
    public SQLiteDatabase getDatabase() {
        if (dbBuilder == null) {
            dbBuilder = new DatabaseBuilder(mContext);
        }

        if (database == null) {
            database = dbBuilder.getWritableDatabase();
        }

        return database;
    }

    public void clearImageDataDB() {

        if (database == null) {
            database = this.getDatabase();
        }

        database.delete(DatabaseContract.ImageDataEntry.TABLE_NAME, null, null);
    }

    /**
     * Clearing first keeps the table to a single row, which readers fetch with moveToFirst. The
     * clear also sets database before beginTransaction uses it.
     */
    public void writeToImageDataDB(String version, String json) {
        this.clearImageDataDB();

        database.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(DatabaseContract.ImageDataEntry.COLUMN_NAME_CURRENT_VERSION, version);
        values.put(DatabaseContract.ImageDataEntry.COLUMN_NAME_JSON, json);
        database.insert(DatabaseContract.ImageDataEntry.TABLE_NAME, null, values);

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns only the version and JSON columns. The caller owns the cursor and must close it.
     */
    public Cursor readFromImageDataDB() {

        if (database == null) {
            database = this.getDatabase();
        }

        String columns[] = {
                DatabaseContract.ImageDataEntry.COLUMN_NAME_CURRENT_VERSION,
                DatabaseContract.ImageDataEntry.COLUMN_NAME_JSON
        };

        // An empty orderBy adds no ORDER BY clause, so SQLite decides the row order.
        String orderBy = "";

        return database.query(DatabaseContract.ImageDataEntry.TABLE_NAME, columns, null, null, null, null, orderBy);
    }


    public void clearCatalogsDB() {

        if (database == null) {
            database = this.getDatabase();
        }

        database.delete(DatabaseContract.CatalogEntry.TABLE_NAME, null, null);
    }

    /**
     * A null or empty list only clears the table, and null elements are skipped. All inserts for
     * one list share a single transaction.
     */
    public void writeToCatalogsDB(ArrayList<Catalog> catalogs) {
        this.clearCatalogsDB();

        if (catalogs != null) {

            if (catalogs.size() != 0) {
                database.beginTransaction();

                for (Catalog catalog : catalogs) {
                    if (catalog != null) {

                        ContentValues values = new ContentValues();
                        values.put(DatabaseContract.CatalogEntry.COLUMN_NAME_GENERATION_DATE_TIME, catalog.generationDateTime);
                        values.put(DatabaseContract.CatalogEntry.COLUMN_NAME_FULFILLER_NAME, catalog.fulfillerName);
                        database.insert(DatabaseContract.CatalogEntry.TABLE_NAME, null, values);
                    }
                }

                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    /**
     * Returns both catalog columns for every row, and the caller closes the cursor.
     */
    public Cursor readFromCatalogsDB() {
        if (database == null) {
            database = this.getDatabase();
        }

        String[] columns = {
                DatabaseContract.CatalogEntry.COLUMN_NAME_GENERATION_DATE_TIME,
                DatabaseContract.CatalogEntry.COLUMN_NAME_FULFILLER_NAME
        };

        String orderBy = "";

        return database.query(DatabaseContract.CatalogEntry.TABLE_NAME, columns, null, null, null, null, orderBy);
    }
}
