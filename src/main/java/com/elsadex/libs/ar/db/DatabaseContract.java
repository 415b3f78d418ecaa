/*
 * Holds the table and column names used both by the table-creating SQL and by the read and write
 * code, so both sides agree on the schema. Each entry class also inherits the _ID column name from
 * BaseColumns.
 */
package com.elsadex.libs.ar.db;

import android.provider.BaseColumns;

public class DatabaseContract {
    private DatabaseContract() {}

    public static class ImageDataEntry implements BaseColumns {
        public static final String TABLE_NAME = "imageData";
        public static final String COLUMN_NAME_CURRENT_VERSION = "currentVersion";
        public static final String COLUMN_NAME_JSON = "json";
    }

    public static class CatalogEntry implements BaseColumns {
        public static final String TABLE_NAME = "catalogs";
        public static final String COLUMN_NAME_GENERATION_DATE_TIME = "generationDateTime";
        public static final String COLUMN_NAME_FULFILLER_NAME = "fulfillerName";
    }
}
