/*
 * Binds the alert_not_connected_layout view tree: a LinearLayout root and one TextView, txt. The
 * inflate overloads create the tree and hand its root to bind, which returns the binding or throws
 * naming txt if that view is absent.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertNotConnectedLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView txt;

    private AlertNotConnectedLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView txt) {
        this.rootView = rootView;
        this.txt = txt;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertNotConnectedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated detached and its XML layout params are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertNotConnectedLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the layout root because attaching is false here; the addView below handles
        // attaching and needs a non-null parent.
        View root = inflater.inflate(R.layout.alert_not_connected_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertNotConnectedLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        missingId: {
            id = R.id.txt;
            TextView txt = ViewBindings.findChildViewById(rootView, id);
            if (txt == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; any other type throws a ClassCastException.
            return new AlertNotConnectedLayoutBinding((LinearLayout) rootView, txt);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
