/*
 * Shows a screen asking for image read access, with a button that opens this app's system settings
 * page. Each time it resumes it checks the read permission for the running Android version and,
 * once it is granted, removes itself through the activity's framework fragment manager. Returning
 * from settings with access granted therefore closes it.
 */
package com.elsadex.wifi.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elsadex.wifi.FujifilmApplication;
import com.elsadex.wifi.R;

public class StoragePermissionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_external_storage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity is captured for the click listener; without one all setup below is skipped
        // and the label and button keep their layout defaults.
        final Activity parentActivity = getActivity();
        if (parentActivity == null)
            return;
        //Update label with App name
        String text =  String.format(getResources().getString(R.string.allow_access), getResources().getString(R.string.app_name));
        TextView textView = view.findViewById(R.id.allow_access_text);
        textView.setText(text);

        //Action on click opens app settings for this App
        Button settings_btn = view.findViewById(R.id.go_to_settings_button);
        settings_btn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", parentActivity.getPackageName(), null));
                // The settings screen starts only when ActivityExists returns true for this
                // intent; otherwise a click does nothing.
                if( FujifilmApplication.ActivityExists(parentActivity, intent)){
                    startActivity(intent);
                }
            }
        });
        //Adjust space between buttons
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) settings_btn.getLayoutParams();
        // Converts 10 dp to pixels for the screen density, e.g. 20 px at density 2.0; the margin
        // object is changed in place.
        int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parentActivity.getApplicationContext().getResources().getDisplayMetrics());
        lp.setMargins(dp10,dp10,dp10,dp10);

        //Styling buttons
        settings_btn.setBackgroundResource(R.drawable.fujifilm_button);
        settings_btn.setTypeface(settings_btn.getTypeface(), Typeface.BOLD);

    }

    @Override
    public void onResume(){
        super.onResume();
        Activity parentActivity = getActivity();
        if (parentActivity == null)
            return;
        // API 33 (TIRAMISU) and later check READ_MEDIA_IMAGES, older versions
        // READ_EXTERNAL_STORAGE.
        if (ContextCompat.checkSelfPermission(parentActivity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            closeSelf();
        }
    }

    private void closeSelf(){
        Activity activity = getActivity();
        if(activity == null)
            return;
        activity.getFragmentManager().beginTransaction().remove(this).commit();
    }
}
