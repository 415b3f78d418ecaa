/*
 * Wraps the alert_auto_network_switch layout, exposing its LinearLayout root and a single
 * description TextView. The inflate overloads build the view tree and pass its root to bind, which
 * resolves that one child and fails fast if it is absent.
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

public final class AlertAutoNetworkSwitchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvAutoNetworkSwitchDesc;

    private AlertAutoNetworkSwitchBinding(@NonNull LinearLayout rootView,
            @NonNull TextView tvAutoNetworkSwitchDesc) {
        this.rootView = rootView;
        this.tvAutoNetworkSwitchDesc = tvAutoNetworkSwitchDesc;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertAutoNetworkSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertAutoNetworkSwitchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument is always false. When attachToParent is true, the root is added by
        // addView afterwards, and that call needs parent to be non-null.
        View root = inflater.inflate(R.layout.alert_auto_network_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertAutoNetworkSwitchBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        // Only one ID is checked, so on a break id is always tv_auto_network_switch_desc and the
        // message names it.
        missingId: {
            id = R.id.tv_auto_network_switch_desc;
            TextView tvAutoNetworkSwitchDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvAutoNetworkSwitchDesc == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new AlertAutoNetworkSwitchBinding((LinearLayout) rootView,
                    tvAutoNetworkSwitchDesc);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
