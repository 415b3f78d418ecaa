package com.elsadex.libs.ar.listeners;

import com.elsadex.libs.ar.models.ARImageData;

/**
 * Called on the main thread when GetARImagesTask ends, with null when no data could be loaded.
 */
public interface GetARImagesListener {
    void onFinishedGettingARImages(ARImageData arImageData);
}
