/*
 * Static values shared across the picker: a key for album counts, width and height caps for
 * images, and strings used for pre-tagging.
 */
package com.example.ffimagepicker.utils;

public class Constants {

    /* Media gallery variables */

    public static final String ALBUMS_BUCKET_COUNT = "count";

    // Misc
    public static final int MAX_IMAGE_WIDTH = 10800;
    public static final int MAX_IMAGE_HEIGHT = 8192;

    public static final String SDK_PRETAG_UID_APPENDAGE = "/pretag";

    public static final String PRETAG_DIR = "Fujifilm Kiosk";
}
