/*
 * Holds typed references to the views of the album_list_cell layout so callers need not look them
 * up by ID. Either inflate overload creates the layout and hands its root to bind, which resolves
 * four child views and stores them with the root in an immutable instance. bind can also be called
 * directly on a root inflated elsewhere. If any child is absent, bind throws instead of returning
 * a partial binding.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlbumListCellBinding implements ViewBinding {
    /**
     * The layout's top-level view; getRoot returns this same object, and that object is what gets
     * added to a parent or set as content.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView cellDivider;

    @NonNull
    public final ImageView imgThumbnail;

    @NonNull
    public final TextView lblAlbumName;

    @NonNull
    public final TextView lblImageCount;

    private AlbumListCellBinding(@NonNull LinearLayout rootView, @NonNull ImageView cellDivider,
            @NonNull ImageView imgThumbnail, @NonNull TextView lblAlbumName,
            @NonNull TextView lblImageCount) {
        this.rootView = rootView;
        this.cellDivider = cellDivider;
        this.imgThumbnail = imgThumbnail;
        this.lblAlbumName = lblAlbumName;
        this.lblImageCount = lblImageCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumListCellBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the layout params written on the root in XML are not applied, and the
        // root is left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlbumListCellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false for attaching, so parent only supplies layout params
        // here. Attaching is done by the addView below, so a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.album_list_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlbumListCellBinding bind(@NonNull View rootView) {
        // Breaks out with id set to the first missing view.
        int id;
        // Lookups run in a fixed order. If both cell_divider and img_thumbnail are absent, id
        // still holds cell_divider at the break, so the message names only that one.
        missingId: {
            id = R.id.cell_divider;
            ImageView cellDivider = ViewBindings.findChildViewById(rootView, id);
            if (cellDivider == null) {
                break missingId;
            }

            id = R.id.img_thumbnail;
            ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (imgThumbnail == null) {
                break missingId;
            }

            id = R.id.lbl_album_name;
            TextView lblAlbumName = ViewBindings.findChildViewById(rootView, id);
            if (lblAlbumName == null) {
                break missingId;
            }

            id = R.id.lbl_image_count;
            TextView lblImageCount = ViewBindings.findChildViewById(rootView, id);
            if (lblImageCount == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type fails here
            // with a ClassCastException rather than the missing-view error.
            return new AlbumListCellBinding((LinearLayout) rootView, cellDivider, imgThumbnail,
                    lblAlbumName, lblImageCount);
        }
        // getResourceName turns the numeric id into its package:type/entry name so the exception
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
