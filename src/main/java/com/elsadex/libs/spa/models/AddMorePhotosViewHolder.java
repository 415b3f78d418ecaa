/*
 * Binds the "add more photos" tile of a RecyclerView: the constructor tints the icon, tags it -1
 * and makes the whole item clickable, and every tap is forwarded to the AddMorePhotosListener.
 */
package com.elsadex.libs.spa.models;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.R;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;

public class AddMorePhotosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AddMorePhotosListener mAddMorePhotosListener;

    public AddMorePhotosViewHolder(View itemView, AddMorePhotosListener addMorePhotosListener, int tintColor) {
        super(itemView);

        final ImageView image = itemView.findViewById(R.id.add_photo_item);
        image.setScaleType(ImageView.ScaleType.CENTER);

        mAddMorePhotosListener = addMorePhotosListener;

        image.setImageResource(R.drawable.add_more_photos_compose);
        image.setColorFilter(tintColor);
        // The -1 tag sets this tile apart from photo items, whose numeric tags are read as
        // positions.
        image.setTag(-1);

        // The listener sits on the whole item view, so a tap anywhere on the tile counts, not only
        // on the icon.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mAddMorePhotosListener.onAddMorePhotosTapped();
    }
}
