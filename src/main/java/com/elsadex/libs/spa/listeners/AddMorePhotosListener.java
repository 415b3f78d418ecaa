/*
 * Callback handed to the tray's add-more-photos tile; takes no arguments.
 */
package com.elsadex.libs.spa.listeners;

public interface AddMorePhotosListener {
    void onAddMorePhotosTapped();
}
