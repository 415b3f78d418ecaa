package com.elsadex.wifi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Beta features the app can turn on. No feature server is known to the app, so the flags live in the
 * app's preferences and the check answers at once.
 */
public class BetaFeatureManager {
    private static final String PREFS = "FujifilmQA";
    private static final String AR_FEATURE = "betaFeatureAR";
    private static BetaFeatureManager instance;

    public static synchronized BetaFeatureManager getInstance() {
        if (instance == null) {
            instance = new BetaFeatureManager();
        }
        return instance;
    }

    /** Refreshes the feature flags, then runs onDone on the main thread, always. */
    public void checkFeatureStatus(Context context, Runnable onDone) {
        new Handler(Looper.getMainLooper()).post(onDone);
    }

    /** Whether the AR beta feature is on (it is unless turned off). */
    public boolean isArFeatureEnabled(Context context) {
        return context.getSharedPreferences(PREFS, 0).getBoolean(AR_FEATURE, true);
    }
}
