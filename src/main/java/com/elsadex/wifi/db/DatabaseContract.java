/*
 * Holds the table and column names for the tagged images table, so the schema strings and any
 * queries use the same identifiers.
 */
package com.elsadex.wifi.db;

import android.provider.BaseColumns;

public final class DatabaseContract {

    /* Inner class that defines the table contents */
    public static abstract class TaggedImagesEntry implements BaseColumns {
        public static final String TABLE_NAME = "taggedImages";
        public static final String COLUMN_NAME_ENTRY_ID = "entryid";
        public static final String COLUMN_NAME_URI = "uri";
        public static final String COLUMN_NAME_SOURCE = "source";
    }
}
