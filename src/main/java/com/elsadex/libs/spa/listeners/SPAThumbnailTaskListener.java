/*
 * Callback passing an image, its thumbnail string and a preserved-cart flag.
 */
package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.FFImage;

public interface SPAThumbnailTaskListener {
    void onFinishedCreatingThumbnail(FFImage image, String thumbnail, boolean isPreservedCart);
}
