/*
 * Reports one finished transfer session to an analytics URL as a small XML document. The
 * constructor stores the session figures and configures a single HTTP client shared by every
 * instance. Calling send() builds the XML from those figures plus the device's make, OS version
 * and UI language, then posts it asynchronously.
 */
package com.elsadex.wifi.utils;

import android.os.Build;

import com.elsadex.wifi.FujifilmApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

public class AppAnalytics {
	private static final String TAG = "APP_ANALYTICS";
	/**
	 * Static and shared, so settings applied by any constructor affect every instance's requests.
	 */
	private static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
	/**
	 * Read once, when the class is first loaded.
	 */
	private static final SSLSocketFactory SSL_SOCKET_FACTORY = FujifilmApplication.getSSLFactory();
	private String mAnalyticsUrl;
	private String mXmlBody;
	private int mMediaFileCount;
	private long mSessionSizeInKB;
	private String mTransferDuration;
	private String mSessionFinalState;
	public static final int CONNECTION_TIMEOUT_MILLIS = 10000;
	private static final DecimalFormat DF = new DecimalFormat("#.000");
	
	public AppAnalytics(int mediaFileCount, double transferDuration, String sessionFinalState,long sessionSizeInBytes) {
		mMediaFileCount = mediaFileCount;
		mAnalyticsUrl = FujifilmApplication.getInstance().analyticsUrl;
		// Stored pre-formatted with exactly three decimals, e.g. 2.5 becomes "2.500".
		mTransferDuration = DF.format(transferDuration);
		mSessionFinalState = sessionFinalState;
		// Integer division drops the remainder, so 1535 bytes gives 1 KB and anything under 1024
		// bytes gives 0.
		mSessionSizeInKB = sessionSizeInBytes /1024;
		AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
		AHTTP_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);
	}
	
	private String convertToXML() {
		// Device details are read when send() runs, not when the object is built.
		String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
		String deviceOS = "Android";
		String deviceOSVersion = Build.VERSION.RELEASE;
		Locale locale = FujifilmApplication.getInstance().getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		StringBuilder sb = new StringBuilder();
		sb.append("<Session>");
		sb.append("<DeviceName>").append(deviceName).append("</DeviceName>");
		sb.append("<DeviceOS>").append(deviceOS).append("</DeviceOS>");
		sb.append("<DeviceOSVersion>").append(deviceOSVersion).append("</DeviceOSVersion>");
		sb.append("<Language>").append(language).append("</Language>");
		// Values are appended as they are, without XML escaping.
		sb.append("<MediaFileCount>").append(mMediaFileCount).append("</MediaFileCount>");
		sb.append("<SessionSizeInKB>").append(mSessionSizeInKB).append("</SessionSizeInKB>");
		sb.append("<TransferDuration>").append(mTransferDuration).append("</TransferDuration>");
		sb.append("<SessionFinalState>").append(mSessionFinalState).append("</SessionFinalState>");
		sb.append("</Session>");
		return sb.toString();
	}
	
	/**
	 * Returns at once; the post completes in the background.
	 */
	public void send(){
		mXmlBody = convertToXML();
		try {
			StringEntity _entity = new StringEntity(mXmlBody, "UTF-8");
			String _contentType = "string/xml;UTF-8";
			AHTTP_CLIENT.post(FujifilmApplication.getInstance(), mAnalyticsUrl, _entity, _contentType, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
				}
				
				@Override
				public void onFailure(Throwable error) {					
				}
			});
			
		} catch (UnsupportedEncodingException e) {
		}
	}
}
