/*
 * Gives typed access to the alert_getting_started_layout tree: its LinearLayout root, exposed as
 * both getRoot and helpLayout, and one TextView for the first step's description. Inflation goes
 * through bind, which requires that TextView and throws with its resource name if it is absent.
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

public final class AlertGettingStartedLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds the root itself; bind assigns it by cast, so it is always the same object as
     * getRoot().
     */
    @NonNull
    public final LinearLayout helpLayout;

    @NonNull
    public final TextView txtStep1Desc;

    private AlertGettingStartedLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout helpLayout, @NonNull TextView txtStep1Desc) {
        this.rootView = rootView;
        this.helpLayout = helpLayout;
        this.txtStep1Desc = txtStep1Desc;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertGettingStartedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, so the caller must place the root in a container later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertGettingStartedLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate gets false so that it returns the layout's root, not the parent. A true
        // attachToParent adds the root below and needs parent to be non-null.
        View root = inflater.inflate(R.layout.alert_getting_started_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertGettingStartedLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        missingId: {
            // Because helpLayout comes from the cast, txt_step1_desc is the only ID whose absence
            // can throw.
            LinearLayout helpLayout = (LinearLayout) rootView;

            id = R.id.txt_step1_desc;
            TextView txtStep1Desc = ViewBindings.findChildViewById(rootView, id);
            if (txtStep1Desc == null) {
                break missingId;
            }

            return new AlertGettingStartedLayoutBinding((LinearLayout) rootView, helpLayout,
                    txtStep1Desc);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
