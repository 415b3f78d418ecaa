/*
 * Handles drag events on a drop target and, when a view dragged with plain-text clip data is
 * dropped, reports the drop coordinates and the dragged item's position to an
 * ImageTrayDragListener. The dragged view is captured at drag start and read again at drop, so
 * state carries between the events of one drag.
 */
package com.elsadex.libs.spa.listeners;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.elsadex.libs.spa.R;

public class DragEventListener implements View.OnDragListener {

    /**
     * Set from the drag's local state on ACTION_DRAG_STARTED and kept until the next drag starts.
     */
    private View draggedView;

    private final ImageTrayDragListener mListener;

    public DragEventListener(ImageTrayDragListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = false;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                final ClipDescription clipDescription = event.getClipDescription();

                if (clipDescription != null) {
                    if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        //Get View from the extras
                        draggedView = (View) event.getLocalState();
                        if (draggedView != null) {
                            // Returning true only here tells the system this view wants the rest
                            // of this drag's events; otherwise no drop is delivered to it.
                            result = true;
                        }
                    }
                }
                break;

            case DragEvent.ACTION_DROP:
                if (draggedView != null) {
                    final ImageView image = draggedView.findViewById(R.id.image_item);

                    // Stays -1 when the tag does not parse as an integer, and the listener is
                    // still called with that -1.
                    int position = -1;
                    if (image != null && image.getTag() != null) {
                        try {
                            position = Integer.parseInt(image.getTag().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        final float x = event.getX();
                        final float y = event.getY();

                        mListener.onDragComplete(x, y, position);
                    }

                    // The drop counts as consumed whenever a dragged view was captured, even when
                    // the listener was not called.
                    result = true;
                }
                break;

            default:
                break;
        }
        return result;
    }
}
