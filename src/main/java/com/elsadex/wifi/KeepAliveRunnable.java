/*
 * Sends a GET to the application's keepAliveUrl through the upload screen's shared HTTP client,
 * and passes itself to the response handler.
 */
package com.elsadex.wifi;

class KeepAliveRunnable implements Runnable {

    final ImageUploadActivity activity;

    KeepAliveRunnable(ImageUploadActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = FujifilmApplication.getInstance().keepAliveUrl;
        ImageUploadActivity.AHTTP_CLIENT.get(url, new KeepAliveResponseHandler(this));
    }
}
