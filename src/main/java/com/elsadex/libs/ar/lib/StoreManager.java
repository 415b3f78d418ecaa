package com.elsadex.libs.ar.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.libs.ar.models.Store;

/**
 * Finds the store nearest to the device for a fulfiller: one location fix from GPSManager, then a
 * store search through SPAAPI off the main thread. getStoreNum() is 0 until a store is known.
 */
public class StoreManager {
    private static final String TAG = "fujifilm.ar.storeManager";
    // Search radius sent with the store search.
    private static final String SEARCH_RADIUS = "25";

    private static StoreManager instance;

    private volatile int storeNum = 0;

    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public int getStoreNum() {
        return storeNum;
    }

    /**
     * Call on the main thread: location updates are delivered to the calling thread's looper.
     */
    public void findStore(Context appContext, String fulfillerName, String apiKey, int environment) {
        try {
            new GPSManager(appContext).getGPSCoordinates((latitude, longitude) ->
                    // getStores blocks until the reply arrives.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                        Store[] stores = new SPAAPI(environment).getStores(fulfillerName,
                                String.valueOf(latitude / 10000.0), String.valueOf(longitude / 10000.0),
                                SEARCH_RADIUS, apiKey);
                        if (stores != null) {
                            storeNum = stores.length > 0 ? parseStoreNumber(stores[0].getStoreNumber()) : 0;
                        }
                    }));
        } catch (RuntimeException e) {
            // A location provider missing on this device
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private static int parseStoreNumber(String storeNumber) {
        try {
            return Integer.parseInt(storeNumber.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
