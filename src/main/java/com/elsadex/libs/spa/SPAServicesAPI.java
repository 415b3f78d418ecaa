/*
 * Posts log entries as JSON to the log URL of one environment's ordering services. The constructor
 * fixes the API key and builds the environment config, which supplies the URL. postLog opens one
 * HTTP(S) connection per call, writes the Gson form of the entry, then reads and parses the body
 * through readAll. Each call blocks its thread for the network exchange, and every exception is
 * caught and returned as null rather than thrown.
 */
package com.elsadex.libs.spa;

import android.util.Log;

import com.elsadex.libs.spa.models.spaApi.SPAEnvironmentConfig;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.models.spaApi.SPAResponse;
import com.elsadex.libs.spa.utils.TLSCompatSocketFactory;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Client of the ordering services of one environment. Blocking: call it off the UI thread.
 */
public class SPAServicesAPI {
    private static final String TAG = "fujifilm.spa.api";

    private final String apiKey;
    private final SPAEnvironmentConfig config;
    /**
     * JSON names for every serialized field come from SPALogRequest.translateName, in requests and
     * in parsed responses alike, so SPAResponse fields are named by the same rule.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            return SPALogRequest.translateName(field);
        }
    }).create();

    /**
     * MalformedURLException can only come from building SPAEnvironmentConfig, the one call here
     * that may throw it.
     */
    public SPAServicesAPI(String apiKey, FujifilmSPA.SdkEnvironment environment) throws MalformedURLException {
        this.apiKey = apiKey;
        this.config = new SPAEnvironmentConfig(environment);
    }

    /** Posts one log entry; gives the service's status, or null when it could not be reached. */
    public SPAResponse postLog(SPALogRequest logRequest) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) config.getLogURL().openConnection();
            // Plain HTTP URLs skip this; only HTTPS connections get the TLSCompatSocketFactory.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TLSCompatSocketFactory());
            }
            // The limits are 30 seconds for connecting and 30 seconds of silence while reading, so
            // a dead service stalls the calling thread rather than failing at once.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "apiKey=" + apiKey);
            OutputStream out = connection.getOutputStream();
            out.write(gson.toJson(logRequest).getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            // HttpURLConnection.getInputStream throws for codes of 400 and above, so those are
            // read from the error stream, which may be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in != null ? readAll(in) : "";
            // An empty body gives null even when the post succeeded; a body that is not valid JSON
            // throws here and also ends as null in the catch.
            SPAResponse response = body.isEmpty() ? null : gson.fromJson(body, SPAResponse.class);
            // Non-200 answers are only logged; their parsed body is still returned.
            if (code != 200) {
                Log.w(TAG, "Log post answered " + code + ": " + body);
            }
            return response;
        } catch (Exception e) {
            Log.w(TAG, "Log post failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on success and failure alike, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, closes it and decodes once at the end as
     * UTF-8, so a multi-byte character split across two chunks still decodes whole.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
