package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.FFImage;

/**
 * Called on the UI thread when an upload to the Files endpoint ends.
 */
public interface SPAUploadTaskListener {
    void onSuccessUploadingImage(FFImage image);

    void onErrorUploadingImage(FFImage image);
}
