/*
 * Client for the remote service. It uses URLs from the EnvironmentConfig chosen by the
 * constructor's environment number. Each public method starts a private AsyncTask for the HTTP
 * request and waits on get() for its result, so the calling thread blocks until the reply or a
 * failure. getStores parses the body with org.json into Store objects. getARImageData sends the
 * version and catalogs serialised by Gson and returns the raw response for the caller to
 * interpret. Both return null on failure.
 */
package com.elsadex.libs.ar.lib;

import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.libs.ar.models.Catalog;
import com.elsadex.libs.ar.models.EnvironmentConfig;
import com.elsadex.libs.ar.models.SPAAPIGetARImagesRequest;
import com.elsadex.libs.ar.models.SPAAPIResponse;
import com.elsadex.libs.ar.models.Store;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPAAPI {
    private static final String TAG = "fujifilm.ar.spaapi";

    private EnvironmentConfig environmentConfig;

    public SPAAPI(int environment) {
        this.environmentConfig = EnvironmentConfig.getConfig(environment);
    }


    public Store[] getStores(String fulfillerName, String latitude, String longitude, String radius, String apiKey) {
        try {
            // Parameters are appended to the search URL exactly as given, in the order
            // FulfillerName, Latitude, Longitude, Radius.
            String url = this.environmentConfig.getStoreSearchUrl() + "FulfillerName=" + fulfillerName + "&Latitude=" + latitude + "&Longitude=" + longitude + "&Radius=" + radius;

            SPAAPIGetRequest task = new SPAAPIGetRequest();
            SPAAPIResponse response = task.execute(url, apiKey).get();
            // A failed request or any status other than 200 gives null.
            if (response == null || response.responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            String body = response.body;

            JSONObject spaObj = new JSONObject(body);

            JSONArray storesObj = spaObj.getJSONArray("Stores");

            // Example: a Stores array of 3 objects yields a 3-element array, each element built
            // from StoreNumber and StoreName. A missing key throws, and the whole call then
            // returns null.
            Store[] stores = new Store[storesObj.length()];

            for (int i = 0; i < storesObj.length(); i++) {
                JSONObject aStore = storesObj.getJSONObject(i);

                Log.d("tag", aStore.getString("StoreName"));

                Store store = new Store(aStore.getString("StoreNumber"), aStore.getString("StoreName"));

                stores[i] = store;
            }

            return stores;
        } catch (Exception e) {
            // Exceptions from get() or from JSON parsing are all reported as null.
            return null;
        }


    }

    /**
     * The response is returned whatever its status code. ARImageManager itself tells 200 from 204.
     */
    public SPAAPIResponse getARImageData(String version, ArrayList<Catalog> catalogs, String apiKey) {
        try {

            SPAAPIGetARImagesRequest request = new SPAAPIGetARImagesRequest(version, catalogs);
            Gson gson = new Gson();

            String requestJSON = gson.toJson(request);

            SPAAPIPostRequest task = new SPAAPIPostRequest();
            // The arguments are passed as URL, apiKey and JSON body, the order in which
            // SPAAPIPostRequest reads params.
            return task.execute(this.environmentConfig.getArImagesUrl(), apiKey, requestJSON).get();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * params are the URL and then the apiKey. The key is sent in an Authorization header as
     * "apiKey=" followed by the key.
     */
    private class SPAAPIGetRequest extends AsyncTask<String, Void, SPAAPIResponse> {

        @Override
        protected SPAAPIResponse doInBackground(String... params) {
            URL url = null;
            StringBuilder sb = new StringBuilder();

            try {
                url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                String apiKey = params[1];
                urlConnection.setRequestProperty("Authorization", "apiKey=" + apiKey);
                urlConnection.setRequestMethod("GET");
                // 5 s connect and read timeouts.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                try {
                    // getInputStream throws for error statuses, so an error reply ends in the
                    // IOException path and null rather than an SPAAPIResponse.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line gets a trailing newline, so a non-empty body always ends with
                        // "\n".
                        sb.append(line + "\n");
                    }
                    br.close();

                    return new SPAAPIResponse(urlConnection.getResponseCode(), sb.toString());
                } finally {
                    // The inner finally disconnects whether reading succeeds or throws.
                    urlConnection.disconnect();
                }

            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(), ex);
                return null;
            }
        }
    }

    private class SPAAPIPostRequest extends AsyncTask<String, Void, SPAAPIResponse> {

        /**
         * params are the URL, the apiKey and the JSON body. The body is written as UTF-8 bytes
         * before the response is read.
         */
        protected SPAAPIResponse doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            StringBuilder sb = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                String apiKey = params[1];
                urlConnection.setRequestProperty("Authorization", "apiKey=" + apiKey);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                String body = params[2];
                OutputStream os = urlConnection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.flush();
                os.close();

                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();

                    // A 204 reply gives an empty body with code 204, which ARImageManager treats
                    // as no new data.
                    return new SPAAPIResponse(urlConnection.getResponseCode(), sb.toString());
                } finally {
                    urlConnection.disconnect();
                }

            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(), ex);
                // Writing the body is outside the inner try, so a failure there disconnects here.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return null;
            }
        }
    }
}
