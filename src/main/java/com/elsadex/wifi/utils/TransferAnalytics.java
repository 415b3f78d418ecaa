/*
 * Builds a session summary for one transfer as an XML string and posts it to the analytics URL
 * held by the application. The constructor captures the figures and formats them, and convertToXML
 * assembles the document. send posts it through a single static AsyncHttpClient shared by all
 * instances, ignoring the response.
 */
package com.elsadex.wifi.utils;

import android.content.Context;
import android.os.Build;

import com.elsadex.wifi.FujifilmApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

public class TransferAnalytics {

    public static final int CONNECTION_TIMEOUT_MILLIS = 10000;

    private static final String TAG = "APP_ANALYTICS";
    /**
     * Shared by every instance; each constructor call re-applies the timeout and SSL factory to
     * it.
     */
    private static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
    private static final SSLSocketFactory SSL_SOCKET_FACTORY = FujifilmApplication.getSSLFactory();
    /**
     * Always three decimals, with no leading zero below one: 2.5 formats as 2.500 and 0.25 as
     * .250.
     */
    private static final DecimalFormat DF = new DecimalFormat("#.000");

    private final Context mContext;
    private final String mAnalyticsUrl;
    private final String mTransferDuration;
    private final String mSessionFinalState;
    private final long mSessionSizeInKB;
    private final int mMediaFileCount;
    private String mXmlBody;

    public TransferAnalytics(Context context, int mediaFileCount, double transferDuration, String sessionFinalState,
            long sessionSize) {
        mContext = context;
        mMediaFileCount = mediaFileCount;
        // Read once here; a null value makes send post nothing.
        mAnalyticsUrl = FujifilmApplication.getInstance().analyticsUrl;
        mTransferDuration = DF.format(transferDuration);
        mSessionFinalState = sessionFinalState;
        // Integer division truncates: 1500 bytes gives 1, and anything under 1024 gives 0.
        mSessionSizeInKB = sessionSize / 1024;

        AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
        AHTTP_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);
    }

    /**
     * Field values and device details are appended as they are, in a fixed element order.
     */
    private String convertToXML() {
        final String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        final StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<Session>");
        xmlBuilder.append("<DeviceName>").append(deviceModel).append("</DeviceName>");
        xmlBuilder.append("<AppVersion>").append(FujifilmApplication.APP_VERSION).append("</AppVersion>");
        xmlBuilder.append("<DeviceOS>").append("Android").append("</DeviceOS>");
        xmlBuilder.append("<DeviceOSVersion>").append(Build.VERSION.RELEASE).append("</DeviceOSVersion>");
        xmlBuilder.append("<Language>").append(FujifilmApplication.getInstance().getResources().getConfiguration().locale.getLanguage()).append("</Language>");
        xmlBuilder.append("<MediaFileCount>").append(mMediaFileCount).append("</MediaFileCount>");
        xmlBuilder.append("<SessionSizeInKB>").append(mSessionSizeInKB).append("</SessionSizeInKB>");
        xmlBuilder.append("<TransferDuration>").append(mTransferDuration).append("</TransferDuration>");
        xmlBuilder.append("<SessionFinalState>").append(mSessionFinalState).append("</SessionFinalState>");
        xmlBuilder.append("</Session>");

        return xmlBuilder.toString();
    }

    /**
     * Each call rebuilds the XML and starts a fresh asynchronous post, so calling it twice sends
     * two reports.
     */
    public void send() {
        mXmlBody = convertToXML();
        StringEntity postEntity;
        try {
            postEntity = new StringEntity(mXmlBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the report is dropped without sending or logging.
            return;
        }

        if (mAnalyticsUrl != null) {
            // Both callbacks are empty, so success and failure are treated alike and no retry
            // happens.
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            };
            // Posted with the application context rather than mContext, and with the body's
            // content type given as shown.
            AHTTP_CLIENT.post(FujifilmApplication.getInstance(), mAnalyticsUrl, postEntity, "string/xml;UTF-8", handler);
        }
    }
}
