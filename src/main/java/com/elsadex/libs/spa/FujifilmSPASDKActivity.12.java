package com.elsadex.libs.spa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.google.gson.Gson;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity
        extends AppCompatActivity
        implements
        SPAUploadTaskListener,
        SPAThumbnailTaskListener,
        ImageTrayDragListener,
        AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    private boolean webSiteDidFinishLoading = false;

    private AlertDialog fatalErrorDialog;
    private AlertDialog lostConnectionDialog;

    private Context mContext;
    private String mInsetID;

    private boolean mGotLoctionResult;
    private Timer mLocationRequestTimeoutTimer;

    private PaymentType paymentType;
    private SDKConfig sdkConfig;
    private ToolbarManager toolbarManager;
    private ArrayList<String> urlsToOpenInExternalBrowser;
    /**
     * Stays -1 until the page reports an invalid promo code.
     */
    private int promoError = -1;

    private final class locationRequestTimeoutTask extends TimerTask {

        // TimerTask
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");
            // Failure is reported only if no location result came in before the timeout. Stopping
            // the listener and cancelling the timer happen in both cases.
            if (!mGotLoctionResult) {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }
            stopLocationListener();
            mLocationRequestTimeoutTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue once cancel has run.
            mLocationRequestTimeoutTimer.purge();
        }

    }

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("fujifilm.spa.sdk", "Network connectivity change");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                Log.d("fujifilm.spa.sdk", "Network State:" + networkInfo.getState());
            }
            // A null active network is treated the same as a disconnected one.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (lostConnectionDialog != null && lostConnectionDialog.isShowing()) {
                    lostConnectionDialog.dismiss();
                }
            } else {
                // The lost-connection dialog is shown only when both dialogs exist and neither is
                // already up, so it never stacks on top of the fatal error dialog.
                if (lostConnectionDialog != null && !lostConnectionDialog.isShowing()
                        && fatalErrorDialog != null && !fatalErrorDialog.isShowing()) {
                    lostConnectionDialog.show();
                }
            }

        }
    }

    public class WebAppInterface {
        private View navigationOverlayView = null;

        @JavascriptInterface
        public void invalidPromoCode(int errorCode) {
            promoError = errorCode;
        }

        @JavascriptInterface
        public void scanCreditCard() {
            if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The scanner opens directly only when camera permission is already held.
                // Otherwise a permission request with code 300 is made instead.
                ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this, new String[]{android.Manifest.permission.CAMERA}, 300);
            } else {
                showCardScanActivity();
            }
        }

        @JavascriptInterface
        public void getPaymentData(String paymentInfo) throws JSONException {
            // An empty string is ignored. The processing indicator is shown first and is hidden
            // again on every path except a PayPal Express checkout with both amount and key
            // present.
            if (!paymentInfo.isEmpty()) {
                showHideProcessing2(true, -1, null, null);
                JSONObject json = new JSONObject(paymentInfo);
                // The method name is upper-cased to match the enum, so "paypalexpress" maps to
                // PAYPALEXPRESS. A name with no matching constant throws IllegalArgumentException,
                // and a missing key throws JSONException.
                paymentType = PaymentType.valueOf(json.getString("paymentMethod").toUpperCase());

                if (paymentType == PaymentType.PAYPALEXPRESS) {
                    String transactionAmount = json.getString("amount");
                    String tokenizedKey = json.getString("tkey");

                    if (TextUtils.isEmpty(transactionAmount) || TextUtils.isEmpty(tokenizedKey)) {
                        showHideProcessing2(false, -1, null, null);
                    } else {
                        startPayPalExpressCheckout(transactionAmount, tokenizedKey);
                    }
                } else {
                    showHideProcessing2(false, -1, null, null);
                }
            }
        }

        @JavascriptInterface
        public void showNavigationBarOverlay(final int red, final int green, final int blue, final float alpha) {
            // JavascriptInterface methods run on a WebView thread rather than the main thread, so
            // all view changes are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decorView = (ViewGroup) getWindow().getDecorView().getRootView();
                    // The overlay view is created once and reused, so repeated calls only change
                    // its colour.
                    if (navigationOverlayView == null) {
                        navigationOverlayView = new View(FujifilmSPASDKActivity.this);
                        // Clickable so touches on the covered bar area are absorbed by the
                        // overlay.
                        navigationOverlayView.setClickable(true);
                        // Covers the status bar plus the action bar, which is 0 when there is no
                        // action bar.
                        int navigationOverlayHeight = getStatusBarHeight() + getActionBarHeight();
                        decorView.addView(navigationOverlayView, ViewGroup.LayoutParams.MATCH_PARENT, navigationOverlayHeight);
                    }
                    int argbColor = createARGBColor(red, green, blue, alpha);
                    navigationOverlayView.setBackgroundColor(argbColor);
                }
            });
        }

        @JavascriptInterface
        public void hideNavigationBarOverlay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calling hide twice, or before show, does nothing.
                    if (navigationOverlayView == null) return;
                    ViewGroup decorView = (ViewGroup) getWindow().getDecorView().getRootView();
                    decorView.removeView(navigationOverlayView);
                    // Cleared so the next show call builds and adds a fresh view.
                    navigationOverlayView = null;
                }
            });
        }

        @JavascriptInterface
        public void setCustomImagePickerLogo(String logoUrl, String headerText) {
            if (logoUrl == null && headerText == null) {
                // We need at least one argument
                return;
            } else {
                final String CUSTOM_PICKER_LOGO_INTENT_ACTION = "ACTION_SET_CUSTOM_IMAGE_URL";
                final String CUSTOM_PICKER_LOGO_INTENT_LOGO_ARGUMENT = "EXTRA_IMAGE_PICKER_LOGO_URL";
                final String CUSTOM_PICKER_LOGO_INTENT_TEXT_ARGUMENT = "EXTRA_IMAGE_PICKER_HEADER_TEXT";

                // Each extra is added only when it is non-null. The local broadcast stays within
                // this app's process.
                Intent broadcastIntent = new Intent(CUSTOM_PICKER_LOGO_INTENT_ACTION);
                if (logoUrl != null) {
                    broadcastIntent.putExtra(CUSTOM_PICKER_LOGO_INTENT_LOGO_ARGUMENT, logoUrl);
                }
                if (headerText != null) {
                    broadcastIntent.putExtra(CUSTOM_PICKER_LOGO_INTENT_TEXT_ARGUMENT, headerText);
                }

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
            }
        }

        @JavascriptInterface
        public void setCustomStatusBarButtonsAndColors(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbarManager.updateFromJson(json);
                }
            });
        }

        @JavascriptInterface
        public void resetStatusBar(final boolean resetButtons, final boolean resetColors, final double animationDuration) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbarManager.resetButtons(resetButtons, resetColors, animationDuration);
                }
            });
        }

        /**
         * Alpha arrives as a fraction and is scaled to 0..255 with floor, so 0.5 gives 127 (0x7F)
         * and 1.0 gives 255. Each channel is clamped before shifting so an out-of-range value
         * cannot spill into the neighbouring byte; red 300 becomes 255.
         */
        private int createARGBColor(int red, int green, int blue, float alpha) {
            int alphaValue = (int) Math.floor(alpha * 0xFF);
            red = normalizeColorChannelValue(red);
            green = normalizeColorChannelValue(green);
            blue = normalizeColorChannelValue(blue);
            int alphaChannel = normalizeColorChannelValue(alphaValue);
            return 0
                    | alphaChannel << 24
                    | red << 16
                    | green << 8
                    | blue;
        }

        /**
         * Clamps to the 0..255 range of one colour byte: -4 gives 0, 300 gives 255.
         */
        private int normalizeColorChannelValue(int value) {
            value = Math.max(0, value);
            value = Math.min(value, 255);
            return value;
        }

        @JavascriptInterface
        public void setSDKConfig(String sdkConfigJson) {
            Gson gson = new Gson();
            // Each call replaces the whole config object rather than merging fields.
            sdkConfig = gson.fromJson(sdkConfigJson, SDKConfig.class);
        }

        private int getStatusBarHeight() {
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible display frame is used as the status bar height.
            return rectangle.top;
        }

        private int getActionBarHeight() {
            if (getSupportActionBar() == null) return 0;
            return getSupportActionBar().getHeight();
        }

        @JavascriptInterface
        public void setURLsToOpenInExternalBrowser(String urls) {
            // Newline-separated and replaces any earlier list. "a\nb" gives [a, b]. Trailing empty
            // entries are dropped by split, but an empty string still gives one empty entry.
            urlsToOpenInExternalBrowser = new ArrayList<>(Arrays.asList(urls.split("\n")));
        }
    }

    private class PreviewRequestMetadata implements Serializable {
        private final String mUniqueIdentifier;
        private final boolean mIsUniqueIdentifier;
        private final int mApertureIndex;
        private final String mInsetID;

        PreviewRequestMetadata(String uniqueIdentifier, boolean isUniqueIdentifier, int apertureIndex, String insetID) {
            this.mUniqueIdentifier = uniqueIdentifier;
            this.mIsUniqueIdentifier = isUniqueIdentifier;
            this.mApertureIndex = apertureIndex;
            this.mInsetID = insetID;
        }

        String getUniqueIdentifier() {
            return mUniqueIdentifier;
        }

        boolean isUniqueIdentifier() {
            return mIsUniqueIdentifier;
        }

        int getApertureIndex() {
            return mApertureIndex;
        }

        String getInsetID() {
            return mInsetID;
        }
    }

    private final class webViewLoadTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // SERVER_UNAVAILABLE is reported only if the page has not finished loading when the
            // timer fires.
            if (!webSiteDidFinishLoading) {
                FFSDKStatusCode statusCode = FFSDKStatusCode.SERVER_UNAVAILABLE;
                putUpMessage(statusCode);
            }
        }
    }

    class HiResRequest {
        public String uid;
        public String insetId;
        public int apertureIndex;
    }
}
