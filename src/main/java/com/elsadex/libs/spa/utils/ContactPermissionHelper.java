package com.elsadex.libs.spa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsadex.libs.spa.R;

/**
 * All members are static. The activity passed in hosts both the dialog and the permission request.
 */
public class ContactPermissionHelper {

    /**
     * The request code is echoed back in onRequestPermissionsResult, where callers match on 100 to
     * pick out this request.
     */
    private static final int CONTACT_PERMISSION_CODE = 100;
    private static final String CONTACT_PERMISSION = android.Manifest.permission.READ_CONTACTS;

    /**
     * Check if contact permissions have been granted
     */
    public static boolean hasContactPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity , CONTACT_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request contact permissions and use the resources from the calling activity/fragment to construct the dialog that is shown in the event that the user has denied the permission request previously
     */
    public static void requestContactPermission(final Activity activity , Resources resources) {
        // Should show request permission rationale, display alert dialog explaining why we need this permission
        if(shouldShowRequestPermissionRationale(activity)) {
            // The dialog cannot be cancelled, so Close is the only exit, and it always goes on to
            // the system permission request.
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(resources.getString(R.string.contacts_permissions_denied_body));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, resources.getString(R.string.close_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    ActivityCompat.requestPermissions(activity , new String[]{CONTACT_PERMISSION} , CONTACT_PERMISSION_CODE);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            // No rationale is needed here (first request, or "don't ask again" was chosen), so the
            // system prompt is requested directly. After "don't ask again" the result is denied
            // and nothing is shown.
            ActivityCompat.requestPermissions(activity , new String[]{CONTACT_PERMISSION} , CONTACT_PERMISSION_CODE);
        }
    }

    /**
     * @return True if the permission rationale should be shown to the user
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity , android.Manifest.permission.READ_CONTACTS);
    }

    /**
     * Launches a new activity and directs to the application settings page
     */
    public static void launchPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app, so settings opens on its own details page, where
        // the user can grant the permission by hand.
        Uri uri = Uri.fromParts("package" , activity.getPackageName() , null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
