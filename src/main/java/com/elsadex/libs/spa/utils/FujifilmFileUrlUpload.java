/*
 * Sends one HTTPS POST whose JSON body is a one-element array holding a URL and an optional
 * authorization value, and reports the reply to a FujifilmFileUploadHandler. The constructor opens
 * and configures the connection, addHeader may adjust headers, sendUrlData writes the body, and
 * finish reads the status, calls the handler, logs failures to the SPALogQueue and disconnects.
 * Headers must be added before sendUrlData, because getOutputStream connects the request. Each
 * instance serves a single request, since finish discards the connection.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FujifilmFileUrlUpload {
    private HttpsURLConnection mConnection;
    private SPALogQueue logQueue;

    public FujifilmFileUrlUpload(String url, SPALogQueue logQueue) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.logQueue = logQueue;

        URL requestUrl = new URL(url);
        mConnection = (HttpsURLConnection) requestUrl.openConnection();
        // Both the connect and read timeouts are 60000 ms, that is 60 seconds; an expired read
        // surfaces in finish as SocketTimeoutException.
        mConnection.setReadTimeout(60000);
        mConnection.setConnectTimeout(60000);

        mConnection.setRequestMethod("POST");

        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);

        mConnection.setSSLSocketFactory(new TLSCompatSocketFactory());

        // These defaults can be replaced through addHeader, which uses setRequestProperty and so
        // overwrites an existing value for the same key.
        mConnection.addRequestProperty("Content-Type", "application/json");
        mConnection.addRequestProperty("Accept", "application/json");
    }

    /**
     * Adds header attributes to the request
     */
    public void addHeader(String key, String value){
        mConnection.setRequestProperty(key, value);
    }

    /**
     * With url "x" and a null authorization value the body is [{"Url":"x"}]; a non-null value adds
     * an "AuthorizationHeaderValue" member to the same object.
     */
    public void sendUrlData(String url, String authorizationHeaderValue) throws IOException, JSONException {
        JSONArray array = new JSONArray();

        JSONObject urlObject = new JSONObject();
        urlObject.put("Url", url);
        if (authorizationHeaderValue != null) {
            urlObject.put("AuthorizationHeaderValue", authorizationHeaderValue);
        }

        array.put(urlObject);

        // Opening the output stream connects the request, so header changes after this point are
        // rejected; the response is read only later in finish.
        DataOutputStream outputStream = new DataOutputStream(mConnection.getOutputStream());
        outputStream.write(array.toString().getBytes("UTF-8"));
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Finishes the upload post request and returns the response from the server via the supplied file-upload handler callbacks
     */
    public void finish(FujifilmFileUploadHandler handler){
        StringBuilder sb = new StringBuilder();

        try {
            int response = mConnection.getResponseCode();

            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // goes to onFailure with the server's response message.
            if(response == 200){
                InputStreamReader streamReader = new InputStreamReader(mConnection.getInputStream());
                BufferedReader in = new BufferedReader(streamReader);
                String inputLine;
                while ((inputLine = in.readLine()) != null){
                    sb.append(inputLine);
                }

                // readLine strips line terminators, so a multi-line body reaches the handler
                // joined into one line.
                handler.onSuccess(sb.toString(), response);

                streamReader.close();
                in.close();
            } else {
                handler.onFailure(mConnection.getResponseMessage(), response);
            }
        } catch (SocketTimeoutException e) {
            // Handles error if POST times out
            handler.onFailure(e.getLocalizedMessage(), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            // A timeout is reported with 408; every other exception raised inside the try block is
            // reported with 400 in the next handler.
            this.logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "FujifilmFileURLUpload"));
        } catch (Exception e) {
            // Handles errors during connection
            handler.onFailure(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST);
            this.logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "FujifilmFileURLUpload"));
        } finally {
            // Runs on every path, so after finish the connection is gone and further calls on this
            // instance throw NullPointerException.
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
