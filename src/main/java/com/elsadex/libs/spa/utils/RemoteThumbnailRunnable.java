package com.elsadex.libs.spa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.models.ImageRequest;

import java.util.concurrent.Semaphore;

/**
 * Obtains a thumbnail from another component through local broadcasts and blocks its own thread
 * until the answer has been handled. run registers a receiver, broadcasts a THUMBNAIL ImageRequest
 * and waits on a zero-permit semaphore. The receiver ignores other request types and other images.
 * A returned bitmap is encoded and sent straight to the listener; otherwise the returned path is
 * stored on the image and LocalThumbnailRunnable finishes the work. Both branches unregister the
 * receiver and release the semaphore, which lets run return.
 */
class RemoteThumbnailRunnable implements Runnable {
    private static final String TAG = "spa.RemoteThumb";

    private Context mContext;
    private FFImage mImage;
    private SPAThumbnailTaskListener mListener;
    private ThumbnailRequestMetadata mMetadata;
    private Semaphore mSemaphore;

    RemoteThumbnailRunnable(Context context, FFImage image, SPAThumbnailTaskListener listener, ThumbnailRequestMetadata metadata) {
        mContext = context;
        mImage = image;
        mListener = listener;
        mMetadata = metadata;
        // Starts with zero permits, so acquire in run blocks until the receiver releases the
        // single permit.
        mSemaphore = new Semaphore(0);
    }

    public void run() {
        Log.d(TAG, String.format("Requesting thumbnail from external source for image \"%s\"", mImage.getUniqueIdentifier()));

        //Setup broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GET_IMAGE_RESPONSE");
        // Registration happens before the request is sent so the response cannot be missed.
        // LocalBroadcastManager delivers on the main thread, so run must not execute there, or
        // acquire would block the thread that has to release it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);

        //Post request to obtain thumbnail (request type 1 = thumbnail)
        ImageRequest request = new ImageRequest<>(mImage, ImageRequest.ImageRequestType.THUMBNAIL, mMetadata);
        Intent intent = new Intent("ACTION_GET_IMAGE");
        intent.putExtra("EXTRA_IMAGE_REQUEST", request);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        //Wait for response
        try {
            // On interrupt the receiver is removed, so a late response is dropped and the listener
            // is never called for this image.
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            Log.w(TAG, String.format("Dropping listener for thumbnail \"%s\" due to InterruptedException", mImage.getUniqueIdentifier()), e);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION_GET_IMAGE_RESPONSE")) {
                    ImageRequest response = (ImageRequest)intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");
                    // Every in-flight runnable receives every response, so each keeps only the
                    // THUMBNAIL response whose unique identifier matches its own image; the others
                    // leave the receiver registered.
                    if (response != null && response.getRequestType() == ImageRequest.ImageRequestType.THUMBNAIL) {
                        FFImage image = response.getImage();
                        if (!image.getUniqueIdentifier().equals(mImage.getUniqueIdentifier())) {
                            return;
                        }

                        //Obtain image
                        if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                            Bitmap thumb = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");
                            // A null bitmap yields the bare data-URI prefix; otherwise the bitmap
                            // is encoded through the two-argument EncodeToBase64 with 60, unlike
                            // the one-argument call in LocalThumbnailRunnable.
                            String thumbnailString = thumb != null ? SPAHelper.EncodeToBase64(thumb, 60) : "data:image/jpeg;base64,";

                            //Deregister listener and return
                            ThumbnailRequestMetadata metadata = (ThumbnailRequestMetadata)response.getMetadata();
                            // The preserved-cart flag comes from the metadata returned in the
                            // response, cast to ThumbnailRequestMetadata, while the other branch
                            // reads mMetadata.
                            mListener.onFinishedCreatingThumbnail(mImage, thumbnailString, metadata.isPreservedCart());
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
                            // The permit is released only after the listener call, so run returns
                            // after the thumbnail has been delivered.
                            mSemaphore.release();
                        }
                        else {
                            //Update FFImage model with new thumbnail path
                            String newThumbnailPath = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");
                            // A missing path becomes "", which does not start with "http", so
                            // LocalThumbnailRunnable looks the bitmap up by id and then tries
                            // decoding. A path starting with "http" is passed through unchanged.
                            image.setThumbnailUrl(newThumbnailPath != null ? newThumbnailPath : "");
                            // The runnable is built with the image taken from the response, which
                            // now carries the updated path, so the listener receives that object
                            // rather than mImage.
                            final LocalThumbnailRunnable localThumbnailRunnable = new LocalThumbnailRunnable(mContext, image, mListener, mMetadata.isPreservedCart());
                            // Unregistering before the local work starts means a duplicate
                            // response cannot trigger a second local generation.
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);

                            // The local decoding runs on AsyncTask's executor instead of the main
                            // thread, and the permit is released only after the listener has been
                            // called from there.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    localThumbnailRunnable.run();
                                    mSemaphore.release();
                                }
                            });
                        }
                    }
                }
            }
        }
    };
}
