/*
 * Feeds a RecyclerView with square image tiles and, when enabled, one extra tile that reaches the
 * add-more-photos listener through AddMorePhotosViewHolder. The adapter keeps its own copy of the
 * image list, replaced wholesale by updateImages; positions below the list size are images and the
 * one after them is the extra tile. Each bound image tile carries its image index as tags and
 * loads its picture through the shared ImageLoader from a URI chosen by thumbnailUri.
 */
package com.elsadex.libs.spa.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.FFBrandingInfo;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.R;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.models.AddMorePhotosViewHolder;
import com.elsadex.libs.spa.models.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Square tiles of the images in the tray, each tagged with its image index for drag and drop, and
 * an add-more-photos tile at the end when allowed.
 */
public class ImageTrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD_MORE = 1;

    /**
     * A private copy: later changes to the caller's list appear only after updateImages. The list
     * passed in must not be null.
     */
    private final List<FFImage> mImages = new ArrayList<>();
    private final int mImageHeight;
    private final boolean mShowAddMorePhotos;
    private final AddMorePhotosListener mListener;
    private final boolean mUseBroadcastForThumbnail;
    private final FFBrandingInfo mBrandingInfo;

    public ImageTrayAdapter(List<FFImage> images, int imageHeight, boolean showAddMorePhotos,
                            AddMorePhotosListener listener, boolean useBroadcastForThumbnail, FFBrandingInfo brandingInfo) {
        mImages.addAll(images);
        mImageHeight = imageHeight;
        mShowAddMorePhotos = showAddMorePhotos;
        mListener = listener;
        mUseBroadcastForThumbnail = useBroadcastForThumbnail;
        // Without branding, the defaults supply the add-more tile's background colour.
        mBrandingInfo = brandingInfo != null ? brandingInfo : FFBrandingInfo.getDefault();
    }

    public void updateImages(List<FFImage> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 images with the extra tile give 4 items; positions 0 to 2 are images and
        // position 3 is the add-more tile.
        return position < mImages.size() ? TYPE_IMAGE : TYPE_ADD_MORE;
    }

    @Override
    public int getItemCount() {
        return mImages.size() + (mShowAddMorePhotos ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(viewType == TYPE_IMAGE ? R.layout.spa_tray_image_item : R.layout.spa_tray_add_photo_item, parent, false);
        // Both kinds of tile are mImageHeight wide and high.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(mImageHeight, mImageHeight));
        if (viewType == TYPE_IMAGE) {
            return new ViewHolder(itemView);
        }
        return new AddMorePhotosViewHolder(itemView, mListener, mBrandingInfo.primaryBackgroundColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add-more tile has nothing per position to bind.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        FFImage image = mImages.get(position);
        ViewHolder imageHolder = (ViewHolder) holder;
        // The index is stored twice: as an Integer on the image view and as a String on the item
        // view.
        imageHolder.image.setTag(image.index);
        imageHolder.itemView.setTag(String.valueOf(image.index));
        ImageLoader.getInstance().displayImage(thumbnailUri(image), imageHolder.image);
    }

    /** A web thumbnail when there is one (the host's, with broadcast thumbnails), else the image itself. */
    private String thumbnailUri(FFImage image) {
        String thumbnail = image.getThumbnail();
        // A web thumbnail is used only when broadcast thumbnails are on or the image has a url;
        // otherwise the local source wins even if an http thumbnail exists.
        if (thumbnail != null && thumbnail.startsWith("http") && (mUseBroadcastForThumbnail || image.url != null)) {
            return thumbnail;
        }
        String source = image.getThumbnailUrl();
        if (source == null || source.startsWith("http") || source.contains("://")) {
            return source;
        }
        return "file://" + source;
    }
}
