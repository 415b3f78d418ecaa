/*
 * Bundles an FFImage with a request kind and caller-defined metadata so that one image load is
 * described by a single serializable value.
 */
package com.elsadex.libs.spa.models;

import androidx.annotation.IntDef;

import com.elsadex.libs.spa.FFImage;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Java serialization of an instance succeeds only if the FFImage and the metadata of type T are
 * serializable too.
 */
public class ImageRequest<T>  implements Serializable {

    /**
     * With source retention this IntDef only lets lint check that one of these three constants is
     * passed where the annotation appears; at runtime the kind is a plain int.
     */
    @IntDef({
            ImageRequestType.THUMBNAIL,
            ImageRequestType.IMAGE_TRAY_THUMBNAIL,
            ImageRequestType.PREVIEW
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageRequestType {

        int THUMBNAIL = 1;

        int IMAGE_TRAY_THUMBNAIL = 2;

        int PREVIEW = 3;

    }

    private FFImage mImage;
    private int mRequestType;
    private T mMetadata;

    public ImageRequest(FFImage image, @ImageRequestType int type, T metadata) {
        this.mImage = image;
        this.mRequestType = type;
        this.mMetadata = metadata;
    }

    public FFImage getImage() { return mImage; }

    public int getRequestType() { return mRequestType; }

    public T getMetadata() {
        return mMetadata;
    }

}
