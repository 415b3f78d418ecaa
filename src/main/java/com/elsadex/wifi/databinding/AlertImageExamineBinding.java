/*
 * Binds the alert_image_examine layout: a RelativeLayout root, also exposed as examineBase,
 * holding a remove Button, a cancel ImageButton and an ImageView. bind resolves the three children
 * in order and returns an immutable instance, or throws naming the first missing ID. The inflate
 * overloads create the tree and pass its root to bind.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertImageExamineBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Looked up by R.id.RemoveButton, whose spelling this field shares.
     */
    @NonNull
    public final Button RemoveButton;

    @NonNull
    public final ImageButton cancelBtn;

    /**
     * The same object as the root; bind assigns it by cast.
     */
    @NonNull
    public final RelativeLayout examineBase;

    @NonNull
    public final ImageView examineImage;

    private AlertImageExamineBinding(@NonNull RelativeLayout rootView,
            @NonNull Button RemoveButton, @NonNull ImageButton cancelBtn,
            @NonNull RelativeLayout examineBase, @NonNull ImageView examineImage) {
        this.rootView = rootView;
        this.RemoveButton = RemoveButton;
        this.cancelBtn = cancelBtn;
        this.examineBase = examineBase;
        this.examineImage = examineImage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertImageExamineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertImageExamineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. With attachToParent true, addView runs afterwards, and parent
        // must then be non-null.
        View root = inflater.inflate(R.layout.alert_image_examine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertImageExamineBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        missingId: {
            id = R.id.RemoveButton;
            Button RemoveButton = ViewBindings.findChildViewById(rootView, id);
            if (RemoveButton == null) {
                break missingId;
            }

            id = R.id.cancel_btn;
            ImageButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }

            // This cast sits between lookups and cannot break out. If cancel_btn was found but
            // examine_image is missing, id moves straight from cancel_btn to examine_image, and
            // the message names examine_image.
            RelativeLayout examineBase = (RelativeLayout) rootView;

            id = R.id.examine_image;
            ImageView examineImage = ViewBindings.findChildViewById(rootView, id);
            if (examineImage == null) {
                break missingId;
            }

            return new AlertImageExamineBinding((RelativeLayout) rootView, RemoveButton, cancelBtn,
                    examineBase, examineImage);
        }
        // The integer id is turned into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
