/*
 * Handles the reply to the GET request that KeepAliveRunnable sends. On success it dismisses the
 * connecting dialog and opens the albums screen for a result. On failure it dismisses the dialogs,
 * shows the not-connected dialog, and clears the application's static lists of uploaded images and
 * ids.
 */
package com.elsadex.wifi;

import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class KeepAliveResponseHandler extends AsyncHttpResponseHandler {

    final KeepAliveRunnable runnable;

    KeepAliveResponseHandler(KeepAliveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {

        // Dismiss connecting message
        runnable.activity.mConnectingDialog.dismiss();

        // Go to Albums
        Intent i = new Intent(runnable.activity.mContext, AlbumsViewActivity.class);
        i.putExtra("ImageUploadActivity", "restart");
        runnable.activity.startActivityForResult(i, runnable.activity.albumsRequestCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Every dialog, the connecting one included, is dismissed first. The not-connected dialog
        // then appears only if activityIsActive, which holds between onStart and onPause.
        runnable.activity.dimissAllDialogs();
        // Show not connected if activity is still active
        if (runnable.activity.activityIsActive) {
            runnable.activity.mNotConnectedDialog.show();
        }

        // Clear images and ids
        FujifilmApplication.PREVIOUSLY_UPLOADED_IMAGES.clear();
        FujifilmApplication.IDS_FOR_UPLOADED_IMAGES.clear();
    }
}
