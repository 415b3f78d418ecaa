/*
 * Binds the alert_done_layout view tree: an add-more button, title and subtitle TextViews, and the
 * root itself exposed again as doneLayout. bind resolves the three children in order and builds an
 * immutable instance; any missing child throws with its resource name. Both inflate overloads
 * create the tree and go through bind.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertDoneLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnAddMore;

    /**
     * Refers to the same LinearLayout object that getRoot returns, since bind sets it from
     * rootView rather than by lookup.
     */
    @NonNull
    public final LinearLayout doneLayout;

    @NonNull
    public final TextView txtDoneSubtitle;

    @NonNull
    public final TextView txtDoneTitle;

    private AlertDoneLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddMore,
            @NonNull LinearLayout doneLayout, @NonNull TextView txtDoneSubtitle,
            @NonNull TextView txtDoneTitle) {
        this.rootView = rootView;
        this.btnAddMore = btnAddMore;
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
    public static AlertDoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertDoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never does the attaching. With attachToParent true, the root is added
        // afterwards, so parent must then be non-null.
        View root = inflater.inflate(R.layout.alert_done_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertDoneLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        missingId: {
            id = R.id.btn_add_more;
            Button btnAddMore = ViewBindings.findChildViewById(rootView, id);
            if (btnAddMore == null) {
                break missingId;
            }

            // doneLayout is the root itself, so it is taken by cast with no lookup and can never
            // trigger the missing-view error.
            LinearLayout doneLayout = (LinearLayout) rootView;

            // If btn_add_more was found but the subtitle is missing, id now holds
            // txt_done_subtitle and the message names it.
            id = R.id.txt_done_subtitle;
            TextView txtDoneSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDoneSubtitle == null) {
                break missingId;
            }

            id = R.id.txt_done_title;
            TextView txtDoneTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDoneTitle == null) {
                break missingId;
            }

            return new AlertDoneLayoutBinding((LinearLayout) rootView, btnAddMore, doneLayout,
                    txtDoneSubtitle, txtDoneTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
