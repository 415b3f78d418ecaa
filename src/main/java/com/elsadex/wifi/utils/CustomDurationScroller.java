/*
 * Makes every scroll this Scroller starts glide for SCROLL_DURATION milliseconds, whatever
 * duration the caller asks for, while keeping the interpolator passed to the constructor.
 */
package com.elsadex.wifi.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Scroller that glides over a fixed, longer duration, so the home slideshow moves slowly. */
public class CustomDurationScroller extends Scroller {
    private static final int SCROLL_DURATION = 1000;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped, so both startScroll overloads glide for the
        // same 1000 ms.
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
