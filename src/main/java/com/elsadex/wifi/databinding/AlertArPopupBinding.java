/*
 * Binds the alert_ar_popup layout to typed fields for its close button, continue button and image.
 * Both inflate overloads end in bind, which checks the three required children in order. It then
 * either builds the instance with the LinearLayout root or throws, naming the first absent ID.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertArPopupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton arCloseButton;

    @NonNull
    public final Button arContinueButton;

    @NonNull
    public final ImageView imageView3;

    private AlertArPopupBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton arCloseButton, @NonNull Button arContinueButton,
            @NonNull ImageView imageView3) {
        this.rootView = rootView;
        this.arCloseButton = arCloseButton;
        this.arContinueButton = arContinueButton;
        this.imageView3 = imageView3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertArPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller must add getRoot() to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertArPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own root rather than the parent,
        // which bind needs. Attaching happens separately, so the same root path serves both cases.
        View root = inflater.inflate(R.layout.alert_ar_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertArPopupBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        // Lookup order is close, continue, then imageView3. A layout lacking only imageView3
        // passes the first two checks and fails with id set to imageView3.
        missingId: {
            id = R.id.ar_close_button;
            ImageButton arCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (arCloseButton == null) {
                break missingId;
            }

            id = R.id.ar_continue_button;
            Button arContinueButton = ViewBindings.findChildViewById(rootView, id);
            if (arContinueButton == null) {
                break missingId;
            }

            id = R.id.imageView3;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            return new AlertArPopupBinding((LinearLayout) rootView, arCloseButton, arContinueButton,
                    imageView3);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException so that a missing view fails at bind time, not later
        // when one of its fields is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
