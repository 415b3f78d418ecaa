package com.elsadex.libs.ar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsadex.libs.ar.R;

/**
 * Camera permission for ARCore. The rationale dialog is kept in cameraAlertDialog so the activity
 * can wait for it and dismiss it.
 */
public class CameraPermissionHelper {
    private static final int CAMERA_PERMISSION_CODE = 0;
    private static final String CAMERA_PERMISSION = android.Manifest.permission.CAMERA;

    public static AlertDialog cameraAlertDialog;

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After an earlier denial a dialog explains why the camera is needed, then the permission is
     * requested.
     */
    public static void requestCameraPermission(final Activity activity, Resources resources) {
        if (shouldShowRequestPermissionRationale(activity)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(resources.getString(R.string.ar_camera_permissions_req));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, resources.getString(R.string.ar_dialog_continue), (dialog, which) -> {
                alertDialog.dismiss();
                ActivityCompat.requestPermissions(activity, new String[]{CAMERA_PERMISSION}, CAMERA_PERMISSION_CODE);
            });
            alertDialog.setCancelable(false);
            cameraAlertDialog = alertDialog;
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{CAMERA_PERMISSION}, CAMERA_PERMISSION_CODE);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSION);
    }

    /**
     * Opens this app's settings page, where the permission can be granted by hand.
     */
    public static void launchPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
