/*
 * Drives the AR library end to end against a local HTTPS AR services server that is started fresh
 * for each test and stopped afterwards. setUp installs a process-wide default socket factory that
 * trusts the certificate in the app's PKCS12 trust-store asset, so the library's own
 * HttpsURLConnection calls reach that server. Background work runs as AsyncTasks on the real
 * thread pool, and waitFor polls for completion while draining the main looper so callbacks posted
 * there get delivered. The server's request log is the main check on what the library sent for
 * catalogue downloads, store searches by location and ordering from a recognised product. Two
 * tests swap in a server that reads requests but never replies, to check timeouts and teardown.
 */
package com.elsadex.libs.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsadex.libs.ar.db.DatabaseHandler;
import com.elsadex.libs.ar.lib.ARImageManager;
import com.elsadex.libs.ar.lib.SPAAPI;
import com.elsadex.libs.ar.lib.StoreManager;
import com.elsadex.libs.ar.models.ARImage;
import com.elsadex.libs.ar.models.ARImageData;
import com.elsadex.libs.ar.models.FujifilmAR;
import com.elsadex.libs.ar.views.FujifilmARActivity;
import com.elsadex.libs.spa.FujifilmSPA;
import com.elsadex.stubs.ArServices;
import com.elsadex.stubs.StandInTls;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.rendering.ViewRenderable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** The AR library's job against the AR services stand-in (stubs/servers ArServices). */
@RunWith(RobolectricTestRunner.class)
public class ARLibraryTest {
    /**
     * Sent as the API key; the first test checks that it appears in the catalogue request's query
     * string.
     */
    private static final String KEY = "YOUR_FUJIFILM_APP_KEY";

    /**
     * Robolectric's application, used as the Context for tasks, the database, location and local
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; its requests() log is what most assertions read.
     */
    private ArServices server;
    /**
     * Set only by silentServices, so it stays null in the other tests, which is why tearDown
     * checks it.
     */
    private HttpsServer silent;

