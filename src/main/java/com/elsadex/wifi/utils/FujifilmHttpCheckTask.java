/*
 * Checks on a background thread whether a URL answers HTTP 200, retrying for up to about 15
 * seconds, then reports the outcome to a listener on the main thread. doInBackground takes the URL
 * and isUrlConnected repeats single attempts made by isUrlValid. onPostExecute then hands the
 * Boolean to the listener.
 */
package com.elsadex.wifi.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.libs.spa.utils.TLSCompatSocketFactory;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

public class FujifilmHttpCheckTask extends AsyncTask<String, Void, Boolean> {

	private FujifilmHttpCheckListener _listener;
	private final static String TAG = "FujifilmCheckTask";
	private String _url;

	
	public FujifilmHttpCheckTask(FujifilmHttpCheckListener listener) {	
		_listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Only the first parameter is used; calling execute with no arguments throws here.
		_url = params[0];
		return isUrlConnected(_url);
	}

	private boolean isUrlConnected(String url) {		
		boolean result = false;
		Calendar deadline = Calendar.getInstance();
		deadline.add(Calendar.SECOND, 15);
				
		// The deadline is checked after each attempt, so at least one attempt runs, and an attempt
		// that starts just before the deadline can overrun it by its own timeouts; attempts follow
		// each other with no pause between them.
		do
		result = isUrlValid(url);
		while (!result && Calendar.getInstance().compareTo(deadline) < 0);
		
		return result;
	}
	
	private boolean isUrlValid(String strUrl) {
		URL url;
		boolean result = false;
		HttpURLConnection urlConnection = null;
		try {
			url = new URL(strUrl);			
			urlConnection = (HttpURLConnection) url.openConnection();
			if (urlConnection instanceof HttpsURLConnection) {
				TLSCompatSocketFactory socketFactory = new TLSCompatSocketFactory();
				((HttpsURLConnection)urlConnection).setSSLSocketFactory(socketFactory);
				}
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(1000);
			urlConnection.setReadTimeout(1000);
			urlConnection.connect();
			int statusCode = urlConnection.getResponseCode();
			
			if (statusCode == HttpURLConnection.HTTP_OK) {
				result = true;
			} else {
				Log.d( TAG, String.format("Url: %s \nResponse %d: %s", strUrl, statusCode, urlConnection.getResponseMessage()));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each attempt releases its connection.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) { 
		// Nothing is delivered if the task was cancelled or no listener was given.
		if (_listener != null && !isCancelled()) {
			_listener.onFinishedHttpCheck(result);
		}
	}
}
