/*
 * Holds the app-wide kiosk session state and the helpers that act on it. onCreate fills the static
 * context, port, upload-tracking sets, image loader and shared async HTTP client, and publishes
 * the singleton last. Callers set the pairing code and then the kiosk IP, which builds every
 * endpoint URL. startkeepAlive then pings the check URL on a timer and reports a failed ping to
 * the listener. getTaggedImagesCount keeps the local taggedImages table in step with MediaStore.
 * The batch methods send PATCH requests keyed by batchId and report the outcome through a Consumer
 * callback.
 */
package com.elsadex.wifi;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.elsadex.wifi.db.TaggedImagesDBHelper;
import com.elsadex.wifi.models.FujifilmSSLSocketFactory;
import com.elsadex.wifi.utils.ErrorLogger;
import com.elsadex.wifi.utils.KioskSessionExpiredListner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;

public class FujifilmApplication extends MultiDexApplication {
    public static final String TAG = "FUJIFILM_KIOSK";
    public static final long MIN_IMAGE_FILESIZE = 0;
    public static final long MAX_IMAGE_FILESIZE = 20971520;
    public static final int CONNECTION_TIMEOUT_MILLIS = 4000;
    public static final int SOCKET_TIMEOUT_MILLS = 4000;
    public static final int COUNTDOWN_TICK_INTERVAL = 1000;
    public static final int KEEPALIVE_PING_INTERVAL = 5000;
    /**
     * MediaStore rows are returned in ascending _ID order, which is the order in which
     * addUSBFilesToDB inserts them into taggedImages.
     */
    private static final String ORDER_BY = MediaStore.Images.Media._ID;


