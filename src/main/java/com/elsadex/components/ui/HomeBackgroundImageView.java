/*
 * Scales the drawable uniformly to cover the whole view each time the frame is set, centres it
 * horizontally and pins its bottom to the view's bottom, by setting the image matrix before the
 * frame is applied.
 */
package com.elsadex.components.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HomeBackgroundImageView extends AppCompatImageView {

    public HomeBackgroundImageView(Context context) {
        super(context);
    }

    public HomeBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        int width = getDrawable().getIntrinsicWidth();
        int height = getDrawable().getIntrinsicHeight();
        Matrix matrix = this.getImageMatrix();
        float scaleX = (frameRight - frameLeft) / (float) width;
        float scaleY = (frameBottom - frameTop) / (float) height;
        // The larger ratio makes the image cover both axes; a 1000x500 image in a 500x500 frame
        // gives scaleX 0.5 and scaleY 1.0, so scale is 1.0 and the image is 1000 wide.
        float scale = scaleX >= scaleY ? scaleX : scaleY;
        float targetWidth = scale * width;
        float targetHeight = scale * height;
        matrix.setScale(scale, scale, 0, 0);
        // In that example the x offset is (500 - 1000) / 2 = -250, which centres the overflow, and
        // the y offset is the full height difference, which lines up the bottoms.
        matrix.postTranslate((frameRight - frameLeft - targetWidth) / 2.0f,(frameBottom - frameTop - targetHeight));
        this.setImageMatrix(matrix);

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
