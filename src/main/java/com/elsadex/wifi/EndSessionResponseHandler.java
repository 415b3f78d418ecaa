/*
 * Ends the upload screen's session once an asynchronous HTTP request completes: success and
 * failure both call onEndKioskSession on the activity passed in, so the server's answer does not
 * change what follows.
 */
package com.elsadex.wifi;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class EndSessionResponseHandler extends AsyncHttpResponseHandler {

    final ImageUploadActivity activity;

    EndSessionResponseHandler(ImageUploadActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        activity.onEndKioskSession();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        activity.onEndKioskSession();
    }
}
