/*
 * Holds only the name of the table that records tagged images and the names of its columns; the
 * entry class inherits BaseColumns, so the standard _ID and _COUNT names come with it.
 */
package com.example.ffimagepicker.db;

import android.provider.BaseColumns;

public final class DatabaseContract {
    public DatabaseContract() {}

    public static abstract class TaggedImagesEntry implements BaseColumns {
        public static final String TABLE_NAME = "taggedImages";
        public static final String COLUMN_NAME_ENTRY_ID = "entryid";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_URI = "uri";
    }
}
