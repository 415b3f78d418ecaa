/*
 * Produces the thumbnail string for one FFImage and passes it, together with the preserved-cart
 * flag, to the listener on whatever thread calls run. A thumbnail URL starting with "http" is
 * handed on unchanged. Otherwise a bitmap is obtained and Base64-encoded, and when no bitmap can
 * be obtained a bare JPEG data-URI prefix is sent, so the listener always receives a non-null
 * string.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;

class LocalThumbnailRunnable implements Runnable {
    private static final String TAG = "spa.LocalThumbnail";

    /*
	 * Setup variables
	 */

    private static final int THUMBNAIL_SIZE = 128;

    private Context mContext;
    private FFImage mImage;
    private SPAThumbnailTaskListener mListener;
    private boolean mIsPreservedCart;

    LocalThumbnailRunnable(Context context, FFImage image, SPAThumbnailTaskListener listener, boolean isPreservedCart) {
        mContext = context;
        mImage = image;
        mListener = listener;
        mIsPreservedCart = isPreservedCart;
    }

    public void run() {
        Log.d(TAG, String.format("Generating thumbnail for image \"%s\"", mImage.getUniqueIdentifier()));

        //Get local thumbnail image
        String thumbnailString;
        String localFilepath = mImage.getThumbnailUrl();
        // A null URL also takes this branch, and then localFilepath is null when it is passed on
        // to the decoder.
        if (localFilepath == null || !localFilepath.startsWith("http")) {
            // The lookup by image id comes first; the file at localFilepath is decoded, bounded by
            // 128 by 128, only when that lookup returns null.
            Bitmap bitmap =  SPAHelper.GetThumbnailBitmap(mImage.id, mContext);
            if (bitmap == null) {
                bitmap = SPAHelper.DecodeSampledBitmapFromPath(localFilepath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            }

            thumbnailString = bitmap != null ? SPAHelper.EncodeToBase64(bitmap) : "data:image/jpeg;base64,";
        }
        else {
            thumbnailString = localFilepath;
        }

        //Post callback
        mListener.onFinishedCreatingThumbnail(mImage, thumbnailString, mIsPreservedCart);
    }
}
