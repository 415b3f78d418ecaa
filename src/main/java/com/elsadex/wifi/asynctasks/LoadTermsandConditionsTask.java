/*
 * Reads the TermsOfUse.html asset on a background thread and shows it in the activity's terms
 * WebView. The title-bar progress indicator is turned on before the read and off afterwards. The
 * context must be an Activity that holds that WebView.
 */
package com.elsadex.wifi.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.elsadex.wifi.R;

import java.io.IOException;
import java.io.InputStream;

public class LoadTermsandConditionsTask extends AsyncTask <Void,Void,String> {

    private static final String TAG = "LOAD_TC_TASK";
    final Context context;

    public LoadTermsandConditionsTask(Context context) {
        this.context = context;

    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            // Waits 800 ms before reading; an interrupt only ends the wait early, and reading goes
            // on.
            Thread.sleep(800);
        } catch (InterruptedException e) { }

        try {
            InputStream is = context.getResources().getAssets().open("TermsOfUse.html");
            // The buffer is sized from available() and filled by a single read call; the bytes
            // become a String in the platform default charset.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            result = new String(buffer);
        } catch (IOException e) {
            // On a read failure null is returned, so onPostExecute leaves the WebView unchanged
            // but still hides the indicator.
            return null;
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        ((Activity)context).setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            WebView webView = ((Activity)context).findViewById(R.id.terms_and_conditions_webview);
            webView.loadDataWithBaseURL("", result, "text/html", "UTF-8", "");
        }
        ((Activity)context).setProgressBarIndeterminateVisibility(false);
    }
}
