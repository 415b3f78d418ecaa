package com.elsadex.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elsadex.wifi.FujifilmApplication;

import java.util.Map;
import java.util.UUID;

/**
 * The app's analytics: screens, events, cart, checkout, purchase and search. No analytics service is
 * reachable, so each record goes to the log under the tag "Analytics", and nothing is recorded while the
 * user has turned tracking off (pref "analyticsTracking", set on the opt-out screen).
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final String PREFS = "FujifilmQA";
    private static final String TRACKING = "analyticsTracking";
    private static final String UUID_KEY = "applicationUUID";

    private static void record(String what, Object... values) {
        Context context = FujifilmApplication.getInstance();
        if (context != null && !context.getSharedPreferences(PREFS, 0).getBoolean(TRACKING, true)) {
            return;
        }
        StringBuilder sb = new StringBuilder(what);
        for (Object v : values) {
            sb.append(' ').append(v);
        }
        Log.i(TAG, sb.toString());
    }

    public static void tagScreen(String screen) {
        record("screen", screen);
    }

    public static void tagEvent(int event) {
        record("event", event);
    }

    public static void tagEvent(int event, Map<Integer, String> attributes) {
        record("event", event, attributes);
    }

    public static void tagEventCustom(int event, Map<String, String> attributes) {
        record("event", event, attributes);
    }

    public static void tagStartedCheckout(Double totalPrice, int quantity, Map<Integer, String> attributes) {
        record("startedCheckout", totalPrice, quantity, attributes);
    }

    public static void tagCompletedCheckout(Double totalPrice, int quantity, Map<Integer, String> attributes) {
        record("completedCheckout", totalPrice, quantity, attributes);
    }

    public static void tagAddedToCart(String name, String id, String type, String currency) {
        record("addedToCart", name, id, type, currency);
    }

    public static void tagPurchased(String name, String id, String type, String currency, Map<Integer, String> attributes) {
        record("purchased", name, id, type, currency, attributes);
    }

    public static void tagSearched(String query, String searchType, long resultCount, Map<Integer, String> attributes) {
        record("searched", query, searchType, resultCount, attributes);
    }

    /** A stable id for this install: letters and digits only, made once and kept in the preferences. */
    public static String getApplicationUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        String id = prefs.getString(UUID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(UUID_KEY, id).apply();
        }
        return id;
    }
}
