/*
 * Loads augmented-reality image data in the background, from the remote service when it has
 * something newer and otherwise from the local database cache, and hands the result to a listener
 * on the main thread. doInBackground reads the cached version and catalogs and posts them through
 * SPAAPI. On HTTP 200 it parses the JSON, downloads the image database file, rebuilds the image
 * and catalog lists and rewrites both tables. On 204 or a null response it rebuilds the same lists
 * from the cached JSON instead. Two shared preferences, an initializing flag and the last refresh
 * time, decide whether the cache is wiped before the service is asked.
 */
package com.elsadex.libs.ar.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elsadex.libs.ar.db.DatabaseContract;
import com.elsadex.libs.ar.db.DatabaseHandler;
import com.elsadex.libs.ar.listeners.GetARImagesListener;
import com.elsadex.libs.ar.models.ARImage;
import com.elsadex.libs.ar.models.ARImageData;
import com.elsadex.libs.ar.models.Catalog;
import com.elsadex.libs.ar.models.GetARImagesJSON;
import com.elsadex.libs.ar.models.ImageDataJSON;
import com.elsadex.libs.ar.models.SPAAPIResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ARImageManager {

    /**
     * Fields carry state between doInBackground and its helpers, and onPostExecute receives null
     * whenever no load completed.
     */
    public static class GetARImagesTask extends AsyncTask<Void, Void, ARImageData> {

        GetARImagesListener callback;
        String apiKey;
        private Context context;
        private String TAG = "fujifilm.ar.arImageManager";
        private String currentVersion = "";
        ArrayList<ARImage> arImages;
        ArrayList<Catalog> catalogs;
        private DatabaseHandler dbHandler;
        private String imageDb = "";
        private String imageDbLocalPath = "";
        private boolean completed = false;
        private int environment;

        /**
         * The flag is set true before the network call and false at the end. If it is still true
         * when the next run starts, the previous run stopped partway through, and the cache is
         * wiped.
         */
        public static final String INITIALIZING_KEY = "INITIALIZING_KEY";
        public static final String LAST_TIME_REFRESHED_KEY = "LAST_TIME_REFRESHED_KEY";

        // Refresh data from SPA if it's 10 days old
        public static final long REFRESH_TIMER_LIMIT = 10L * 24L * 60L * 60L * 1000L;

        public GetARImagesTask(String apiKey, Context context, int environment, GetARImagesListener callback) {
            this.apiKey = apiKey;
            this.context = context;
            this.callback = callback;
            this.environment = environment;
        }

        @Override
        protected ARImageData doInBackground(Void... voids) {
            Gson gson = new Gson();

            dbHandler = new DatabaseHandler(context);

            arImages = new ArrayList<>();
            catalogs = new ArrayList<>();

            // Read before the tables may be cleared below (getCount runs the query now). It is
            // closed in the finally block and reused by loadARDatafromDB on fallback.
            Cursor dbCursor = dbHandler.readFromImageDataDB();
            dbCursor.getCount();


            // Clear the DBs if we are doing first initialization or if it's been longer than 10 days since we last refreshed.
            // Will cause a full reinitialization
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Boolean clearTables = false;
            // The limit is 864,000,000 ms. A missing timestamp defaults to 0, so a first run
            // always counts as expired. Math.abs also treats a clock moved back by more than ten
            // days as expired.
            Boolean refreshTimerExpired = (Math.abs(System.currentTimeMillis() - prefs.getLong(LAST_TIME_REFRESHED_KEY, 0)) > REFRESH_TIMER_LIMIT);
            if (prefs.getBoolean(INITIALIZING_KEY, false) || refreshTimerExpired) {
                clearTables = true;
                dbHandler.clearImageDataDB();
                dbHandler.clearCatalogsDB();
            }

            SharedPreferences.Editor editor = prefs.edit();

            // set / reset the initialising value
            editor.putBoolean(INITIALIZING_KEY, true);
            editor.commit();


            // After a wipe, currentVersion stays "" and catalogs stays empty, so the request
            // carries no cached state.
            if (!clearTables) {
                if (dbCursor != null && dbCursor.getCount() > 0) {
                    dbCursor.moveToFirst();

                    currentVersion = dbCursor.getString(dbCursor.getColumnIndex(DatabaseContract.ImageDataEntry.COLUMN_NAME_CURRENT_VERSION));

                }

                Cursor catalogCursor = dbHandler.readFromCatalogsDB();

                if (catalogCursor != null && catalogCursor.getCount() > 0) {
                    catalogCursor.moveToFirst();

                    do {
                        // The Catalog constructor takes the fulfiller name first and the
                        // generation time second, which is the reverse of the table's column
                        // order.
                        Catalog catalog = new Catalog(
                                catalogCursor.getString(catalogCursor.getColumnIndex(DatabaseContract.CatalogEntry.COLUMN_NAME_FULFILLER_NAME)),
                                catalogCursor.getString(catalogCursor.getColumnIndex(DatabaseContract.CatalogEntry.COLUMN_NAME_GENERATION_DATE_TIME))
                        );

                        catalogs.add(catalog);

                    } while (catalogCursor.moveToNext());
                }
                if (catalogCursor != null) {
                    catalogCursor.close();
                }
            }

            try {
                SPAAPI spaapi = new SPAAPI(this.environment);

                // Calling SPA to check for new Data
                SPAAPIResponse response = spaapi.getARImageData(currentVersion, catalogs, apiKey);

                // The catalogs sent in the request are dropped so that addARImages can refill the
                // list from the response before it is written back.
                catalogs.clear();

                if (null == response) {
                    // Problem calling SPA loading from DB
                    this.loadARDatafromDB(dbCursor);
                } else if (response.responseCode == HttpURLConnection.HTTP_OK) {

                    // An empty body on 200 leaves completed false, so the task returns null and
                    // the cache is untouched. The same happens for any status other than 200 or
                    // 204.
                    if (!response.body.isEmpty()) {

                        try {

                            GetARImagesJSON ardata = gson.fromJson(response.body, GetARImagesJSON.class);

                            currentVersion = ardata.version;
                            imageDb = ardata.imageDb;

                            DownloadFile downloader = new DownloadFile();
                            // If the download returns null, getPath throws. The catch below logs
                            // it, nothing is written and completed stays false.
                            File file = downloader.execute(imageDb, "arimages.imgdb").get();
                            imageDbLocalPath = file.getPath();

                            ardata.imageDbLocalPath = imageDbLocalPath;

                            // This must run before writeToCatalogsDB, because it is what refills
                            // catalogs from the response.
                            this.addARImages(ardata);

                            // The stored JSON includes imageDbLocalPath, which loadARDatafromDB
                            // later checks on disk.
                            dbHandler.writeToImageDataDB(currentVersion, gson.toJson(ardata));
                            dbHandler.writeToCatalogsDB(catalogs);

                            completed = true;

                            Log.d(TAG, "JSON from SPA: " + gson.toJson(ardata));

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                } else if (response.responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // No new data from SPA
                    this.loadARDatafromDB(dbCursor);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (dbCursor != null) {
                    dbCursor.close();

                }

                // Closes the shared connection on every path, after the image-data cursor is done.
                dbHandler.getDatabase().close();
            }

            // If we completely loaded the data, write it to prefs.
            if (completed) {
                editor.putBoolean(INITIALIZING_KEY, false);
                editor.putLong(LAST_TIME_REFRESHED_KEY, System.currentTimeMillis());
                editor.commit();
                return new ARImageData(currentVersion, imageDb, imageDbLocalPath, arImages);
            } else {
                editor.putBoolean(INITIALIZING_KEY, false);
                editor.commit();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ARImageData result) {

            if (callback != null) {
                callback.onFinishedGettingARImages(result);
            }

        }


        /**
         * For each image-data group, records one catalog and stamps the group's fulfiller name on
         * each of its images. Images with no names get default ones, and each product's target
         * width is set before the image is added. Results accumulate in the arImages and catalogs
         * fields.
         */
        private void addARImages(GetARImagesJSON ardata) {

            for (int i = 0; i < ardata.imageData.size(); i++) {
                ImageDataJSON imData = ardata.imageData.get(i);

                Catalog catalog = new Catalog(imData.fulfillerName, imData.catalogGenerationDateTime);

                catalogs.add(catalog);

                for (ARImage arImage : imData.images) {
                    arImage.fulfillerName = imData.fulfillerName;
                    if (arImage.names == null || arImage.names.size() == 0) {
                        arImage.setNames();
                    }
                    arImage.product.setTargetWidthInInches();
                    arImages.add(arImage);
                }
            }

        }

        /**
         * Rebuilds the lists from the single cached JSON row. If parsing fails or the image
         * database file it names is gone from disk, both tables are cleared so the next run starts
         * afresh, and completed stays false.
         */
        private void loadARDatafromDB(Cursor dbCursor) {
            Gson gson = new Gson();

            if (dbCursor != null && dbCursor.getCount() > 0) {
                dbCursor.moveToFirst();

                String json = dbCursor.getString(dbCursor.getColumnIndex(DatabaseContract.ImageDataEntry.COLUMN_NAME_JSON));
                try {
                    GetARImagesJSON ardata = gson.fromJson(json, GetARImagesJSON.class);

                    this.addARImages(ardata);

                    currentVersion = ardata.version;
                    imageDb = ardata.imageDb;
                    imageDbLocalPath = ardata.imageDbLocalPath;

                    File file = new File(imageDbLocalPath);
                    if (!file.exists()) {
                        throw new Exception("Image DB File does not exist");
                    }

                    completed = true;

                    Log.d(TAG, "JSON from DB: " + gson.toJson(ardata));

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);

                    dbHandler.clearImageDataDB();
                    dbHandler.clearCatalogsDB();
                }
            }
        }

        /**
         * Streams the URL in strings[0] into a file named strings[1] under the app's files
         * directory, or under a subfolder named strings[2] when a third argument is given. Returns
         * null on an I/O error.
         */
        public class DownloadFile extends AsyncTask<String, Void, File> {

            @Override
            protected File doInBackground(String... strings) {

                try {
                    URL url = new URL(strings[0]);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    // Only a read timeout is set here: 5000 ms of waiting between reads.
                    c.setReadTimeout(5000);
                    c.connect();
                    File file;
                    String DIR = context.getFilesDir().toString();

                    if (strings.length == 3) {
                        // Create the sub folder the file will be stored in
                        file = new File(context.getFilesDir().toString(), strings[2]);
                        if (!file.exists()) {
                            file.mkdir();
                        }

                        DIR = file.toString();
                    }

                    file = new File(DIR, strings[1]);
                    FileOutputStream fos = new FileOutputStream(file);

                    InputStream is = c.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    return file;
                } catch (IOException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }

                return null;
            }
        }
    }
}
