package com.elsadex.wifi.utils;

import android.util.Log;

/** Records non-fatal errors. No crash-report service is reachable, so they go to the log. */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void logError(Throwable error) {
        Log.e(TAG, "non-fatal error", error);
    }
}
