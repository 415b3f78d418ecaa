/*
 * Binds the alert_clear_images layout: a RelativeLayout root holding a warning TextView and two
 * Buttons. Callers inflate through one of the two factory methods, or bind an existing root. Every
 * field they receive is non-null, because bind throws rather than return with any of the three
 * children missing.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertClearImagesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView clearAllWarning;

    @NonNull
    public final Button untagAllButton;

    @NonNull
    public final Button untagAllCancelButton;

    private AlertClearImagesBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView clearAllWarning, @NonNull Button untagAllButton,
            @NonNull Button untagAllCancelButton) {
        this.rootView = rootView;
        this.clearAllWarning = clearAllWarning;
        this.untagAllButton = untagAllButton;
        this.untagAllCancelButton = untagAllCancelButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertClearImagesBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating detached, with no parent to supply layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertClearImagesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, it only guides layout params. Adding the root to it is left to
        // the addView below, so bind always receives the inflated root itself.
        View root = inflater.inflate(R.layout.alert_clear_images, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertClearImagesBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        // Checks run warning, confirm button, then cancel button. If both buttons are absent, the
        // error names untag_all_button, the first one reached.
        missingId: {
            id = R.id.clear_all_warning;
            TextView clearAllWarning = ViewBindings.findChildViewById(rootView, id);
            if (clearAllWarning == null) {
                break missingId;
            }

            id = R.id.untag_all_button;
            Button untagAllButton = ViewBindings.findChildViewById(rootView, id);
            if (untagAllButton == null) {
                break missingId;
            }

            id = R.id.untag_all_cancel_button;
            Button untagAllCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (untagAllCancelButton == null) {
                break missingId;
            }

            return new AlertClearImagesBinding((RelativeLayout) rootView, clearAllWarning,
                    untagAllButton, untagAllCancelButton);
        }
        // Resolving the name needs rootView's Resources, so the message shows an ID name rather
        // than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
