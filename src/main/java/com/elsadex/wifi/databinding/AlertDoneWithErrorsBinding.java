/*
 * Binds the alert_done_with_errors layout, which exposes a title and a subtitle TextView. Its
 * LinearLayout root appears twice, once through getRoot and once as doneLayout. bind checks the
 * two text views in order and throws with the first missing ID's name; the inflate overloads feed
 * it a freshly inflated root.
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

public final class AlertDoneWithErrorsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same object as the root, set by cast in bind.
     */
    @NonNull
    public final LinearLayout doneLayout;

    @NonNull
    public final TextView txtDoneSubtitle;

    @NonNull
    public final TextView txtDoneTitle;

    private AlertDoneWithErrorsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout doneLayout, @NonNull TextView txtDoneSubtitle,
            @NonNull TextView txtDoneTitle) {
        this.rootView = rootView;
        this.doneLayout = doneLayout;
        this.txtDoneSubtitle = txtDoneSubtitle;
        this.txtDoneTitle = txtDoneTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertDoneWithErrorsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertDoneWithErrorsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only lends layout params. A true attachToParent triggers addView afterwards and
        // needs parent to be non-null.
        View root = inflater.inflate(R.layout.alert_done_with_errors, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertDoneWithErrorsBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        missingId: {
            // This cast comes before any lookup, so if the root is not a LinearLayout it fails
            // with a ClassCastException, not the missing-view error.
            LinearLayout doneLayout = (LinearLayout) rootView;

            id = R.id.txt_done_subtitle;
            TextView txtDoneSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDoneSubtitle == null) {
                break missingId;
            }

            // Reached only after the subtitle is found; if the title is missing, the exception
            // names txt_done_title.
            id = R.id.txt_done_title;
            TextView txtDoneTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDoneTitle == null) {
                break missingId;
            }

            return new AlertDoneWithErrorsBinding((LinearLayout) rootView, doneLayout,
                    txtDoneSubtitle, txtDoneTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
