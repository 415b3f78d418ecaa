/*
 * Wraps the alert_connection_failed_layout root, a LinearLayout with no bound children, so the
 * binding carries only getRoot. The inflate overloads create the view, and bind wraps it after a
 * null check.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elsadex.wifi.R;

public final class AlertConnectionFailedLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private AlertConnectionFailedLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertConnectionFailedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Having no parent, the view is inflated detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertConnectionFailedLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is always false here. A true attachToParent adds the root through addView,
        // which requires a non-null parent.
        View root = inflater.inflate(R.layout.alert_connection_failed_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertConnectionFailedLayoutBinding bind(@NonNull View rootView) {
        // With no child lookups, this check is the only validation here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast assumes the layout's root element is a LinearLayout.
        return new AlertConnectionFailedLayoutBinding((LinearLayout) rootView);
    }
}
