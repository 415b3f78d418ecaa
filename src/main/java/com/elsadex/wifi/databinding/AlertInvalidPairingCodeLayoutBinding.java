/*
 * Wraps the alert_invalid_pairing_code_layout root, a LinearLayout with no bound children, so
 * getRoot is its only view accessor. Both inflate overloads pass the new root to bind, which
 * null-checks and casts it.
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

public final class AlertInvalidPairingCodeLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private AlertInvalidPairingCodeLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertInvalidPairingCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertInvalidPairingCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the addView below, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.alert_invalid_pairing_code_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertInvalidPairingCodeLayoutBinding bind(@NonNull View rootView) {
        // With no child lookups, this is the only check; a null root throws with the message
        // rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new AlertInvalidPairingCodeLayoutBinding((LinearLayout) rootView);
    }
}
