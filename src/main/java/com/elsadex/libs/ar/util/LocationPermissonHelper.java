/*
 * Checks for and requests the fine location permission. The result of a request arrives in the
 * activity's onRequestPermissionsResult under request code 1, and the rationale check tells
 * whether the permission was denied before.
 */
package com.elsadex.libs.ar.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Fine location, which GPSManager needs for the store lookup.
 */
public class LocationPermissonHelper {
    /**
     * Differs from the camera request code 0, so the activity can tell the two permission results
     * apart.
     */
    private static final int LOCATION_PERMISSION_CODE = 1;
    private static final String LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSION);
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{LOCATION_PERMISSION}, LOCATION_PERMISSION_CODE);
    }
}
