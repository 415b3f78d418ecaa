package com.elsadex.libs.ar.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows an error message at the bottom of the activity.
 */
public class SnackbarHelper {

    public void showError(Activity activity, String errorMessage) {
        activity.runOnUiThread(() -> Snackbar.make(activity.findViewById(android.R.id.content),
                errorMessage, Snackbar.LENGTH_LONG).show());
    }
}
