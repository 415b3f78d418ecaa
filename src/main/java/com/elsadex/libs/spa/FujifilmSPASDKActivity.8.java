package com.elsadex.libs.spa;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.PayPalClient;
import com.example.ffimagepicker.FFAlbumsViewActivity;
import com.example.ffimagepicker.models.ImageSource;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.utils.ClassUtil;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class FujifilmSPASDKActivity extends
        AppCompatActivity implements SPAUploadTaskListener,
        SPAThumbnailTaskListener,
        ImageTrayDragListener,
        AddMorePhotosListener,
        BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    private String apiKey;
    private BraintreeClient braintreeClient;
    private PayPalClient payPalClient;
    private Context mContext;

    private int mTotalImageCount;
    private String promoCode;
    private WebView webView;

    private String launchLink;
    private boolean mShouldInitiateThumbnails;
    private boolean mShouldShowAddMorePhotosButton;
    private boolean mShowWelcomeScreen;
    private JsonObject mStartupData;
    private boolean mShouldUseBroadcastPicker;
    private PayPalCheckoutHandler checkoutHandler;
    private Timer mWebViewLoadTimeoutTimer;

    private ArrayList<String> urlsToOpenInExternalBrowser;

    private boolean continueShoppingClosesSDK = false;
    private boolean shoppingCartBackButtonClosesSDK = false;
    private boolean mHasCartItems = false;
    private boolean suppressTermsAndPrivacyPolicy = false;
    private String mInitialPage;
    private String userID;
    private String mUserGroup;
    private FFBrandingInfo brandingInfo;
    private boolean mShouldRetainAddressUserInfo;
    private boolean mURLSRotated, mBase64sRotated;
    private final Object mInitWaitLock = new Object();
    /**
     * The web page refers to images by their position in this list, so the order must match what
     * the page was given.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private boolean webSiteDidFinishLoading = false;
    private final BroadcastReceiver mImagePickerBroadcastReceiver;

    public class WebAppInterface {

        private View navigationOverlayView = null;

        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float apertureLeft, float apertureTop, float apertureRight, float apertureBottom) {
            // Methods marked with JavascriptInterface run on a WebView background thread, not on
            // the UI thread. An empty string is passed as the last argument.
            FujifilmSPASDKActivity.this.fromWebsiteSetApertureBounds(apertureLeft, apertureTop, apertureRight, apertureBottom, "");
        }
    }

    private void startPayPalExpressCheckout(final String transactionAmount, final String tokenizedKey) {
        // The Braintree and PayPal clients and the checkout handler are always created on the UI
        // thread, whichever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String currency = getString(R.string.paypal_currency_code);

                braintreeClient = new BraintreeClient(FujifilmSPASDKActivity.this, tokenizedKey);
                payPalClient = new PayPalClient(FujifilmSPASDKActivity.this, braintreeClient);

                checkoutHandler = new PayPalCheckoutHandler(FujifilmSPASDKActivity.this, payPalClient, transactionAmount, currency, FujifilmSPASDKActivity.this);
                checkoutHandler.startCheckoutProcess();
            }
        });
    }

    private void showImagePickerForImages(String imageTypes) {
        // -1 means no upload limit was given; the album picker turns it into 100.
        showImagePickerForImages(imageTypes, -1, "GLOBAL", "");
    }

        private void showImagePickerForImages(String imageTypes, Integer numberOfUploads,
                                             String newImageType, String usedImageTypes) {
            // The requested mode and the raw index string are kept in fields.
            newImageSet = newImageType;
            currentSelectedImages = usedImageTypes;
            HashMap<String, ImageSource> imagesToUpload = new HashMap<>();
            ArrayList<String> unmodifiableURLs = new ArrayList<>();
            ArrayList<String> selectedURLs = new ArrayList<>();
            // imageTypes is a comma-separated list of positions in images; entries that are not
            // numbers are skipped. Example: "0,2,x" yields the identifiers of images 0 and 2.
            if (imageTypes != null && !imageTypes.equals("")) {
                String[] imagesForTypeList = imageTypes.split(",");
                //Parse the js string of image indices
                for (String index : imagesForTypeList) {
                    try {
                        Integer integerIndex = Integer.parseInt(index);
                        unmodifiableURLs.add(images.get(integerIndex).getUniqueIdentifier());
                    }
                    catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
            if (usedImageTypes != null && !usedImageTypes.equals("")) {
                String[] imagesForTypeList = usedImageTypes.split(",");
                //Parse the js string of image indices
                for (String index : imagesForTypeList) {
                    try {
                        Integer integerIndex = Integer.parseInt(index);
                        selectedURLs.add(images.get(integerIndex).getUniqueIdentifier());
                    }
                    catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
            // With the broadcast picker the host app shows its own picker from this broadcast
            // instead of FFAlbumsViewActivity.
            if (mShouldUseBroadcastPicker) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int span = 3;
                // The grid gets 3 columns, or 4 when the screen is wider than 500 dp. Example:
                // 1080 px at density 2.625 is about 411 dp, so 3 columns; 1600 px at density 2.0
                // is 800 dp, so 4.
                float dpWidth = displaymetrics.widthPixels / displaymetrics.density;
                if (dpWidth > 500) span = 4;
                Intent intent = new Intent("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS");
                intent.putExtra("EXTRA_ADD_MORE_PHOTOS_USED_IMAGES", unmodifiableURLs);
                intent.putExtra("EXTRA_IMAGE_PICKER_LIMIT", numberOfUploads);
                intent.putExtra("EXTRA_IMAGE_PICKER_MODES", newImageType);
                intent.putExtra("EXTRA_IMAGE_PICKER_INDICES", selectedURLs);
                intent.putExtra("EXTRA_IMAGE_PICKER_SPAN", span);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ALBUMS_ACTION_PHOTOS_SELECTED");
                // The receiver is registered before the picker starts, so the selection broadcast
                // finds it in place.
                LocalBroadcastManager.getInstance(this).registerReceiver(this.mImagePickerBroadcastReceiver, filter);
                // Images already used by the page start out selected in the picker, marked LOCAL.
                if (usedImageTypes != null && !usedImageTypes.equals("")) {
                    String[] imagesForTypeList = usedImageTypes.split(",");
                    //Parse the js string of image indices
                    for (String index : imagesForTypeList) {
                        try {
                            Integer integerIndex = Integer.parseInt(index);
                            imagesToUpload.put(images.get(integerIndex).getUniqueIdentifier(), ImageSource.LOCAL);
                        }
                        catch (NumberFormatException e) {
                            continue;
                        }
                    }
                }
                Intent mCurrentActivityIntent = new Intent(FujifilmSPASDKActivity.this, FFAlbumsViewActivity.class);
                mCurrentActivityIntent.putExtra("fromTaggedImageActivity", false);
                mCurrentActivityIntent.putExtra("fromSdkAddPhotos", true);
                mCurrentActivityIntent.putExtra("ImagesToUpload", imagesToUpload);
                mCurrentActivityIntent.putExtra("ImagesToDisallowChangeOfState", unmodifiableURLs);
                mCurrentActivityIntent.putExtra("MAX_IMAGE_COUNT", ((numberOfUploads == -1) ? 100 : numberOfUploads));
                mCurrentActivityIntent.putExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", true);
                // Branding extras are sent only for non-default branding; otherwise the picker
                // keeps its own look.
                if (this.brandingInfo != null && !this.brandingInfo.IS_DEFAULT) {
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_TEXT_COLOR", this.brandingInfo.primaryTextColor);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_BACKGROUND_COLOR", this.brandingInfo.primaryBackgroundColor);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_TEXT_COLOR", this.brandingInfo.pressedTextColor);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_BACKGROUND_COLOR", this.brandingInfo.pressedBackgroundColor);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_PILL_BUTTONS", this.brandingInfo.pillButtons);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_FLAT_BUTTONS", this.brandingInfo.flatButtons);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_SHRINK_SELECTED", this.brandingInfo.shrinkSelected);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_CHECKMARK_BORDER", this.brandingInfo.checkmarkBorder);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_USE_THIN_CHECKMARK", this.brandingInfo.useThinCheckmark);
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_FONT_RESOURCE_ID", this.brandingInfo.getFontResourceId());
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_REPLACE_SHADOW_WITH_LINE", this.brandingInfo.isReplaceDropShadowWithLine());
                    mCurrentActivityIntent.putExtra("EXTRA_CUSTOM_BRANDING_CENTER_TITLE", this.brandingInfo.isTitleCentered());
                }

                startActivity(mCurrentActivityIntent);
            }
        }

    private String currentSelectedImages, newImageSet;

    /**
     * Serves the icon font from app assets, keeps non-web schemes and listed URLs out of the
     * WebView, and sends the init data once the page has loaded.
     */
    private class SPAWebViewClient extends WebViewClient {
        private static final String FUJI_ICON_FILE_NAME = "FujiIcons";

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            WebResourceResponse response = super.shouldInterceptRequest(view, url);

            // Below API 21 only this overload is called, so the icon file is intercepted here.
            if (Build.VERSION.SDK_INT < 21 && url != null && url.contains(FUJI_ICON_FILE_NAME)) {
                response = handleIconFileRequest(url);
            }

            return response;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          WebResourceRequest request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);

            // On API 21+ the super call above falls through to the String overload, whose SDK
            // check then skips the asset, so the icon file is opened only once.
            if (Build.VERSION.SDK_INT >= 21) {
                String url = request.getUrl().toString();
                if (url != null && url.contains(FUJI_ICON_FILE_NAME)) {
                    response = handleIconFileRequest(url);
                }
            }

            return response;
        }

        // Serves the icon font from the bundled assets
        private WebResourceResponse handleIconFileRequest(String url) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            // getFileExtensionFromUrl drops any query, so a request ending in FujiIcons.woff?v=2
            // maps to Files/Fonts/FujiIcons.woff.
            String assetPath = String.format("Files/Fonts/%s.%s", FUJI_ICON_FILE_NAME, ext);
            AssetManager am = FujifilmSPASDKActivity.this.getAssets();
            try {
                // If the asset cannot be opened, null is returned and the WebView loads the URL
                // over the network as usual.
                return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext), "", am.open(assetPath));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only exact matches of the whole URL string open in the external browser; a URL that
            // differs only by a query or fragment stays in the WebView.
            if (FujifilmSPASDKActivity.this.urlsToOpenInExternalBrowser.contains(url)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                FujifilmSPASDKActivity.this.startActivity(intent);
                return true;
            }

            // Returning true stops the WebView from loading the URL, so only http and https pages
            // load inside it and any other scheme is dropped.
            return !url.startsWith("http:") && !url.startsWith("https:");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onReceivedWebViewError(errorCode, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onReceivedWebViewError(error.getErrorCode(), request.getUrl().toString());
        }

        private void onReceivedWebViewError(int errorCode, String failingUrl) {
            // When allowSDKToFinish returns false the error is ignored entirely.
            boolean allowed = allowSDKToFinish(errorCode, failingUrl);
            if (allowed) {
                FFSDKStatusCode error = FFSDKStatusCode.FATAL_ERROR;

                // Being offline, or any of these codes, is reported as NO_INTERNET; every other
                // allowed error is FATAL_ERROR.
                if (!SPAHelper.IsConnectedToInternet(FujifilmSPASDKActivity.this)
                        || errorCode == 408
                        || errorCode == -2
                        || errorCode == -6
                        || errorCode == -8
                        || errorCode == -1) {
                    error = FFSDKStatusCode.NO_INTERNET;
                }
                putUpMessage(error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once, but init data, the timeout cancel and the
            // thumbnail send happen only on the first call.
            if (!webSiteDidFinishLoading) {
                mWebViewLoadTimeoutTimer.cancel();
                mWebViewLoadTimeoutTimer.purge();

                webSiteDidFinishLoading = true;
                JsonObject initData = new JsonObject();
                initData.add("apiKey", new JsonPrimitive(apiKey));
                initData.add("imageCount", new JsonPrimitive(mTotalImageCount));
                initData.add("originatorUserID", new JsonPrimitive(userID));
                initData.add("promoCode", new JsonPrimitive(promoCode));
                initData.add("initialPage", new JsonPrimitive(mInitialPage));
                initData.add("shouldShowAddMorePhotosButton", new JsonPrimitive(mShouldShowAddMorePhotosButton));
                initData.add("sdkVersion", new JsonPrimitive("2.0.4"));
                initData.add("showWelcomePopup", new JsonPrimitive(mShowWelcomeScreen));
                initData.add("areURLsRotated", new JsonPrimitive(mURLSRotated));
                initData.add("areBase64sRotated", new JsonPrimitive(mBase64sRotated));
                initData.add("hasCartItems", new JsonPrimitive(mHasCartItems));
                initData.add("retainUserInfo", new JsonPrimitive(mShouldRetainAddressUserInfo));
                initData.add("suppressTermsAndPrivacyPolicy", new JsonPrimitive(suppressTermsAndPrivacyPolicy));
                initData.add("shoppingCartBackButtonClosesSDK", new JsonPrimitive(shoppingCartBackButtonClosesSDK));
                initData.add("continueShoppingClosesSDK", new JsonPrimitive(continueShoppingClosesSDK));
                if (mUserGroup != null && mUserGroup.length() > 0) {
                    try {
                        // If encoding fails, the page gets an empty userGroup instead of the raw
                        // value.
                        initData.add("userGroup", new JsonPrimitive(URLEncoder.encode(mUserGroup, "utf-8")));
                    } catch (Exception e) {
                        Log.d("fujifilm.spa.sdk", "Failed to encode userGroup " + mUserGroup);
                        initData.add("userGroup", new JsonPrimitive(""));
                    }
                }
                initData.add("supportsCardScanning", new JsonPrimitive(ClassUtil.isClass("io.card.payment.CardIOActivity")));
                if (mStartupData != null)
                    initData.add("extraData", mStartupData);

                try {
                    // Any failure to encode the launch link sends an empty string.
                    initData.add("launchLink", new JsonPrimitive(URLEncoder.encode(launchLink, "utf-8")));
                } catch (Exception e) {
                    Log.d("fujifilm.spa.sdk", "Failed to encode launch link " + launchLink);
                    initData.add("launchLink", new JsonPrimitive(""));
                }

                if (brandingInfo != null) {
                    initData.add("brandingInfo", brandingInfo.getJSONObject());
                }

                // The API key is left out of the log
                JsonObject loggedData = initData.deepCopy();
                loggedData.remove("apiKey");
                Log.d("fujifilm.spa.sdk", String.format("initData: %s", loggedData));

                // Escaped so the JSON stays inside the single-quoted JavaScript string
                String escapedInitData = initData.toString().replace("\\", "\\\\").replace("'", "\\'");
                String evaluateString = String.format(Locale.US, "fromAppInit2('%s')", escapedInitData);
                evaluateJavaScriptOnUIThread(evaluateString);

                // The thumbnails are sent only after fromAppInit2 has been queued, and the flag is
                // read while holding mInitWaitLock.
                synchronized (mInitWaitLock) {
                    if (mShouldInitiateThumbnails) {
                        sendUserImagesToWebsite();
                    }
                }

            }
            // This runs on every onPageFinished call, not just the first.
            forceWebViewRedraw();
        }

        private void forceWebViewRedraw() {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // This will cause a redraw of just the WebView
                    webView.invalidate();

                    // Check if the runnable needs to be run again in a short while
                    if (!FujifilmSPASDKActivity.this.isFinishing()) {
                        // Reposts itself every 1000 ms until the activity is finishing.
                        webView.postDelayed(this, 1000);
                    }
                }
            });
        }

        // Connection failures of analytics, logging and asset requests do not end the SDK
        private boolean allowSDKToFinish(int errorCode, String failingUrl) {
            if (errorCode != -2 && errorCode != -6
                    && errorCode != -8 && errorCode != -1) return true;
            // Failed requests to analytics, log, catalog asset and fulfiller image URLs are
            // ignored and leave the SDK running.
            if (failingUrl.startsWith("https://www.google-analytics.com")
                    || failingUrl.matches("^https://(.*)examplehost(.*)spa(.*)logs(.*)")
                    || failingUrl.matches("^https://(.*)examplehost(.*)spa(.*)catalogs(.*)assets(.*)")
                    || failingUrl.matches("^https://(.)*examplehost(.)*spa(.)*catalogs(.)*fullfiller(.)*")
                    || failingUrl.matches("^https://(.*)examplehost(.*)/Images/fulfiller(.*)png(.*)")
                    || failingUrl.matches("^https://(.)*examplehost(.)*spa(.)*categoryassets(.)*(png|_icon.svg)(.)*")) {
                return false;
            }
            // A failed load of the icon font is ignored as well.
            if (failingUrl.matches("^https://(.*)examplehost(.*)/Icons/FujiIcons.ttf(.*)")
                    || failingUrl.matches("^https://(.*)examplehost(.*)/Icons/FujiIcons.woff(.*)")) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    }
}