    /**
     * Assigned only at the end of onCreate, so getInstance returns null before onCreate has
     * finished.
     */
    private static FujifilmApplication mSingleton;
    /**
     * A single client shared by the keep-alive pings and the batch calls, so the SSL factory and
     * timeout set in onCreate apply to both.
     */
    private static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
    private static File mCacheDir;
    /**
     * Set at the start of onCreate; getSSLFactory and getKioskHttpClient dereference it, so
     * neither may run before then.
     */
    private static Context context;
    /**
     * Read once from resources in onCreate; it supplies the port in every endpoint URL and is the
     * default port of the https scheme in getKioskHttpClient.
     */
    private static int port;
    /**
     * addUSBFilesToDB looks these columns up by name, so their order here does not matter.
     */
    private static final String[] COLUMNS_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
    };
    /**
     * One LIKE on the file path followed by six MIME-type placeholders. The selectionArgs in
     * addUSBFilesToDB must supply exactly seven values in this order: the path pattern first, then
     * the six types.
     */
    private static final String SELECTION_CLAUSE = MediaStore.Images.Media.DATA + " like? "
            + " AND ("
            + MediaStore.Images.Media.MIME_TYPE +" =? "
            + " OR " + MediaStore.Images.Media.MIME_TYPE+" =? "
            + " OR " + MediaStore.Images.Media.MIME_TYPE+" =? "
            + " OR " + MediaStore.Images.Media.MIME_TYPE+" =? "
            + " OR " + MediaStore.Images.Media.MIME_TYPE+" =? "
            + " OR " + MediaStore.Images.Media.MIME_TYPE+" =? )";
    private static final Uri IMAGE_MEDIA_STORE = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * These three collections are created in onCreate, and the static getters hand out the same
     * instances, so every caller reads and changes one shared set.
     */
    public static HashSet<String> PREVIOUSLY_UPLOADED_IMAGES;
    public static ArrayList<String> IDS_FOR_UPLOADED_IMAGES;
    public static HashSet<String> FAILED_IMAGES;


    public static Boolean sSettingNotAvailable = false;
    public static String APP_VERSION = "";

    /**
     * Mime Type of supported image formats
     */
    private static final String JPEG_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
    /**
     * Each type is resolved from MimeTypeMap when the class loads and is null if the platform
     * doesn't know the extension.
     */
    private static final String JPG_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
    private static final String PNG_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
    private static final String TIF_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("tif");
    private static final String TIFF_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("tiff");
    /**
     * Not final, because addUSBFilesToDB replaces it with a literal type on older APIs or when the
     * lookup returned null.
     */
    private static String BMP_MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension("bmp");


    /**
     * Bound to the looper of the thread that constructs the application, so the keep-alive request
     * starts there and not on the Timer thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Notified when a keep-alive ping fails; stopKeepAlive sets it to null so that a late failure
     * is ignored.
     */
    private KioskSessionExpiredListner mListner;
    private Timer mKeepAliveTimer;
    /**
     * Host part of every endpoint URL; setKioskIP rebuilds all of those URLs whenever it changes.
     */
    private String ip;
    /**
     * Embedded in the batch request paths; createUploadBatch sets it, so it must be set before
     * either PATCH method runs.
     */
    private String batchId;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }




    public WifiManager mWifiManager;

    /**
     * These URLs are snapshots built by setupKioskEndpointUrls; changing pairingCode later has no
     * effect on them until setKioskIP is called again.
     */
    public String authUrl;
    public String uploadToUrl;
    public String cancelUrl;
    public String analyticsUrl;
    public String disconnectUrl;
    public String keepAliveUrl;
    public HashMap<String, String> anyliticTags;

    /**
     * Holds -1 until setLastAppVersion runs, and still -1 after that on the first run, because no
     * version has been stored yet.
     */
    float lastAppVersion = -1;


    /**
     * Only failure matters here. Any error status or network error on the check URL is treated as
     * an expired session, and a success is ignored. An exception thrown while starting the request
     * is logged and is not reported as expiry.
     */
    final Runnable KeepAliveRunnable = new Runnable() {


        @Override
        public void run() {
            try {
                AHTTP_CLIENT.get(keepAliveUrl, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        if (mListner != null) {
                            mListner.onKioskSessionExpired();
                        }

                    }


                });

            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    };

    /**
     * numColumns is the current grid width and can be changed with setColumns; defaultNumColumns
     * keeps the value chosen for the device so it can be restored.
     */
    private int numColumns;
    private int defaultNumColumns;
    /**
     * Defaults to 0 until setPairingCode is called; it is sent as the ticket parameter on every
     * kiosk URL.
     */
    private int pairingCode;

    /**
     * Opened lazily by getDatabase; each database method checks for null and opens it before use.
     */
    private SQLiteDatabase database;
    private TaggedImagesDBHelper dbHelper;


    @Override
    public void onCreate() {
        // The order of the steps below matters. context must be set before getSSLFactory reads it,
        // and mCacheDir must exist before initImageLoader builds its disk cache. The singleton is
        // published last.
        super.onCreate();


        context = getApplicationContext();


        // Screens in the large or xlarge size classes get 8 grid columns; all other screens get 3.
        if (isTablet(this)) {
            numColumns = 8;
        } else {
            numColumns = 3;
        }
        defaultNumColumns = numColumns;

        port = getResources().getInteger(R.integer.kiosk_port);


        PREVIOUSLY_UPLOADED_IMAGES = new HashSet<String>();
        IDS_FOR_UPLOADED_IMAGES = new ArrayList<String>();


        FAILED_IMAGES = new HashSet<String>();
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Same cache subpath that getImagesDir uses; the images folder is created next to this
        // directory, under its parent.
        mCacheDir = StorageUtils.getOwnCacheDirectory(this, "Fujifilm/cache");
        initImageLoader(getApplicationContext());
        // The disk cache is emptied on every launch, so thumbnails never carry over from a
        // previous run.
        ImageLoader.getInstance().clearDiskCache();

        // The async client uses the SSL factory built from the bundled PKCS12 keystore.
        AHTTP_CLIENT.setSSLSocketFactory(getSSLFactory());
        AHTTP_CLIENT.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);

        APP_VERSION = getString(R.string.app_version);

        mSingleton = this;


    }

    /**
     * Decoded images are held at most 360x360 in memory and on disk. RGB_565 uses 2 bytes per
     * pixel instead of 4. LIFO order loads the most recently requested images first, and the weak
     * memory cache lets the garbage collector reclaim bitmaps. Call this only after mCacheDir is
     * set.
     */
    public static void initImageLoader(Context context) {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_broken_media)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(mCacheDir))
                .memoryCacheExtraOptions(360, 360)
                .diskCacheExtraOptions(360, 360, null)
                .build();


        ImageLoader.getInstance().init(config);

    }


    public static FujifilmApplication getInstance() {
        return mSingleton;
    }

    /**
     * Opens the PKCS12 store from assets and wraps it in the custom factory. It returns null when
     * the asset can't be opened or the store can't be loaded.
     */
    public static SSLSocketFactory getSSLFactory() {
        SSLSocketFactory kioskSSLFactory = null;


        try {


            KeyStore localTrustStore = KeyStore.getInstance("PKCS12");
            AssetManager am = context.getResources().getAssets();

            InputStream in = am.open("FujifilmKioskWireless.p12");

            String pass = "KEYSTORE_PASSWORD";
            localTrustStore.load(in, pass.toCharArray());
            in.close();

            kioskSSLFactory = new FujifilmSSLSocketFactory(localTrustStore);

            kioskSSLFactory.setHostnameVerifier(FujifilmSSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }


        return kioskSSLFactory;
    }

    /**
     * Builds a blocking Apache client with 4000 ms connect and read timeouts, HTTP/1.1 and UTF-8.
     * If the keystore setup fails, it returns a plain DefaultHttpClient that has no kiosk https
     * scheme.
     */
    public static HttpClient getKioskHttpClient() {

        HttpClient httpClient = null;
        HttpParams params = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(params, FujifilmApplication.CONNECTION_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, FujifilmApplication.SOCKET_TIMEOUT_MILLS);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);


        try {
            KeyStore ts = KeyStore.getInstance("PKCS12");
            AssetManager am = context.getResources().getAssets();
            InputStream in = am.open("FujifilmKioskWireless.p12");

            String pass = "KEYSTORE_PASSWORD";
            ts.load(in, pass.toCharArray());
            in.close();

            SSLSocketFactory sf = new FujifilmSSLSocketFactory(ts);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            // Register HTTPS on the kiosk port
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only https is registered, and it defaults to the kiosk port; SingleClientConnManager
            // keeps a single connection, so this client serves one request at a time.
            schemeRegistry.register(new Scheme("https", sf, port));

            ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);

            httpClient = new DefaultHttpClient(cm, params);
        } catch (Exception e) {
            httpClient = new DefaultHttpClient(params);
        }
        return httpClient;
    }

    private void setupKioskEndpointUrls() {
        authUrl = getAbsoluteUrl("auth?");
        authUrl += "ticket=" + pairingCode + "&apiver=1.2";

        uploadToUrl = getAbsoluteUrl("file?");
        uploadToUrl += "ticket=" + pairingCode + "&apiver=1.2";

        cancelUrl = getAbsoluteUrl("action?");
        cancelUrl += "ticket=" + pairingCode + "&op=cancel&apiver=1.2";

        analyticsUrl = getAbsoluteUrl("action?");
        analyticsUrl += "ticket=" + pairingCode + "&op=analytics&apiver=1.2";

        disconnectUrl = getAbsoluteUrl("end?");
        disconnectUrl += "ticket=" + pairingCode + "&apiver=1.2";

        keepAliveUrl = getAbsoluteUrl("check?");
        keepAliveUrl += "ticket=" + pairingCode + "&apiver=1.2";
    }

    /**
     * The URLs are built from the current pairingCode, so setPairingCode has to be called first.
     */
    public void setKioskIP(String ip) {
        this.ip = ip;

        setupKioskEndpointUrls();
    }



    /**
     * Below API 28 it always returns true. Otherwise it finds the configured network whose SSID
     * matches and tries updateNetwork on it. A negative result means the app may not modify that
     * network, and the method returns false. It also returns true when the list is null or no
     * network matches.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public boolean canAccessPhotolabNetwork(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }

        boolean ret = true;
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if(list != null) {
            for(WifiConfiguration configuration : list) {
                // WifiConfiguration keeps ASCII SSIDs wrapped in double quotes, so the name is
                // compared with quotes added.
                if(configuration.SSID != null && configuration.SSID.equals("\"" + "PhotoLab" + "\"")) {
                    if(mWifiManager.updateNetwork(configuration) >= 0){
                        ret = true;
                    } else{
                        ret = false;
                    }
                    break;
                }
            }

        }
        return ret;

    }


    private static boolean isTablet(Context context) {
        // screenLayout packs several flags, so the size bits are masked out before they are
        // compared.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static HashSet<String> getPreviouslyUplodedImages() {
        return PREVIOUSLY_UPLOADED_IMAGES;
    }


    public static HashSet<String> getFailedUploadImages() {
        return FAILED_IMAGES;
    }

    /**
     * Loads the resources of another installed package
     */
    private static Resources GetExternalResources(Context context, String packageName) {
        // Returns null when there is no PackageManager or the package isn't installed.
        Resources resources = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                resources = packageManager.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return resources;
    }

    private static int getExternalIdentifier(Context context, String pkg, String idStr, String defType) {
        Resources resources = GetExternalResources(context, pkg);
        // A result of 0 means not found, the same value getIdentifier returns for a missing name.
        if (resources == null) return 0;
        return resources.getIdentifier(idStr, defType, pkg);
    }

    /**
     * Loads a string resource with the given id string from the external context
     */
    public static String GetExternalString(Context context, String pkg, String idStr, String defaultStr) {
        // The external resources are loaded a second time to read the string. A missing resource
        // or a null lookup falls through to defaultStr.
        try {
            int res = getExternalIdentifier(context, pkg, idStr, "string");
            if (res != 0) return GetExternalResources(context, pkg).getString(res);
        } catch (Resources.NotFoundException | NullPointerException ignored) {
        }
        return defaultStr;
    }

    public static boolean ActivityExists(Context context, Intent intent) {
        // With MATCH_DEFAULT_ONLY, only activities that accept CATEGORY_DEFAULT count, which
        // matches what an implicit startActivity would launch.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * The setting is read from Settings.Global on API 17 and up, from Settings.Secure on API 15
     * and 16, and is reported as false below that.
     */
    public static boolean IsPoorNetworkAvoidanceEnabled(Context context) {
        int value;
        ContentResolver cr = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            value = Settings.Secure.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
        } else {
            return false;
        }

        // -1 is the sentinel for an unset value. On API 17 and up the platform default is then
        // read by reflection; on API 15 and 16 an unset value yields false.
        if (value != -1) {
            return value == 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Fall back to the platform default read via reflection
            try {
                Field defaultField = Class.forName("android.net.wifi.WifiWatchdogStateMachine").getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
                if (!defaultField.isAccessible()) defaultField.setAccessible(true);
                return defaultField.getBoolean(null);
            } catch (IllegalAccessException e) {
                return false;
            } catch (NoSuchFieldException e) {
                return false;
            } catch (ClassNotFoundException e) {
                return false;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    public static String getImageSource(String filePath) {
           // Only the file name is checked, lowercased, by prefix. For example,
           // "/x/Dropbox_01.jpg" becomes "dropbox_01.jpg" and is labelled Dropbox; any name that
           // matches no prefix is labelled USB.
           String lowerCaseImageName = new File(filePath).getName().toLowerCase();
           if (lowerCaseImageName.startsWith("facebook"))
               return "Facebook";
           else if (lowerCaseImageName.startsWith("instagram"))
               return "Instagram";
           else if (lowerCaseImageName.startsWith("google"))
               return "Google";
           else if (lowerCaseImageName.startsWith("dropbox"))
               return "Dropbox";
           else if (lowerCaseImageName.startsWith("flickr"))
               return "Flickr";
           else
               return "USB";
       }

    private File mImagesDir = null;



    /**
     * Computed once and cached. The folder named by R.string.folder_name is placed beside the
     * cache directory, under the cache directory's parent. The path is kept even if creating the
     * folder fails.
     */
    public File getImagesDir() {

        if (mImagesDir == null) {
            File cacheDir = StorageUtils.getOwnCacheDirectory(this,
                    "Fujifilm/cache");

            String publicDir = getString(R.string.folder_name);

            File f = new File(cacheDir.getParent() + "/"
                    + publicDir);

            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.mkdir();
            }

            mImagesDir = f;
        }

        return mImagesDir;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed before onCreate, so classes in them resolve during
        // startup.
        MultiDex.install(this);
    }


    private class KeepAliveTimerTask extends TimerTask {


        @Override
        public void run() {

            // Runs on the Timer thread and only posts the runnable, so the HTTP request starts on
            // the handler's looper thread.
            mHandler.post(KeepAliveRunnable);

        }

    }

    /**
     * Reads the previously stored versionCode into lastAppVersion, then stores the current one.
     * Call it once per launch, because a second call would read back the current version.
     */
    public void setLastAppVersion()
    {
        final String LAST_APP_VERSION = "last_app_version";

        SharedPreferences pref = getSharedPreferences("FujifilmQA", MODE_PRIVATE);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            lastAppVersion = pref.getInt(LAST_APP_VERSION, -1);


            //save last app version
            int newVersion = info.versionCode;
            pref.edit().putInt(LAST_APP_VERSION, newVersion).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public float getLastAppVersion()
    {
       return lastAppVersion;
    }
    /**
     * Kiosk sdk functions - Start =================================================
     */

    String getAbsoluteUrl(String url) {
        // Locale.US keeps the port in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "https://%s:%d/%s", ip, port, url);
    }

    /**
     * Returns the usable bytes on the data partition, which is storage and not RAM.
     */
    public long freeMemory() {
        File file = Environment.getDataDirectory();
        return file.getUsableSpace();
    }

    public int getColumns() {
        return numColumns;
    }

    public void setColumns(int gridColumns) {
        numColumns = gridColumns;
    }

    public int getDefaultNumColumns() {
        return defaultNumColumns;
    }

    public String getKioskIp() {
        return ip;
    }

    public int getKioskPort() {
        return port;
    }

    public int getPairingCode() {
        return pairingCode;
    }

    public void setPairingCode(int pairingCode) {
        this.pairingCode = pairingCode;
    }


    public void startkeepAlive() {

        mKeepAliveTimer = new Timer();
        // The first ping fires immediately (delay 0) and then every 5000 ms. Each call creates a
        // new Timer, and stopKeepAlive cancels only the most recent one.
        mKeepAliveTimer.schedule(new KeepAliveTimerTask(), 0, KEEPALIVE_PING_INTERVAL);


    }


    /**
     * startkeepAlive must have run first, because mKeepAliveTimer is null until then. A ping
     * already posted to the handler may still run, but with the listener cleared its failure is
     * not reported.
     */
    public void stopKeepAlive() {
        mListner = null;
        mKeepAliveTimer.cancel();
        mKeepAliveTimer.purge();
    }


    /**
     * Changes the table as well as counting it. Rows for deleted files are removed first, then
     * MediaStore images from the images folder are inserted, and then the rows are counted.
     */
    public long getTaggedImagesCount() {
        if (database == null) {
            getDatabase();
        }
        removeInvalidDBEntries();
        addUSBFilesToDB();

        return DatabaseUtils.queryNumEntries(database, "taggedImages");


    }


    public boolean isConnectedToPhotolabWifi() {

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = info.getBSSID();
        // A null, empty or all-zero BSSID means the device is not associated with any access
        // point.
        if (bssid == null || bssid.length() == 0) {
            return false;
        }

        bssid = bssid.startsWith("\"") && bssid.endsWith("\"") ? bssid.substring(1, bssid.length() - 1) : bssid;

        if (bssid.equals("00:00:00:00:00:00")) {
            return false;
        }

        String ssid = info.getSSID();

        Log.d(TAG, "isConnectedToPhotolabWifi " + ssid);

        if (ssid != null && ssid.length() > 0) {
            // getSSID returns UTF-8 names wrapped in quotes, so they are removed before the
            // case-insensitive comparison.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

        return ssid != null && ssid.equalsIgnoreCase("PhotoLab");
    }


    public boolean isConnectedToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True for any connected active network, whatever its type; internet reachability is not
        // checked.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Kiosk sdk functions - End ============================================
     */


    /**
     * PhotoLab SDK functions - Start ======================================
     */


    public SQLiteDatabase getDatabase() {

        // The helper and the writable database are created once and reused on every later call.
        if (dbHelper == null) {
            dbHelper = new TaggedImagesDBHelper(getApplicationContext());
        }
        if (database == null)
            database = dbHelper.getWritableDatabase();
        return database;

    }

    public void addUSBFilesToDB() {
        if (database == null) {
            getDatabase();
        }
        // Finds MediaStore images under the images folder with a supported MIME type. Files with a
        // positive size are inserted into taggedImages. Zero-size files inside the folder have
        // their MediaStore row deleted instead.
        if(!database.isReadOnly()) {
            // On API 15 and below, or when the lookup found nothing, the BMP type is set
            // explicitly so that no null reaches selectionArgs.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || BMP_MIME_TYPE == null) {
                BMP_MIME_TYPE = "image/bmp";
            }

            // Surrounding the path with % makes LIKE match any path that contains the folder path.
            String[] selectionArgs = new String[]{
                    "%" + getImagesDir().getAbsolutePath() + "%",
                    JPEG_MIME_TYPE,
                    JPG_MIME_TYPE,
                    PNG_MIME_TYPE,
                    TIFF_MIME_TYPE,
                    TIF_MIME_TYPE,
                    BMP_MIME_TYPE
            };

            Cursor cursor = getContentResolver()
                    .query(IMAGE_MEDIA_STORE, COLUMNS_PROJECTION, SELECTION_CLAUSE, selectionArgs, ORDER_BY);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

                try {
                    database.beginTransaction();
                    do {
                        String currentId = cursor.getString(idColumnIndex);
                        String currentImagePath = cursor.getString(dataColumnIndex);
                        // A null size makes parseLong throw; the catch below then logs the error
                        // and the whole batch is rolled back.
                        Long size = Long.parseLong(cursor.getString(sizeColumnIndex));

                        if ((size) > 0) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("entryid", currentId);
                            contentValues.put("uri", currentImagePath);
                            contentValues.put("source", getImageSource(currentImagePath));
                            database.insert("taggedImages", null, contentValues);
                        } else {
                            //Do not delete files that are not actually created by you but only keep track of them
                            if (currentImagePath.contains(FujifilmApplication.getInstance().getImagesDir().getPath())) {
                                try {
                                    // Single quotes are doubled to escape them in the SQL literal;
                                    // for example, "it's" becomes "it''s".
                                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "='" + currentImagePath.replaceAll("'", "''") + "'", null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorLogger.logError(e);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                    // Reached only if every row was processed without an exception; otherwise
                    // endTransaction rolls back all the inserts.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                } finally {
                    cursor.close();
                    // endTransaction runs in finally, so the transaction is closed on both the
                    // success path and the failure path.
                    database.endTransaction();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void removeInvalidDBEntries() {

        if (database == null) {
            getDatabase();
        }
        String[] columns = new String[]{"entryid", "uri", "source"};
        if (database != null) {
            // Rows come back ordered by source and then _id. Each row whose file no longer exists
            // is deleted by uri, so duplicate rows for the same path are removed together.
            Cursor cursor = this.database.query("taggedImages", columns, null, null, null, null, "source" + ", _id");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    do {
                        String currentImagePath = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
                        File f = new File(currentImagePath);
                        if (!f.exists() && !database.isReadOnly()) {
                             String source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
                                database.delete("taggedImages", "uri" + " = ?", new String[]{currentImagePath});
                            }


                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }



    public void updateUploadBatchStatus( String batchStatus, Consumer<Boolean> callback) {
        // The Authorization header is set on the shared client, not on this single request.
        AHTTP_CLIENT.addHeader("Authorization", "Fujifilm ApiKey=" + "YOUR_API_KEY");
        // The batch id and the status are both path segments. The callback receives true on
        // success and false on any failure.
        AHTTP_CLIENT.patch("https://batches.example/api/v1/upload/batches/" + batchId  +"/status/"+batchStatus, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.accept(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callback.accept(false);
            }

        });
    }

    public void createUploadBatch(String id, Consumer<Boolean> callback) {
        // batchId is stored before the request is sent, because updateUploadBatchStatus reads it
        // from the field.
        setBatchId(id);
        updateUploadBatchStatus("BatchUploadReceived", callback);

    }

    public void completeUploadBatch(ArrayList<String> uploadedFileIds,Consumer<Boolean> callback) {

        AHTTP_CLIENT.addHeader("Authorization", "Fujifilm ApiKey=" + "YOUR_API_KEY");
        try {

            // The ids are sent as a JSON array, for example ["a","b"].
            JSONArray imageIdsArray = new JSONArray(uploadedFileIds);
            StringEntity input = new StringEntity(imageIdsArray.toString());
            AHTTP_CLIENT.patch(getApplicationContext(), "https://batches.example/api/v1/upload/batches/" + batchId, input, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The final callback result comes from this chained status update, so true
                    // means both requests succeeded.
                    updateUploadBatchStatus("BatchUploadCompleted", callback);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    callback.accept(false);
                }

            });

        } catch (UnsupportedEncodingException e) {
            // If the body can't be encoded, no request is sent and the callback is never called.
            e.printStackTrace();
        }

    }
}
