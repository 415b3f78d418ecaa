/*
 * Tests the ordering screen as a host app starts it through checkout, asserting on the JavaScript
 * the app pushes into its WebView and on the result handed back to the calling activity.
 * RecordingWebView keeps every evaluated script in a static list, cleared before each test, which
 * the helpers poll for a call prefix while idling the main looper. launch builds the caller,
 * records the checkout intent, starts the screen from it, reports the page as loaded and takes the
 * bridge object that the tests then call in the page's place. A local HTTPS ordering services
 * server, started for each test, answers the network and file-upload calls.
 */
package com.elsadex.libs.spa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.elsadex.stubs.OrderingServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import io.card.payment.CreditCard;

/**
 * The ordering screen as a caller starts it (FujifilmSPA.checkout), with the test playing the web
 * page's side of the bridge (no page runs under Robolectric) and the Files stand-in for uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderingScreenTest.RecordingWebView.class)
public class OrderingScreenTest {

    /** Keeps every script the app runs in the page, not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Shared by every WebView shadow and must be cleared per test; copy-on-write so it can be
         * iterated while scripts are still being added.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();
        /**
         * Last value passed to setWebContentsDebuggingEnabled; null means it was never called,
         * which lets a test tell "off" apart from "never set".
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Defers to the normal shadow after recording, so its own last-script bookkeeping
            // still works.
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Host activity that keeps what onActivityResult receives; 99 is neither RESULT_OK nor
     * RESULT_CANCELED, so an unchanged value shows that no result arrived.
     */
    public static class Caller extends Activity {
        int resultCode = 99;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private OrderingServices services;
    private Caller caller;
    private ShadowActivity.IntentForResult started;
    private FujifilmSPASDKActivity spa;
    private FujifilmSPASDKActivity.WebAppInterface page;

    @Before
    public void startServices() throws Exception {
        // Without this, scripts from an earlier test could satisfy awaitScript here.
        RecordingWebView.scripts.clear();
        // The stand-in's certificate is trusted through the JVM trust store (surefire argLine).
        services = new OrderingServices().start(0);
    }

    @After
    public void stopServices() {
        services.stop();
    }

    /**
     * checkout records a startActivityForResult with request code 7, and the screen is built from
     * that exact intent. If the screen is already finishing after setup, as it is for a rejected
     * user id, no page load is reported and page keeps its previous value.
     */
    private void launch(String userId, ArrayList<FFImage> images, Map<String, Object> extras) {
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        FujifilmSPA.getInstance().checkout(caller, 7, "KEY_PLACEHOLDER", FujifilmSPA.SdkEnvironment.Stage, userId,
                true, images, null, FujifilmSPA.LaunchPage.Cart, extras);
        started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        spa = Robolectric.buildActivity(FujifilmSPASDKActivity.class, started.intent).setup().get();
        if (!spa.isFinishing()) {
            WebView webView = spa.findViewById(R.id.webView);
            RecordingWebView web = Shadow.extract(webView);
            // The page has loaded (no page runs here; the test answers for it).
            web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
            // The object registered under the name "Android" is what the page's script would call,
            // so the tests call its methods directly.
            page = (FujifilmSPASDKActivity.WebAppInterface) web.getJavascriptInterface("Android");
        }
    }

    /**
     * Passes the finishing screen's result code and intent to the caller's onActivityResult under
     * the recorded launch intent.
     */
    private void deliverResult() {
        ShadowActivity shadow = shadowOf(spa);
        shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Idles the main looper 40 times 50 ms apart, about 2 seconds, before counting, so a duplicate
     * script that comes late still gets counted.
     */
    private long countScripts(String prefix) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return RecordingWebView.scripts.stream().filter(s -> s.startsWith(prefix)).count();
    }

    /**
     * Polls up to 400 times 50 ms apart, about 20 seconds, returning the first recorded script
     * with the prefix; the main looper is idled on each pass so posted evaluateJavascript calls
     * actually run.
     */
    private String awaitScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : RecordingWebView.scripts) {
                if (script.startsWith(prefix)) {
                    return script;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("page never got " + prefix + "; got " + RecordingWebView.scripts);
    }

    /** The one-string argument of fromAppX('…'), as the page's JavaScript reads it. */
    private static String jsArgument(String script) {
        // Takes the text between the first "('" and the last "')": for
        // fromAppInit2('{"k":"O\'B"}') that is {"k":"O\'B"}, which the next line turns into
        // {"k":"O'B"}.
        String literal = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        // Unescapes \' to ' and \\ to \, the way a JavaScript single-quoted literal would be read.
        return literal.replace("\\'", "'").replace("\\\\", "\\");
    }

    /**
     * Writes an all-black JPEG of the given pixel size to a temp file; the upload reply is
     * expected to report this width and height.
     */
    private static File jpeg(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void handshakeCarriesTheCallersExtras() throws Exception {
        Map<String, Object> extras = new HashMap<>();
        extras.put("EXTRA_USER_GROUP", "group a");
        extras.put("EXTRA_LAUNCH_LINK", "https://shop.example/p?id=1");
        launch("user_1", null, extras);

        // fromAppInit2 carries one JSON string holding the launch settings.
        JsonObject init = JsonParser.parseString(jsArgument(awaitScript("fromAppInit2("))).getAsJsonObject();
        assertEquals("KEY_PLACEHOLDER", init.get("apiKey").getAsString());
        assertEquals("user_1", init.get("originatorUserID").getAsString());
        // No promo code was passed, so it arrives as an empty string.
        assertEquals("", init.get("promoCode").getAsString());
        assertEquals("Cart", init.get("initialPage").getAsString());
        // The image list was null, so the count is 0.
        assertEquals(0, init.get("imageCount").getAsInt());
        // The user group and launch link arrive URL-encoded: the space becomes "+", and the link's
        // ":", "/", "?" and "=" become %3A, %2F, %3F and %3D.
        assertEquals("group+a", init.get("userGroup").getAsString());
        assertEquals("https%3A%2F%2Fshop.example%2Fp%3Fid%3D1", init.get("launchLink").getAsString());
        assertTrue(init.get("supportsCardScanning").getAsBoolean());
        // extraData carries saved values under their keys; the preferred-store key must be present
        // even though this test saved nothing.
        assertTrue(init.getAsJsonObject("extraData").has("FujifilmSPAPreferredStore"));
    }

    @Test
    public void releaseBuildKeepsWebDebuggingOff() {
        // Clearing the debuggable flag makes the app act as a release build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Reset so that a value left by an earlier test cannot pass the check.
        RecordingWebView.debugging = null;
        launch("user_1", null, null);
        // Must be an explicit false, not merely a call that never happened.
        assertEquals(Boolean.FALSE, RecordingWebView.debugging);
    }

    @Test
    public void userIdWithHyphenEndsTheScreenWithItsStatus() {
        // Unlike "user_1" elsewhere, this id has a hyphen and is rejected during setup, so the
        // screen finishes before any page is used.
        launch("user-1", null, null);
        assertTrue(spa.isFinishing());
        deliverResult();
        assertEquals(Activity.RESULT_CANCELED, caller.resultCode);
        // The status extra carries the status code's numeric value.
        assertEquals(FFSDKStatusCode.USERID_INVALID_FORMAT.getValue(), caller.data.getSerializableExtra("STATUS_CODE"));
    }

    @Test
    public void orderCompleteReachesTheCaller() {
        launch("user_1", null, null);
        // The page reports the order and then closes; the app must tell the page it is exiting
        // before it finishes.
        page.orderComplete("ORD-42");
        page.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.scripts.contains("fromAppExiting()"));
        assertTrue(spa.isFinishing());
        // The caller must get status 7 and a message that contains the order id.
        deliverResult();
        assertEquals(7, caller.data.getSerializableExtra("STATUS_CODE"));
        assertTrue(caller.data.getStringExtra("STATUS_MESSAGE").contains("ORD-42"));
    }

    @Test
    public void addToCartUploadsTheImageToTheFilesService() throws Exception {
        File photo = jpeg(64, 48);
        FFImage image = new FFImage(photo.getPath());
        launch("user_1", new ArrayList<>(java.util.Collections.singletonList(image)), null);
        // The screen first offers the host's images to the page, listing the photo by its file
        // path.
        assertTrue(jsArgument(awaitScript("fromAppGetUserImages(")).contains(photo.getPath()));
        // The page's init call leads to thumbnail generation, and the thumbnail arrives as a
        // base64 JPEG data URL.
        page.init();
        assertTrue(awaitScript("fromAppGetThumbnail(").startsWith("fromAppGetThumbnail('data:image/jpeg;base64,"));

        // Points uploads at the local Files endpoint with at most two at a time, before any image
        // is added to the cart.
        page.setSDKConfig("{\"FileUploadConcurrencyLimit\":2,\"FilesEndpoint\":\"" + services.filesEndpoint() + "\"}");
        // Pools made from here on are numbered above this one.
        int poolsBefore = Integer.parseInt(Executors.defaultThreadFactory().newThread(() -> { }).getName().split("-")[1]);
        page.imagesAddedToCart(photo.getPath(), "cart-1");
        // The cart id comes back inside double quotes.
        assertEquals("fromAppImagesAddedToCart(\"cart-1\")", awaitScript("fromAppImagesAddedToCart("));

        // Expected shape: fromAppGetUploadedImage(0, 'stored-url', 64, 48), meaning index 0, the
        // stored URL in single quotes, then the image's width and height.
        String uploaded = awaitScript("fromAppGetUploadedImage(0,");
        // Takes the stored URL from between the first and last single quotes.
        String stored = uploaded.substring(uploaded.indexOf('\'') + 1, uploaded.lastIndexOf('\''));
        assertTrue(uploaded, uploaded.endsWith(", 64, 48)"));
        byte[] served;
        try (java.io.InputStream in = new URL(stored).openStream()) {
            served = in.readAllBytes();
        }
        // Downloading the stored URL must give back the exact bytes of the local JPEG, so the file
        // was uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served);

        // The upload pool's threads end once its uploads are done.
        boolean poolLeft = true;
        // Checks every 50 ms for up to 5 seconds for default-factory threads from any pool
        // numbered above poolsBefore; the test fails if such threads are still alive at the end.
        for (int i = 0; i < 100 && poolLeft; i++) {
            Thread.sleep(50);
            poolLeft = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("pool-\\d+-thread-\\d+")
                    && Integer.parseInt(t.getName().split("-")[1]) > poolsBefore);
        }
        assertFalse("upload pool threads still alive", poolLeft);
    }

    @Test
    public void thumbnailReplyWithoutBitmapIsHandledOnce() throws Exception {
        File photo = jpeg(64, 48);
        List<Intent> requests = new CopyOnWriteArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent);
            }
        }, new IntentFilter("ACTION_GET_IMAGE"));
        Map<String, Object> extras = new HashMap<>();
        // Makes the screen ask the host for thumbnails by local broadcast instead of making them
        // itself.
        extras.put("EXTRA_SEND_BROADCAST_FOR_THUMBNAIL", true);
        launch("user_1", new ArrayList<>(java.util.Collections.singletonList(new FFImage(photo.getPath()))), extras);
        page.init();
        // Waits up to about 20 seconds for the screen's ACTION_GET_IMAGE request to arrive.
        for (int i = 0; i < 400 && requests.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The host answers with the image's path only, then the same reply once more.
        Intent reply = new Intent("ACTION_GET_IMAGE_RESPONSE")
                .putExtra("EXTRA_IMAGE_REQUEST", requests.get(0).getSerializableExtra("EXTRA_IMAGE_REQUEST"))
                .putExtra("EXTRA_GENERATED_IMAGE_STRING", photo.getPath());
        // The reply echoes the screen's request object so it can be matched, and gives a file path
        // in place of a bitmap.
        broadcasts.sendBroadcast(reply);
        awaitScript("fromAppGetThumbnail(");
        // An identical reply arriving after the thumbnail was sent must not produce a second
        // thumbnail script.
        broadcasts.sendBroadcast(reply);
        // countScripts idles for about 2 seconds first, so a late duplicate would be counted.
        assertEquals(1, countScripts("fromAppGetThumbnail("));
    }

    @Test
    public void backDuringTextProgressGoesBackOnce() throws Exception {
        launch("user_1", null, null);
        // Hides the plain processing indicator and then shows the titled text one, whose dialog is
        // taken below as the latest.
        page.showHideProcessing(false, "", false, false);
        page.showHideTextProcessing(true, "Preparing", "Please wait");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // One back press is a down event and then an up event; the pair must send exactly one
        // go-back to the page, not one per event.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, countScripts("fromAppGoBack()"));
    }

    @Test
    public void failedUploadIsRetriedOnceThenReported() throws Exception {
        // A remote image whose URL points at a file the Files service does not serve, so every
        // upload of it fails.
        FFImage image = new FFImage(new URL("https://stage.services.example:" + services.port() + "/spa/v3/Files/none.jpg"));
        launch("user_1", new ArrayList<>(java.util.Collections.singletonList(image)), null);
        // Posts are counted before the cart add so that only this image's attempts are measured.
        int postsBefore = services.filePosts.get();
        page.setSDKConfig("{\"FilesEndpoint\":\"" + services.filesEndpoint() + "\"}");
        page.imagesAddedToCart(image.getUniqueIdentifier(), "cart-1");

        // The screen was launched for the stage environment, so the dialog must show exactly the
        // stage version of the upload-failed text.
        String expected = spa.getString(R.string.upload_failed_stage);
        boolean reported = false;
        // Polls up to 400 times 50 ms apart for a showing dialog whose message view holds that
        // text.
        for (int i = 0; i < 400 && !reported; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView message = latest != null && latest.isShowing() ? latest.findViewById(android.R.id.message) : null;
            reported = message != null && expected.equals(message.getText().toString());
            Thread.sleep(50);
        }
        assertTrue("no upload error dialog", reported);
        // The error is shown only once the image has failed twice.
        assertTrue(image.uploadTryCount >= 2);
        assertTrue(services.filePosts.get() - postsBefore >= 2);
        // A failed upload must never send an uploaded-image script to the page.
        assertFalse(RecordingWebView.scripts.stream().anyMatch(s -> s.startsWith("fromAppGetUploadedImage")));
    }

    @Test
    public void savedDataIsEncryptedAndReadBack() throws Exception {
        launch("user_1", null, null);
        // The JSON holds an apostrophe and an escaped backslash, and both must survive storage and
        // the trip back to the page unchanged.
        String shipping = "{\"firstName\":\"Ann\",\"lastName\":\"O'Brien\",\"note\":\"a\\\\b\"}";
        page.saveData("FujifilmSPAShippingInfo", shipping);
        // The raw preference must be non-empty and must not contain the plain text.
        String stored = PreferenceManager.getDefaultSharedPreferences(spa).getString("FujifilmSPAShippingInfo", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("Brien"));

        page.getData("FujifilmSPAShippingInfo");
        String script = awaitScript("fromAppGetData(");
        // Drops the 15-character "fromAppGetData(" prefix and the closing ")", then wraps the rest
        // in brackets so the call's two arguments parse as a JSON array.
        JsonArray args = JsonParser.parseString("[" + script.substring(15, script.length() - 1) + "]").getAsJsonArray();
        assertEquals("FujifilmSPAShippingInfo", args.get(0).getAsString());
        assertEquals(shipping, args.get(1).getAsString());

        // Cleared so that awaitScript finds the second launch's init and not the first one's.
        RecordingWebView.scripts.clear();
        // A later launch with a different user id still gets the saved shipping info back,
        // decrypted, inside init's extraData.
        launch("user_2", null, null);
        JsonObject init = JsonParser.parseString(jsArgument(awaitScript("fromAppInit2("))).getAsJsonObject();
        assertEquals(JsonParser.parseString(shipping), init.getAsJsonObject("extraData").get("FujifilmSPAShippingInfo"));
    }

    @Test
    public void payPalFailureIsHandedBackToThePage() throws Exception {
        try {
            // WorkManager is initialized before the screen starts; a repeat initialization throws
            // IllegalStateException, which is ignored here.
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // one WorkManager per process
        }
        launch("user_1", null, null);
        // This payment request cannot complete in the test, so the failure result must still be
        // passed back to the page.
        page.getPaymentData("{\"paymentMethod\":\"paypalexpress\",\"amount\":\"12.50\",\"tkey\":\"TKEY_PLACEHOLDER\"}");
        String script = awaitScript("fromAppGetPaymentData(");
        // The call's argument is a JSON string literal whose contents are themselves JSON, so it
        // is parsed twice.
        JsonObject result = JsonParser.parseString(JsonParser.parseString(
                script.substring("fromAppGetPaymentData(".length(), script.length() - 1)).getAsString()).getAsJsonObject();
        // The payment method comes back upper-cased.
        assertEquals("PAYPALEXPRESS", result.get("paymentMethod").getAsString());
        assertFalse(result.getAsJsonObject("status").get("isSuccess").getAsBoolean());
        // A failed payment carries no nonce.
        assertFalse(result.has("paymentNonce"));
    }

    @Test
    public void scannedCardReachesThePage() throws Exception {
        launch("user_1", null, null);
        // The camera permission is granted so that scanning starts the scanner activity right
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.scanCreditCard();
        ShadowActivity.IntentForResult scan = shadowOf(spa).getNextStartedActivityForResult();
        assertEquals("io.card.payment.CardIOActivity", scan.intent.getComponent().getClassName());
        // A scan result holding card number, expiry month, expiry year and CVV, as the scanner
        // activity would return it.
        Intent data = new Intent().putExtra("io.card.payment.scanResult", new CreditCard("4111111111111111", 12, 2030, "012", null, null));
        shadowOf(spa).receiveResult(scan.intent, Activity.RESULT_OK, data);
        // The page gets the number and CVV as quoted strings and the month and year as bare
        // numbers.
        assertEquals("fromAppCreditCardDetails('4111111111111111', 12, 2030, '012')", awaitScript("fromAppCreditCardDetails("));
    }
}