    @Before
    public void setUp() throws Exception {
        // Trust the stand-in's certificate through the app's trust-store asset.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // The path is relative to the working directory, so the tests expect to run from the
        // module root; the file must be PKCS12 to match the KeyStore type above.
        try (InputStream in = new FileInputStream("src/main/assets/FujifilmKioskWireless.p12")) {
            trust.load(in, "KEYSTORE_PASSWORD".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // This sets the default for every HttpsURLConnection created afterwards in the JVM, which
        // is how the library's own connections come to trust the server without any change to the
        // library.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = new ArServices().start();
    }

    @After
    public void tearDown() {
        server.stop();
        if (silent != null) {
            // A delay of 0 stops at once instead of waiting for open exchanges, which never finish
            // on the silent server.
            silent.stop(0);
        }
    }

    /**
     * Polls the condition every 20 ms for up to 20 seconds and fails with "timed out" after that.
     * Each pass idles the main looper so results posted back to the main thread, such as an
     * AsyncTask's onPostExecute, are delivered; without it a flag set there would never flip.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Runs one catalogue download and blocks until its callback fires. The one-element arrays let
     * the lambda hand its result out, and a null result means the task delivered no data.
     */
    private ARImageData fetch() throws InterruptedException {
        ARImageData[] result = new ARImageData[1];
        boolean[] done = new boolean[1];
        // Runs on the shared pool rather than the serial default executor, so this task does not
        // queue behind another AsyncTask that is still running.
        new ARImageManager.GetARImagesTask(KEY, app, 2, data -> { result[0] = data; done[0] = true; })
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> done[0]);
        return result[0];
    }

    /**
     * Entries start with the method and then host and path, for example "GET
     * services.example/spa/v3/ar/arimages.imgdb", so a prefix picks out one kind of request.
     */
    private long count(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Two downloads in a row: the first fills the image DB file and the SQLite cache, and the
     * second sends what is cached and is served from it.
     */
    @Test
    public void catalogueDownloadFillsCacheAndSecondRunReadsIt() throws Exception {
        ARImageData first = fetch();
        assertNotNull(first);
        assertEquals(ArServices.VERSION, first.version);
        assertEquals(3, first.arImages.size());
        assertEquals("Photo Mug", first.getARImageByName("mug_11oz").product.name);
        assertEquals("FULFILLER_B", first.getARImageByName("poster_16x20_b").fulfillerName);
        // The image DB file saved at imageDBLocalPath must hold the served data, checked by an
        // image name that it has to contain.
        assertTrue(new String(Files.readAllBytes(new File(first.imageDBLocalPath).toPath())).contains("canvas_8x10"));
        // Nothing is cached yet, so the first request is the POST with the key in its query and an
        // empty version in its JSON body.
        assertTrue(server.requests().get(0).contains("apiKey=" + KEY) && server.requests().get(0).contains("\"version\":\"\""));

        // Reads the cache directly: the first version row must match the served version, and there
        // must be two catalogue rows.
        DatabaseHandler db = new DatabaseHandler(app);
        try (Cursor row = db.readFromImageDataDB(); Cursor catalogs = db.readFromCatalogsDB()) {
            assertTrue(row.moveToFirst());
            assertEquals(ArServices.VERSION, row.getString(0));
            assertEquals(2, catalogs.getCount());
        }
        db.getDatabase().close();

        // The second run sends the cached version and catalogues, gets 204 and loads the cache.
        ARImageData second = fetch();
        assertNotNull(second);
        // The log now runs POST, GET, POST, so exactly two POSTs means the second run made one
        // more catalogue request and nothing else.
        assertEquals(2, count("POST"));
        // Index 2 is the second POST, since index 0 was the first POST and index 1 the image DB
        // download; its body must list a cached catalogue with its fulfiller and generation time.
        assertTrue(server.requests().get(2).contains("\"fulfillerName\":\"FULFILLER_A\",\"generationDateTime\":\"2024-05-01T08:00:00\""));
        // The image DB was fetched only by the first run; the second reused the local file at the
        // same path.
        assertEquals(1, count("GET services.example/spa/v3/ar/arimages.imgdb"));
        assertEquals(first.imageDBLocalPath, second.imageDBLocalPath);
        assertEquals("Poster", second.getARImageByName("poster_16x20").product.name);
    }

    /**
     * Gives the app fine-location permission and reports location as enabled in the shadow
     * LocationManager, so the library's request for location updates is allowed.
     */
    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /**
     * Pushes one GPS fix to whatever listeners are registered on the shadow LocationManager; the
     * wall-clock time and elapsed-realtime are set to now so the fix is current.
     */
    private void sendFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * findStore is called before any fix exists, so the fix sent afterwards is what triggers the
     * search, and the server's answer sets store number 8120.
     */
    @Test
    public void storeLookupFromLocationFixGivesStoreNumber() throws Exception {
        grantLocation();
        StoreManager.getInstance().findStore(app, "FULFILLER_B", KEY, 0);
        sendFix(40.7300, -73.9950);
        waitFor(() -> StoreManager.getInstance().getStoreNum() == 8120);
        // The coordinates reach the query as 40.73 and -73.995, with trailing zeros dropped from
        // 40.7300 and -73.9950; the radius value is left unchecked.
        assertTrue(server.requests().get(0).startsWith(
                "GET stage.services.example/spa/v3/stores/search?FulfillerName=FULFILLER_B&Latitude=40.73&Longitude=-73.995&Radius="));
    }

    /**
     * Launches the AR screen the way a host app would, then replays the recognition of a product
     * and a tap on its card, checking the ordering screen's launch extras and the single analytics
     * broadcast.
     */
    @Test
    public void orderingRecognisedProductStartsOrderingScreenAndBroadcasts() throws Exception {
        grantLocation();
        List<Intent> events = new ArrayList<>();
        // Collects the analytics events the library sends through LocalBroadcastManager under this
        // action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("com.elsadex.libs.ar.Analytics.Event"));

        // A plain activity acts as the host, so its shadow records the AR screen's launch intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Serializable> preferences = new HashMap<>();
        preferences.put("USE_BROADCAST_PICKER", true);
        preferences.put("USE_AUTO_FOCUS", true);
        FujifilmAR.getInstance().initialize(KEY, 2);
        // Request code 932 has to come back on the intent recorded by the host's shadow.
        FujifilmAR.getInstance().launch(host, 932, "user-1", true, null, null, FujifilmAR.LaunchPage.Cart, preferences);
        ShadowActivity.IntentForResult launched = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(932, launched.requestCode);

        // The AR screen is built from the recorded intent so it sees the host's extras; create and
        // start begin loading its catalogue.
        FujifilmARActivity ar = Robolectric.buildActivity(FujifilmARActivity.class, launched.intent).create().start().get();
        // arImageData is private and is read by reflection; it turns non-null once the catalogue
        // has loaded.
        Field data = FujifilmARActivity.class.getDeclaredField("arImageData");
        data.setAccessible(true);
        waitFor(() -> getField(data, ar) != null);
        // The server answers this fix with store 2311, and that number later appears in the order
        // link.
        sendFix(40.7128, -74.0060);
        waitFor(() -> StoreManager.getInstance().getStoreNum() == 2311);

        // What onUpdateFrame does for a recognised print, then a tap on its card.
        ARImage canvas = ((ARImageData) data.get(ar)).getARImageByName("canvas_8x10");
        Node card = new Node();
        // get() waits for the renderable builder, so the card has its view from the product info
        // layout before the tap.
        card.setRenderable(ViewRenderable.builder().setView(ar, R.layout.ar_product_info_view).build().get());
        Method tap = FujifilmARActivity.class.getDeclaredMethod("onProductInfoTapped", ARImage.class, Node.class);
        tap.setAccessible(true);
        // onProductInfoTapped is private; invoking it stands for the user tapping the card of the
        // recognised canvas print.
        tap.invoke(ar, canvas, card);
        assertEquals("$29.99", ((TextView) ar.findViewById(R.id.product_details_price)).getText().toString());

        ar.findViewById(R.id.product_details_order_button).performClick();
        ShadowActivity.IntentForResult order = shadowOf(ar).getNextStartedActivityForResult();
        assertEquals("com.elsadex.libs.spa.FujifilmSPASDKActivity", order.intent.getComponent().getClassName());
        // The link combines the product's page with the store number from the fix (2311) and
        // brand=AR.
        assertEquals("https://services.example/order/products/canvas-8x10?storeNumber=2311&brand=AR",
                order.intent.getStringExtra("EXTRA_LAUNCH_LINK"));
        assertEquals(FujifilmSPA.SdkEnvironment.Production, order.intent.getSerializableExtra("ENVIRONMENT"));
        assertTrue(order.intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", false));
        assertEquals("user-1", order.intent.getStringExtra("USER_ID"));
        // Local broadcasts are delivered on the main looper, so the event is only counted after
        // idling it.
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        assertEquals("AR_ORDER_NOW_TAPPED", events.get(0).getStringExtra("FUJI_AR_EVENT"));
    }

    /** In place of the stand-in: services that take each request and never answer it, until stopped. */
    private void silentServices() throws Exception {
        // The normal server is stopped first to free its port, and the silent server binds that
        // same port so the library's URLs still reach it.
        server.stop();
        silent = StandInTls.httpsServer(ArServices.PORT);
        // readBody consumes each request without answering, so every client waits until its own
        // timeout or until this server stops.
        silent.createContext("/", StandInTls::readBody);
        silent.start();
    }

    /**
     * Both the store search and the catalogue download must come back with null within 20 seconds
     * rather than blocking.
     */
    @Test
    public void servicesThatNeverAnswerGiveNoResultInsteadOfHanging() throws Exception {
        silentServices();
        // The search runs in a FutureTask on its own thread so that get with a 20-second limit
        // fails the test with a timeout instead of hanging it.
        FutureTask<Object> lookup = new FutureTask<>(() -> new SPAAPI(2).getStores("FULFILLER_A", "40.7128", "-74.006", "5", KEY));
        new Thread(lookup).start();
        assertNull(lookup.get(20, TimeUnit.SECONDS));
        assertNull(fetch());
    }

    /**
     * Stops and destroys the AR screen while its catalogue request is stuck on the silent server,
     * then lets the request fail; the test passes if that late result is handled without an error.
     */
    @Test
    public void closingTheScreenWhileImagesLoadEndsQuietly() throws Exception {
        silentServices();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Baseline count, so the wait below ends once the screen's background task has completed.
        long finished = pool.getCompletedTaskCount();
        ActivityController<FujifilmARActivity> screen = Robolectric.buildActivity(FujifilmARActivity.class,
                new Intent(app, FujifilmARActivity.class).putExtra("APIKEY", KEY)).create().start();
        screen.stop();
        // After stop, both the static flag and the instance flag must report the screen as
        // inactive.
        assertFalse(FujifilmARActivity.isActive());
        assertFalse(screen.get().isCurrentlyActive());
        screen.destroy();

        // The fetch fails once the services go away, after the screen is gone.
        silent.stop(0);
        waitFor(() -> pool.getCompletedTaskCount() > finished);
        // Delivers the task's result on the main looper after the screen has been destroyed.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Wraps the checked IllegalAccessException so the read fits inside a BooleanSupplier lambda.
     */
    private static Object getField(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
