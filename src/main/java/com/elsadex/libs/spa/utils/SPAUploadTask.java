/*
 * Uploads one FFImage to the Files endpoint in the background and reports the outcome on the UI
 * thread. The constructor marks the image IN_PROGRESS. doInBackground sends a remote image by URL
 * through FujifilmFileUrlUpload, or posts a local file's bytes itself. Both routes report through
 * this object's own onSuccess or onFailure, which store the HTTP code on the image and set
 * mSucceeded. doInBackground returns that flag, and onPostExecute uses it to pick the listener
 * method.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts one image to the Files endpoint: a remote image by its URL (JSON), a local one by its
 * bytes. The service answers 200 with a JSON array holding the stored file, [{"Url", "Width",
 * "Height"}]. The listener is called on the UI thread.
 */
public class SPAUploadTask extends AsyncTask<Void, Void, Boolean> implements FujifilmFileUploadHandler {
    private static final String TAG = "fujifilm.spa.upload";

    private final String mApiKey;
    private final String mFilesEndpoint;
    private final FFImage mImage;
    private final SPAUploadTaskListener mListener;
    private final SPALogQueue mLogQueue;
    /**
     * Written by onSuccess and onFailure on the background thread; the last of them to run decides
     * the result.
     */
    private boolean mSucceeded;

    public SPAUploadTask(String apiKey, String filesEndpoint, FFImage image, SPAUploadTaskListener listener,
                         Context context, SPALogQueue logQueue) {
        mApiKey = apiKey;
        mFilesEndpoint = filesEndpoint;
        mImage = image;
        mListener = listener;
        mLogQueue = logQueue;
        // The status is set when the task is created, before execute, so it already counts as in
        // progress while queued.
        if (image != null) {
            image.imageUploadStatus = FFImageUploadStatus.IN_PROGRESS;
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Returning false with no image makes onPostExecute return early, so the listener is not
        // called.
        if (mImage == null) {
            return false;
        }
        try {
            // A remote image is sent by address along with its own authorization header;
            // finish(this) reports back through onSuccess or onFailure.
            if (mImage.url != null) {
                FujifilmFileUrlUpload upload = new FujifilmFileUrlUpload(mFilesEndpoint, mLogQueue);
                upload.addHeader("Authorization", "apiKey=" + mApiKey);
                upload.sendUrlData(mImage.url.toString(), mImage.getAuthorizationHeader());
                upload.finish(this);
            } else {
                postFile(new File(mImage.getThumbnailUrl()));
            }
        } catch (Exception e) {
            // A timeout is recorded as 408 and any other exception as 400, so the image always
            // carries a status code.
            onFailure(e.getMessage(), e instanceof SocketTimeoutException
                    ? HttpURLConnection.HTTP_CLIENT_TIMEOUT : HttpURLConnection.HTTP_BAD_REQUEST);
            if (mLogQueue != null) {
                // Reaches the log service only if the queue's minimum level lets "Error" through.
                mLogQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
            }
        }
        return mSucceeded;
    }

    private void postFile(File file) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(mFilesEndpoint).openConnection();
        try {
            connection.setSSLSocketFactory(new TLSCompatSocketFactory());
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The declared length is the file size, so the body streams without chunking and must
            // match the bytes written.
            connection.setFixedLengthStreamingMode(file.length());
            // The type is guessed from the file name, e.g. "photo.jpg" gives image/jpeg; an
            // unknown extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "apiKey=" + mApiKey);
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // Read only after the output stream is closed, so the request is complete.
            int code = connection.getResponseCode();
            if (code == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
                onSuccess(body.toString(), code);
            } else {
                onFailure(connection.getResponseMessage(), code);
            }
        } finally {
            // The connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }

    @Override
    public void onSuccess(String responseBody, int httpCode) {
        try {
            // Only the first stored file is used; an empty array or a missing Url throws and turns
            // into a 400 failure.
            JSONObject file = new JSONArray(responseBody).getJSONObject(0);
            mImage.setmSPAUrl(file.getString("Url"));
            // The server's size only fills in when either side is unknown; optInt keeps the
            // current value if the key is absent.
            if (mImage.imageWidth <= 0 || mImage.imageHeight <= 0) {
                mImage.imageWidth = file.optInt("Width", mImage.imageWidth);
                mImage.imageHeight = file.optInt("Height", mImage.imageHeight);
            }
            mImage.imageUploadStatusCode = httpCode;
            mSucceeded = true;
        } catch (Exception e) {
            Log.w(TAG, "Unreadable Files response: " + responseBody);
            onFailure("Unreadable response", HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }

    @Override
    public void onFailure(String message, int httpCode) {
        Log.w(TAG, String.format("Upload of %s failed (%d): %s", mImage.getUniqueIdentifier(), httpCode, message));
        mImage.imageUploadStatusCode = httpCode;
        mSucceeded = false;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        if (mImage == null) {
            return;
        }
        // FINISHED is set on the UI thread before the listener runs, so the listener already sees
        // it.
        if (succeeded) {
            mImage.imageUploadStatus = FFImageUploadStatus.FINISHED;
            mListener.onSuccessUploadingImage(mImage);
        } else {
            mListener.onErrorUploadingImage(mImage);
        }
    }
}
