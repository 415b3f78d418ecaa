package com.elsadex.libs.spa.listeners;

/**
 * Told where a tray image was dropped (in pixels) and which image it was (-1 for none).
 */
public interface ImageTrayDragListener {
    void onDragComplete(float x, float y, int selectedImageIndex);
}
