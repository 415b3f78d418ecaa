/*
 * Gives typed access to the alert_cancel_transfer_layout view tree: a RelativeLayout root and one
 * TextView named txt. Inflation and direct binding both end in bind, which fails with the resource
 * name if txt cannot be found.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertCancelTransferLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView txt;

    private AlertCancelTransferLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView txt) {
        this.rootView = rootView;
        this.txt = txt;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertCancelTransferLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout params from the XML are not applied, and the root
        // is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertCancelTransferLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned View as the layout root, which bind then
        // casts to RelativeLayout.
        View root = inflater.inflate(R.layout.alert_cancel_transfer_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertCancelTransferLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        missingId: {
            id = R.id.txt;
            TextView txt = ViewBindings.findChildViewById(rootView, id);
            if (txt == null) {
                break missingId;
            }

            // A root of any other type makes this cast throw a ClassCastException.
            return new AlertCancelTransferLayoutBinding((RelativeLayout) rootView, txt);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
