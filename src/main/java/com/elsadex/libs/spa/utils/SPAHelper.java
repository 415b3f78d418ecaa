/*
 * Static helpers used by the ordering screen, with no shared state: one encodes a bitmap as a JPEG
 * data URI, others check the network and location providers, and others load a media store
 * thumbnail or decode a file scaled down to a requested size.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class SPAHelper {

    /** JPEG data URI of the bitmap at quality 80. */
    public static String EncodeToBase64(Bitmap image) {
        return EncodeToBase64(image, 80);
    }

    /**
     * quality is passed straight to Bitmap.compress, where 0 to 100 runs from smallest to best;
     * NO_WRAP keeps the Base64 text on one line, so the data URI holds no line breaks.
     */
    public static String EncodeToBase64(Bitmap image, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static int GetScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean IsConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A context without a connectivity service counts as offline rather than failing.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean IsLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The media store's small thumbnail of image id, or null when it has none. */
    public static Bitmap GetThumbnailBitmap(long id, Context context) {
        // Ids of zero or less return null without querying the media store.
        if (id <= 0) {
            return null;
        }
        try {
            return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the file at a power-of-two scale no smaller than the requested size. */
    public static Bitmap DecodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the scale while halving once more still meets both requested sides, e.g.
        // 4000x3000 requested at 1000x750 gives 2, then 4 (1000x750 still meets it), and stops
        // before 8 (500x375), so the decode is 1000x750.
        while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen scale.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
