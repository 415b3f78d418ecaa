/*
 * Holds one photo item of the tray and starts a drag of the item view when a finger stays down on
 * it. Touches are tracked across events: ACTION_DOWN arms a long-press flag and schedules the drag
 * 100 ms later, and ACTION_UP or a cancel with little vertical movement disarms it before the drag
 * starts.
 */
package com.elsadex.libs.spa.models;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.R;

public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

    public final ImageView image;

    private float initialY;
    private float currentY;
    private int yThreshold;

    // hold a flag to indicate whether the item has been longpressed
    private boolean isLongPress;

    public ViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image_item);
        itemView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View touchedView, MotionEvent event) {
        // Items whose image tag reads "-1" cannot be dragged; returning false lets the touch go on
        // to other handlers.
        if (image.getTag().toString().equals(String.valueOf(-1))) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialY = event.getY();
            // The threshold is an eighth of the item height, for example 40 px for a 320 px item.
            yThreshold = touchedView.getHeight() / 8;
            isLongPress = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLongPress) {
                        // The item view's tag serves as both clip label and text, so it must be a
                        // CharSequence; the plain-text MIME type is what DragEventListener checks
                        // at drag start, and the view passed as local state is what it reads on
                        // drop.
                        ClipData.Item item = new ClipData.Item((CharSequence) touchedView.getTag());
                        ClipData dragData = new ClipData((CharSequence) touchedView.getTag(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(touchedView);
                        touchedView.startDrag(dragData, myShadow, touchedView, 0);
                    }
                }
            }, 100);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger within 100 ms clears the flag, so the pending runnable starts no
            // drag.
            isLongPress = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && Math.abs(currentY - initialY) < yThreshold) {
            isLongPress = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only move events update currentY, which the cancel branch compares with initialY.
            currentY = event.getY();
        }
        return true;
    }
}
