/*
 * Lazily creates one process-wide Volley request queue, with caching disabled and HurlStack as the
 * HTTP stack, and lets callers enqueue requests on it.
 */
package com.elsadex.wifi.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class VolleyRequestManager {

	private static volatile VolleyRequestManager mInstance;
	private static final Object syncRoot = new Object();
	private RequestQueue mRequestQueue;
	
	private VolleyRequestManager() {
		
		NoCache cache = new NoCache(); // disable cache
		BasicNetwork network = new BasicNetwork(new HurlStack()); // use Url
																	// Connection
																	// Stack
																	// instead
																	// of
																	// default
		mRequestQueue = new RequestQueue(cache, network);
		// Dispatcher threads start here, so requests added later run without further setup.
		mRequestQueue.start();
	}

	public static VolleyRequestManager getInstance() {
		// Double-checked locking: the volatile field publishes the fully built instance, and the
		// second check under syncRoot stops two threads from each constructing one.
		if (mInstance == null) {
			synchronized (syncRoot) {
				if (mInstance == null) {
					mInstance = new VolleyRequestManager();
				}

			}
		}
		return mInstance;
	}	

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
