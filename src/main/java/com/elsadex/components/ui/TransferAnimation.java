/*
 * Builds a looping frame animation from a fixed list of drawable resources, each decoded to an
 * RGB_565 bitmap and added with its own duration in milliseconds. Frames play in the order of the
 * addFrame calls, so that order defines the animation, and the resource numbers have gaps rather
 * than forming one run. There are 42 frames and one loop lasts 2182 ms. Most frames last 27 ms,
 * with longer holds on the first frame, transfer_15, transfer_54 and the last frame.
 */
package com.elsadex.components.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.elsadex.wifi.R;

public class TransferAnimation extends AnimationDrawable
{
    public TransferAnimation(Resources res)
    {
        // With one-shot off, the animation starts again from the first frame after the last one,
        // for as long as it runs.
        setOneShot(false);

        Bitmap myBitmap;
        BitmapFactory myBitmapFactory = new BitmapFactory();
        BitmapFactory.Options myOptions=new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and has no alpha channel, which halves the memory of
        // each decoded frame compared with the default ARGB_8888; any transparency in the source
        // images is lost.
        myOptions.inPreferredConfig=Bitmap.Config.RGB_565;

        // The first frame is held for 200 ms before the quick run begins.
        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_1, myOptions);
        // Wrapping each bitmap with the given Resources lets the BitmapDrawable size itself for
        // that display density.
        addFrame(new BitmapDrawable(res, myBitmap), 200);

        // Frames 11 to 14 last 27 ms each, 108 ms together.
        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_11, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_12, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_13, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_14, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_15, myOptions);
        // transfer_15 is held for 135 ms, five 27 ms steps.
        addFrame(new BitmapDrawable(res, myBitmap), 135);

        // The numbering jumps from 15 to 20.
        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_20, myOptions);
        // Frames transfer_20 to transfer_45 run at 27 ms each, 26 frames or 702 ms in all.
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_21, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_22, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_23, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_24, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_25, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_26, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_27, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_28, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_29, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_30, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_31, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_32, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_33, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_34, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_35, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_36, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_37, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_38, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_39, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_40, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_41, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_42, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_43, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_44, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_45, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_46, myOptions);
        // From here the durations alternate between 27 and 54 ms, and the numbering skips 47, 50
        // and 53; each 54 ms frame lasts two 27 ms steps.
        addFrame(new BitmapDrawable(res, myBitmap), 54);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_48, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_49, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 54);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_51, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_52, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 54);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_54, myOptions);
        // This frame is held for 486 ms, eighteen 27 ms steps, the longest hold in the loop.
        addFrame(new BitmapDrawable(res, myBitmap), 486);

        // The numbering jumps from 54 to 72.
        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_72, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 27);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_73, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 54);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_74, myOptions);
        addFrame(new BitmapDrawable(res, myBitmap), 54);

        myBitmap = BitmapFactory.decodeResource(res, R.drawable.transfer_75, myOptions);
        // The last frame lasts 200 ms, like the first, so when the loop wraps the last and first
        // frames stay on screen for 400 ms in a row.
        addFrame(new BitmapDrawable(res, myBitmap), 200);

        // With no callback the drawable cannot ask a view to redraw, so frames advance visibly
        // only after a view sets itself as the callback, as it does when the drawable becomes its
        // background or image.
        setCallback(null);
    }
}
