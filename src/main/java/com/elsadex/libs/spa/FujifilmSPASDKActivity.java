package com.elsadex.libs.spa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.PayPalClient;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.CartItemListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.NewPauseOnScrollListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.models.CartItemDetails;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.utils.ClassUtil;
import com.elsadex.libs.spa.utils.ContactPermissionHelper;
import com.elsadex.libs.spa.utils.CustomFFImageSerializer;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.elsadex.wifi.AlbumsViewActivity;
import com.elsadex.wifi.models.ImageSource;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the Fujifilm SPA SDK web view, uploads the images to SPA and reports
 * the exit status back to the integrator.
 */
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private static final String TAG = "fujifilm.spa.sdk";
    private static final String TAG_WEBVIEW = "fujifilm.spa.webview";

    /**
     * Read once when the class loads. startUploadToSPA uses twice this value, with a floor of 10,
     * as the upload pool size whenever the page's config gives no positive
     * FileUploadConcurrencyLimit; on an 8-core device that is max(16, 10) = 16 threads, on a
     * 4-core device max(8, 10) = 10.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    //Permissions Request Code
    private static final int REQUEST_READ_CONTACTS = 100; //Permission for Picking a Contact from the Phone
    private static final int REQUEST_ACCESS_LOCATION = 200; //Permission for accessing the phones location
    private static final int REQUEST_ACCESS_CAMERA = 300; //Permission for using the camera

    /**
     * Request code that onActivityResult compares against to tell the card scanner's result apart
     * from the contact picker's result.
     */
    private static final int CARD_IO_SCAN_REQUEST_CODE = 12398;
    /**
     * Request code for the contacts picker started from openAddressPicker; onActivityResult reads
     * the picked contact's ID from the returned URI when it sees this code.
     */
    private static final int CONTACT_PICKER = 2;

    /**
     * Extra key under which the page's caller identifier travels out with the request for upload
     * data and comes back with the COMPLETED_IMAGES intent, so onReceivedCompletedImages can echo
     * it to fromAppImagesAddedToCart.
     */
    private static final String INTERNAL_ADDING_FROM = "INTERNAL_ADDING_FROM";

    /**
     * Name under which WebAppInterface is exposed to the page's JavaScript. onDestroy,
     * putUpMessage and onRestoreInstanceState remove the interface by this same name, so all of
     * them rely on this one constant.
     */
    private static final String WEB_APP_INTERFACE_NAME = "Android";

    /**
     * Tray columns on medium-density or lower screens; setupImageTray divides the screen width by
     * this span to get the tray's height, so a 720-pixel wide screen gives 720 / 6 = 120 pixels.
     */
    private static final int IMAGE_TRAY_SPAN_MDPI = 6;
    /**
     * Tray columns on screens denser than medium; for a 1080-pixel wide screen the tray height
     * becomes 1080 / 5 = 216 pixels.
     */
    private static final int IMAGE_TRAY_SPAN_NON_MDPI = 5;
    /**
     * getGPSCoordinates reuses a passive-provider fix whose timestamp is later than the current
     * time minus this window, instead of starting a new location request.
     */
    private static final int TWO_MINUTES = 120000; //Two minutes in milliseconds

    /**
     * Static, so it is shared by all instances: onStart of any instance sets it and onDestroy of
     * any instance clears it. isActive() exposes it without needing an instance.
     */
    private static boolean mActive = false;
    /**
     * Set by showHideProcessing from the page's arguments; when true and the page is not the
     * initial one, onBackPressed finishes with ORDER_COMPLETE and the stored order ID instead of
     * asking the page to go back.
     */
    private boolean shouldHideHeaderButtons = false;
    /**
     * When true, thumbnails come from a host broadcast receiver: the thumbnail queue is built with
     * three workers instead of one, mThumbnailBroadcastReceiver is registered, and the tray
     * adapter is told thumbnails arrive by broadcast.
     */
    private boolean useBroadcastForThumbnail;
    /**
     * When true, getHiResImageData asks the host for a preview through an ACTION_GET_IMAGE
     * broadcast instead of scaling the thumbnail locally through generateMidResImage.
     */
    private boolean useBroadcastForPreview;
    private Context mContext;
    /**
     * Next value handed out as FFImage.index; each newly accepted image takes the current value
     * and the counter then increments, so indices within one activity instance do not repeat. The
     * page refers to images by these numbers, and several bridge methods use them as positions in
     * images.
     */
    private int highestImageIndex;
    private WebView webView;
    /**
     * Set when the launch intent carries EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS.
     * imagesAddedToCart then asks the host for extra upload data by broadcast and waits for a
     * COMPLETED_IMAGES reply, instead of calling onReceivedCompletedImages directly.
     */
    private boolean mRequestAdditionalDataForUploads;
    /**
     * Raised by putUpMessage before the fatal dialog is posted to the UI thread and cleared when
     * that dialog is dismissed, so a second error arriving in the gap does not queue another show.
     * showHideProcessing and showHideTextProcessing also return early while it is set.
     */
    private boolean mIsShowingFatalErrorDialog;
    /**
     * True from the moment getHiResForUniqueIdentifiers asks the host for preserved-cart images
     * until onReceivedExtraImagesFromCloud handles them; while set, hi-res requests for unknown
     * identifiers are parked in pendingCloudHiResRequests. Read and written under
     * mCloudPreservedCartLock.
     */
    private boolean mIsWaitingForPreservedCartImages;

    /**
     * Key of the pre-rendered order inside mStartupData, which onPageFinished forwards to the page
     * as extraData.
     */
    private static final String FUJIFILM_SPA_INCOMING_ORDER = "FujifilmOrder";
    /**
     * Shared-preferences key for the encrypted billing JSON. The page also uses this name as a
     * saveData key, and saveData ignores it when user info is not retained; onCreateHelper and
     * clearUserData remove it.
     */
    private static final String FUJIFILM_SPA_BILLING_INFO = "FujifilmSPABillingInfo";
    /**
     * Shared-preferences key for the encrypted shipping JSON; handled the same way as the billing
     * key in saveData, onCreateHelper, setupExtraData and clearUserData.
     */
    private static final String FUJIFILM_SPA_SHIPPING_INFO = "FujifilmSPAShippingInfo";
    /**
     * Key of the single encrypted JSON object holding all preferred stores. Keys that end with
     * this text but are longer are legacy per-type entries, which setupExtraData migrates into the
     * object, and saveData treats such keys as updates to one entry of it.
     */
    private static final String FUJIFILM_SPA_PREFERRED_STORES = "FujifilmSPAPreferredStore";
    /**
     * Key of the encrypted flag recording that the welcome popup has been seen;
     * checkShowTermsAndPrivacyPolicy treats only the decrypted text "true" as seen.
     */
    private static final String FUJIFILM_SPA_SEEN_WELCOME_POPUP = "FujifilmSPASeenWelcomePopup";

    private String currentSelectedImages;

    /**
     * Counts upload successes reported while uploads are not cancelled; it is logged next to
     * mTotalImageCount when a success arrives after cancellation.
     */
    private int mImageUploadCount = 0;

    /**
     * Launch link from the intent, trimmed; it becomes an empty string when absent or longer than
     * 256 characters, and onPageFinished URL-encodes it into the init payload.
     */
    private String launchLink;
    /**
     * Image set that the current picker session adds to. showImagePickerForImages sets it and
     * onImagePickerFinished reads it to decide which images join or leave the set.
     */
    private String newImageSet;
    /**
     * Promo error code reported by the page through invalidPromoCode; -1 means none, and only
     * other values are put into the result intent as PROMO_ERROR.
     */
    private int promoError = -1;

    private static final int LOCATION_MODE_OFF = 0x0;
    private static final int LOCATION_MODE_SENSORS_ONLY = 0x1;
    private static final int LOCATION_MODE_BATTERY_SAVING = 0x2;
    private static final int LOCATION_MODE_HIGH_ACCURACY = 0x3;

    private static final int LOCATION_REFRESH_TIME = 0;
    private static final float LOCATION_REFRESH_DISTANCE = 0;

    /**
     * Set once a location fix has been forwarded to the page. locationRequestTimeoutTask checks
     * it, so when the task runs after a fix arrived it skips the failure path and only stops
     * updates.
     */
    private boolean mGotLocationResult;

    /**
     * Seeded in onCreateHelper from the cart count saved under the user ID and sent to the page as
     * hasCartItems.
     */
    private boolean mHasCartItems;
    /**
     * True when the launch intent carries EXTRA_PRERENDERED_ORDER; setupExtraData then adds that
     * order to the startup data.
     */
    private boolean mHasPreRenderedItems;

    private final String prerenderedUrlRoot = "https://stage.images-service.example/imagebank/spaprerendered";
    private final int[] prerenderedAssetCounts = {1, 1, 2, 12};

    /**
     * Chooses the SDK page URL and the Files endpoint in onCreateHelper: Stage and Production have
     * their own hosts, and any other value, including null, falls to the preview host.
     * onErrorUploadingImage also uses it to pick stage-specific messages.
     */
    private FujifilmSPA.SdkEnvironment mSdkEnvironment;

    /**
     * When true, the welcome popup is suppressed and checkShowTermsAndPrivacyPolicy records it as
     * seen; the flag is also sent to the page at init.
     */
    private boolean suppressTermsAndPrivacyPolicy;
    /**
     * When true and the WebView URL contains #cart, the back button finishes the SDK with
     * USER_CANCELED; also sent to the page at init.
     */
    private boolean shoppingCartBackButtonClosesSDK;
    private boolean continueShoppingClosesSDK;
    /**
     * Order identifier reported by orderComplete. close() and the back button on the
     * order-complete page pass it to finishActivityWithSDKStatus, which places it in the status
     * message.
     */
    private String orderId = "";
    /**
     * Address type the page asked for in openAddressPicker. It is kept so the contacts-permission
     * callback can retry the picker with the same type, and sendUserInfo echoes it back to the
     * page.
     */
    private String mAddressType;
    /**
     * Exit analytics values filled by the page's "exit" analytics event;
     * finishActivityWithSDKStatus copies them into the ACTION_EXIT broadcast.
     */
    private int mItemsPurchased;
    private String mPromoCodeUsed = "";
    private String mEntryPoint = "";
    private String mDeliveryType = "";
    private String mPickupLocation = "";
    private int mAddressValidationErrors;
    /**
     * Records whether the exit began with a back press. finishActivityWithSDKStatus maps true to
     * exit method 0 and "Back Button"; close() and onToolbarExitPressed reset it to false so they
     * count as Done or Cancel.
     */
    private boolean mExitedWithBack;
    /**
     * Inset identifier of the single aperture set by fromWebsiteSetApertureBounds; onDragComplete
     * uses it when no multi-aperture list with more than one entry is active.
     */
    private String mInsetID;
    /**
     * Identifier of the image most recently handed to an upload task. It is written each time a
     * task is created, and onSuccessUploadingImage uses it to look the next prioritized image up
     * again.
     */
    private String mLastUploadedImageID;
    /**
     * Optional user group from the intent; sent URL-encoded as userGroup in the init payload only
     * when it is non-empty.
     */
    private String mUserGroup = "";
    /**
     * Picker image indices saved by addMorePhotos while the activity is paused; onResume consumes
     * and clears them.
     */
    private String mImagePickerImageIndices;
    /**
     * Whether base64 images from the host are already rotated; reported to the page in the init
     * payload and, when true, by getRotationFlags.
     */
    private boolean mBase64sRotated;
    /**
     * Set by addMorePhotos while paused so onResume can open the picker once the activity is back
     * in front.
     */
    private boolean mShouldShowImagePickerOnResume;
    /**
     * URLs the page listed through setURLsToOpenInExternalBrowser. SPAWebViewClient opens exact
     * string matches with ACTION_VIEW instead of loading them in the WebView.
     */
    private ArrayList<String> urlsToOpenInExternalBrowser = new ArrayList<>();
    /**
     * Branding resolved from the intent or the default; it drives the toolbar font and title
     * alignment, the tray adapter, the picker's branding extras and the brandingInfo object sent
     * at init.
     */
    private FFBrandingInfo brandingInfo;

    /**
     * Image count sent to the page as imageCount at init. It is reset from images.size() whenever
     * the list changes and raised by one when an upload success removes an image that was only in
     * mImagesToUploadNext.
     */
    private int mTotalImageCount;

    /**
     * When true, a back press on the initial page finishes with USER_CANCELED at once instead of
     * showing cancelDialog.
     */
    private boolean suppressExitDialogOnBack;

    //Data passed from web currently for hi-res requests
    private int mTargetMidresHeight;
    /**
     * Upper bounds for locally made mid-res previews: onCreateHelper sets each to the larger of
     * the screen dimension and 1500 pixels, and generateMidResImage halves the image until both
     * sides fit.
     */
    private int mTargetMidresWidth;
    /**
     * Single-aperture rectangle in density-independent units, set by fromWebsiteSetApertureBounds.
     * onDragComplete divides touch points by the density before testing against it, and overwrites
     * these four fields while it scans a multi-aperture list.
     */
    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mFromWebApertureWidth;
    private float mFromWebApertureHeight;
    /**
     * Aperture list from fromWebsiteSetBoundsOfApertures, each entry an object with x, y, w, h and
     * id. onDragComplete uses it only when it holds more than one entry, and a call to
     * fromWebsiteSetApertureBounds replaces it with an empty array.
     */
    private JSONArray mFromWebBoundsOfApertures;

    /**
     * Hi-res request from the page parked while preserved-cart images are still being fetched;
     * onReceivedExtraImagesFromCloud replays each one through getHiResImageData with
     * isUniqueIdentifier set to true.
     */
    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
    }

    //Carried along with a hi-res image request so the result can be matched back to the web request
    private class PreviewRequestMetadata implements Serializable {
        /**
         * Serializable so it can travel inside an ImageRequest intent extra to the host and back;
         * mThumbnailBroadcastReceiver casts it back and uses its four fields to build the
         * fromAppGetHiResImageData call.
         */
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

    /**
     * Fires locationRequestTimeoutTask five seconds after a fresh location request.
     * getGPSCoordinates replaces it on each request, and the location listener, the task itself
     * and onDestroy cancel it.
     */
    private Timer mLocationRequestTimeoutTimer;

    /**
     * Holds the images the page needs first: checkout items, completed cart additions and restored
     * preserved-cart images. startUploadToSPA starts these before mImagesToUpload, and
     * onSuccessUploadingImage removes each by its unique identifier.
     */
    private LinkedHashMap<String, FFImage> mPrioritizedImages; //Order matters, but we need to be able to find objects in it by key

    /**
     * Instance counterpart of mActive, set in onStart and cleared in onDestroy; onGetLocationFail
     * does nothing while it is false.
     */
    private boolean mActivityActive = false;

    private ToolbarManager toolbarManager;

    /**
     * Picker selection cap used when the page passes -1 as the number of uploads.
     */
    private static final int IMAGE_LIMIT = 100;

    //Helper method to remove duplicate entries while keeping their order
    private static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        // Uses contains, so duplicates are decided by the element's equals and each item is
        // compared against all kept ones; for [a, b, a, c] the result is [a, b, c], keeping first
        // occurrences in order.
        ArrayList<T> newList = new ArrayList<>();
        for (T item : list) {
            if (!newList.contains(item)) {
                newList.add(item);
            }
        }
        return newList;
    }

    // Broadcast receiver for receiving generated hi-res images
    private final BroadcastReceiver mThumbnailBroadcastReceiver = new BroadcastReceiver() {
        // Handles host replies to ACTION_GET_IMAGE. The reply echoes the original ImageRequest so
        // its metadata can address the right page request; a reply without it is logged and
        // dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is returned from before the switch, since switching on a
            // null string would throw.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch(intent.getAction()) {
                case "ACTION_GET_IMAGE_RESPONSE":
                    final ImageRequest imageRequest = (ImageRequest) intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");
                    if (imageRequest == null) {
                        Log.e(TAG, "Received broadcast for " + intent.getAction() + " but it was missing the extra for " +
                                "EXTRA_IMAGE_REQUEST" + ". Discarding the result");
                        return;
                    }

                    // Only PREVIEW requests are answered here; other request types fall through
                    // the switch and are dropped.
                    switch(imageRequest.getRequestType()) {
                        case ImageRequest.ImageRequestType.PREVIEW: //hi-res request
                            final PreviewRequestMetadata metadata = (PreviewRequestMetadata) imageRequest.getMetadata();
                             // The host may answer with a bitmap, which is encoded here, or with
                             // an image string, which generateMidResImage treats as a local path
                             // or URL.
                             if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                                 //The generated image is passed on to the web
                                 Bitmap generatedImage = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");
                                 // An empty string stays in the call when the extra was present
                                 // but null, so the page still receives a reply for its request.
                                 String base64ImageData = "";
                                 if (generatedImage != null) {
                                     base64ImageData = SPAHelper.EncodeToBase64(generatedImage);
                                 }

                                 // Clear generatedImage from memory since the base64 is now stored on its own
                                 if (generatedImage != null) {
                                    generatedImage.recycle();
                                 }

                                 // Arguments are the identifier, an empty authorized-URL slot, the
                                 // base64 data, the original width and height, the
                                 // unique-identifier flag, the aperture index and the inset ID;
                                 // generateMidResImage and getHiResImageData use the same
                                 // eight-argument order.
                                 String script = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                                         metadata.getUniqueIdentifier(), "", base64ImageData,
                                         imageRequest.getImage().imageWidth, imageRequest.getImage().imageHeight,
                                         metadata.isUniqueIdentifier(), metadata.getApertureIndex(), metadata.getInsetID());
                                 evaluateJavaScriptOnUIThread(script);
                            } else {
                                 //Put the hi-res request on its own thread so we don't block the thread this broadcast receiver
                                 //runs on
                                 AsyncTask.execute(new Runnable() {
                                     @Override
                                     public void run() {
                                         // A missing string becomes empty, which does not start
                                         // with http, so generateMidResImage takes its local-path
                                         // branch rather than its null branch.
                                         String imageJsonString = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");
                                         if (imageJsonString == null) {
                                             imageJsonString = "";
                                         }

                                         generateMidResImage(imageRequest.getImage(), imageJsonString, metadata.getUniqueIdentifier(), metadata.isUniqueIdentifier(), metadata.getApertureIndex(), metadata.getInsetID());
                                     }
                                 });
                             }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Receives ACTION_DATA_RESPONSE from the host and routes it through onNewIntent, so broadcast
     * replies and new intents share one dispatch on their extras. Registered in onCreateHelper and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver mAdditionalDataResponseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action  = intent.getAction();
            if (action != null && action.equals("ACTION_DATA_RESPONSE")) {
                onNewIntent(intent);
            }
        }
    };

    /**
     * Single bridge instance: exposed to JavaScript, and also called directly by native code, such
     * as the permission callback retrying openAddressPicker or getGPSCoordinates and the cloud
     * cart replay calling getHiResImageData.
     */
    private final WebAppInterface webAppInterface = new WebAppInterface();

    /**
     * Guards mShouldInitiateThumbnails and mTotalImageCount between onReceivedThumbnailImages,
     * startCreatingBase64Thumbnails and onPageFinished.
     */
    private final Object mInitWaitLock = new Object();
    /**
     * Serializes onSuccessUploadingImage, so queue removals, counters and the choice of the next
     * task happen one success callback at a time.
     */
    private final Object mUploadQueueLock = new Object();
    /**
     * Guards mShouldStartUploading between startUploadToSPA and onReceivedCompletedImages, so one
     * caller consumes the release and others record that they are waiting.
     */
    private final Object mUploadWaitLock = new Object();

    /**
     * Payment method of the checkout in progress; set by getPaymentData, read by finishedCheckout
     * and storeSuccessData, and cleared at the end of finishedCheckout.
     */
    private PaymentType paymentType;

    /**
     * Set when the page's init arrives while the thumbnail gate is closed;
     * onReceivedThumbnailImages then starts the thumbnails itself.
     */
    private boolean mWaitingForInit;
    /**
     * Set when startUploadToSPA ran while the upload gate was closed; onReceivedCompletedImages
     * then starts the next batch even if a batch is in progress.
     */
    private boolean mWaitingToUpload;

    /**
     * Set by the page through shouldDisableCancelButton or shouldDisableHeader;
     * onToolbarExitPressed does nothing while it is true.
     */
    private boolean mDisableCancelButton;

    /**
     * Host user ID, empty when absent; onCreateHelper only accepts letters, digits and underscores
     * up to 50 characters, and the ID prefixes the saved cart-count key.
     */
    private String userID;

    /**
     * Optional promo code; onCreateHelper rejects it when, with spaces removed, it holds anything
     * other than ASCII letters and digits.
     */
    private String promoCode;

    /**
     * Minimum log level from the page's init data. SPALogQueue is built in onCreateHelper while
     * this is still null, and init(String) later passes the page's value to it.
     */
    private String minLogLevel;

    /**
     * Reports SERVER_UNAVAILABLE when the page has not finished loading 20 seconds after loadUrl;
     * the first onPageFinished and onDestroy cancel it.
     */
    private Timer mWebViewLoadTimeoutTimer;

    /**
     * Titled progress dialog, built anew on each show by showHideTextProcessing.
     */
    private Dialog progressDialogWithText;

    /**
     * Indeterminate progress dialog shown from onCreateHelper until the page hides it; its key
     * listener repeats the back-button logic because back presses reach the dialog while it is in
     * front.
     */
    private Dialog pleaseWaitDialog;
    /**
     * Shown by NetworkStateReceiver when connectivity drops and dismissed when it returns; its
     * button exits with USER_CANCELED.
     */
    private AlertDialog lostConnectionDialog;
    /**
     * Shared fatal dialog; putUpMessage may replace its message first, and its OK button finishes
     * with FATAL_ERROR.
     */
    private AlertDialog fatalErrorDialog;
    /**
     * Confirmation shown before the user leaves; Yes finishes with USER_CANCELED, No just
     * dismisses.
     */
    private AlertDialog cancelDialog;
    /**
     * Returned by the WebView touch listener, so true swallows touches on the page. canShowDialog
     * and showAlert set it, and the dismiss listeners of most dialogs clear it.
     */
    private boolean mShouldDisableWebview = false;
    private AlertDialog mLocationFixErrorDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mCameraPermissionDeniedDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    /**
     * Dialog built from the page's showAlert JSON; a new alert dismisses the previous one after
     * removing its dismiss listener.
     */
    private AlertDialog mShowAlertDialog;

    /**
     * Obtained on the first permitted getGPSCoordinates call; stopLocationListener uses it to
     * remove the shared listener, and onDestroy calls that only when it is set.
     */
    private LocationManager mLocationManager;

    /**
     * Master image list. The page's numeric image IDs are positions in it, and it is replaced
     * wholesale from the URIS extra and by onReceivedThumbnailImages.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    /**
     * Images of the current upload batch; onSuccessUploadingImage removes each as it completes and
     * picks the next not-started one from here.
     */
    private List<FFImage> mImagesToUpload;
    /**
     * startNextBatchOfUploads moves its contents into mImagesToUpload before starting.
     */
    private List<FFImage> mImagesToUploadNext; //Keeps track of images we still have to give to the upload queue
    /**
     * Image positions the page sent to checkOutWithImagesInCart, stored as strings and parsed back
     * to indices into images.
     */
    private List<String> mImagesToCheckout;

    /**
     * PayPal checkout objects created on the UI thread by startPayPalExpressCheckout;
     * finishedCheckout drops the handler.
     */
    private PayPalClient payPalClient;
    private BraintreeClient braintreeClient;
    private PayPalCheckoutHandler checkoutHandler;

    /**
     * Images recreated for a preserved cart; they take index -1, join the priority queue, and
     * getFFImagebyID finds them here when they are not in images.
     */
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    /**
     * Configuration parsed from the page's setSDKConfig; startUploadToSPA reads its concurrency
     * limit and assumes it has been set.
     */
    private SDKConfig sdkConfig;

    /**
     * Sends error logs through servicesAPI; onReceivedCompletedImages adds one when the host fails
     * to supply images.
     */
    private SPALogQueue logQueue;
    private SPAServicesAPI servicesAPI;
    private String apiKey;
    /**
     * Upload endpoint given to each SPAUploadTask; chosen per environment in onCreateHelper and
     * replaced by setSDKConfig when the page names a Files endpoint.
     */
    private String mSPAFilePostEndpoint;

    //Helps determine where the user ended up in the sdk
    private String mInitialPage;
    /**
     * Filled by the page's "exit" analytics event; finishActivityWithSDKStatus sends the
     * ACTION_EXIT broadcast only when it is non-empty.
     */
    private String mExitPoint = "";
    /**
     * Overwritten by finishActivityWithSDKStatus with "Done Button", "Back Button" or "Cancel
     * Button" before the ACTION_EXIT broadcast is built.
     */
    private String mExitMethod = "";

    /**
     * Defaults to true. When false, saved shipping and billing data are removed at start, left out
     * of the startup data, and ignored by saveData.
     */
    private boolean mShouldRetainAddressUserInfo;

    /**
     * Upload gate: when true, startUploadToSPA runs and resets it to false, so each later start
     * needs a caller to raise it again. onCreateHelper initialises it from EXTRA_WAIT_FOR_IMAGES.
     */
    private boolean mShouldStartUploading;
    /**
     * Once true, upload successes are only logged and the queues are not advanced; set by the page
     * through shouldCancelUpload and by finishActivityWithSDKStatus.
     */
    private boolean mShouldCancelUpload;
    /**
     * Thumbnail gate paired with mWaitingForInit; false makes startCreatingBase64Thumbnails wait
     * until the host sends INITIAL_IMAGE_THUMBNAILS.
     */
    private boolean mShouldInitiateThumbnails;
    /**
     * True unless ADD_MORE_PHOTOS_DISABLED is present and true; when false, an empty image list
     * finishes with NO_VALID_IMAGES.
     */
    private boolean mShouldShowAddMorePhotosButton;

    /**
     * Registered in onResume and unregistered in onPause, so the connectivity dialog only reacts
     * while the activity is in the foreground.
     */
    private NetworkStateReceiver receiver; //To detect lost network detection
    /**
     * Options for mid-res loads in generateMidResImage: exact scaling and EXIF ignored, unlike the
     * loader defaults set in initImageLoader.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Generates thumbnails; created paused in onCreateHelper and resumed by
     * startCreatingBase64Thumbnails once the page has initialised.
     */
    private ThumbnailGenerationQueue mThumbnailQueue;

    /**
     * Makes sendUserImagesToWebsite send the image list at most once per instance.
     */
    private boolean sentUserImagesToWebsite;
    /**
     * Whether image URLs from the host are already rotated; sent in the init payload and, when
     * true, by getRotationFlags.
     */
    private boolean mURLSRotated;
    /**
     * Upload state. Callers that add work start a new batch directly when it is NOT_STARTED or
     * COMPLETE, leaving an IN_PROGRESS batch to pick up new work from its success callbacks.
     */
    private FFUploadPhase mUploadsPhase;
    /**
     * True from checkOutWithImagesInCart until onFinishedUploadingImagesInCart; while true, an
     * empty priority queue after a success reports the cart images to the page.
     */
    private boolean mIsUserCheckingOut;
    /**
     * Extra data for the init payload: preferred stores, retained shipping and billing info and
     * any pre-rendered order.
     */
    private JsonObject mStartupData;
    /**
     * Whether the page should show the welcome popup, as decided by checkShowTermsAndPrivacyPolicy
     * and sent as showWelcomePopup.
     */
    private boolean mShowWelcomeScreen;
    /**
     * Page state from showHideProcessing; true on the initial page, where back presses lead to the
     * cancel flow rather than to fromAppGoBack.
     */
    private boolean isInitialPage = true;
    /**
     * Set by the page; while true, back presses are not forwarded to the page.
     */
    private boolean mDisableBackButton;
    /**
     * Tray adapter; showHideImageTray builds a new one whenever the requested tray height differs
     * from the current one.
     */
    private ImageTrayAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private DragEventListener mDragListener;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Upload tasks started by this class, kept so cancelAllAsyncTasks can cancel those still
     * running.
     */
    private ArrayList<SPAUploadTask> mUploadTasks;

    /**
     * Set by the first onPageFinished; it stops the load timeout from reporting and limits the
     * init payload to one send.
     */
    private boolean webSiteDidFinishLoading;

    /**
     * True only when USE_BROADCAST_PICKER is present and true; picking more photos is then
     * delegated to the host by broadcast, and an empty starting list is allowed.
     */
    private boolean mShouldUseBroadcastPicker;

    /**
     * Hi-res requests parked while preserved-cart images are on the way; read and cleared under
     * mCloudPreservedCartLock.
     */
    private final ArrayList<HiResRequest> pendingCloudHiResRequests = new ArrayList<>();
    private final Object mCloudPreservedCartLock = new Object();

    /**
     * Static view of mActive, callable without an instance.
     */
    public static boolean isActive() {
        return mActive;
    }

    public boolean isCurrentlyActive() {
        return mActivityActive;
    }

    /**
     * Calls the listener at once, on the caller's thread, with details whose count is set to 0.
     */
    public static void RetrieveCartItemCount(String PartnerAnalyticsKey, Context context, String uniqueToken, CartItemListener cartItemListener) {
        CartItemDetails details = new CartItemDetails();
        details.setmCartItemCount(0);
        cartItemListener.onCartItemDetailsFinished(details);
    }

    /**
     * initDialogs runs here as well as in onCreateHelper; its null checks make each dialog be
     * built only once.
     */
    @Override
    public void onStart() {
        super.onStart();
        initDialogs();
        mActive = true;
        mActivityActive = true;
        Log.d("Testing", "Testing");
    }

    /**
     * Replaces spaces with %20 before sendUserInfo URL-encodes the value, so "Main St" becomes
     * "Main%20St" here and "Main%2520St" after encoding.
     */
    private static String htmlReplaceChars(String value) {
        return value.replace(" ", "%20");
    }


    @Override
    public void onStop() {

        super.onStop();
    }


    /**
     * Receives updates from up to three providers registered by getGPSCoordinates. Its first
     * onLocationChanged forwards a fix or a failure, cancels the timeout and removes the listener
     * from all providers.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            Log.d(TAG, "onLocationChanged");

            if (location != null) {
                // Marks success before the timer is cancelled, so a timeout task that runs
                // afterwards skips the failure path.
                mGotLocationResult = true;

                String formatted = String.format("fromAppGetGPSCoordinates(%s, %s)", location.getLatitude(), location.getLongitude());
                evaluateJavaScriptOnUIThread(formatted);
            } else {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }

            // getGPSCoordinates creates this timer before requesting updates, so it exists
            // whenever updates arrive.
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();

            stopLocationListener();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisable: " + provider);
        }
    };


    /**
     * Set in onPause and cleared in onResume; addMorePhotos defers opening the picker while it is
     * true.
     */
    private boolean mIsPaused = false;

    /**
     * Receives the built-in picker's result. Registered in showImagePickerForImages and
     * unregistered here on first delivery, so each picker session produces one callback.
     */
    private final BroadcastReceiver mImagePickerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ALBUMS_ACTION_PHOTOS_SELECTED")) {

                LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).unregisterReceiver(mImagePickerBroadcastReceiver);

                // Leaving the picker with back is reported to the page as a cancellation, without
                // changing any images.
                if (intent.getBooleanExtra("EXTRA_BACK_PRESSED", false)) {
                    evaluateJavaScriptOnUIThread("fromAppImagePickerCanceled()");
                    return;
                }

                // Map from image path to its source; UNDEFINED entries are skipped.
                HashMap<String, ImageSource> imageHashMap = (HashMap<String, ImageSource>) intent.getSerializableExtra("ImagesToUpload");
                if (imageHashMap == null) {
                    return;
                }

                ArrayList<FFImage> fileUris = new ArrayList<>();

                for (String imagePath : imageHashMap.keySet()) {

                    ImageSource imageSource = imageHashMap.get(imagePath);
                    if (imageSource == ImageSource.UNDEFINED) {
                        continue;
                    }

                    // PRETAG and MULTIPLE paths are added here, and LOCAL and MULTIPLE paths
                    // below; for {a: LOCAL, b: PRETAG, c: MULTIPLE} the list holds one entry for a
                    // and b and two for c.
                    if (imageSource == ImageSource.PRETAG || imageSource == ImageSource.MULTIPLE) {
                        FFImage image = new FFImage(imagePath);
                        fileUris.add(image);
                    }

                    if (imageSource != ImageSource.LOCAL && imageSource != ImageSource.MULTIPLE) {
                        continue;
                    }

                    FFImage image = new FFImage(imagePath);
                    fileUris.add(image);
                }
                onImagePickerFinished(fileUris);
            }
        }
    };

    /**
     * Scheduled 20 seconds after loadUrl and run on the timer's thread; it raises an error only if
     * onPageFinished has not yet set webSiteDidFinishLoading.
     */
    private final class webViewLoadTimeoutTask extends TimerTask {

        @Override
        public void run() {
            if(!webSiteDidFinishLoading){
                putUpMessage(FFSDKStatusCode.SERVER_UNAVAILABLE);
            }


        }
    }

    /**
     * Does the setup that needs the launch intent: it validates extras, builds the deduplicated
     * image list, restores saved data, configures the WebView, starts loading the page and builds
     * the image tray. Early returns finish the activity with a status code, leaving the later
     * fields unset.
     */
    private void onCreateHelper(){
        mContext = FujifilmSPASDKActivity.this;
        setContentView(R.layout.activity_web);
        // Unique identifiers seen so far; used below to drop invalid images and later duplicates
        // from the launch list.
        HashSet<Object> imageIdentifiers = new HashSet<>();

        final Intent intent = getIntent();
        // A launch with CLOSE_SDK set to true finishes at once with FATAL_ERROR.
        if (intent != null && intent.getBooleanExtra("CLOSE_SDK", false)) {
            finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
            return;
        }

        // Dialogs must exist before pleaseWaitDialog.show below.
        initDialogs();

        // initialize custom branding info first so that the UI
        // can reflect the chosen branding
        if (intent != null && intent.hasExtra("EXTRA_CUSTOM_BRANDING_INFO")) {
            this.brandingInfo = (FFBrandingInfo) intent.getSerializableExtra("EXTRA_CUSTOM_BRANDING_INFO");
            // A null deserialized value also falls back to the default branding.
            this.brandingInfo = this.brandingInfo == null ? FFBrandingInfo.getDefault() : this.brandingInfo;
        } else {
            this.brandingInfo = FFBrandingInfo.getDefault();
        }
        // The toolbar reads brandingInfo, so it is built after the branding is resolved.
        initToolbar();
        pleaseWaitDialog.show();

        if( intent != null ){

                // Fresh upload and checkout state for this launch; the two queue lists are wrapped
                // as synchronized lists.
                mImagesToUpload = Collections.synchronizedList(new ArrayList<FFImage>());
                mImagesToUploadNext = Collections.synchronizedList(new ArrayList<FFImage>());
                mPrioritizedImages = new LinkedHashMap<>();
                mIsUserCheckingOut = false;
                mUploadsPhase = FFUploadPhase.NOT_STARTED;
                mShouldCancelUpload = false;
                mDisableBackButton = false;
                mDisableCancelButton = false;
                mGotLocationResult = false;
                mLastUploadedImageID = "";
                mWaitingForInit = false;  // used for JS init request
                mShouldInitiateThumbnails = true;
                mWaitingToUpload = false;
                mShouldStartUploading = true; // for postponing uploads

                // the host may ask to hold thumbnails and uploads until it supplies the images
                if( intent.hasExtra("EXTRA_WAIT_FOR_IMAGES")){
                    // EXTRA_WAIT_FOR_IMAGES set to true closes both gates, so thumbnails wait for
                    // INITIAL_IMAGE_THUMBNAILS and uploads wait for a later release; the cast
                    // unboxes the serialized Boolean.
                    this.mShouldInitiateThumbnails = this.mShouldStartUploading = !(boolean) intent.getSerializableExtra("EXTRA_WAIT_FOR_IMAGES");
                }
                // Tells the host it can send thumbnails now; sent whether or not waiting was
                // requested.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_READY_FOR_THUMBNAILS"));

                mRequestAdditionalDataForUploads = intent.hasExtra("EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS");
                // True unless the extra is present and true.
                mShouldShowAddMorePhotosButton = !intent.hasExtra("ADD_MORE_PHOTOS_DISABLED") || !intent.getBooleanExtra("ADD_MORE_PHOTOS_DISABLED", false);
                // True only when the extra is present and true.
                mShouldUseBroadcastPicker = intent.hasExtra("USE_BROADCAST_PICKER") && intent.getBooleanExtra("USE_BROADCAST_PICKER", false);

                mHasPreRenderedItems = intent.hasExtra("EXTRA_PRERENDERED_ORDER");

                Log.d(TAG, String.format("onCreate: Should show add more photos: %s", (mShouldShowAddMorePhotosButton ? "True" : "False")));


                // the initial image list comes from the intent
                if (intent.hasExtra("URIS")) {
                    // The URIS extra replaces the default empty list and must be an ArrayList of
                    // FFImage.
                    images = Collections.synchronizedList((ArrayList<FFImage>) intent.getSerializableExtra("URIS"));
                }

                List<FFImage> uniqueImages = new ArrayList<>(); // stores all unique images from list of images
                synchronized (images) { // synchronize modifications to the images list
                    for (FFImage localImage : images) {
                        // Keeps valid images with a first-seen unique identifier; for [x, y
                        // (invalid), x] only the first x survives and takes index 0.
                        if( localImage.getIsValid() && !imageIdentifiers.contains(localImage.getUniqueIdentifier()) ){
                            imageIdentifiers.add(localImage.getUniqueIdentifier());
                            localImage.index = highestImageIndex++;
                            uniqueImages.add(localImage);
                            mImagesToUpload.add(localImage);
                            localImage.addUserImageSet("GLOBAL"); // by default, all images get added to the GLOBAL user image set

                        }
                    }
                }
                // Clearing and refilling keeps the synchronized wrapper created above instead of
                // replacing it.
                this.images.clear();
                this.images.addAll(uniqueImages);
                mTotalImageCount = this.images.size();
                Log.d(TAG, "No of Total images: " + mTotalImageCount);
                // An empty list only ends the SDK when the user has no way to add photos, neither
                // through the page's button nor through the host's picker.
                if (this.images.isEmpty() && !mShouldShowAddMorePhotosButton && !mShouldUseBroadcastPicker) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.NO_VALID_IMAGES);
                    return;
                }

                apiKey =  intent.getStringExtra("APIKEY");
                mSdkEnvironment = (FujifilmSPA.SdkEnvironment) intent.getSerializableExtra("ENVIRONMENT");
                userID =  intent.getStringExtra("USER_ID");
                // Normalised to empty so later checks and the cart-count key work without null
                // tests.
                userID = userID != null ? userID : "";
                mShouldRetainAddressUserInfo = intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", true);
                promoCode = intent.getStringExtra("PROMO_CODE");
                mInitialPage = intent.getStringExtra("EXTRA_INITIAL_PAGE");
                suppressExitDialogOnBack = intent.getBooleanExtra("EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK", false);
                suppressTermsAndPrivacyPolicy = intent.getBooleanExtra("EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY", false);
                shoppingCartBackButtonClosesSDK = intent.getBooleanExtra("EXTRA_SHOPPING_CART_BACK_BUTTON_CLOSE_SDK", false);
                continueShoppingClosesSDK = intent.getBooleanExtra("EXTRA_CONTINIUE_SHOPPING_CLOSE_SDK", false);
                // On a malformed URL servicesAPI stays null and the log queue below is built with
                // it.
                try {
                    servicesAPI = new SPAServicesAPI(apiKey, mSdkEnvironment);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Built before the page's init supplies minLogLevel, so it starts with null and is
                // updated in init(String).
                logQueue = new SPALogQueue(servicesAPI, minLogLevel);

                if (intent.hasExtra("ENTRY_POINT")) {
                    mEntryPoint = intent.getStringExtra("ENTRY_POINT");
                }

                if (intent.hasExtra("EXTRA_URLS_ROTATED")) {
                    mURLSRotated = intent.getBooleanExtra("EXTRA_URLS_ROTATED", false);
                }

                if (intent.hasExtra("EXTRA_BASE64S_ROTATED")) {
                    mBase64sRotated = intent.getBooleanExtra("EXTRA_BASE64S_ROTATED", false);
                }
                // Link trimmed and capped: a link of 257 characters or more becomes empty, and a
                // missing extra also gives empty.
                if (intent.hasExtra("EXTRA_LAUNCH_LINK")) {
                    launchLink = intent.getStringExtra("EXTRA_LAUNCH_LINK");
                    if (launchLink != null) {
                        launchLink = launchLink.trim();
                        if (launchLink == null || launchLink.length() > 256) {
                            launchLink = "";
                        }
                    }
                } else {
                    launchLink = "";
                }

                // The first pattern already rejects any character other than letters, digits and
                // underscore, spaces included; "user_01" passes, while "user-01" or a 51-character
                // ID finishes with USERID_INVALID_FORMAT.
                if( userID != null &&
                        (userID.matches("^.*[^a-zA-Z0-9_].*$") ||
                        userID.contains(" ") ||
                                userID.length() > 50 )){
                    finishActivityWithSDKStatus(FFSDKStatusCode.USERID_INVALID_FORMAT);
                    return;
                }

                if (promoCode != null) {
                    // Spaces are removed before testing, so "SAVE 20" passes as "SAVE20" while
                    // "SAVE-20" finishes with PROMOCODE_INVALID_FORMAT.
                    if( promoCode.replaceAll(" ", "").matches("^.*[^a-zA-Z0-9].*$")){
                        finishActivityWithSDKStatus(FFSDKStatusCode.PROMOCODE_INVALID_FORMAT);
                        return;
                    }
                }

            if (intent.hasExtra("EXTRA_USER_GROUP")) {
                mUserGroup = intent.getStringExtra("EXTRA_USER_GROUP");
            }

            // Shared by the retain-info cleanup, the cart count, setupExtraData's caller and the
            // welcome-popup check below.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Runs before setupExtraData, so the deleted shipping and billing entries cannot reach
            // the startup data.
            if( !mShouldRetainAddressUserInfo ){
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(FUJIFILM_SPA_SHIPPING_INFO);
                editor.remove(FUJIFILM_SPA_BILLING_INFO);
                editor.apply();
            }

            setupExtraData(mShouldRetainAddressUserInfo,intent);
            // The suppress flag doubles as "just seen": when true, the popup is recorded as seen
            // and false is returned.
            mShowWelcomeScreen = checkShowTermsAndPrivacyPolicy(suppressTermsAndPrivacyPolicy, prefs);

            this.useBroadcastForThumbnail = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_THUMBNAIL", false);
            this.useBroadcastForPreview = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_PREVIEW", false);

            // The thumbnail receiver is needed for either broadcast mode, since preview replies
            // also arrive as ACTION_GET_IMAGE_RESPONSE.
            if (this.useBroadcastForThumbnail || this.useBroadcastForPreview) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_GET_IMAGE_RESPONSE");

                LocalBroadcastManager.getInstance(this).registerReceiver(mThumbnailBroadcastReceiver, filter);
            }

            // Registered in every launch so host data replies reach onNewIntent.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_DATA_RESPONSE");
            LocalBroadcastManager.getInstance(this).registerReceiver(mAdditionalDataResponseBroadcastReceiver, filter);

            // The saved count is read from the key made of the user ID plus "cartCount", which
            // updateCartItemCount writes; with no user ID the count is taken as zero.
            int localSavedCartCount = !this.userID.isEmpty() ? prefs.getInt(this.userID + "cartCount", 0) : 0;
            this.mHasCartItems = localSavedCartCount > 0;
            // Three concurrent workers when the host makes thumbnails, one when they are made
            // locally; created paused until the page initialises.
            this.mThumbnailQueue = new ThumbnailGenerationQueue(this.useBroadcastForThumbnail ? 3 : 1,  this.useBroadcastForThumbnail, this);
            this.mThumbnailQueue.pause();



            webView = findViewById(R.id.webView);
            // Cache cleared and disabled so the page is fetched fresh on each launch.
            webView.clearCache(true);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
                // Remote WebView debugging is on only for debuggable app builds.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            // Page console messages go to logcat under TAG_WEBVIEW; returning true marks them
            // handled.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg)
                {
                    Log.d(TAG_WEBVIEW, String.format("%s -- From line %s of %s", cmsg.message(), cmsg.lineNumber(), cmsg.sourceId()));
                    return true;
                }
            });

             webView.setWebViewClient(new SPAWebViewClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // The page reaches the bridge under the name "Android"; only methods annotated
            // @JavascriptInterface are callable from it.
            webView.addJavascriptInterface(webAppInterface, WEB_APP_INTERFACE_NAME);

            // Page URL and Files endpoint are chosen per environment; anything other than Stage or
            // Production, including null, gets the preview hosts.
            String sdkUrl;
            if( mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage ){
                sdkUrl = "https://stage.webservices.fujifilmesys.com/spa/SDK";
                mSPAFilePostEndpoint = "https://stage.webservices.fujifilmesys.com/spa/v3/Files";
            } else if( mSdkEnvironment == FujifilmSPA.SdkEnvironment.Production ){
                sdkUrl = "https://webservices.fujifilmesys.com/spa/sdk/v4";
                mSPAFilePostEndpoint = "https://webservices.fujifilmesys.com/spa/v3/Files";
            } else {
                sdkUrl = "https://preview.webservices.fujifilmesys.com/spa/sdk/v4";
                mSPAFilePostEndpoint = "https://preview.webservices.fujifilmesys.com/spa/v3/Files";
            }

            if (mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
                // On Stage a non-blank DEV_ID extra replaces the page URL, while the Files
                // endpoint keeps its Stage value.
                String customDevHost = intent.getStringExtra("DEV_ID");
                if (customDevHost != null) {
                    customDevHost = customDevHost.trim();
                }

                if (customDevHost != null && !TextUtils.isEmpty(customDevHost)) {
                    sdkUrl = customDevHost;
                } else {
                    sdkUrl = "https://stage.webservices.fujifilmesys.com/spa/SDK";
                }
            }
            // Created here and registered in onResume.
            receiver = new NetworkStateReceiver();
            initImageLoader(this);
            // The timeout is scheduled just before loadUrl so it measures the page load.
            mWebViewLoadTimeoutTimer = new Timer();
            webViewLoadTimeoutTask webViewLoadTimeoutTask = new webViewLoadTimeoutTask();
            mWebViewLoadTimeoutTimer.schedule(webViewLoadTimeoutTask, 20000);

            webView.loadUrl(sdkUrl);

            // Touches are swallowed while mShouldDisableWebview is true.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mShouldDisableWebview;
                }
            });

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For a 1080x2280 screen the bounds become 1500x2280.
            mTargetMidresWidth =  Math.max(displayMetrics.widthPixels, 1500);
            mTargetMidresHeight = Math.max(displayMetrics.heightPixels, 1500);

            // The drag listener is detached in onPause and reattached in onResume.
            mDragListener = new DragEventListener(this);
            if (webView != null) {
                webView.setOnDragListener(mDragListener);
            }

            // The tray is sized from the pixel width and left hidden until the page asks for it.
            setupImageTray(displayMetrics.widthPixels);

            // Created last; cancelAllAsyncTasks returns early while it is null after an early
            // exit.
            mUploadTasks = new ArrayList<>();
        }
    }

    // Initialize Activity variables, setup UI
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // With a saved state, none of the setup runs here; onRestoreInstanceState then shows the
        // storage dialog or closes the SDK.
        if (savedInstanceState != null) {
            return;
        }

        // outside portrait, setup is delayed by a second
        if( this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
            // Posted to the main looper, so outside portrait onCreateHelper runs a second later,
            // after onStart has run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCreateHelper();
                }
            }, 1000);
        } else {
            onCreateHelper();
        }
    }

    /**
     * Builds mStartupData for the init payload: preferred stores, with a one-time migration from
     * the legacy layout, then shipping and billing when modifyCart is true, then any pre-rendered
     * order. onCreateHelper passes the retain-user-info flag as modifyCart.
     */
    private void setupExtraData(boolean modifyCart, Intent intent) {
        mStartupData = new JsonObject();
        Security security = new Security(this.getApplicationContext());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Decrypted store object; an empty value means either no stores yet or data still in the
        // legacy layout.
        String preferredStoreRefs = security.decrypt(sharedPreferences.getString(FUJIFILM_SPA_PREFERRED_STORES, ""));
        JsonObject arrPreferredStores = new JsonObject();

        if (TextUtils.isEmpty(preferredStoreRefs)) {
            //Check if there are any legacy preferred stores to migrate from
            boolean foundSavedPreferredStores = false;
            // Legacy entries use keys made of a store type plus the preferred-stores key; a key of
            // "pickup" plus that text becomes entry "pickup" in the new object and is removed.
            Map<String, ?> allEntries = sharedPreferences.getAll();
            Set<String> keys = allEntries.keySet();
            Object[] arrKeys = keys.toArray();
            int numKeys = keys.size();
            List<String> keysToRemove = new ArrayList<>();
            for (int i = 0; i < numKeys; i++) {
                String currentKey = (String) arrKeys[i];
                // The exact new key is excluded so it is not treated as a legacy entry.
                if (!currentKey.equals(FUJIFILM_SPA_PREFERRED_STORES) && currentKey.endsWith(FUJIFILM_SPA_PREFERRED_STORES)) {
                    foundSavedPreferredStores = true;
                    keysToRemove.add(currentKey);
                    // Legacy values are parsed as JSON directly, without decryption.
                    String extraData = (String) allEntries.get(currentKey);
                    if (extraData != null && !extraData.trim().equals("")) {
                        JsonElement preferredStoreElement = new JsonParser().parse(extraData);
                        JsonObject preferredStoreObject = preferredStoreElement.getAsJsonObject();
                        String newKey = currentKey.replace(FUJIFILM_SPA_PREFERRED_STORES, "");
                        arrPreferredStores.add(newKey, preferredStoreObject);
                    }
                }
            }

            //Migrate the legacy preferred stores to the new SharedPreferences data structure
            SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
            // An encrypted "{}" is stored even when no legacy keys exist, so later launches
            // decrypt a non-empty value and skip this scan.
            String preferredStoreJson = "{}";
            if (foundSavedPreferredStores) {
                for (int i = 0; i < keysToRemove.size(); i++) {
                    preferenceEditor.remove(keysToRemove.get(i));
                }
                preferredStoreJson = String.format(Locale.US, "%s", arrPreferredStores);
            }

            preferenceEditor.putString(FUJIFILM_SPA_PREFERRED_STORES, security.encrypt(preferredStoreJson));
            preferenceEditor.apply();
        } else {
            JsonElement preferredStoreElement = new JsonParser().parse(preferredStoreRefs);
            arrPreferredStores = preferredStoreElement.getAsJsonObject();
        }

        mStartupData.add(FUJIFILM_SPA_PREFERRED_STORES, arrPreferredStores);

        // Shipping and billing are read only when user info is retained; values that are not JSON
        // objects are dropped by the catch blocks.
        if (modifyCart) {
            String shippingInfo = security.decrypt(sharedPreferences.getString(FUJIFILM_SPA_SHIPPING_INFO, ""));
            if (shippingInfo != null) {
                try {
                    JsonElement elShipping = new JsonParser().parse(shippingInfo);
                    JsonObject obShipping = elShipping.getAsJsonObject();
                    mStartupData.add(FUJIFILM_SPA_SHIPPING_INFO, obShipping);
                } catch (Exception e) {
                    //Do nothing. Leave shipping info blank.
                }
            }

            String billingInfo = security.decrypt(sharedPreferences.getString(FUJIFILM_SPA_BILLING_INFO, ""));
            if (billingInfo != null) {
                try {
                    JsonElement elBilling = new JsonParser().parse(billingInfo);
                    JsonObject obBilling = elBilling.getAsJsonObject();
                    mStartupData.add(FUJIFILM_SPA_BILLING_INFO, obBilling);
                } catch (Exception e) {
                    //Do nothing. Leave billing info blank.
                }
            }
        }

        // The pre-rendered order is added under its own key by setupPreRenderedOrder.
        if(mHasPreRenderedItems) {
            setupPreRenderedOrder(intent);
        }
    }

    /**
     * Serializes the intent's PreRenderedOrder with Gson into the startup data; any exception
     * leaves the order out.
     */
    private void setupPreRenderedOrder(Intent intent) {
        PreRenderedOrder preRenderedOrder = (PreRenderedOrder) intent.getSerializableExtra("EXTRA_PRERENDERED_ORDER");
        try {
            Gson gson = new GsonBuilder().create();
            JsonElement element = gson.toJsonTree(preRenderedOrder);
            mStartupData.add(FUJIFILM_SPA_INCOMING_ORDER, element);
        } catch (Exception e) {
            //Do nothing. Leave the order out.
        }
    }

    /**
     * Returns whether to show the welcome popup. When justSeen is true it stores an encrypted
     * "true" and returns false; otherwise it returns true unless the stored value decrypts to
     * exactly "true".
     */
    private boolean checkShowTermsAndPrivacyPolicy(boolean justSeen, SharedPreferences sharedPreferences) {
        Security security = new Security(this.getApplicationContext());
        String seen;
        if (justSeen) {
            SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
            preferenceEditor.putString(FUJIFILM_SPA_SEEN_WELCOME_POPUP, security.encrypt("" + true));
            preferenceEditor.apply();
            return false;
        } else {
            String encrypted = sharedPreferences.getString(FUJIFILM_SPA_SEEN_WELCOME_POPUP, "");
            if (encrypted == null) {
                seen = null;
            } else {
                seen = security.decrypt(encrypted);
            }
        }

        if (seen == null || !seen.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches host messages by which extra is present. The checks run in a fixed order, so an
     * intent carrying several keys triggers only the first matching branch.
     * mAdditionalDataResponseBroadcastReceiver also feeds this method.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("IMAGES_FROM_PICKER")) {
            ArrayList<FFImage> listImgs = (ArrayList<FFImage>) intent.getSerializableExtra("IMAGES_FROM_PICKER");
            onImagePickerFinished(listImgs);
        } else if (intent.hasExtra("COMPLETED_IMAGES")) {
            ArrayList<FFImage> listImgs = (ArrayList<FFImage>) intent.getSerializableExtra("COMPLETED_IMAGES");
            List<FFImage> requestData = (List<FFImage>) intent.getSerializableExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES");
            String addingFrom = intent.getStringExtra(INTERNAL_ADDING_FROM);
            onReceivedCompletedImages(listImgs, addingFrom, requestData);
        } else if (intent.hasExtra("PRESERVED_CART_IMAGES")) {
            ArrayList<FFImage> listImgs = (ArrayList<FFImage>) intent.getSerializableExtra("PRESERVED_CART_IMAGES");
            onReceivedExtraImagesFromCloud(listImgs);
        } else if (intent.hasExtra("INITIAL_IMAGE_THUMBNAILS")) {
            ArrayList<FFImage> listImgs = (ArrayList<FFImage>) intent.getSerializableExtra("INITIAL_IMAGE_THUMBNAILS");
            onReceivedThumbnailImages(listImgs);
        } else if (intent.hasExtra("IMAGE_UID")) {
            ArrayList<String> listImgs = (ArrayList<String>) intent.getSerializableExtra("IMAGE_UID");
            for (String image : listImgs) {
                // Each UID is embedded as a JSON string literal, so quotes in it cannot break the
                // script.
                evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJavaScriptStringLiteral(image)));
            }
        } else if (intent.hasExtra("CLOSE_SDK")) {
            // A missing STATUS_CODE falls back to FATAL_ERROR.
            FFSDKStatusCode status = FFSDKStatusCode.getErrorFromInt(intent.getIntExtra("STATUS_CODE", FFSDKStatusCode.FATAL_ERROR.getValue()));
            finishActivityWithSDKStatus(status);
        } else if (intent.hasExtra("EXTRA_CANCEL_IMAGE_PICKING")) {
            evaluateJavaScriptOnUIThread("fromAppImagePickerCanceled()");
        }
        // Stored as the current intent so later getIntent calls see the latest message.
        setIntent(intent);
    }

    /**
     * Gson turns the value into a quoted and escaped string literal usable directly in JavaScript;
     * null becomes the four-letter text null inside quotes through String.valueOf.
     */
    private static String toJavaScriptStringLiteral(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    private void notifyWebsiteOfAddToCartFailure() {
        evaluateJavaScriptOnUIThread("fromAppAddToCartFailure()");
    }

    /**
     * Sends each rotation flag only when it is true; false flags produce no call.
     */
    private void sendRotatedFlagsToWebview() {
        if (mURLSRotated) {
            evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetURLsAlreadyRotated(%b)", mURLSRotated));
        }

        if (mBase64sRotated) {
            evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetBase64sAlreadyRotated(%b)", mBase64sRotated));
        }
    }

    /**
     * Completes an add-to-cart once image data is available. A null list means the host could not
     * supply it: the page is told, a dialog is shown and an error is logged. Otherwise matching
     * images gain a URL and auth header where they had none, join the priority queue, the page is
     * notified and uploads are released.
     */
    private void onReceivedCompletedImages(ArrayList<FFImage> images, String addingFrom, List<FFImage> requestData) {
        if (images == null) {
            // Back is re-enabled because the page's add-to-cart will not proceed.
            mDisableBackButton = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHideProcessing(false, "", false, false);

                    notifyWebsiteOfAddToCartFailure();

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.cannot_add_images_to_cart);
                    AlertDialog byeDialog = builder.create();
                    byeDialog.show();
                }
            });

            //Log the error
            String failedLogMessage = String.format("Failed to retrieve share from Contoso Cloud. User ID: %s. Device: %s.", userID, Build.MODEL);
            // Tokens of the requested images are appended so the log shows which content failed;
            // an exception while collecting them leaves the message without tokens.
            if (requestData != null) {
                try {
                    ArrayList<String> arrTokens = new ArrayList<>();
                    for (FFImage ffImage : requestData) {
                        arrTokens.add(ffImage.getUniqueIdentifier());
                    }

                    failedLogMessage += String.format(" Content tokens: %s", TextUtils.join(", ", arrTokens));
                } catch (Exception e) {
                    //Do nothing
                }
            }

            SPALogRequest logRequest = new SPALogRequest("Error", "", failedLogMessage, 0, "FujifilmSPASDKActivity");
            logQueue.addLog(logRequest);

            return;
        }

        // Completed images keyed by unique identifier; a repeated identifier keeps the last image.
        HashMap<String, FFImage> mapComplete = new HashMap<>();
        for (FFImage image : images) {
            mapComplete.put(image.getUniqueIdentifier(), image);
        }

        for (FFImage image : this.images) {
            if (mapComplete.containsKey(image.getUniqueIdentifier())) {
                FFImage imgComplete = mapComplete.get(image.getUniqueIdentifier());
                // Existing URLs win: only images without one take the supplied URL and its
                // authorization header together.
                if (image.url == null) {
                    image.url = imgComplete.url;
                    image.setAuthorizationHeader(imgComplete.getAuthorizationHeader());
                }

                // Matched images join the priority queue so they upload ahead of the rest.
                mPrioritizedImages.put(image.getUniqueIdentifier(), image);
            }
        }

        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImagesAddedToCart(%s)", toJavaScriptStringLiteral(addingFrom)));

        // The release is written under the same lock that startUploadToSPA reads it under.
        synchronized (this.mUploadWaitLock) {
            mShouldStartUploading = true;
        }

        // Start now when a start was deferred or no batch is running; an IN_PROGRESS batch picks
        // the prioritized images up from its success callbacks.
        if (mWaitingToUpload
                || mUploadsPhase == FFUploadPhase.COMPLETE
                || mUploadsPhase == FFUploadPhase.NOT_STARTED) {
            startNextBatchOfUploads();
        }
    }

    /**
     * Replaces the image list with the host's delayed list, assigns indices continuing from
     * highestImageIndex, puts images without a set into GLOBAL and opens the thumbnail gate. If
     * the page's init already arrived, thumbnails start here.
     */
    private void onReceivedThumbnailImages(ArrayList<FFImage> images) {
        this.images = images;

        for (FFImage ffImage : this.images) {
            ffImage.index = highestImageIndex++;

            List<String> userImageSet = ffImage.getUserImageSet();
            if(userImageSet.isEmpty()){
                ffImage.addUserImageSet("GLOBAL");
            }
        }

        // Gate and count change together under the lock that startCreatingBase64Thumbnails and
        // onPageFinished check.
        synchronized (this.mInitWaitLock) {
            this.mShouldInitiateThumbnails = true;
            this.mTotalImageCount = images.size();
        }

        if (this.mWaitingForInit) {
            startCreatingBase64Thumbnails();
        }
    }

    /**
     * Handles preserved-cart images returned by the host. Each is queued for upload with index -1
     * and for a unique-ID thumbnail, a batch starts if none is running, and parked hi-res requests
     * are replayed. A null list leaves the waiting flag set.
     */
    private void onReceivedExtraImagesFromCloud(ArrayList<FFImage> images) {
        if (images != null) {
            for (FFImage ffImage : images) {
                queuePendingUploadForMissingImage(ffImage);
                mThumbnailQueue.enqueueImage(this, ffImage, true);
            }

            if (this.mPrioritizedImages.size() > 0) {
                if (mUploadsPhase == FFUploadPhase.COMPLETE
                        || mUploadsPhase == FFUploadPhase.NOT_STARTED) {
                    startNextBatchOfUploads();
                }
            }

            // The flag is cleared and the requests replayed under the lock getHiResImageData uses
            // to park requests, so a request checked after this block is served directly.
            synchronized (mCloudPreservedCartLock) {
                mIsWaitingForPreservedCartImages = false;
                for (HiResRequest request : pendingCloudHiResRequests) {
                    webAppInterface.getHiResImageData(request.uid, true, request.apertureIndex, request.insetId);
                }
                pendingCloudHiResRequests.clear();
            }
        }
    }

    /**
     * Merges a picker result into images for the set named by newImageSet: members that were
     * picked stay, non-members that were picked join, unknown images are appended, and members not
     * picked leave the set. The page then receives the new images, the full list and the picked
     * UIDs, and the tray is refreshed.
     */
    private void onImagePickerFinished(ArrayList<FFImage> listImgs) {
        Log.d(TAG, String.format("Got %d images from the image picker", listImgs.size()));

        // New members take orderBy values after the current count; with 4 images, two new picks
        // get 4 and 5.
        int selCount = images.size();
        HashMap<String, FFImage> mapImages = new HashMap<>();
        HashMap<String, FFImage> mapImagesNotFound = new HashMap<>();

        synchronized (images) {
            // For PHOTOBOOK an image counts as a member only if it is both in the set and among
            // the picks; for other sets membership alone is enough.
            if(newImageSet.equals("PHOTOBOOK")){

                for (FFImage image : images) {
                    if (listImgs.contains(image) && image.getUserImageSet().contains(newImageSet)) {
                        mapImages.put(image.getUniqueIdentifier(), image);
                    } else {
                        mapImagesNotFound.put(image.getUniqueIdentifier(), image);
                    }
                }
            }else{
                for (FFImage image : images) {
                    if (image.getUserImageSet().contains(newImageSet)) {
                        mapImages.put(image.getUniqueIdentifier(), image);
                    } else {
                        mapImagesNotFound.put(image.getUniqueIdentifier(), image);
                    }
                }
            }
        }

        // Lowers the upload gate; nothing in this method raises it again.
        mShouldStartUploading = false;

        // Repeated picks are dropped before merging, keeping first occurrences.
        ArrayList<FFImage> arrImages = removeDuplicates(listImgs);
        ArrayList<FFImage> arrAddedImages = new ArrayList<>();
        for (FFImage image : arrImages) {
            if (mapImages.containsKey(image.getUniqueIdentifier())) {
                // A non-empty source from the picker replaces the stored one.
                if (image.getImageSource() != null && !image.getImageSource().isEmpty()) {
                    FFImage tmpImage = mapImages.get(image.getUniqueIdentifier());
                    tmpImage.setImageSource(image.getImageSource());
                }
                // Entries left in mapImages after this loop are members that were not picked.
                mapImages.remove(image.getUniqueIdentifier());
            } else if (mapImagesNotFound.containsKey(image.getUniqueIdentifier())){
                FFImage tmpImage = mapImagesNotFound.get(image.getUniqueIdentifier());
                tmpImage.addUserImageSet(newImageSet);
                // An existing image joining the set moves to the end of the order.
                tmpImage.orderBy = selCount++;
                if (image.getImageSource() != null && !image.getImageSource().isEmpty()) {
                    tmpImage.setImageSource(image.getImageSource());
                }
            } else{
                // An image not in the list yet gets the next order slot and index, joins the set
                // and is reported to the page as new.
                image.orderBy = selCount++;
                image.index = highestImageIndex++;
                image.addUserImageSet(newImageSet);
                images.add(image);
                arrAddedImages.add(image);
                if (mShouldStartUploading) {
                    this.mImagesToUploadNext.add(image);
                }
            }

        }

        //Get the UID's of images from the picker.
        List<String> arrImageUIDs = new ArrayList<>();
        for (FFImage imgNew : listImgs) {
            arrImageUIDs.add(imgNew.getUniqueIdentifier());
        }
        Gson gson = new Gson();
        String imageUIDsFromPicker = gson.toJson(arrImageUIDs);

        //Images no longer selected leave the current image set
        for (FFImage mapImage : mapImages.values()) {
            // Matched by unique identifier against the master list.
            for (FFImage image : images) {
                if (image.getUniqueIdentifier().equals(mapImage.getUniqueIdentifier()))
                    image.removeUserImageSet(newImageSet);
            }
        }

        //Give the new images to the javascript first
        String jsonNewImages = serializeFFImages(arrAddedImages);
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetUserImages('%s')", jsonNewImages));

        // The tray shows GLOBAL members in renumbered order; sortAndNormalize also rewrites
        // orderBy on every image object.
        List<FFImage> arrIncludedImages = filterByEnabled(sortAndNormalize(images));
        mTotalImageCount = images.size();

        mAdapter.updateImages(arrIncludedImages);

        String jsonAllImages = serializeFFImages(this.images);
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppUpdateUserImages('%s')", jsonAllImages));

        //Update the image set on the javascript.
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImagesSelectedFromImagePicker('%s')", imageUIDsFromPicker));

        // Only newly appended images need thumbnails.
        if (arrAddedImages.size() > 0) {
            for (FFImage image : arrAddedImages) {
                mThumbnailQueue.enqueueImage(this, image, false);
            }
        }

        if (mShouldStartUploading) {
            startNextBatchOfUploads();
        }
    }

    /**
     * Keeps images whose set list contains GLOBAL, preserving their order.
     */
    private List<FFImage> filterByEnabled(List<FFImage> allImages) {
        List<FFImage> arrEnabledImages = new ArrayList<>();
        for (FFImage image : allImages) {
            List<String> userImageSet = image.getUserImageSet();
            if (userImageSet.contains("GLOBAL"))
                arrEnabledImages.add(image);
        }

        return arrEnabledImages;
    }

    /**
     * Returns a sorted copy of the list with null orderBy first, then rewrites orderBy on the
     * shared image objects to 0..n-1. For orderBy [5, null, 2] the result order is null, 2, 5,
     * renumbered to 0, 1, 2.
     */
    private List<FFImage> sortAndNormalize(List<FFImage> allImages) {
        List<FFImage> arrEnabledImages = new ArrayList<>(allImages);

        //Images without an order come first
        Collections.sort(arrEnabledImages, new Comparator<FFImage>() {
            @Override
            public int compare(FFImage ffi1, FFImage ffi2) {
                Integer i1 = ffi1.orderBy;
                Integer i2 = ffi2.orderBy;
                if (i1 == null) {
                    return i2 == null ? 0 : -1;
                } else if (i2 == null) {
                    return 1;
                } else {
                    return i1 - i2;
                }
            }
        });

        for (int i = 0; i < arrEnabledImages.size(); i++) {
            FFImage ffi = arrEnabledImages.get(i);
            ffi.orderBy = i;
        }

        return arrEnabledImages;
    }

    /**
     * Queues an image that is not in images: index -1 makes upload results address it by unique
     * identifier, it joins the priority queue, and getFFImagebyID can find it among the
     * preserved-cart images.
     */
    private void queuePendingUploadForMissingImage(FFImage ffi) {
        ffi.index = -1;
        mPrioritizedImages.put(ffi.getUniqueIdentifier(), ffi);
        imagesFromPreservedCart.add(ffi);
    }

    /**
     * Finds an image by unique identifier ignoring case, searching images first and then the
     * preserved-cart list; returns null when neither holds it.
     */
    private FFImage getFFImagebyID(String ffiUID) {
        FFImage result = null;
        for (FFImage ffi : images) {
            if (ffi.getUniqueIdentifier().equalsIgnoreCase(ffiUID)) {
                result = ffi;
                break;
            }
        }

        if (result == null) {
            for (FFImage ffi : imagesFromPreservedCart) {
                if (ffi.getUniqueIdentifier().equalsIgnoreCase(ffiUID)) {
                    result = ffi;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Creates the tray as a horizontal RecyclerView whose height is the screen width divided by
     * the span, builds its adapter and hides it; showHideImageTray attaches the adapter when the
     * page asks for the tray.
     */
    private void setupImageTray(int screenWidth) {
        int traySpan = IMAGE_TRAY_SPAN_NON_MDPI;
        int screenDensity = SPAHelper.GetScreenDensity(mContext);
        // Above medium density the span is 5, otherwise 6; the first assignment is always
        // overwritten here.
        if (screenDensity > DisplayMetrics.DENSITY_MEDIUM) {
            traySpan = IMAGE_TRAY_SPAN_NON_MDPI;
        } else {
            traySpan = IMAGE_TRAY_SPAN_MDPI;
        }
        int imageHeight = screenWidth / traySpan;

        mRecyclerView = findViewById(R.id.imageTray);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.height = imageHeight;
        mRecyclerView.setLayoutParams(params);

        // This adapter holds all images, not only GLOBAL ones; showHideImageTray filters when it
        // rebuilds the adapter.
        List<FFImage> arrEnabledImages = sortAndNormalize(images);
        mAdapter = new ImageTrayAdapter(arrEnabledImages, imageHeight, mShouldShowAddMorePhotosButton, this, useBroadcastForThumbnail, brandingInfo);

        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the tray with the page's height and padding, given in dp. Showing positions
     * the tray with a bottom margin and rebuilds the adapter when the height changed; hiding
     * detaches the adapter and clears the image loader's memory cache.
     */
    private void showHideImageTray(boolean show, int trayHeight, int trayPadding) {
        if (show) {
            mRecyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            // Bottom margin is the WebView height minus (height + padding) times density; an
            // 1800-pixel WebView with height 80 and padding 20 at density 3 gets 1800 - 300 = 1500
            // pixels.
            mlp.setMargins(0, 0, 0, (int) ((findViewById(R.id.webView).getHeight() - ((trayHeight + trayPadding) * density))));
            int trayHeightIntValue = (int) (trayHeight * density);
            if (params.height != trayHeightIntValue) {
                params.height = trayHeightIntValue;
                // The adapter is detached before the size change, and a new one is built from
                // GLOBAL images at the new height.
                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutParams(params);
                mAdapter = new ImageTrayAdapter(filterByEnabled(sortAndNormalize(images)), trayHeightIntValue, mShouldShowAddMorePhotosButton, this, useBroadcastForThumbnail, brandingInfo);
            }

            boolean adapterSame = mRecyclerView.getAdapter() == mAdapter;
            if (!adapterSame) {
                mRecyclerView.setAdapter(mAdapter);
            }

            // A scroll listener is added on every show; the hide branch clears all scroll
            // listeners.
            mRecyclerView.addOnScrollListener(new NewPauseOnScrollListener(ImageLoader.getInstance(), true, false));
        } else {
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.setAdapter(null);
            mRecyclerView.setVisibility(View.GONE);

            //clear cached thumbnails since we no longer need them
            ImageLoader.getInstance().clearMemoryCache();
        }

        // Pause/Resume thumb queue
        if(mThumbnailQueue!=null){
            // The thumbnail queue pauses while the tray is visible and resumes when it is hidden.
            if(show){
                mThumbnailQueue.pause();
            } else {
                mThumbnailQueue.resume();
            }
        }

    }

    /**
     * Maps a drop point from pixels to dp and requests a hi-res image for the aperture it hits.
     * With more than one aperture from the page, the first frame containing the point wins and its
     * index and id are used; otherwise the single aperture is tested with index 0. A selected
     * index of -1 sends nothing.
     */
    @Override
    public void onDragComplete(float x, float y, int selectedImageIndex) {
        float displayDensity = getResources().getDisplayMetrics().density;

        // Get the density and apply it to the point.
        x /= displayDensity;
        // A drop at (600, 900) pixels on a density-3 screen is tested as (200, 300) dp.
        y /= displayDensity;

        // Get bounds and check if (x,y) is within bounds
        if (mFromWebBoundsOfApertures!=null && mFromWebBoundsOfApertures.length() > 1 ) {
            for(int i = 0; i < mFromWebBoundsOfApertures.length(); i++) {
                try {
                    JSONObject frame = mFromWebBoundsOfApertures.getJSONObject(i);
                    // Each frame is copied into the single-aperture fields, so after a scan they
                    // hold the last frame tested.
                    mFromWebApertureX = BigDecimal.valueOf(frame.getDouble("x")).floatValue();
                    mFromWebApertureY = BigDecimal.valueOf(frame.getDouble("y")).floatValue();
                    mFromWebApertureWidth = BigDecimal.valueOf(frame.getDouble("w")).floatValue();
                    mFromWebApertureHeight = BigDecimal.valueOf(frame.getDouble("h")).floatValue();
                    String insetID = frame.getString("id");

                    // All four edges are inclusive.
                    if(x >= mFromWebApertureX && x <= (mFromWebApertureX + mFromWebApertureWidth) && y >= mFromWebApertureY && y <= (mFromWebApertureY + mFromWebApertureHeight)){
                        // If (x,y) is within the bounds pass to the webview
                        if(selectedImageIndex != -1){
                            webAppInterface.getHiResImageData(String.valueOf(selectedImageIndex), false, i, insetID);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed frame is logged and the scan continues with the next one.
                    Log.d(TAG, "JSON Exception: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // Single aperture bounds check
            if(x >= mFromWebApertureX && x <= (mFromWebApertureX + mFromWebApertureWidth) && y >= mFromWebApertureY && y <= (mFromWebApertureY + mFromWebApertureHeight)) {
                if (selectedImageIndex != -1) {
                    webAppInterface.getHiResImageData(String.valueOf(selectedImageIndex), false, 0, mInsetID);
                }
            }

        }
    }

    /**
     * The tray's add button does not open the picker itself; it asks the page through
     * fromAppRequestImagesInCart.
     */
    @Override
    public void onAddMorePhotosTapped() {
        evaluateJavaScriptOnUIThread("fromAppRequestImagesInCart()");
    }

    /**
     * Builds each dialog once, guarded by a null check, so it can run from both onStart and
     * onCreateHelper. Most dismiss listeners re-enable the WebView touches that canShowDialog
     * disabled.
     */
    private void initDialogs() {
        if (cancelDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            // Yes ends the SDK as a user cancel; No only dismisses.
            builder.setPositiveButton(R.string.yes_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                }
            });
            builder.setNegativeButton(R.string.no_txt, null);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });

            builder.setMessage(R.string.are_you_sure_txt);

            cancelDialog = builder.create();
            cancelDialog.setCancelable(false);
        }

        if (pleaseWaitDialog == null) {
            View dialogView;
            LayoutInflater inflater = LayoutInflater.from(FujifilmSPASDKActivity.this);
            dialogView = inflater.inflate(R.layout.progress_bar_indeterminate, null);
            pleaseWaitDialog = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this)
                    .setMessage(R.string.wait_msg)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mShouldDisableWebview = false;
                        }
                    })
                    .setView(dialogView)
                    .create();
            pleaseWaitDialog.setCancelable(false);

            // While the wait dialog is in front it receives back presses, so this listener repeats
            // the back handling of onBackPressed on key release.
            pleaseWaitDialog.setOnKeyListener(
                    new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            // Override behavior whenever it's BACK press
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                if (isInitialPage) {
                                    mExitedWithBack = true;
                                    // Make sure that we are not showing dialogs on top of each other.
                                    if (canShowDialog(cancelDialog)) {

                                        if (suppressExitDialogOnBack) {
                                            // just exit
                                            finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                                        } else {
                                            // present dialog
                                            cancelDialog.show();
                                        }

                                    }
                                } else  //don't let the user go back if the policy is set and we are on the checkout screen
                                {
                                    // On the Checkout title, matched as exact text, a disabled
                                    // back button leaves the key unhandled; otherwise the page
                                    // goes back if the WebView has history.
                                    if (mDisableBackButton && toolbarManager.getTitleText().equals("Checkout"))
                                        return false;   //don't leave!


                                    // otherwise let the web app handle going back
                                    if (!mDisableBackButton && webView.canGoBack()) {
                                        evaluateJavaScriptOnUIThread("fromAppGoBack()");
                                        return true;
                                    }
                                }

                            }
                            return false;
                        }
                    });
        }

        if (lostConnectionDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            View dialogView = LayoutInflater.from(FujifilmSPASDKActivity.this).inflate(R.layout.progress_bar_indeterminate, null);

            int padding = getResources().getDimensionPixelOffset(R.dimen.progress_bar_padding);

            // Padding on the top and sides only.
            dialogView.setPadding(padding,padding, padding, 0);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(R.string.exit_shop_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                }
            });

            builder.setCancelable(false);
            builder.setView(dialogView);
            lostConnectionDialog = builder.setMessage(R.string.no_internet_error_msg).create();
        }

        if (fatalErrorDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
                }
            });
            fatalErrorDialog = builder.setMessage(R.string.handle_fatal_error).create();


            // Reset when the dialog is first built.
            mIsShowingFatalErrorDialog = false;
            // Showing the fatal dialog closes every other dialog.
            fatalErrorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dismissAllDialogsBut(fatalErrorDialog);
                }
            });
            // This listener replaces the one set on the builder, so dismissing the fatal dialog
            // clears only mIsShowingFatalErrorDialog.
            fatalErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsShowingFatalErrorDialog = false;
                }
            });
        }
        if (mLocationServicesGPSOnlyDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // Opens location settings; without a settings activity the dialog just closes.
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException ex) {
                        dialog.dismiss();
                    }
                }
            });
            mLocationServicesGPSOnlyDialog = builder.setMessage(R.string.location_services_gps_msg).create();
        }
        if (mLocationServicesDisabledDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch(ActivityNotFoundException ex) {
                        dialog.dismiss();
                    }
                }
            });
            mLocationServicesDisabledDialog = builder.setMessage(R.string.location_services_disabled_msg).create();
        }
        if (mLocationPermissionDeniedDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's details screen, where the location permission can be
                        // granted again.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch(ActivityNotFoundException ex) {
                        dialog.dismiss();
                    }
                }
            });
            mLocationPermissionDeniedDialog = builder.setMessage(R.string.location_permission_denied_msg).create();
        }

        if (mLocationFixErrorDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mLocationFixErrorDialog = builder.setMessage(R.string.location_fix_error_msg).create();
        }

        if (mStoragePermissionDeniedDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // A storage denial exits the SDK with FATAL_ERROR.
                    finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
                }
            });

            mStoragePermissionDeniedDialog = builder.setMessage(R.string.storage_permission_denied_msg).create();
        }

        if (mCameraPermissionDeniedDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mCameraPermissionDeniedDialog = builder.setMessage(R.string.camera_permission_denied_msg).create();
        }
    }

    /**
     * Creates the ToolbarManager with the branding font when one is set, -1 meaning none, and sets
     * it up with the branding's title alignment.
     */
    private void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.fujifilm_sdk_toolbar);

        if (brandingInfo.getFontResourceId() != -1) {
            Typeface typeface = ResourcesCompat.getFont(FujifilmSPASDKActivity.this, brandingInfo.getFontResourceId());

            toolbarManager = new ToolbarManager(toolbar, this, typeface);
        } else {
            toolbarManager = new ToolbarManager(toolbar, this);
        }

        toolbarManager.setup(this, brandingInfo.titleCentered);
    }

    /**
     * Serializes images with CustomFFImageSerializer, the format the page receives in
     * fromAppGetUserImages and fromAppUpdateUserImages.
     */
    private String serializeFFImages(List<FFImage> images) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FFImage.class, new CustomFFImageSerializer());
        Gson gson = gsonBuilder.create();
        return gson.toJson(images);
    }

    /**
     * Sends the full image list to the page once per instance; later calls return at once.
     */
    private void sendUserImagesToWebsite() {
        if (sentUserImagesToWebsite) {
            return;
        }
        sentUserImagesToWebsite = true;
        String sdkPhotos = serializeFFImages(images);

        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetUserImages('%s')",
                sdkPhotos));
    }

    /**
     * Releases what the activity registered: the JavaScript bridge, both timers, location updates,
     * local receivers, the thumbnail queue, running uploads and dialogs, then broadcasts
     * ACTION_SDK_STOPPED to the host.
     */
    @Override
    protected void onDestroy() {
        mActive = false;
        mActivityActive = false;
        Log.d(TAG, "onDestroy");
        if (webView != null) {
            webView.removeJavascriptInterface(WEB_APP_INTERFACE_NAME);
        }

        if (mLocationRequestTimeoutTimer != null) {
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }

        if (mWebViewLoadTimeoutTimer != null) {
            mWebViewLoadTimeoutTimer.cancel();
        }

        if (mLocationManager != null && mLocationListener != null) {
            stopLocationListener();
        }

        if (useBroadcastForThumbnail || useBroadcastForPreview) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mThumbnailBroadcastReceiver);
        }
        // LocalBroadcastManager ignores a receiver that was never registered, so this runs even
        // when the picker was not opened.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mImagePickerBroadcastReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdditionalDataResponseBroadcastReceiver);
        if (mThumbnailQueue != null) {
            mThumbnailQueue.destroy();
            mThumbnailQueue = null;
        }

        cancelAllAsyncTasks();
        dismissAllDialogsBut(null);

        Log.d(TAG, "sending broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SDK_STOPPED"));

        super.onDestroy();
    }

    /**
     * Cancels, with interruption, only the upload tasks still RUNNING; pending and finished tasks
     * are left alone.
     */
    private void cancelAllAsyncTasks() {
        if (mUploadTasks == null) {
            return;
        }
        for (SPAUploadTask task : mUploadTasks) {

            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    /**
     * Any exception from unregistering the connectivity receiver is ignored.
     */
    @Override
    protected void onPause() {
        mIsPaused = true;
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }


        if (webView != null) {
            webView.setOnDragListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        mIsPaused = false;
        // A picker request deferred while paused is opened here through the one-argument overload.
        if (mShouldShowImagePickerOnResume) {
            mShouldShowImagePickerOnResume = false;
            showImagePickerForImages(mImagePickerImageIndices);
            mImagePickerImageIndices = null;
        }

        super.onResume();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (webView != null) {
            webView.setOnDragListener(mDragListener);
        }
    }

    /**
     * Handles two returns: a picked contact is looked up and sent as user info, and a card scan
     * result is passed to the page.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CONTACT_PICKER) {
            Log.d(TAG, "We got contacts");
            if (resultCode == RESULT_OK) {
                // The contact ID is the last path segment of the returned URI.
                Uri contactData = data.getData();
                String id = contactData.getLastPathSegment();

                FFUserInfo userInfo = SPAAdressHelper.getContactInfo(id, this);

                sendUserInfo(userInfo);
            }
        }
        // result of the credit card scan
        if (requestCode == CARD_IO_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                // Card number, expiry month and year and CVV go to the page's
                // fromAppCreditCardDetails.
                evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppCreditCardDetails('%s', %d, %d, '%s')",
                        scanResult.cardNumber,
                        scanResult.expiryMonth,
                        scanResult.expiryYear,
                        scanResult.cvv));
            }
        }
    }

    /**
     * A recreated instance skipped setup in onCreate, so it is closed here: without storage
     * permission the storage dialog is shown, whose OK finishes with FATAL_ERROR; otherwise the
     * WebView is torn down and the SDK finishes with FATAL_ERROR.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mStoragePermissionDeniedDialog.show();
        } else {
            // finish the activity
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.removeJavascriptInterface(WEB_APP_INTERFACE_NAME);
                        webView.setWebChromeClient(null);
                        webView.setWebViewClient(null);
                        if (!webSiteDidFinishLoading && isInitialPage) {
                            webView.loadUrl("about:blank");
                        }

                    }
                    cancelAllAsyncTasks();
                    finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
                }
            });
        }
    }

    /**
     * Handles back in priority order: a custom left toolbar button off the initial page, a cart
     * URL when cart-back closes the SDK, the initial page's cancel flow, the order-complete state
     * with header buttons hidden, and otherwise the page's own back unless it is disabled.
     */
    @Override
    public void onBackPressed() {

        if (toolbarManager.isCustomLeftButton() && !isInitialPage) {
            toolbarManager.pressLeftButton();
        } else if (shouldBackButtonCloseSDK(webView)) {
            finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
        } else if (isInitialPage) {
            mExitedWithBack = true;
            if (cancelDialog != null && canShowDialog(cancelDialog)) {
                if (suppressExitDialogOnBack) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                } else {
                    cancelDialog.show();
                }
            } else {
                // When another dialog is already showing on the initial page, the SDK finishes
                // with FATAL_ERROR instead of prompting.
                finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
            }
        } else if (shouldHideHeaderButtons) {
            mExitedWithBack = true;
            finishActivityWithSDKStatus(FFSDKStatusCode.ORDER_COMPLETE, orderId);
        } else if (!mDisableBackButton) {
            evaluateJavaScriptOnUIThread("fromAppGoBack()");
        }
    }

    /**
     * True only when the cart-back option is on and the current URL contains "#cart"; a missing
     * WebView or URL gives false.
     */
    private Boolean shouldBackButtonCloseSDK(WebView webView){
        Boolean retVal = false;

        if (webView == null) {
            return retVal;
        }

        String url = webView.getUrl();

        if (url == null) {
            return retVal;
        }

        if (shoppingCartBackButtonClosesSDK && url.contains("#cart")){
            retVal = true;
        }

        return retVal;
    }

    /**
     * Dismisses each dialog except the given one; null dismisses all. Keeping cancelDialog also
     * keeps the wait and text progress dialogs, so the cancel prompt can appear over a progress
     * dialog.
     */
    private void dismissAllDialogsBut(Dialog except) {

        // && binds before ||, so this reads: null, or neither the wait dialog nor cancelDialog.
        if (except == null || !except.equals(pleaseWaitDialog) && !except.equals(cancelDialog)) {
            if (pleaseWaitDialog != null) {
                pleaseWaitDialog.dismiss();
            }
        }

        if (except == null || !except.equals(progressDialogWithText) && !except.equals(cancelDialog)) {
            if (progressDialogWithText != null) {
                progressDialogWithText.dismiss();
            }
        }

        if (except == null || !except.equals(lostConnectionDialog)) {
            if (lostConnectionDialog != null) {
                lostConnectionDialog.dismiss();
            }
        }

        if (except == null || !except.equals(cancelDialog)) {
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
        }

        if (except == null || !except.equals(mShowAlertDialog)) {
            if (mShowAlertDialog != null) {
                mShowAlertDialog.dismiss();
            }
        }

        if (except == null || !except.equals(fatalErrorDialog)) {
            if (fatalErrorDialog != null) {
                fatalErrorDialog.dismiss();
            }
        }
        if (except == null || !except.equals(mLocationFixErrorDialog)) {
            if (mLocationFixErrorDialog != null) {
                mLocationFixErrorDialog.dismiss();
            }
        }
        if (except == null || !except.equals(mLocationPermissionDeniedDialog)) {
            if (mLocationPermissionDeniedDialog != null) {
                mLocationPermissionDeniedDialog.dismiss();
            }
        }
        if (except == null || !except.equals(mCameraPermissionDeniedDialog)) {
            if (mCameraPermissionDeniedDialog != null) {
                mCameraPermissionDeniedDialog.dismiss();
            }
        }
        if (except == null || !except.equals(mLocationServicesDisabledDialog)) {
            if (mLocationServicesDisabledDialog != null) {
                mLocationServicesDisabledDialog.dismiss();
            }
        }
        if (except == null || !except.equals(mStoragePermissionDeniedDialog)) {
            if (mStoragePermissionDeniedDialog != null) {
                mStoragePermissionDeniedDialog.dismiss();
            }
        }
        if (except == null || !except.equals(mLocationServicesGPSOnlyDialog)) {
            if (mLocationServicesGPSOnlyDialog != null) {
                mLocationServicesGPSOnlyDialog.dismiss();
            }
        }

    }

    // Returns false while another dialog is showing; otherwise marks the web view to be disabled.
    private synchronized boolean canShowDialog(Dialog dialog) {
        // The wait dialog does not block cancelDialog, mShowAlertDialog or a null argument's own
        // case, so these can appear over it; each other showing dialog in the checks below blocks
        // any dialog but itself.
        if (dialog == null || !dialog.equals(pleaseWaitDialog) && !dialog.equals(cancelDialog)
                && !dialog.equals(mShowAlertDialog)) {
            if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(lostConnectionDialog)) {
            if (lostConnectionDialog != null && lostConnectionDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(cancelDialog)) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(mShowAlertDialog)) {
            if (mShowAlertDialog != null && mShowAlertDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(fatalErrorDialog)) {
            if (fatalErrorDialog != null && fatalErrorDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(mLocationFixErrorDialog)) {
            if (mLocationFixErrorDialog != null && mLocationFixErrorDialog.isShowing()) {
                return false;
            }
        }
        if (dialog == null || !dialog.equals(mLocationPermissionDeniedDialog)) {
            if (mLocationPermissionDeniedDialog != null && mLocationPermissionDeniedDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(mCameraPermissionDeniedDialog)) {
            if (mCameraPermissionDeniedDialog != null && mCameraPermissionDeniedDialog.isShowing()) {
                return false;
            }
        }

        if (dialog == null || !dialog.equals(mLocationServicesDisabledDialog)) {
            if (mLocationServicesDisabledDialog != null && mLocationServicesDisabledDialog.isShowing()) {
                return false;
            }
        }

        // A true result also disables WebView touches until some dialog's dismiss listener clears
        // the flag.
        mShouldDisableWebview = true;

        return true;
    }

    /**
     * Starts thumbnails once the host's images are in. If the gate is closed it records that init
     * is waiting and returns; otherwise it sends the image list to the page, queues every image
     * and resumes the queue.
     */
    private void startCreatingBase64Thumbnails() {
        synchronized (mInitWaitLock) {
            if (!mShouldInitiateThumbnails) {
                mWaitingForInit = true;
                return;
            }
        }

        sendUserImagesToWebsite();

        if (mTotalImageCount > 0 && images.size() > 0) {
            Log.d(TAG, "Start Creating Thumbnails");
            for (FFImage ffImage : images) {
                mThumbnailQueue.enqueueImage(mContext, ffImage, false);
            }
        }

        if (mThumbnailQueue != null) {
            mThumbnailQueue.resume();
        }
    }

    private void prioritizeUpload() {
        for (String id : mImagesToCheckout) {
            // Checkout IDs are positions in images; a non-numeric ID throws NumberFormatException.
            int index = Integer.parseInt(id);
            FFImage image = images.get(index);

            if (image != null && image.imageUploadStatus != FFImageUploadStatus.FINISHED &&
                    !mPrioritizedImages.containsKey(image.getUniqueIdentifier())) {
                mPrioritizedImages.put(image.getUniqueIdentifier(), image);
            }
        }

        Log.d(TAG, String.format("Prioritized Images size %d ", mPrioritizedImages.size()));

        // The cart is reported without uploading only when all four collections are empty.
        if (mPrioritizedImages.isEmpty() && mImagesToCheckout.isEmpty() &&
                mImagesToUpload.isEmpty() && mImagesToUploadNext.isEmpty()) {
            Log.d(TAG, "No images to prioritize");
            onFinishedUploadingImagesInCart();
        } else {
            mShouldStartUploading = true;
            startUploadToSPA();
        }
    }

    /**
     * Configures the shared ImageLoader: an unlimited disk cache in its own cache directory, three
     * FIFO threads, in-memory images capped at 360x360, placeholder and broken-image drawables and
     * a 300 ms fade. It also builds the exact-scale options used for mid-res previews.
     */
    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "cloud-thumbnail-cache");
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageOnFail(R.drawable.img_broken_media)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheExtraOptions(360, 360)
                .build();
        ImageLoader.getInstance().init(config);
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(false)
                .build();
    }

    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    /**
     * The exit button is not a back press, so an exit from here counts as "Cancel Button".
     */
    @Override
    public void onToolbarExitPressed() {
        if (mDisableCancelButton)
            return;
        mExitedWithBack = false;
        // put up dialog if they try to close before checking out or canceling upload
        if (canShowDialog(cancelDialog)) {
            dismissAllDialogsBut(cancelDialog);
            cancelDialog.show();
        }
    }

    /**
     * Runs scripts attached to custom toolbar buttons.
     */
    @Override
    public void evaluateToolbarActionJs(String script) {
        evaluateJavaScriptOnUIThread(script);
    }

    /**
     * Starts one upload task per prioritized image and per queued image on a new fixed pool. It
     * consumes the gate: a closed gate records mWaitingToUpload and returns, an open one is closed
     * for the next caller. With no images at all it finishes with NO_VALID_IMAGES unless photos
     * can still be added.
     */
    private void startUploadToSPA() {
        synchronized (mUploadWaitLock) {
            if (!mShouldStartUploading) {
                mWaitingToUpload = true;
                Log.w(TAG, "Waiting for uploads to start due to missing data from integrator.");
                return;
            } else {
                mShouldStartUploading = false;
            }
        }
        // A config limit of 4 gives 4 threads; a limit of 0 on a 4-core device gives max(8, 10) =
        // 10.
        int poolSize = sdkConfig.FileUploadConcurrencyLimit > 0
                ? sdkConfig.FileUploadConcurrencyLimit
                : Math.max(CPU_COUNT * 2, 10);
        mUploadsPhase = FFUploadPhase.IN_PROGRESS;
        Log.d(TAG, "Starting Upload");
        if (images.size() + imagesFromPreservedCart.size() > 0) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
            for (SPAUploadTask uploadTask : mUploadTasks) {
                if (uploadTask != null) {
                    uploadTask.getStatus();
                }
            }

            // Process prioritized images first
            for (FFImage image : mPrioritizedImages.values()) {
                // A null entry marks the phase COMPLETE.
                if (image != null) {
                    mLastUploadedImageID = image.getUniqueIdentifier();
                    SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, image, this, mContext, logQueue);
                    task.executeOnExecutor(executor);
                    mUploadTasks.add(task);
                } else {
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            }

            for (FFImage image : mImagesToUpload) {
                if (image != null) {
                    mLastUploadedImageID = image.getUniqueIdentifier();
                    SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, image, this, mContext, logQueue);
                    task.executeOnExecutor(executor);
                    mUploadTasks.add(task);
                } else {
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            }
            // shutdown lets the queued tasks run to completion but accepts no new ones; retries
            // and follow-up tasks use AsyncTask's shared pool instead.
            executor.shutdown();
        } else {
            Log.d(TAG, String.format("startUpload: Should show add more photos: %s", mShouldShowAddMorePhotosButton ? "True" : "False"));
            if (!mShouldShowAddMorePhotosButton) {
                finishActivityWithSDKStatus(FFSDKStatusCode.NO_VALID_IMAGES);
                return;
            }
        }
    }

    /**
     * Moves waiting images into the current batch, then starts it, still subject to the upload
     * gate.
     */
    private void startNextBatchOfUploads() {
        mImagesToUpload.addAll(mImagesToUploadNext);
        mImagesToUploadNext.clear();
        startUploadToSPA();
    }

    /**
     * Preserved-cart thumbnails are addressed by unique identifier, others by image index.
     */
    @Override
    public void onFinishedCreatingThumbnail(FFImage image, String thumbnail, boolean isPreservedCart) {
        Log.d(TAG, String.format("Created a thumbnail for image at index %d", image.index));
        String script = null;
        // use this url to assign to the thumbnail in the gallery
        if (isPreservedCart) {
            script = String.format(Locale.US, "fromAppGetThumbnailWithUniqueId('%s','%s')", thumbnail, image.getUniqueIdentifier());
        } else {
            script = String.format(Locale.US, "fromAppGetThumbnail('%s',%d)", thumbnail, image.index);
        }
        evaluateJavaScriptOnUIThread(script);
    }

    /**
     * Exit without an order reference.
     */
    private void finishActivityWithSDKStatus(FFSDKStatusCode statusCode) {
        finishActivityWithSDKStatus(statusCode, "");
    }

    /**
     * Ends the SDK: tells the page it is exiting, cancels uploads, stops loading, sends the exit
     * analytics broadcast when an exit point is known, then sets the result and broadcasts the
     * status before finishing.
     */
    private void finishActivityWithSDKStatus(FFSDKStatusCode statusCode, String orderRef) {
        Log.d(TAG, "finishActivityWithSDKStatus " + statusCode.toString() + " " + statusCode.getValue());
        if (webView != null) {
            evaluateJavaScriptOnUIThread("fromAppExiting()");
        }
        cancelAllAsyncTasks();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.stopLoading();
                }
            }
        });

        // Exit State for Back Button
        int exitMethod = 0;
        // Exit method codes: 1 for ORDER_COMPLETE not reached by back, 0 for any back exit, 2
        // otherwise; mExitMethod gets the matching label.
        if (statusCode == FFSDKStatusCode.ORDER_COMPLETE && !mExitedWithBack) {
            mExitMethod = "Done Button";
            exitMethod = 1;
        } else if (mExitedWithBack) {
            mExitMethod = "Back Button";
            exitMethod = 0;
        } else {
            mExitMethod = "Cancel Button";
            exitMethod = 2;
        }

        // Send local broadcast with analytics event
        if (!mExitPoint.isEmpty() && !mExitMethod.isEmpty()) {
            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_EXIT");
            intent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", mItemsPurchased);
            intent.putExtra("EXTRA_EXIT_POINT", mExitPoint);
            intent.putExtra("EXTRA_PROMO_CODE", mPromoCodeUsed);
            intent.putExtra("EXTRA_DELIVERY_TYPE", mDeliveryType);
            intent.putExtra("EXTRA_ENTRY_POINT", mEntryPoint);
            intent.putExtra("EXTRA_PICKUP_LOCATION", mPickupLocation);
            intent.putExtra("EXTRA_EXIT_METHOD", mExitMethod);
            intent.putExtra("EXTRA_ADDRESS_VALIDATION_ERRORS", mAddressValidationErrors);
            Log.d(TAG, "Cancel Broadcast Sent");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        // Continue with the exit
        mShouldCancelUpload = true;
        mDisableBackButton = false;
        dismissAllDialogsBut(null);
        Intent intent = new Intent();
        intent.putExtra("STATUS_CODE", statusCode.getValue());
        intent.putExtra("STATUS_MESSAGE", FFSDKStatusCode.GetMessage(statusCode, this, orderRef));
        if (promoError != -1) {
            intent.putExtra("PROMO_ERROR", promoError);
        }
        intent.putExtra("EXTRA_EXIT_METHOD", exitMethod);
        // The outcome is carried in STATUS_CODE and STATUS_MESSAGE, not in the result code.
        setResult(RESULT_CANCELED, intent); // Result always cancelled

        // Send Exit Result as a broadcast
        Intent intentBroadcast = new Intent("FUJIFILM_SPA_ACTION_CLOSED_PHOTO_SERVICE");
        intentBroadcast.putExtra("STATUS_CODE", statusCode.getValue());
        intentBroadcast.putExtra("STATUS_MESSAGE", FFSDKStatusCode.GetMessage(statusCode, this, orderRef));
        intentBroadcast.putExtra("EXTRA_EXIT_METHOD", exitMethod);
        // mContext is null when the activity finishes before onCreateHelper set it.
        if (mContext == null)
            mContext = this;
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroadcast);

        // From API 21, finishAndRemoveTask also removes the task from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Retries a failed upload once: an image's second failure shows an error dialog. A first
     * failure with HTTP 408 retries after 5 seconds; any other first failure retries at once on
     * AsyncTask's shared pool.
     */
    @Override
    public void onErrorUploadingImage(FFImage image) {
        image.uploadTryCount++;
        image.imageUploadStatus = FFImageUploadStatus.FAILED;
        // uploadTryCount is 1 after the first failure, so the second failure of the same image
        // reaches this branch.
        if (image.uploadTryCount > 1) {
            Log.e(TAG, String.format("Upload failed %d times for image: %s\nshow FATAL_ERROR dialog", image.uploadTryCount, image.getUniqueIdentifier()));
            FFSDKStatusCode code = FFSDKStatusCode.FATAL_ERROR;
            // Stage shows detailed messages by resource ID; other environments map to NO_INTERNET
            // when offline or timed out, else FATAL_ERROR.
            if (mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
                if (SPAHelper.IsConnectedToInternet(this) && image.imageUploadStatusCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    putUpMessage(R.string.upload_failed_stage);
                } else {
                    putUpMessage(R.string.no_internet_upload_failure_stage);
                }
            } else {
                if (!SPAHelper.IsConnectedToInternet(this) || image.imageUploadStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    code = FFSDKStatusCode.NO_INTERNET;
                }
                putUpMessage(code);
            }
            return;
        } else if (image.imageUploadStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) { // timed out: retry after a 5 second delay
            final FFImage imageReference = image;
            // Each delayed retry gets its own Timer, and the task is created on that timer's
            // thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, imageReference, FujifilmSPASDKActivity.this, mContext, logQueue);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mUploadTasks.add(task);
                }
            }, 5000L);
        } else {
            SPAUploadTask task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, image, this, mContext, logQueue);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mUploadTasks.add(task);
        }
    }

    /**
     * Advances the queues after one image succeeds. Under mUploadQueueLock it removes the image
     * from all queues, tells the page where the image now lives, reports the cart once the
     * priority queue empties during checkout, then starts the next batch or the next not-started
     * image, preferring prioritized ones.
     */
    @Override
    public void onSuccessUploadingImage(FFImage image) {
        if (mShouldCancelUpload) {
            Log.d(TAG, String.format("Upload cancelled, uploaded %d out of %d images to SPA", mImageUploadCount, mTotalImageCount));
        } else {
            synchronized (mUploadQueueLock) {
                ++mImageUploadCount;
                boolean removedFromImagesToUpload = mImagesToUpload.remove(image);
                boolean removedFromImagesToUploadNext = mImagesToUploadNext.remove(image);
                // An image found only in the next-batch list was not counted yet, so the total
                // grows by one.
                if (removedFromImagesToUploadNext && !removedFromImagesToUpload) {
                    mTotalImageCount++;
                }
                FFImage priorityImage = mPrioritizedImages.remove(image.getUniqueIdentifier());
                if (removedFromImagesToUpload || removedFromImagesToUploadNext || priorityImage != null) {
                    String uri;
                    // Index -1 marks preserved-cart images, which the page knows by unique
                    // identifier.
                    if (image.index > -1) {
                        uri = String.format(Locale.US, "fromAppGetUploadedImage(%d,'%s', %d, %d)", image.index, image.getmSPAUrl(), image.getImageWidth(), image.getImageHeight());
                    } else {
                        uri = String.format(Locale.US, "fromAppGetUploadedImageForUniqueIdentifier('%s', '%s', %d, %d)", image.getUniqueIdentifier(), image.getmSPAUrl(), image.getImageWidth(), image.getImageHeight());
                    }

                    evaluateJavaScriptOnUIThread(uri);
                }
                if (mIsUserCheckingOut && (mPrioritizedImages.isEmpty())) {
                    onFinishedUploadingImagesInCart();
                }
                // With both current queues empty, the next batch is promoted if it has images,
                // else the phase becomes COMPLETE.
                if (mImagesToUpload.size() <= 0 && mPrioritizedImages.size() <= 0 ) {
                    if (mImagesToUploadNext.size() > 0) {
                        mUploadsPhase = FFUploadPhase.READY_FOR_NEXT_BATCH;
                        startNextBatchOfUploads();
                    } else {
                        mUploadsPhase = FFUploadPhase.COMPLETE;
                    }
                } else {
                    if (!removedFromImagesToUpload && !removedFromImagesToUploadNext && priorityImage == null) {
                        // a repeat call happened, we already removed the previous image,
                        // don't execute the task
                        return;
                    }

                    FFImage imageToStartUpload = null;
                    SPAUploadTask task = null;

                    // Start the next image that has not started uploading, prioritized images first
                    if (mPrioritizedImages.isEmpty()) {
                        for (int x = 0; x < mImagesToUpload.size(); x++) {
                            FFImage nextImage = mImagesToUpload.get(x);
                            if (nextImage.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                                imageToStartUpload = nextImage;
                                mLastUploadedImageID = imageToStartUpload.getUniqueIdentifier();
                                task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, imageToStartUpload, this, mContext, logQueue);
                                break;
                            }
                        }
                    } else {
                        for (Map.Entry<String, FFImage> entry : mPrioritizedImages.entrySet()) {
                            imageToStartUpload = entry.getValue();
                            if (imageToStartUpload.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                                mLastUploadedImageID = imageToStartUpload.getUniqueIdentifier();
                                // The image is fetched again by the ID just recorded, which is the
                                // entry found in this loop.
                                task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, mPrioritizedImages.get(mLastUploadedImageID), this, mContext, logQueue);
                                break;
                            }
                        }
                    }
                    if (task != null) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    mUploadTasks.add(task);
                }
            }
        }
    }

    /**
     * Callers hand in finished JavaScript (their string arguments already escaped). WebView calls
     * must be made on the UI thread.
     */
    private void evaluateJavaScriptOnUIThread(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before KitKat there is no evaluateJavascript, so the script runs as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(String.format("javascript: %s", js));
                }
            }
        });
    }

    /**
     * Ends the checkout upload wait: sends the page a JSON array with imageIndex and
     * resourceLocation for each checkout ID; IDs "0,2" give two entries carrying the SPA URLs of
     * images 0 and 2.
     */
    private void onFinishedUploadingImagesInCart() {
        mIsUserCheckingOut = false;
        JSONArray jsonArray = new JSONArray();
        for (String cart : mImagesToCheckout) {
            FFImage image = images.get(Integer.parseInt(cart));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("imageIndex", image.index);
                jsonObject.put("resourceLocation", image.getmSPAUrl());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "unable to format JSON for cart images");
                putUpMessage(FFSDKStatusCode.FATAL_ERROR);
            }
        }
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetImagesInCart('%s')", jsonArray.toString()));
    }

    /**
     * Retries the page's request when a permission is granted. On denial, location and camera use
     * shouldShowRequestPermissionRationale to decide whether a settings dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_CONTACTS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // retry address picker call
                    webAppInterface.openAddressPicker(mAddressType);
                }
                break;
            case REQUEST_ACCESS_LOCATION:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // retry location call
                    webAppInterface.getGPSCoordinates();
                } else {
                    // permission denied
                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    // Rationale true means a plain denial, which only tells the page; false is
                    // read as "never ask again" and leads to the settings dialog.
                    if (shouldShowRequestPermissionRationale)
                    {
                        onGetLocationFail(LocationFixFailReason.PERMISSION_DENIED);
                    } else
                    {
                        // Denied with "Never Ask Again"
                        onGetLocationFail(LocationFixFailReason.PERMISSION_DENIED_NEVER_ASK_AGAIN);
                    }
                }
                break;
            case REQUEST_ACCESS_CAMERA:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // retry card io call
                    showCardScanActivity();
                } else {
                    // permission denied
                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    onCameraAccessFail(shouldShowRequestPermissionRationale);
                }
                break;
        }
    }

    /**
     * Only a "never ask again" denial shows the camera dialog; a plain denial does nothing.
     */
    private void onCameraAccessFail(boolean showRequestPermissionRationale) {
        if (!showRequestPermissionRationale) {
            // Denied with "Never Ask Again": tell the user how to enable the camera
            mCameraPermissionDeniedDialog.show();
        }
    }

    /**
     * Returns the secure LOCATION_MODE setting, or -1 when it is missing.
     */
    private int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * When the activity is active, tells the page the fix failed and then shows the dialog for the
     * reason: none for a plain permission denial, settings prompts for never-ask-again, disabled
     * services and GPS-only, and a generic error for anything else.
     */
    private void onGetLocationFail(final LocationFixFailReason reason) {
        if (isCurrentlyActive()) {
            this.evaluateJavaScriptOnUIThread("fromAppGetGPSCoordinatesFailed()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (reason) {
                        case PERMISSION_DENIED:
                            break;
                        case PERMISSION_DENIED_NEVER_ASK_AGAIN:
                            mLocationPermissionDeniedDialog.show();
                            break;
                        case SERVICES_DISABLED:
                            mLocationServicesDisabledDialog.show();
                            break;
                        case GPS_ONLY:
                            mLocationServicesGPSOnlyDialog.show();
                            break;
                        default:
                            mLocationFixErrorDialog.show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * removeUpdates is called only while fine location permission is held.
     */
    private void stopLocationListener() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Returns the best enabled provider meeting low-power, fine-accuracy, no-cost criteria, or
     * null if none does.
     */
    private String getProviderName(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW); // Choose low power consumption
        criteria.setAccuracy(Criteria.ACCURACY_FINE);   // Choose fine accuracy
        criteria.setSpeedRequired(false);               // Chose if speed for first location fix is required.
        criteria.setAltitudeRequired(false);            // Choose if we need altitude coordinate
        criteria.setBearingRequired(false);             // Choose if we need bearing coordinate
        criteria.setCostAllowed(false);                 // Don't allow providers that may incur cost
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Applies the page's state: records whether this is the initial page and whether header
     * buttons are hidden, toggles the wait dialog and sets the title. It does nothing while the
     * fatal dialog is up.
     */
    private void showHideProcessing(boolean show, String title, boolean isInitialPage, boolean shouldHideHeaderButtons) {
        if (mIsShowingFatalErrorDialog || fatalErrorDialog.isShowing()) {
            return;
        }

        // These two fields drive onBackPressed and the wait dialog's key listener.
        this.isInitialPage = isInitialPage;
        this.shouldHideHeaderButtons = shouldHideHeaderButtons;

        if (shouldHideHeaderButtons) {
            this.toolbarManager.hideNavigationButtons();
        }
        else {
            this.toolbarManager.showNavigationButtons();
        }

        if (show && !isFinishing()) {
            if (pleaseWaitDialog != null && !pleaseWaitDialog.isShowing()) {
                pleaseWaitDialog.show();
            }
        } else {
            if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
                pleaseWaitDialog.dismiss();
            }
        }

        toolbarManager.setTitleText(title);
    }

    /**
     * Builds a new titled progress dialog for each show, closing all other dialogs first; a show
     * while one is already visible is ignored, and does nothing while the fatal dialog is up.
     */
    private void showHideTextProcessing(boolean show, String title, String text) {
        if (mIsShowingFatalErrorDialog || fatalErrorDialog.isShowing()) {
            return;
        }

        if (show && !isFinishing()) {
            if (progressDialogWithText != null && progressDialogWithText.isShowing()) {
                return;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.progress_bar_indeterminate, null);
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this).setTitle(title).setMessage(text).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldDisableWebview = false;
                }
            }).setView(view);
            progressDialogWithText = alertDialogBuilder.create();
            // Back on this dialog starts the cancel flow on the initial page and otherwise asks
            // the page to go back; the key is left unconsumed.
            progressDialogWithText.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (isInitialPage) {
                            mExitedWithBack = true;
                            if (canShowDialog(cancelDialog)) {
                                if (suppressExitDialogOnBack) {
                                    finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                                } else {
                                    cancelDialog.show();
                                }
                            }
                        } else {
                            evaluateJavaScriptOnUIThread("fromAppGoBack()");
                        }
                    }
                    return false; // Don't consume the keypress.
                }
            });
            progressDialogWithText.setCancelable(false);

            dismissAllDialogsBut(progressDialogWithText);
            progressDialogWithText.show();
        } else {
            if (progressDialogWithText != null && progressDialogWithText.isShowing()) {
                progressDialogWithText.dismiss();
            }
        }
    }

    /**
     * Sets the title and the left and right button visibility; the bridge passes its cancel-hiding
     * flag as the left flag and its alert flag as the right flag.
     */
    private void updateStatusBar(String title, boolean hideLeftButton, boolean hideRightButton, String subtitle) {
        this.toolbarManager.setTitleText(title);

        if (hideLeftButton) {
            toolbarManager.hideLeftButton();
        }
        else {
            toolbarManager.showLeftButton();
        }

        if (hideRightButton) {
            toolbarManager.hideRightButton();
        }
        else {
            toolbarManager.showRightButton();
        }
    }

    /**
     * Maps a status to a message resource and shows the fatal dialog. INVALID_API_KEY finishes at
     * once instead, and other codes keep the dialog's current message by passing -1.
     */
    private void putUpMessage(FFSDKStatusCode errorMessageTag) {
        int errorMessageResourceId = -1; // get Standard message for this

        switch (errorMessageTag) {
            case NO_INTERNET:
                errorMessageResourceId = R.string.no_internet_upload_failure;
                break;

            case SERVER_UNAVAILABLE:
                errorMessageResourceId = R.string.server_failed;
                break;
            case INVALID_API_KEY:
                finishActivityWithSDKStatus(FFSDKStatusCode.INVALID_API_KEY);
                return;
        }

        putUpMessage(errorMessageResourceId);
    }

    /**
     * Tears down the WebView's bridge and clients, then shows the fatal dialog once on the UI
     * thread after cancelling uploads; -1 leaves the message unchanged.
     */
    private void putUpMessage(int errorMessageResourceId) {
        // Attempt to cancel and remove any running web processes...
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeJavascriptInterface(WEB_APP_INTERFACE_NAME);
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);

                    // Blank out the initial page if it never finished loading.
                    if (!webSiteDidFinishLoading && isInitialPage) {
                        webView.loadUrl("about:blank");
                    }
                }
            }
        });

        // The flag is raised here, before the post, so a second call in between is ignored.
        if (fatalErrorDialog != null && !fatalErrorDialog.isShowing() && !mIsShowingFatalErrorDialog) {
            mIsShowingFatalErrorDialog = true;
            // A specific message replaces the default one.
            if (errorMessageResourceId != -1) {
                fatalErrorDialog.setMessage(getString(errorMessageResourceId));
            }

            // Show the dialog on the UI thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    cancelAllAsyncTasks();
                    fatalErrorDialog.show();
                }
            });
        }
    }

    /**
     * Sends a contact or profile address to the page. Each non-null field has spaces turned into
     * %20 and is then URL-encoded; an encoding error stops adding fields but the object built so
     * far is still sent with the address type.
     */
    private void sendUserInfo(FFUserInfo ffUserInfo) {
        Gson gson = new Gson();
        if (ffUserInfo != null) {
            // serialize userInfo to JSObject
            JsonObject jo = new JsonObject();
            try {
                if (ffUserInfo.email != null) jo.add("email", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.email), "UTF-8")));
                if (ffUserInfo.street != null) jo.add("street", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.street), "UTF-8")));
                if (ffUserInfo.city != null) jo.add("city", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.city), "UTF-8")));
                if (ffUserInfo.postalCode != null) jo.add("postalCode", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.postalCode), "UTF-8")));
                if (ffUserInfo.phone != null) jo.add("phone", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.phone), "UTF-8")));
                if (ffUserInfo.firstName != null) jo.add("firstName", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.firstName), "UTF-8")));
                if (ffUserInfo.lastName != null) jo.add("lastName", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.lastName), "UTF-8")));
                if (ffUserInfo.region != null) jo.add("region", new JsonPrimitive(URLEncoder.encode(htmlReplaceChars(ffUserInfo.region), "UTF-8")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, "Invalid address information");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "Unable to encode address information");
            }
            // init js command here
            evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetContactInfo('%s', '%s')", jo.toString(), mAddressType));
        }
    }

    /**
     * Starts the card.io scanner requiring expiry and CVV with manual entry suppressed; the result
     * returns to onActivityResult.
     */
    private void showCardScanActivity() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);

        startActivityForResult(scanIntent, CARD_IO_SCAN_REQUEST_CODE);
    }

    /**
     * Produces a preview for the page from imageUri: null sends empty data, a value not starting
     * with http is treated as a local path loaded at reduced size and sent as base64, and an http
     * URL is sent as-is, placed in the authorized-URL slot when the image needs an auth header.
     */
    private void generateMidResImage(final FFImage ffImage, String imageUri, final String imageId, final boolean isUniqueIdentifier, final int apertureIndex, final String insetID) {
        if (imageUri == null) {
            evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                    imageId,
                    "",
                    "",
                    ffImage.imageWidth,
                    ffImage.imageHeight,
                    isUniqueIdentifier,
                    apertureIndex,
                    insetID));
        } else if (!imageUri.startsWith("http")) {
            // this is a local path
            // load bitmap, set bitmap etc.
            long imageWidth = ffImage.getImageWidth();
            long imageHeight = ffImage.getImageHeight();
            Log.d(TAG, String.format("Image dimensions Before: w x h: %d x %d", imageWidth, imageHeight));
            // Halves both sides until each fits; a 6000x4000 image with bounds 1500x2280 halves
            // twice to 1500x1000.
            while (imageHeight > mTargetMidresHeight || imageWidth > mTargetMidresWidth) {
                imageWidth /= 2;
                imageHeight /= 2;
            }
            Log.d(TAG, String.format("Image dimensions After: w x h: %d x %d", imageWidth, imageHeight));

            ImageSize imageSize = new ImageSize((int)imageWidth, (int)imageHeight); // result Bitmap will be fit to this size

            // Both loader caches are cleared before each mid-res load.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().loadImage("file://" + imageUri, imageSize, mDisplayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    String b64String = SPAHelper.EncodeToBase64(loadedImage);
                    String jscommand = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                            imageId,
                            "",
                            b64String,
                            ffImage.imageWidth,
                            ffImage.imageHeight,
                            isUniqueIdentifier,
                            apertureIndex,
                            insetID);
                    evaluateJavaScriptOnUIThread(jscommand);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            String authorizedImageUrl = "";
            String imageData = imageUri;
            // If authorization is required, then send url to js (which will create headers).

            if (ffImage.getAuthorizationHeader() != null)
            {
                authorizedImageUrl = imageData;
                imageData = "";
            }

            // if we really got here, then the jscommand contains a url
            String jscommand = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                    imageId,
                    authorizedImageUrl,
                    imageData,
                    ffImage.imageWidth,
                    ffImage.imageHeight,
                    isUniqueIdentifier,
                    apertureIndex,
                    insetID);
            evaluateJavaScriptOnUIThread(jscommand);
        }
    }

    @Override
    public void finishedCheckout(BraintreeStatus status, Map<String,String> details) {
        webAppInterface.showHideProcessing2(false, -1, null, null);

        if (status != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("paymentMethod", this.paymentType.toString());
                jsonObject.put("status", status.toJSON());
                if (status.getIsSuccess() && details != null) {
                    storeSuccessData(jsonObject, details);
                    storeBillingInfo(jsonObject, details);
                }
                
                // JSONObject.quote turns the JSON into a JavaScript string literal, so the page
                // receives a string to parse.
                this.evaluateJavaScriptOnUIThread(String.format("fromAppGetPaymentData(%s)", JSONObject.quote(jsonObject.toString())));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e(TAG, "Unable to format JSON payment data");
                finishedCheckout(new BraintreeStatus(false, "Unable to format JSON Payment info"), null);
            }
        }
        
        this.checkoutHandler = null;
        this.paymentType = null;
    }

    /**
     * Only PayPal Express adds the nonce and amount.
     */
    private void storeSuccessData(@NonNull JSONObject jsonObject, Map<String, String> details) throws JSONException {
        switch (this.paymentType) {
            case PAYPALEXPRESS:
                jsonObject.put("paymentNonce", details.get("nonceValue"));
                jsonObject.put("amount", details.get("cost"));
                break;
            default:
                break;
        }
    }

    /**
     * Maps detail keys to the page's billing field names; JSONObject.put with a null value removes
     * the key, so missing details leave their fields out.
     */
    private void storeBillingInfo(@NonNull JSONObject jsonObject, @NonNull Map<String, String> details) throws JSONException {
        jsonObject.put("billingFirstName", details.get("firstName"));
        jsonObject.put("billingLastName", details.get("lastName"));
        jsonObject.put("billingPhone", details.get("phoneNumber"));

        jsonObject.put("email", details.get("email"));

        JSONObject address = new JSONObject();
        address.put("line1", details.get("line1"));
        address.put("line2", details.get("line2"));
        address.put("city", details.get("city"));
        address.put("state", details.get("state"));
        address.put("postalCode", details.get("zip"));

        jsonObject.put("billingAddress", address);
    }

    /**
     * The Braintree and PayPal clients are created on the UI thread with the page's tokenization
     * key, and checkout starts with the amount and the currency from resources.
     */
    private void startPayPalExpressCheckout(final String transactionAmount, final String tokenizedKey) {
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

    /**
     * Defaults: no limit (-1), the GLOBAL set and no current selection.
     */
    private void showImagePickerForImages(String imageTypes) {
        showImagePickerForImages(imageTypes, -1, "GLOBAL", "");
    }

        /**
         * Opens a picker for newImageType. imageTypes lists positions of images that cannot change
         * state and usedImageTypes those already selected; both become unique IDs. With the
         * broadcast picker the host is asked by broadcast, otherwise AlbumsViewActivity starts
         * with the result receiver registered.
         */
        private void showImagePickerForImages(String imageTypes, Integer numberOfUploads,
                                             String newImageType, String usedImageTypes) {
            newImageSet = newImageType;
            currentSelectedImages = usedImageTypes;
            HashMap<String, ImageSource> imagesToUpload = new HashMap<>();
            ArrayList<String> unmodifiableURLs = new ArrayList<>();
            ArrayList<String> selectedURLs = new ArrayList<>();
            if (imageTypes != null && !imageTypes.equals("")) {
                String[] imagesForTypeList = imageTypes.split(",");
                //Parse the js string of image indices
                for (String index : imagesForTypeList) {
                    try {
                        Integer integerIndex = Integer.parseInt(index);
                        // Entries are positions in images; non-numeric ones are skipped.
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
            // instead of AlbumsViewActivity.
            if (mShouldUseBroadcastPicker) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Grid span is 3, or 4 when the screen is wider than 500 dp; 1440 pixels at
                // density 3.5 is about 411 dp, giving 3.
                int span = 3;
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
                LocalBroadcastManager.getInstance(this).registerReceiver(this.mImagePickerBroadcastReceiver, filter);
                if (usedImageTypes != null && !usedImageTypes.equals("")) {
                    String[] imagesForTypeList = usedImageTypes.split(",");
                    //Parse the js string of image indices
                    for (String index : imagesForTypeList) {
                        try {
                            Integer integerIndex = Integer.parseInt(index);
                            // Already-selected images are passed as LOCAL entries in
                            // ImagesToUpload.
                            imagesToUpload.put(images.get(integerIndex).getUniqueIdentifier(), ImageSource.LOCAL);
                        }
                        catch (NumberFormatException e) {
                            continue;
                        }
                    }
                }
                Intent pickerIntent = new Intent(FujifilmSPASDKActivity.this, AlbumsViewActivity.class);
                pickerIntent.putExtra("fromTaggedImageActivity", false);
                pickerIntent.putExtra("fromSdkAddPhotos", true);
                pickerIntent.putExtra("ImagesToUpload", imagesToUpload);
                pickerIntent.putExtra("ImagesToDisallowChangeOfState", unmodifiableURLs);
                // -1 means IMAGE_LIMIT, 100 images.
                pickerIntent.putExtra("MAX_IMAGE_COUNT", ((numberOfUploads == -1) ? IMAGE_LIMIT : numberOfUploads));
                pickerIntent.putExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", true);
                // Branding extras are sent only with custom branding.
                if (this.brandingInfo != null && !this.brandingInfo.IS_DEFAULT) {
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_TEXT_COLOR", this.brandingInfo.primaryTextColor);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_BACKGROUND_COLOR", this.brandingInfo.primaryBackgroundColor);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_TEXT_COLOR", this.brandingInfo.pressedTextColor);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_BACKGROUND_COLOR", this.brandingInfo.pressedBackgroundColor);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_PILL_BUTTONS", this.brandingInfo.pillButtons);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_FLAT_BUTTONS", this.brandingInfo.flatButtons);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_SHRINK_SELECTED", this.brandingInfo.shrinkSelected);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_CHECKMARK_BORDER", this.brandingInfo.checkmarkBorder);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_USE_THIN_CHECKMARK", this.brandingInfo.useThinCheckmark);
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_FONT_RESOURCE_ID", this.brandingInfo.getFontResourceId());
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_REPLACE_SHADOW_WITH_LINE", this.brandingInfo.isReplaceDropShadowWithLine());
                    pickerIntent.putExtra("EXTRA_CUSTOM_BRANDING_CENTER_TITLE", this.brandingInfo.isTitleCentered());
                }

                startActivity(pickerIntent);
            }
        }

    /**
     * Routes navigation, errors and load completion for the page: serves the icon font from
     * assets, opens listed URLs externally, turns load errors into SDK errors, and sends the init
     * payload on the first finished load.
     */
    private class SPAWebViewClient extends WebViewClient {
        private static final String FUJI_ICON_FILE_NAME = "FujiIcons";

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            WebResourceResponse response = super.shouldInterceptRequest(view, url);

            // Before Lollipop the WebView calls this overload; from Lollipop on the request
            // overload handles the icon font.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url != null && url.contains(FUJI_ICON_FILE_NAME)) {
                response = handleIconFileRequest(url);
            }

            return response;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          WebResourceRequest request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (url != null && url.contains(FUJI_ICON_FILE_NAME)) {
                    response = handleIconFileRequest(url);
                }
            }

            return response;
        }

        // Serves the icon font from the bundled assets
        private WebResourceResponse handleIconFileRequest(String url) {
            // A URL ending in the icon font name with .woff maps to Files/Fonts/<name>.woff with
            // the woff MIME type; a missing asset returns null, leaving the WebView to load from
            // the network.
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            String assetPath = String.format("Files/Fonts/%s.%s", FUJI_ICON_FILE_NAME, ext);
            AssetManager am = FujifilmSPASDKActivity.this.getAssets();
            try {
                return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext), "", am.open(assetPath));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Exact string match only.
            if (FujifilmSPASDKActivity.this.urlsToOpenInExternalBrowser.contains(url)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                FujifilmSPASDKActivity.this.startActivity(intent);
                return true;
            }

            // Returning true blocks the load, so only http and https URLs open in the WebView;
            // other schemes are not loaded.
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

        /**
         * Ignores failures allowSDKToFinish marks as harmless; others show NO_INTERNET when
         * offline or for 408 and connection-type codes, else the fatal message.
         */
        private void onReceivedWebViewError(int errorCode, String failingUrl) {
            boolean allowed = allowSDKToFinish(errorCode, failingUrl);
            if (allowed) {
                FFSDKStatusCode error = FFSDKStatusCode.FATAL_ERROR;

                if (!SPAHelper.IsConnectedToInternet(FujifilmSPASDKActivity.this)
                        || errorCode == 408
                        || errorCode == ERROR_HOST_LOOKUP
                        || errorCode == ERROR_CONNECT
                        || errorCode == ERROR_TIMEOUT
                        || errorCode == ERROR_UNKNOWN) {
                    error = FFSDKStatusCode.NO_INTERNET;
                }
                putUpMessage(error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the first finished load sends init; later loads only start redraw loops.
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
                        initData.add("userGroup", new JsonPrimitive(URLEncoder.encode(mUserGroup, "utf-8")));
                    } catch (Exception e) {
                        Log.d(TAG, "Failed to encode userGroup " + mUserGroup);
                        initData.add("userGroup", new JsonPrimitive(""));
                    }
                }
                // Reports whether the card.io scanner class is present.
                initData.add("supportsCardScanning", new JsonPrimitive(ClassUtil.isClass("io.card.payment.CardIOActivity")));
                if (mStartupData != null)
                    initData.add("extraData", mStartupData);

                try {
                    initData.add("launchLink", new JsonPrimitive(URLEncoder.encode(launchLink, "utf-8")));
                } catch (Exception e) {
                    Log.d(TAG, "Failed to encode launch link " + launchLink);
                    initData.add("launchLink", new JsonPrimitive(""));
                }

                if (brandingInfo != null) {
                    initData.add("brandingInfo", brandingInfo.getJSONObject());
                }

                // The API key is left out of the log
                JsonObject loggedData = initData.deepCopy();
                loggedData.remove("apiKey");
                Log.d(TAG, String.format("initData: %s", loggedData));

                // Escaped so the JSON stays inside the single-quoted JavaScript string
                String escapedInitData = initData.toString().replace("\\", "\\\\").replace("'", "\\'");
                String evaluateString = String.format(Locale.US, "fromAppInit2('%s')", escapedInitData);
                evaluateJavaScriptOnUIThread(evaluateString);

                // If the host has not sent images yet, startCreatingBase64Thumbnails sends them
                // later.
                synchronized (mInitWaitLock) {
                    if (mShouldInitiateThumbnails) {
                        sendUserImagesToWebsite();
                    }
                }

            }
            forceWebViewRedraw();
        }

        /**
         * Invalidates the WebView once a second, reposting itself through the view's handler until
         * the activity is finishing.
         */
        private void forceWebViewRedraw() {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // This will cause a redraw of just the WebView
                    webView.invalidate();

                    // Check if the runnable needs to be run again in a short while
                    if (!FujifilmSPASDKActivity.this.isFinishing()) {
                        webView.postDelayed(this, 1000);
                    }
                }
            });
        }

        // Connection failures of analytics, logging and asset requests do not end the SDK
        private boolean allowSDKToFinish(int errorCode, String failingUrl) {
            // Errors that are not connection-type end the SDK; connection errors end it unless the
            // URL matches analytics, logs, catalog assets, fulfiller images, category assets or
            // the icon font.
            if (errorCode != ERROR_HOST_LOOKUP && errorCode != ERROR_CONNECT
                    && errorCode != ERROR_TIMEOUT && errorCode != ERROR_UNKNOWN) return true;
            if (failingUrl.startsWith("https://www.google-analytics.com")
                    || failingUrl.matches("^https://(.*)examplehost(.*)spa(.*)logs(.*)")
                    || failingUrl.matches("^https://(.*)examplehost(.*)spa(.*)catalogs(.*)assets(.*)")
                    || failingUrl.matches("^https://(.)*examplehost(.)*spa(.)*catalogs(.)*fullfiller(.)*")
                    || failingUrl.matches("^https://(.*)examplehost(.*)/Images/fulfiller(.*)png(.*)")
                    || failingUrl.matches("^https://(.)*examplehost(.)*spa(.)*categoryassets(.)*(png|_icon.svg)(.)*")) {
                return false;
            }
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

    /**
     * Fires 5 seconds after a location request; reports failure only when no fix arrived, then
     * stops updates and the timer.
     */
    private final class locationRequestTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.w(TAG, "Location request timed out :(");
            if (!mGotLocationResult) {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }
            stopLocationListener();
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }
    }

    /**
     * Same JSON string-literal quoting as toJavaScriptStringLiteral.
     */
    private static String toJsStringLiteral(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Shows the lost-connection dialog when no network is connected and no fatal dialog is up, and
     * dismisses it when a network connects.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "Network connectivity change");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                Log.d(TAG, "Network State:" + networkInfo.getState());
            }
            if (networkInfo != null && networkInfo.isConnected()) {
                if (lostConnectionDialog != null && lostConnectionDialog.isShowing()) {
                    lostConnectionDialog.dismiss();
                }
            } else {
                if (lostConnectionDialog != null && !lostConnectionDialog.isShowing()
                        && fatalErrorDialog != null && !fatalErrorDialog.isShowing()) {
                    lostConnectionDialog.show();
                }
            }

        }
    }

    /**
     * JavaScript bridge. Its methods are called on a WebView background thread, so UI work is
     * posted with runOnUiThread.
     */
    public class WebAppInterface {

        /**
         * Overlay covering the status and action bars; null while hidden.
         */
        private View navigationOverlayView = null;

        /**
         * Forwards its four values in order as x, y, width and height with an empty inset.
         */
        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float apertureLeft, float apertureTop, float apertureRight, float apertureBottom) {
            fromWebsiteSetApertureBounds(apertureLeft, apertureTop, apertureRight, apertureBottom, "");
        }
        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float x, float y, float width, float height, String inset) {
            // Setting a single aperture empties the multi-aperture list, so onDragComplete uses
            // these fields.
            mFromWebBoundsOfApertures = new JSONArray();
            mFromWebApertureX = x;
            mFromWebApertureY = y;
            mFromWebApertureWidth = width;
            mFromWebApertureHeight = height;
            mInsetID = inset;
        }

        /**
         * Expects an object with a "boundaries" array; invalid JSON throws back to the caller.
         */
        @JavascriptInterface
        public void fromWebsiteSetBoundsOfApertures(String arrayData) throws JSONException {
            JSONObject jsonObject = new JSONObject(arrayData);
            mFromWebBoundsOfApertures = jsonObject.getJSONArray("boundaries");
        }

        /**
         * Height and padding are in dp; tray work is posted to the UI thread.
         */
        @JavascriptInterface
        public void shouldShowImageTray(final boolean show, final int trayHeight, int trayPadding) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHideImageTray(show,trayHeight,trayPadding);
                }
            });
        }

        @JavascriptInterface
        public void setImageTrayVisible(final boolean visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!visible){
                        mRecyclerView.setVisibility(View.GONE);
                    }else{
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        /**
         * With contact permission, offers two options: index 0 sends the device profile, index 1
         * opens the contacts picker. Without permission it requests it, and
         * onRequestPermissionsResult retries with the saved address type.
         */
        @JavascriptInterface
        public void openAddressPicker(String toHandleAddressType) {
            mAddressType = toHandleAddressType;
            if(ContactPermissionHelper.hasContactPermission(FujifilmSPASDKActivity.this)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this)
                                .setTitle(R.string.address_picker_title
                                )
                                .setItems(R.array.address_picker_options,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(which == 1){
                                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                                            ContactsContract.Contacts.CONTENT_URI);
                                                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                                    startActivityForResult(intent, CONTACT_PICKER);
                                                } else if(which == 0){
                                                    FFUserInfo userInfo = SPAAdressHelper.getProfileInfo(FujifilmSPASDKActivity.this);
                                                    sendUserInfo(userInfo);
                                                }


                                            }
                                        }).show();
                    }
                });
            }else{
                ContactPermissionHelper.requestContactPermission(FujifilmSPASDKActivity.this, getResources());
            }
        }


        @JavascriptInterface
        public void updateStatusBar(final String title, final boolean shouldHideCancelButton,
                                    final boolean shouldDisplayAlertOnCancel, final String cancelText) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FujifilmSPASDKActivity.this.updateStatusBar(title, shouldHideCancelButton,
                            shouldDisplayAlertOnCancel, cancelText);
                }
            });
        }

        /**
         * The page's cancel-hiding and status-bar flags become the activity's isInitialPage and
         * shouldHideHeaderButtons.
         */
        @JavascriptInterface
        public void showHideProcessing(final boolean show, final String message, final boolean shouldHideCancelButton,
                                       final boolean shouldDisableStatusBarButtons) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FujifilmSPASDKActivity.this.showHideProcessing(show, message, shouldHideCancelButton,
                            shouldDisableStatusBarButtons);
                }
            });
        }

        @JavascriptInterface
        public void showHideTextProcessing(final boolean show, final String message,
                                           final String showPreparingText) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FujifilmSPASDKActivity.this.showHideTextProcessing(show, message,
                            showPreparingText);
                }
            });
        }

        /**
         * Toggles only the wait dialog, leaving page state and title alone; getPaymentData and
         * finishedCheckout call it too.
         */
        @JavascriptInterface
        public void showHideProcessing2(final boolean show, final int index,
                                        final String preYPath, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show && !isFinishing()) {
                        if (pleaseWaitDialog != null && !pleaseWaitDialog.isShowing()) {
                            pleaseWaitDialog.show();
                        }
                    } else {
                        if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
                            pleaseWaitDialog.dismiss();
                        }
                    }
                }
            });
        }

        /**
         * Builds a dialog from JSON with Message and Buttons, each button having Name and
         * Javascript; the first three become negative, positive and neutral, each running its
         * script after dismissing. A previous alert is dismissed without its listener, and the new
         * one shows only if canShowDialog allows.
         */
        @JavascriptInterface
        public void showAlert(final String showAlertData) throws JSONException {

            if(!showAlertData.isEmpty()){

                JSONObject jsonObject = new JSONObject(showAlertData);
                final JSONArray buttons = jsonObject.getJSONArray("Buttons");
                final String message = jsonObject.getString("Message");

                if(buttons.length() > 0){
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
                    // Touches are disabled while the alert is built and shown.
                    mShouldDisableWebview = true;

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mShouldDisableWebview = false;
                        }
                    });
                    builder.setMessage(message);

                    for(int i=0; i < buttons.length(); i++){
                        JSONObject buttonData = buttons.getJSONObject(i);
                        final String javascript = buttonData.getString("Javascript");
                        DialogInterface.OnClickListener listener = new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        evaluateJavaScriptOnUIThread(javascript);
                                    }
                                };

                        // A fourth or later button is ignored.
                        switch(i){
                            case 0:
                                builder.setNegativeButton(buttonData.getString("Name"), listener);
                                break;
                            case 1:
                                builder.setPositiveButton(buttonData.getString("Name"), listener);
                                break;
                            case 2:
                                builder.setNeutralButton(buttonData.getString("Name"), listener);
                                break;
                        }
                    }

                    if (mShowAlertDialog != null && mShowAlertDialog.isShowing()) {
                        mShowAlertDialog.setOnDismissListener(null);
                        mShowAlertDialog.dismiss();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShowAlertDialog = builder.create();
                            mShowAlertDialog.setCancelable(false);
                            if(canShowDialog(mShowAlertDialog)){
                                mShowAlertDialog.show();
                            }
                        }
                    });

                }
            }

        }


        @JavascriptInterface
        public void getHiResImageData(String uid,final boolean isUniqueIdentifier){
            getHiResImageData(uid,  isUniqueIdentifier, 0);
        }

        @JavascriptInterface
        public void getHiResImageData(String uid, final boolean isUniqueIdentifier, int insetApertureIndex){
            getHiResImageData(uid,  isUniqueIdentifier, insetApertureIndex, "");
        }

        /**
         * Finds the image by unique ID or position. An unknown unique ID is parked while
         * preserved-cart images are pending, else reported unavailable; an unknown position raises
         * an error. Uploaded images are sent by SPA URL, others go to the host by broadcast or to
         * generateMidResImage with the thumbnail.
         */
        @JavascriptInterface
        public void getHiResImageData(String uid, final boolean isUniqueIdentifier, final int insetApertureIndex, final
        String insetID){
            FFImage image = null;
            if(isUniqueIdentifier) {
                image = getFFImagebyID(uid);
            }else{
                int trueImageIndex = Integer.parseInt(uid);
                image = images.get(trueImageIndex);
            }

            if(image == null) {
                if(isUniqueIdentifier) {
                    //Check if a preserved cloud cart may still be on the way.
                    synchronized (mCloudPreservedCartLock) {
                        if(mIsWaitingForPreservedCartImages)
                        {
                            HiResRequest r = new HiResRequest();
                            r.uid = uid;
                            r.apertureIndex = insetApertureIndex;
                            r.insetId = insetID;
                            pendingCloudHiResRequests.add(r);
                            return;
                        }
                    }

                    final String evaluateJavascriptText;
                    evaluateJavascriptText =
                            String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier('%s')", escapeForJavaScript(uid));

                    evaluateJavaScriptOnUIThread(evaluateJavascriptText);
                } else {
                    String errorMessage = "Image is no longer available";
                    String errorLevel = "fatal";
                    // Error code 0 makes handleError use the first FFSDKStatusCode constant.
                    handleError(errorMessage, errorLevel, 0);
                }
                return;
            } else {
                // Tells the page a preview is being prepared for this index and aperture.
                final String evaluateJavascriptText =
                        String.format(Locale.US, "fromAppShowHideImageProcessing(%b, %d, %d)",
                                true, image.index, insetApertureIndex);
                evaluateJavaScriptOnUIThread(evaluateJavascriptText);
            }

            if(image.imageUploadStatus == FFImageUploadStatus.FINISHED){
                final String preYPath = "";
                final String evaluateJavascriptText =
                        String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %b, %d, '%s')", escapeForJavaScript(uid), image.getmSPAUrl(), preYPath, image.imageWidth, image.imageHeight, isUniqueIdentifier, insetApertureIndex, escapeForJavaScript(insetID));
                evaluateJavaScriptOnUIThread(evaluateJavascriptText);
            }else{

                //Either ask a broadcast receiver for the mid-res preview,
                //or generate it locally from the thumbnail.
                if(useBroadcastForPreview) {
                    PreviewRequestMetadata requestMetadata = new PreviewRequestMetadata(uid, isUniqueIdentifier, insetApertureIndex, insetID);

                    // 3: mid-res request type
                    ImageRequest<PreviewRequestMetadata> imageRequest =
                            new ImageRequest<PreviewRequestMetadata>(image, ImageRequest.ImageRequestType.PREVIEW, requestMetadata);

                    Intent broadcastRequestIntent = new Intent("ACTION_GET_IMAGE");
                    broadcastRequestIntent.putExtra("EXTRA_IMAGE_REQUEST", imageRequest);
                    LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).sendBroadcast(broadcastRequestIntent);
                }else {
                    String thumbnailUrl = image.getThumbnailUrl();
                    generateMidResImage(image, thumbnailUrl, uid, isUniqueIdentifier, insetApertureIndex, insetID);
                }
            }

        }

        /**
         * Escapes for a single-quoted JavaScript string: JSON quoting handles backslashes, double
         * quotes and control characters, the surrounding quotes are stripped, and single quotes
         * and the U+2028 and U+2029 separators are escaped too; it's becomes it\'s.
         */
        private String escapeForJavaScript(String value) {
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1)
                    .replace("'", "\\'")
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
        }

        /**
         * Uses errorCode as an ordinal into FFSDKStatusCode.values() and shows the matching
         * message; a code outside the range throws.
         */
        @JavascriptInterface
        public void handleError(String errorMessage, String errorLevel, int errorCode) {
            Log.e(TAG, String.format("handleError\n" +
                    "errorCode: %d\n" +
                    "message: %s\n" +
                    "errorLevel: %s", errorCode, errorMessage, errorLevel));
            FFSDKStatusCode statusCode = FFSDKStatusCode.values()[errorCode];
            putUpMessage(statusCode);
        }

        /**
         * Page init without data; starts thumbnails.
         */
        @JavascriptInterface
        public void init() {
            startCreatingBase64Thumbnails();
        }

        /**
         * Reads optional minLogLevel and custom picker header logo and text from the page's JSON,
         * then starts thumbnails.
         */
        @JavascriptInterface
        public void init(String data) {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(data);

            if (jsonElement.isJsonObject()) {
                String header = null;
                String logo = null;

                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.get("minLogLevel") != null) {
                    minLogLevel = jsonObject.get("minLogLevel").getAsString();
                    if (logQueue != null) {
                        logQueue.setMinLogLevel(minLogLevel);
                    }
                }

                if (jsonObject.get("customImagePickerHeaderLogo") != null) {
                    logo = jsonObject.get("customImagePickerHeaderLogo").getAsString();
                }

                if (jsonObject.get("customImagePickerHeaderText") != null) {
                    header = jsonObject.get("customImagePickerHeaderText").getAsString();
                }

                if (logo != null || header != null) {
                    setCustomImagePickerLogo(logo, header);
                }
            }

            startCreatingBase64Thumbnails();
        }

        @JavascriptInterface
        public void onCancel() {
            finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
        }

        /**
         * Only stores the ID; close() or the back button later ends the SDK with it.
         */
        @JavascriptInterface
        public void orderComplete(String passedOrderId) {
            Log.d(TAG, "orderComplete: " + passedOrderId);

            orderId = passedOrderId;
        }

        @JavascriptInterface
        public void close() {
            mExitedWithBack = false;
            finishActivityWithSDKStatus(FFSDKStatusCode.ORDER_COMPLETE, orderId);
        }

        /**
         * Starts checkout for comma-separated image positions; a blank string means none. If
         * uploads are not complete the missing ones are prioritized, otherwise the cart is
         * reported at once.
         */
        @JavascriptInterface
        public void checkOutWithImagesInCart(String imagesInCart) {
            mIsUserCheckingOut = true;

            if (imagesInCart.trim().length() == 0) {
                mImagesToCheckout = new ArrayList<>();
            } else {
                // The -1 limit keeps trailing empty entries, so "1,2," gives three IDs.
                mImagesToCheckout = Arrays.asList(imagesInCart.split(",", -1));
            }

            if (mUploadsPhase != FFUploadPhase.COMPLETE) {
                prioritizeUpload();
            } else {
                onFinishedUploadingImagesInCart();
            }
        }

        /**
         * Gets a location for the page: with services off it fails, without fine permission it
         * asks and the result retries this method, a passive fix under two minutes old is reused,
         * and otherwise updates are requested from GPS, network and passive providers with a
         * 5-second timeout.
         */
        @JavascriptInterface
        public void getGPSCoordinates() {
            Log.d(TAG, "getGPSCoordinates");
            if (SPAHelper.IsLocationEnabled(mContext)) {
                if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // A fix stamped 90 seconds ago is reused; one three minutes old leads to a
                    // fresh request.
                    Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    // Reuse a cached fix if it is less than two minutes old
                    if (lastLocation != null && lastLocation.getTime() > Calendar.getInstance().getTimeInMillis() - TWO_MINUTES) {
                        String javascript = String.format("fromAppGetGPSCoordinates(%s, %s)", lastLocation.getLatitude(), lastLocation.getLongitude());
                        evaluateJavaScriptOnUIThread(javascript);
                    } else {
                        // A previous timer is cancelled before a new one replaces it.
                        if (mLocationRequestTimeoutTimer != null) {
                            mLocationRequestTimeoutTimer.cancel();
                        }
                        mLocationRequestTimeoutTimer = new Timer();
                        mGotLocationResult = false;
                        mLocationRequestTimeoutTimer.schedule(new locationRequestTimeoutTask(), 5000);

                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
                        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
                    }
                } else {
                    ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_LOCATION);
                }
            } else {
                onGetLocationFail(LocationFixFailReason.SERVICES_DISABLED);
            }
        }

        /**
         * Stores page data encrypted under its key. Shipping and billing keys are dropped when
         * info is not retained. Keys ending with the preferred-stores key update one entry of the
         * shared store object instead: empty data removes the entry, otherwise the parsed object
         * replaces it.
         */
        @JavascriptInterface
        public void saveData(final String key, final String data) {
            if (!mShouldRetainAddressUserInfo && (key.equals(FUJIFILM_SPA_SHIPPING_INFO) || key.equals(FUJIFILM_SPA_BILLING_INFO))) {
                return;
            }
            Security security = new Security(getApplicationContext());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            if (key.endsWith(FUJIFILM_SPA_PREFERRED_STORES)) {
                // Preferred stores are kept together in one encrypted JSON object, keyed by the key's prefix
                String decrypted = security.decrypt(sharedPref.getString(FUJIFILM_SPA_PREFERRED_STORES, ""));
                JsonObject dict;
                if (TextUtils.isEmpty(decrypted)) {
                    dict = new JsonObject();
                } else {
                    dict = new JsonParser().parse(decrypted).getAsJsonObject();
                }
                // The prefix left after removing the preferred-stores key names the entry, for
                // example "delivery".
                String shopType = key.replaceAll(FUJIFILM_SPA_PREFERRED_STORES, "");
                if (data.equals("")) {
                    dict.remove(shopType);
                    editor.putString(FUJIFILM_SPA_PREFERRED_STORES, security.encrypt(String.format(Locale.US, "%s", dict)));
                } else {
                    JsonObject info = new JsonParser().parse(data).getAsJsonObject();
                    if (info != null) {
                        if (dict.has(shopType)) {
                            dict.remove(shopType);
                        }
                        dict.add(shopType, info);
                        editor.putString(FUJIFILM_SPA_PREFERRED_STORES, security.encrypt(String.format(Locale.US, "%s", dict)));
                    }
                }
            } else {
                editor.putString(key, security.encrypt(data));
            }
            editor.apply();
        }

        /**
         * Sends the decrypted value as fromAppGetData(key, value); a missing or empty stored value
         * sends nothing.
         */
        @JavascriptInterface
        public void getData(final String key) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String storedValue = sharedPref.getString(key, "");
            if (!storedValue.equals("")) {
                String javascript = String.format("fromAppGetData(%s,%s)", toJsStringLiteral(key), toJsStringLiteral(new Security(getApplicationContext()).decrypt(storedValue)));
                evaluateJavaScriptOnUIThread(javascript);
            }
        }

        /**
         * Removes saved shipping and billing data.
         */
        @JavascriptInterface
        public void clearUserData() {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(FUJIFILM_SPA_SHIPPING_INFO);
            editor.remove(FUJIFILM_SPA_BILLING_INFO);
            editor.apply();
        }

        /**
         * Handles the page adding images to the cart. Decoded UIDs that are prioritized or already
         * uploading count as in flight; images not yet started are collected. With only in-flight
         * images the page is answered at once; otherwise the collected ones go to the host for
         * extra data or straight to onReceivedCompletedImages. An empty UID list is answered at
         * once.
         */
        @JavascriptInterface
        public void imagesAddedToCart(String commaDelimitedUIDs, final String identifier) {
            if (commaDelimitedUIDs != null && !commaDelimitedUIDs.equals("")) {
                String[] uids = commaDelimitedUIDs.split(",");
                boolean uploadsLeft = false;
                LinkedList<FFImage> justFinished = new LinkedList<>();
                for (String uid : uids) {
                    try {
                        // UIDs arrive URL-encoded; on failure the raw UID is used.
                        uid = URLDecoder.decode(uid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.d(TAG, "Could not decode UID for image: " + uid);
                    }

                    if (mPrioritizedImages.containsKey(uid)) {
                        uploadsLeft = true;
                        continue;
                    }
                    for (FFImage image : images) {
                        if (image.getUniqueIdentifier().equals(uid)) {
                            if (image.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                                justFinished.add(image);
                            } else {
                                uploadsLeft = true;
                            }
                            break;
                        }
                    }
                }
                // With nothing new to start, the cart add completes now; in-flight images reach
                // the page through upload callbacks.
                if (uploadsLeft && justFinished.size() == 0) {
                    String javascript = String.format("fromAppImagesAddedToCart(%s)", toJsStringLiteral(identifier));
                    evaluateJavaScriptOnUIThread(javascript);
                    return;
                }

                if (mRequestAdditionalDataForUploads) {
                    Intent intent = new Intent("ACTION_REQUEST_DATA_FOR_UPLOAD");
                    intent.putExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES", justFinished);
                    intent.putExtra(INTERNAL_ADDING_FROM, identifier);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    // Without host data the list also serves as its own request data.
                    ArrayList<FFImage> justFinishedWithExtraData = new ArrayList<>(justFinished);
                    onReceivedCompletedImages(justFinishedWithExtraData, identifier, justFinishedWithExtraData);
                }
            } else {
                String javascript = String.format(Locale.US, "fromAppImagesAddedToCart(%s)", toJsStringLiteral(identifier));
                evaluateJavaScriptOnUIThread(javascript);
            }
        }

        @JavascriptInterface
        public void shouldDisableBackButton(boolean disable) {
            mDisableBackButton = disable;
        }

        @JavascriptInterface
        public void shouldDisableCancelButton(boolean disable) {
            mDisableCancelButton = disable;
        }

        @JavascriptInterface
        public void shouldDisableHeader(boolean disable) {
            shouldDisableBackButton(disable);
            shouldDisableCancelButton(disable);
        }

        /**
         * Stops queue advancement on later successes; running tasks are not cancelled here.
         */
        @JavascriptInterface
        public void shouldCancelUpload() {
            mShouldCancelUpload = true;
        }

        /**
         * Counted as a back-press exit.
         */
        @JavascriptInterface
        public void showCancelDialog() {
            runOnUiThread(() -> {
                mExitedWithBack = true;
                if (canShowDialog(cancelDialog)) {
                    if (suppressExitDialogOnBack) {
                        finishActivityWithSDKStatus(FFSDKStatusCode.USER_CANCELED);
                    } else {
                        dismissAllDialogsBut(cancelDialog);
                        cancelDialog.show();
                    }
                }
            });
        }

        /**
         * While paused only the indices are kept; onResume later opens the picker through the
         * one-argument overload, with the default limit, GLOBAL set and no selection.
         */
        @JavascriptInterface
        public void addMorePhotos(String uniqueIdentifiers, int imageSetIndex, String imageSet, String currentUIDs) {
            if (mIsPaused) {
                // The picker is shown once the activity resumes
                mShouldShowImagePickerOnResume = true;
                mImagePickerImageIndices = uniqueIdentifiers;
            } else {
                showImagePickerForImages(uniqueIdentifiers, imageSetIndex, imageSet, currentUIDs);
            }
        }

        @JavascriptInterface
        public void addMorePhotos(String uniqueIdentifiers) {
            addMorePhotos(uniqueIdentifiers, -1, "GLOBAL", "");
        }

        /**
         * Entries are parsed as positions in images; non-numeric ones are skipped.
         */
        @JavascriptInterface
        public void removeUserImagesFromSet(String uniqueIdentifiers, String imageSet) {
            if (uniqueIdentifiers != null && !uniqueIdentifiers.equals("")) {
                String[] uids = uniqueIdentifiers.split(",");
                Integer index;
                for (String uid : uids) {
                    try {
                        index = Integer.parseInt(uid);
                        FFImage image = images.get(index);
                        if (image != null) {
                            image.removeUserImageSet(imageSet);
                        }
                    } catch (NumberFormatException ignored) { }
                }
            }
        }

        /**
         * Entries are parsed as positions in images; non-numeric ones are skipped.
         */
        @JavascriptInterface
        public void addToImageSet(String uids, String imageSet) {
            if (uids != null && !uids.equals("")) {
                Integer index;
                for (String uid : uids.split(",")) {
                    try {
                        index = Integer.parseInt(uid);
                        FFImage image = images.get(index);
                        if (image != null) {
                            image.addUserImageSet(imageSet);
                        }
                    } catch (NumberFormatException ignored) { }
                }
            }
        }

        /**
         * Each listed image gets a new set made of the comma-separated imageSet names; an empty
         * imageSet leaves the image in no set.
         */
        @JavascriptInterface
        public void replaceImageSet(String uniqueIdentifiers, String imageSet) {
            String[] newImageSetKeys = new String[0];
            if (imageSet != null && !imageSet.equals("")) {
                newImageSetKeys = imageSet.split(",");
            }
            if (uniqueIdentifiers != null && !uniqueIdentifiers.equals("")) {
                Integer index;
                for (String uid : uniqueIdentifiers.split(",")) {
                    try {
                        index = Integer.parseInt(uid);
                        FFImage image = images.get(index);
                        image.userImageSet = new HashSet<>();

                        for (String anImageSet : newImageSetKeys) {
                            image.addUserImageSet(anImageSet);
                        }
                    } catch (NumberFormatException ignored) { }
                }
            }
        }

        /**
         * Restores images a saved cart refers to. Custom IDs are collected and requested from the
         * host; existing local paths and URLs are recreated, queued for upload with index -1 and
         * for thumbnails, and missing or malformed ones are reported unavailable to the page.
         */
        @JavascriptInterface
        public void getHiResForUniqueIdentifiers(String imageArrayViewModels) {
            JsonArray uidJsons = new Gson().fromJson(imageArrayViewModels, JsonArray.class);
            ArrayList<String> preservedUIDs = new ArrayList<>();
            String uniqueIdentifier, imageType;
            boolean isCustomIdentifier;
            for (JsonElement uidJson : uidJsons) {
                JsonObject uidObject = uidJson.getAsJsonObject();

                uniqueIdentifier = uidObject.getAsJsonPrimitive("uniqueIdentifier").getAsString();
                isCustomIdentifier = uidObject.getAsJsonPrimitive("isCustomIdentifier").getAsBoolean();
                imageType = uidObject.getAsJsonPrimitive("imageType").getAsString();
                if (isCustomIdentifier) {
                    preservedUIDs.add(uniqueIdentifier);
                } else {
                    FFImage image = null;
                    try {
                        if (imageType.equalsIgnoreCase("local")) {
                            // Single quotes in local paths arrive encoded as %QUOT%
                            if (new File(uniqueIdentifier.replace("%QUOT%", "'")).exists()) {
                                image = new FFImage(uniqueIdentifier);
                            } else {
                                String javascript = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJsStringLiteral(uniqueIdentifier));
                                evaluateJavaScriptOnUIThread(javascript);

                                continue;
                            }
                        } else {
                            image = new FFImage(new URL(uniqueIdentifier));
                        }
                        queuePendingUploadForMissingImage(image);
                        mThumbnailQueue.enqueueImage(FujifilmSPASDKActivity.this, image, true);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        String javascript = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJsStringLiteral(uniqueIdentifier));
                        evaluateJavaScriptOnUIThread(javascript);
                    }
                }
            }
            // Starts uploading the restored images when no batch is running.
            if (mPrioritizedImages.size() > 0 && (mUploadsPhase == FFUploadPhase.COMPLETE || mUploadsPhase == FFUploadPhase.NOT_STARTED)) {
                startNextBatchOfUploads();
            }

            if (preservedUIDs.size() > 0) {
                // The flag is raised before the broadcast, so hi-res requests arriving meanwhile
                // are parked.
                synchronized (mCloudPreservedCartLock) {
                    mIsWaitingForPreservedCartImages = true;
                }

                Intent intent = new Intent("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS");
                intent.putExtra("EXTRA_UIDS", preservedUIDs);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Log.d(TAG, "Preserved cartImages need to be fetched");
            }
        }

        /**
         * Stores the count under the cart name plus "cartCount", the key onCreateHelper reads with
         * the user ID, and broadcasts an analytics event only when the count changed.
         */
        @JavascriptInterface
        public void updateCartItemCount(int count, String cartName) {
            Log.d(TAG, "updateCartItemCount");
            if (cartName != null && !cartName.isEmpty()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int prevCount = preferences.getInt(cartName + "cartCount", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(cartName + "cartCount", count);
                editor.apply();
                if (prevCount != count) {
                    Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                    intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CART_ITEM_COUNT_UPDATED");
                    intent.putExtra("EXTRA_CART_ITEM_COUNT", count);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }

        @JavascriptInterface
        public void getRotationFlags() {
            sendRotatedFlagsToWebview();
        }
        /**
         * Turns the page's analytics into local broadcasts. data is a JSON array of attribute and
         * value items; each case matches its attributes case-insensitively, some send only when
         * required values are present, and "exit" only stores values for
         * finishActivityWithSDKStatus. Any parse error is logged and the event dropped.
         */
        @JavascriptInterface
        public void sendAnalytics(String action, String data) {


            try {
                JSONArray dataArray = new JSONArray(data);

                switch(action) {
                    case "addToCart":
                        String addedDelivery = "";
                        String addedPickup = "";
                        String itemAdded = "";
                        String addStatus = "";
                        long addDuration = -1;
                        String addedProductCode = "";
                        String imageSource = "";

                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("status")){
                                addStatus = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("duration")){
                                addDuration = Long.parseLong(itemObj.getString("value"));
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("itemAdded")){
                                itemAdded = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("addedDelivery")){
                                addedDelivery = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("addedPickup")){
                                addedPickup = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("addedProductCode")){
                                addedProductCode = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("imageSource")){
                                imageSource = itemObj.getString("value");
                            }
                        }
                        // Requires duration, item, delivery, pickup and status; product code and
                        // source may stay empty.
                        if (addDuration > -1 && !itemAdded.isEmpty() && !addedDelivery.isEmpty() && !addedPickup.isEmpty() && !addStatus.isEmpty()) {
                            Intent fujiEventIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            fujiEventIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_ADDED_TO_CART");
                            fujiEventIntent.putExtra("EXTRA_ITEMS_ADDED_TO_CART_SUCCESS", addStatus);
                            fujiEventIntent.putExtra("EXTRA_ITEMS_ADDED_TO_CART_DURATION", addDuration);
                            fujiEventIntent.putExtra("EXTRA_PRODUCT_CODE", itemAdded);
                            fujiEventIntent.putExtra("EXTRA_DELIVERY_TYPE", addedDelivery);
                            fujiEventIntent.putExtra("EXTRA_PICKUP_LOCATION", addedPickup);
                            fujiEventIntent.putExtra("EXTRA_PRODUCT_ID", addedProductCode);
                            fujiEventIntent.putExtra("EXTRA_SOURCE", imageSource);

                            Log.d(TAG, "Add to Cart Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(fujiEventIntent);
                        }
                        break;
                    case "detailsViewed":
                        String source = "";
                        String itemViewed = "";
                        String deliveryType = "";
                        String pickupLocation = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("itemDetailsViewed")){
                                itemViewed = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("detailedSource")){
                                source = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("detailedDelivery")){
                                deliveryType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("detailedPickup")){
                                pickupLocation = itemObj.getString("value");
                            }
                        }
                        // All four values are required.
                        if (!itemViewed.isEmpty() && !source.isEmpty() && !deliveryType.isEmpty() && !pickupLocation.isEmpty()) {
                            Intent detailsViewedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            detailsViewedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_DETAILS_VIEWED");
                            detailsViewedIntent.putExtra("EXTRA_PRODUCT_CODE", itemViewed);
                            detailsViewedIntent.putExtra("EXTRA_SOURCE", source);
                            detailsViewedIntent.putExtra("EXTRA_DELIVERY_TYPE", deliveryType);
                            detailsViewedIntent.putExtra("EXTRA_PICKUP_LOCATION", pickupLocation);

                            Log.d(TAG, "Details Viewed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(detailsViewedIntent);
                        }
                        break;
                    case "itemComposed":
                        String productComposed = "";
                        String composedSource = "";
                        String composedDelivery = "";
                        String composedPickup = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("productComposed")){
                                productComposed = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("composedSource")){
                                composedSource = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("composedDelivery")){
                                composedDelivery = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("composedPickup")){
                                composedPickup = itemObj.getString("value");
                            }
                        }
                        if (!productComposed.isEmpty() && !composedSource.isEmpty() && !composedDelivery.isEmpty() && !composedPickup.isEmpty()) {
                            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_COMPOSED");
                            intent.putExtra("EXTRA_PRODUCT_CODE", productComposed);
                            intent.putExtra("EXTRA_SOURCE", composedSource);
                            intent.putExtra("EXTRA_DELIVERY_TYPE", composedDelivery);
                            intent.putExtra("EXTRA_PICKUP_LOCATION", composedPickup);

                            Log.d(TAG, "Item Composed Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        break;
                    case "itemPurchased":
                        String productPurchased = "";
                        int qtyPurchased = 0;
                        String purchasedDelivery = "";
                        String purchasePickup = "";
                        String productCodePurchased = "";
                        double purchasedUnitPrice = 0.0;
                        String categoryName = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("productPurchased")){
                                productPurchased = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("quantityPurchased")){
                                qtyPurchased = Integer.parseInt(itemObj.getString("value"));
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("purchasedDelivery")){
                                purchasedDelivery = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("purchasePickup")){
                                purchasePickup = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("productCodePurchased")){
                                productCodePurchased = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("purchasedUnitPrice")){
                                purchasedUnitPrice = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("categoryName")){
                                categoryName = itemObj.getString("value");
                            }
                        }

                        // Quantity must be positive and product, delivery and pickup non-empty.
                        if (!productPurchased.isEmpty() && qtyPurchased > 0 && !purchasedDelivery.isEmpty() && !purchasePickup.isEmpty()) {
                            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_PURCHASED");
                            intent.putExtra("EXTRA_PRODUCT_CODE", productPurchased);
                            intent.putExtra("EXTRA_QTY_OF_ITEM_PURCHASED", qtyPurchased);
                            intent.putExtra("EXTRA_DELIVERY_TYPE", purchasedDelivery);
                            intent.putExtra("EXTRA_PICKUP_LOCATION", purchasePickup);
                            intent.putExtra("EXTRA_PRODUCT_ID", productCodePurchased);
                            intent.putExtra("EXTRA_PRODUCT_UNIT_PRICE", purchasedUnitPrice);
                            intent.putExtra("EXTRA_PRODUCT_CATEGORY_NAME", categoryName);

                            Log.d(TAG, "Item Purchased Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        break;
                    case "orderComplete":
                        int numberOfItems = 0;
                        int numberOfDistinctItems = 0;
                        double orderSubtotal = 0;
                        double orderTax = 0;
                        double orderDiscount = 0;
                        double orderTotal = 0;
                        String orderPaymentType = "";
                        String orderCurrencyType = "";
                        String orderRetailer = "";
                        String orderServiceType = "";
                        String orderDeliveryMethod = "";
                        String storeNumber = "";
                        double orderShipping = 0;
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("numberOfItems")){
                                numberOfItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")){
                                numberOfDistinctItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderPaymentType")){
                                orderPaymentType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderCurrencyType")){
                                orderCurrencyType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderSubtotal")){
                                orderSubtotal = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderTax")){
                                orderTax = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderShipping")){
                                orderShipping = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderDiscount")){
                                orderDiscount = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderTotal")){
                                orderTotal = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderRetailer")){
                                orderRetailer = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderServiceType")){
                                orderServiceType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderDeliveryMethod")){
                                orderDeliveryMethod = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("storeNumber")){
                                storeNumber = itemObj.getString("value");
                            }
                        }

                        // Sent in every case, with zero or empty defaults for missing attributes.
                        Intent orderCompletedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        orderCompletedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ORDER_COMPLETED");
                        orderCompletedIntent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", numberOfItems);
                        orderCompletedIntent.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", numberOfDistinctItems);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_PAYMENT_TYPE", orderPaymentType);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_CURRENCY_TYPE", orderCurrencyType);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_SUBTOTAL", orderSubtotal);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_TAX", orderTax);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_SHIPPING", orderShipping);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_DISCOUNT", orderDiscount);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_TOTAL", orderTotal);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_RETAILER", orderRetailer);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_SERVICE_TYPE", orderServiceType);
                        orderCompletedIntent.putExtra("EXTRA_ORDER_DELIVERY_METHOD", orderDeliveryMethod);
                        orderCompletedIntent.putExtra("EXTRA_STORE_NUMBER", storeNumber);

                        Log.d(TAG, "Order Complete Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderCompletedIntent);
                        break;
                    case "checkoutStarted":
                        int checkoutNumberOfItems = 0;
                        int checkoutNumberOfDistinctItems = 0;
                        double checkoutOrderSubtotal = 0;
                        String checkoutCurrencyType = "";
                        boolean isPreservedCart = false;
                        String checkoutStoreNumber = "";
                        String checkoutRetailer = "";
                        String checkoutService = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("numberOfItems")){
                                checkoutNumberOfItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")){
                                checkoutNumberOfDistinctItems = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderCurrencyType")){
                                checkoutCurrencyType = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderSubtotal")){
                                checkoutOrderSubtotal = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("isPreservedCart")){
                                isPreservedCart = itemObj.getBoolean("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("storeNumber")){
                                checkoutStoreNumber = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderRetailer")){
                                checkoutRetailer = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("orderServiceType")){
                                checkoutService = itemObj.getString("value");
                            }
                        }

                        Intent orderStartedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        orderStartedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CHECKOUT_STARTED");
                        orderStartedIntent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", checkoutNumberOfItems);
                        orderStartedIntent.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", checkoutNumberOfDistinctItems);
                        orderStartedIntent.putExtra("EXTRA_ORDER_CURRENCY_TYPE", checkoutCurrencyType);
                        orderStartedIntent.putExtra("EXTRA_ORDER_SUBTOTAL", checkoutOrderSubtotal);
                        orderStartedIntent.putExtra("EXTRA_IS_PRESERVED_CART", isPreservedCart);
                        orderStartedIntent.putExtra("EXTRA_STORE_NUMBER", checkoutStoreNumber);
                        orderStartedIntent.putExtra("EXTRA_ORDER_RETAILER", checkoutRetailer);
                        orderStartedIntent.putExtra("EXTRA_ORDER_SERVICE_TYPE", checkoutService);

                        Log.d(TAG, "Checkout Started Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderStartedIntent);
                        break;
                    case "photoEdited":
                        boolean hasBeenEdited = false;
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("hasBeenEdited")){
                                hasBeenEdited = itemObj.getBoolean("value");
                            }
                        }

                        Intent printEdited = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        printEdited.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRINT_EDITED");
                        printEdited.putExtra("EXTRA_HAS_BEEN_EDITED", hasBeenEdited);

                        Log.d(TAG, "Print Edited Broadcast Sent");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(printEdited);
                        break;
                    case "continueShopping":
                        String continueShoppingFrom = "";
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("screen")){
                                continueShoppingFrom = itemObj.getString("value");
                            }
                        }

                        if(!continueShoppingFrom.isEmpty()) {
                            Intent continueShopping = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            continueShopping.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CONTINUE_SHOPPING");
                            continueShopping.putExtra("EXTRA_CONTINUE_SHOPPING_SCREEN", continueShoppingFrom);

                            Log.d(TAG, "Continue Shopping Broadcast Sent");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(continueShopping);
                        }
                        break;
                    case "exit":
                        for (int i = 0; i < dataArray.length(); i++){
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            // Attribute names are lowercased before matching.
                            switch (itemObj.getString("attribute").toLowerCase()) {
                                case "exitpoint":
                                    mExitPoint = itemObj.getString("value");
                                    break;
                                case "itemspurchased":
                                    mItemsPurchased = Integer.parseInt(itemObj.getString("value"));
                                    break;
                                case "promocode":
                                    mPromoCodeUsed = itemObj.getString("value");
                                    break;
                                case "exitmethod":
                                    mExitMethod = itemObj.getString("value");
                                    break;
                                case "deliverytype":
                                    mDeliveryType = itemObj.getString("value");
                                    break;
                                case "pickuplocation":
                                    mPickupLocation = itemObj.getString("value");
                                    break;
                                case "addressvalidationerrors":
                                    mAddressValidationErrors = Integer.parseInt(itemObj.getString("value"));
                                    break;
                            }
                        }
                        break;
                    case "storesSearched":
                        // Double.MIN_VALUE marks a coordinate that was not sent
                        double searchedLatitude = Double.MIN_VALUE;
                        double searchedLongitude = Double.MIN_VALUE;
                        String searchZip = "";
                        int searchRadius = 0;
                        int searchResultsCount = 0;
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("searchLatitude") && !itemObj.isNull("value")) {
                                searchedLatitude = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchLongitude") && !itemObj.isNull("value")) {
                                searchedLongitude = itemObj.getDouble("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchZip") && !itemObj.isNull("value")) {
                                searchZip = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchRadius")) {
                                searchRadius = itemObj.getInt("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("searchResultsCount")) {
                                searchResultsCount = itemObj.getInt("value");
                            }
                        }

                        Intent storeSearchedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        storeSearchedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_SEARCHED");
                        // Coordinates are added only when the page sent them.
                        if(searchedLatitude != Double.MIN_VALUE) {
                            storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_LATITUDE", searchedLatitude);
                        }
                        if(searchedLongitude != Double.MIN_VALUE) {
                            storeSearchedIntent.putExtra("EXTRA_STORE_SEARCHED_LONGITUDE", searchedLongitude);
                        }
                        storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_RADIUS", searchRadius);
                        storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_ZIP_CODE", searchZip);
                        storeSearchedIntent.putExtra("EXTRA_STORE_SEARCH_RESULT_COUNT", searchResultsCount);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(storeSearchedIntent);
                        break;
                    case "removedFromCart":
                        String productRemoved = "";
                        String productCodeRemoved = "";
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObj  = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("productRemoved")) {
                                productRemoved = itemObj.getString("value");
                            } else if (itemObj.getString("attribute").equalsIgnoreCase("productCodeRemoved")) {
                                productCodeRemoved = itemObj.getString("value");
                            }
                        }

                        Intent productRemovedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productRemovedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_REMOVED");
                        productRemovedIntent.putExtra("EXTRA_PRODUCT_CODE", productRemoved);
                        productRemovedIntent.putExtra("EXTRA_PRODUCT_ID", productCodeRemoved);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productRemovedIntent);
                        break;
                    case "productEdited":
                        // No attributes are read for this event.
                        Intent productEditedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        productEditedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_EDITED");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(productEditedIntent);
                        break;
                    case "storeFavorited":
                        String favoritedStoreNumber = "";
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObj = dataArray.getJSONObject(i);
                            if (itemObj.getString("attribute").equalsIgnoreCase("favoritedStoreNumber")) {
                                favoritedStoreNumber = itemObj.getString("value");
                            }
                        }

                        Intent storeFavoritedIntent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        storeFavoritedIntent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_FAVORITED");
                        storeFavoritedIntent.putExtra("EXTRA_FAVORITED_STORE_NUMBER", favoritedStoreNumber);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(storeFavoritedIntent);
                        break;
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Analytics Logging Error");
            }
        }

        /**
         * Stored and later added to the result intent as PROMO_ERROR.
         */
        @JavascriptInterface
        public void invalidPromoCode(int errorCode) {
            promoError = errorCode;
        }

        /**
         * Requests camera permission first when missing; the permission callback then opens the
         * scanner.
         */
        @JavascriptInterface
        public void scanCreditCard() {
            if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_ACCESS_CAMERA);
            } else {
                showCardScanActivity();
            }
        }

        /**
         * Parses payment JSON; the upper-cased method name picks the PaymentType, and an unknown
         * name throws. Only PayPal Express with both amount and tkey starts checkout; other cases
         * hide the wait dialog again.
         */
        @JavascriptInterface
        public void getPaymentData(String paymentInfo) throws JSONException {
            if (!paymentInfo.isEmpty()) {
                showHideProcessing2(true, -1, null, null);
                JSONObject json = new JSONObject(paymentInfo);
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

        /**
         * Covers the status and action bars with a clickable colored view, creating it on the
         * first call and recoloring it afterwards; being clickable, it absorbs taps on the bars.
         */
        @JavascriptInterface
        public void showNavigationBarOverlay(final int red, final int green, final int blue, final float alpha) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decorView = (ViewGroup) getWindow().getDecorView().getRootView();
                    if (navigationOverlayView == null) {
                        navigationOverlayView = new View(FujifilmSPASDKActivity.this);
                        navigationOverlayView.setClickable(true);
                        // Height is the status bar height plus the action bar height.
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
                    if (navigationOverlayView == null) return;
                    ViewGroup decorView = (ViewGroup) getWindow().getDecorView().getRootView();
                    decorView.removeView(navigationOverlayView);
                    navigationOverlayView = null;
                }
            });
        }

        /**
         * Broadcasts ACTION_SET_CUSTOM_IMAGE_URL with whichever of logo and text is non-null.
         */
        @JavascriptInterface
        public void setCustomImagePickerLogo(String logoUrl, String headerText) {
            if (logoUrl == null && headerText == null) {
                // We need at least one argument
                return;
            } else {
                final String CUSTOM_PICKER_LOGO_INTENT_ACTION = "ACTION_SET_CUSTOM_IMAGE_URL";
                final String CUSTOM_PICKER_LOGO_INTENT_LOGO_ARGUMENT = "EXTRA_IMAGE_PICKER_LOGO_URL";
                final String CUSTOM_PICKER_LOGO_INTENT_TEXT_ARGUMENT = "EXTRA_IMAGE_PICKER_HEADER_TEXT";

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

        /**
         * ToolbarManager applies the page's button and color JSON on the UI thread.
         */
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
         * Packs channels into an ARGB int, clamping each to 0-255; alpha 0.5 gives floor(127.5) =
         * 127 = 0x7F, so (255, 0, 0, 0.5) yields 0x7FFF0000.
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

        private int normalizeColorChannelValue(int value) {
            value = Math.max(0, value);
            value = Math.min(value, 255);
            return value;
        }

        /**
         * Parses the page's config; startUploadToSPA dereferences sdkConfig, so uploads depend on
         * this call having happened.
         */
        @JavascriptInterface
        public void setSDKConfig(String sdkConfigJson) {
            Gson gson = new Gson();
            sdkConfig = gson.fromJson(sdkConfigJson, SDKConfig.class);
            // A Files endpoint named by the page replaces the environment's one.
            if (sdkConfig != null && !TextUtils.isEmpty(sdkConfig.FilesEndpoint)) {
                mSPAFilePostEndpoint = sdkConfig.FilesEndpoint;
            }
        }

        /**
         * Status bar height taken as the top of the window's visible display frame.
         */
        private int getStatusBarHeight() {
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            return rectangle.top;
        }

        /**
         * 0 when there is no support action bar.
         */
        private int getActionBarHeight() {
            if (getSupportActionBar() == null) return 0;
            return getSupportActionBar().getHeight();
        }

        /**
         * URLs are separated by newlines and compared exactly in shouldOverrideUrlLoading; the new
         * list replaces any earlier one.
         */
        @JavascriptInterface
        public void setURLsToOpenInExternalBrowser(String urls) {
            urlsToOpenInExternalBrowser = new ArrayList<>(Arrays.asList(urls.split("\n")));
        }
    }
}
