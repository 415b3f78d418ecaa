/*
 * Sets immersive full-screen flags on the window's decor view whenever it is told the window has
 * focus; losing focus changes nothing.
 */
package com.elsadex.libs.ar.util;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the AR screen immersive (no status or navigation bar) while it has focus.
 */
public class FullScreenHelper {

    public static void setFullScreenOnWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and the
            // LAYOUT flags keep content laid out as if the bars were absent.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
