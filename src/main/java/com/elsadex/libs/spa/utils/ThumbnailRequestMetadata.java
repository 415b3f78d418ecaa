package com.elsadex.libs.spa.utils;

import java.io.Serializable;

/** Rides along with a thumbnail request to the host so the reply can be matched to its use. */
public class ThumbnailRequestMetadata implements Serializable {
    private final boolean mIsPreservedCart;

    public ThumbnailRequestMetadata(boolean isPreservedCart) {
        mIsPreservedCart = isPreservedCart;
    }

    public boolean isPreservedCart() {
        return mIsPreservedCart;
    }
}
