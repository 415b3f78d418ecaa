package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.PayPalClient;
import com.example.ffimagepicker.models.ImageSource;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.CartItemListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.CartItemDetails;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private static final String TAG = "fujifilm.spa.sdk";
    private static final String TAG_WEBVIEW = "fujifilm.spa.webview";

    /**
     * Read once, when the class loads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    //Permissions Request Code
    private static final int REQUEST_READ_CONTACTS = 100; //Permission for Picking a Contact from the Phone
    private static final int REQUEST_ACCESS_LOCATION = 200; //Permission for accessing the phones location
    private static final int REQUEST_ACCESS_CAMERA = 300; //Permission for using the camera

    private static final int CARD_IO_SCAN_REQUEST_CODE = 12398;
    private static final int CONTACT_PICKER = 2;

    private static final String INTERNAL_ADDING_FROM = "INTERNAL_ADDING_FROM";

    private static final String WEB_APP_INTERFACE_NAME = "Android";

    private static final int IMAGE_TRAY_SPAN_MDPI = 6;
    private static final int IMAGE_TRAY_SPAN_NON_MDPI = 5;
    /**
     * 2 × 60 × 1000 ms.
     */
    private static final int TWO_MINUTES = 120000; //Two minutes in milliseconds

    private static boolean mActive = false;
    private boolean shouldHideHeaderButtons = false;
    private boolean useBroadcastForThumbnail;
    private boolean useBroadcastForPreview;
    private Context mContext;
    private int highestImageIndex;
    private WebView webView;
    private boolean mRequestAdditionalDataForUploads;
    private boolean mIsShowingFatalErrorDialog;
    private boolean mIsWaitingForPreservedCartImages;

    private static final String FUJIFILM_SPA_INCOMING_ORDER = "FujifilmOrder";
    private static final String FUJIFILM_SPA_BILLING_INFO = "FujifilmSPABillingInfo";
    private static final String FUJIFILM_SPA_SHIPPING_INFO = "FujifilmSPAShippingInfo";
    private static final String FUJIFILM_SPA_PREFERRED_STORES = "FujifilmSPAPreferredStore";
    private static final String FUJIFILM_SPA_SEEN_WELCOME_POPUP = "FujifilmSPASeenWelcomePopup";

    private String currentSelectedImages;

    private int mImageUploadCount = 0;

    private String launchLink;
    private String newImageSet;
    private int promoError = -1;

    /**
     * These match the values of the platform's Settings.Secure location mode constants, 0 through
     * 3.
     */
    private static final int LOCATION_MODE_OFF = 0x0;
    private static final int LOCATION_MODE_SENSORS_ONLY = 0x1;
    private static final int LOCATION_MODE_BATTERY_SAVING = 0x2;
    private static final int LOCATION_MODE_HIGH_ACCURACY = 0x3;

    /**
     * Zero time and zero distance ask for updates as often as the provider produces them.
     */
    private static final int LOCATION_REFRESH_TIME = 0;
    private static final float LOCATION_REFRESH_DISTANCE = 0;

    private boolean mGotLoctionResult;

    private boolean mHasCartItems;
    private boolean mHasPreRenderedItems;

    private final String prerenderedUrlRoot = "https://stage.images-service.example/imagebank/spaprerendered";
    private final int[] prerenderedAssetCounts = {1, 1, 2, 12};

    private FujifilmSPA.SdkEnvironment mSdkEnvironment;

    private boolean suppressTermsAndPrivacyPolicy;
    private boolean shoppingCartBackButtonClosesSDK;
    private boolean continueShoppingClosesSDK;
    private String orderId = "";
    private String mAddressType;
    private int mItemsPurchased;
    private String mPromoCodeUsed = "";
    private String mEntryPoint = "";
    private String mDeliveryType = "";
    private String mPickupLocation = "";
    private int mAddressValidationErrors;
    private boolean mExitedWithBack;
    private String mInsetID;
    private String mLastUploadedImageID;
    private String mUserGroup = "";
    private String mImagePickerImageIndices;
    private boolean mBase64sRotated;
    private boolean mShouldShowImagePickerOnResume;
    private ArrayList<String> urlsToOpenInExternalBrowser = new ArrayList<>();
    private FFBrandingInfo brandingInfo;

    private int mTotalImageCount;

    private boolean suppressExitDialogOnBack;

    //Data passed from web currently for hi-res requests
    private int mTargetMidresHeight;
    private int mTargetMidresWidth;
    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mFromWebApertureWidth;
    private float mGetFromWebApertureHeight;
    private JSONArray mFromWebBoundsOfApertures;

    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
    }

    //Carried along with a hi-res image request so the result can be matched back to the web request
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

    private Timer mLocationRequestTimeoutTimer;

    private LinkedHashMap<String, FFImage> mPrioritizedImages; //Order matters, but we need to be able to find objects in it by key

    private boolean mActivityActive = false;

    private ToolbarManager toolbarManager;

    private static final int IMAGE_LIMIT = 100;

    //Helper method to remove duplicate entries while keeping their order
    private static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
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
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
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

                    // Only request type 3 is handled. Other types are dropped without a log entry.
                    switch(imageRequest.getRequestType()) {
                        case 3: //hi-res request
                            // Type 3 requests are expected to carry a PreviewRequestMetadata. Any
                            // other metadata type fails this cast.
                            final PreviewRequestMetadata metadata = (PreviewRequestMetadata) imageRequest.getMetadata();
                             if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                                 //The generated image is passed on to the web
                                 Bitmap generatedImage = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");
                                 // The page receives an empty string when the extra held no
                                 // bitmap.
                                 String base64ImageData = "";
                                 if (generatedImage != null) {
                                     base64ImageData = SPAHelper.EncodeToBase64(generatedImage);
                                 }

                                 // Clear generatedImage from memory since the base64 is now stored on its own
                                 if (generatedImage != null) {
                                    generatedImage.recycle();
                                 }

                                 // Locale.US keeps the widths and aperture index in ASCII digits
                                 // whatever the device language. The boolean is left unquoted so
                                 // it arrives as a JavaScript boolean, while the strings are
                                 // wrapped in single quotes.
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
                                         // This is read on the background thread. A missing string
                                         // becomes an empty string so generateMidResImage never
                                         // receives null.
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

    private final BroadcastReceiver mAdditionalDataResponseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action  = intent.getAction();
            // Only ACTION_DATA_RESPONSE is forwarded, and that broadcast is handled through
            // onNewIntent as if it were a new launch intent.
            if (action != null && action.equals("ACTION_DATA_RESPONSE")) {
                onNewIntent(intent);
            }
        }
    };

    private final WebAppInterface webAppInterface = new WebAppInterface();

    private final Object mInitWaitLock = new Object();
    private final Object mUploadQueueLock = new Object();
    private final Object mUploadWaitLock = new Object();

    private PaymentType paymentType;

    private boolean mWaitingForInit;
    private boolean mWaitingToUpload;

    private boolean mDisableCancelButton;

    private String userID;

    private String promoCode;

    private String minLogLevel;

    private Timer mWebViewLoadTimeoutTimer;

    private Dialog progressDialogWithText;

    private Dialog pleaseWaitDialog;
    private AlertDialog lostConnectionDialog;
    private AlertDialog fatalErrorDialog;
    private AlertDialog cancelDialog;
    private boolean mShouldDisableWebview = false;
    private AlertDialog mLocationFixErrorDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mCameraPermissionDeniedDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    private AlertDialog mShowAlertDialog;

    private LocationManager mLocationManager;

    /**
     * Single calls are synchronized, but iterating over the list still needs a synchronized block
     * on the list itself.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext; //Keeps track of images we still have to give to the upload queue
    private List<String> mImagesToCheckout;

    private PayPalClient payPalClient;
    private BraintreeClient braintreeClient;
    private PayPalCheckoutHandler checkoutHandler;

    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    private SDKConfig sdkConfig;

    private SPALogQueue logQueue;
    private SPAServicesAPI servicesAPI;
    private String apiKey;
    private String mSPAFilePostEndpoint;

    //Helps determine where the user ended up in the sdk
    private String mInitialPage;
    private String mExitPoint = "";
    private String mExitMethod = "";

    private boolean mShouldRetainAddressUserInfo;

    private boolean mShouldStartUploading;
    private boolean mShouldCancelUpload;
    private boolean mShouldInitiateThumbnails;
    private boolean mShouldShowAddMorePhotosButton;

    private NetworkStateReceiver receiver; //To detect lost network detection
    private DisplayImageOptions mDisplayImageOptions;
    private ThumbnailGenerationQueue mThumbnailQueue;

    private boolean sentUserImagesToWebsite;
    private boolean mURLSRotated;
    private FFUploadPhase mUploadsPhase;
    private boolean mIsUserCheckingOut;
    private JsonObject mStartupData;
    private boolean mShowWelcomeScreen;
    private boolean isInitialPage = true;
    private boolean mDisableBackButton;
    private ImageTrayAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private DragEventListener mDragListener;
    private RecyclerView.LayoutManager mLayoutManager;

    private ArrayList<SPAUploadTask> mUploadTasks;

    private boolean webSiteDidFinishLoading;

    private boolean mShouldUseBroadcastPicker;

    private final ArrayList<HiResRequest> pendingCloudHiResRequests = new ArrayList<>();
    private final Object mCloudPreservedCartLock = new Object();

    /**
     * This flag is static, so it reflects whichever instance last ran onStart, unlike the
     * per-instance flag below.
     */
    public static boolean isActive() {
        return mActive;
    }

    public boolean isCurrentlyActive() {
        return mActivityActive;
    }

    /**
     * Reports a cart count of zero at once, on the caller's thread. The key, context and token are
     * not read.
     */
    public static void RetrieveCartItemCount(String PartnerAnalyticsKey, Context context, String uniqueToken, CartItemListener cartItemListener) {
        CartItemDetails details = new CartItemDetails();
        details.setmCartItemCount(0);
        cartItemListener.onCartItemDetailsFinished(details);
    }

    @Override
    public void onStart() {
        // Dialogs are rebuilt on every start, before the activity is flagged active.
        super.onStart();
        initDialogs();
        mActive = true;
        mActivityActive = true;
        Log.d("Testing", "Testing");
    }

    /**
     * Only spaces are encoded, so "my photo.jpg" becomes "my%20photo.jpg" and every other
     * character passes through unchanged. Null input throws.
     */
    private static String htmlReplaceChars(String imagejsonString) {
        StringBuilder sb = new StringBuilder();
        String jsonString = imagejsonString;
        jsonString = jsonString.replace(" ", "%20");
        sb.append(jsonString);
        return sb.toString();
    }


    @Override
    public void onStop() {

        super.onStop();
    }


    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            Log.d(TAG, "onLocationChanged");

            if (location != null) {
                // Set only when a non-null fix arrives. The null path leaves it unchanged and
                // reports ERROR instead.
                mGotLoctionResult = true;

                // %s formats each double through Double.toString, which always uses a dot as the
                // decimal separator, so the script stays valid JavaScript in any locale.
                String formatted = String.format("fromAppGetGPSCoordinates(%s, %s)", location.getLatitude(), location.getLongitude());
                evaluateJavaScriptOnUIThread(formatted);
            } else {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }

            // The timeout timer must already exist when an update is delivered. Cancelling and
            // purging it stops it from firing after this result. Only the first update is used,
            // since the listener is stopped right after.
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


    private boolean mIsPaused = false;

    private final BroadcastReceiver mImagePickerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ALBUMS_ACTION_PHOTOS_SELECTED")) {

                // The receiver removes itself on the first selection broadcast, so it must be
                // registered again before each picker launch. Later broadcasts are not heard.
                LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).unregisterReceiver(mImagePickerBroadcastReceiver);

                if (intent.getBooleanExtra("EXTRA_USER_CANCELLED", false)) {
                    // A cancel is reported to the page and returns before the image map is read.
                    evaluateJavaScriptOnUIThread("fromAppImagePickerCanceled()");
                    return;
                }

                HashMap<String, ImageSource> imageHashMap = (HashMap<String, ImageSource>) intent.getSerializableExtra("ImagesToUpload");
                // A missing map ends handling without calling onImagePickerFinished and without
                // notifying the page.
                if (imageHashMap == null) {
                    return;
                }

                ArrayList<FFImage> fileUris = new ArrayList<>();

                for (String imagePath : imageHashMap.keySet()) {

                    ImageSource imageSource = imageHashMap.get(imagePath);
                    // UNDEFINED sources are skipped entirely.
                    if (imageSource == ImageSource.UNDEFINED) {
                        continue;
                    }

                    if (imageSource == ImageSource.PRETAG || imageSource == ImageSource.MULTIPLE) {
                        FFImage image = new FFImage(imagePath);
                        fileUris.add(image);
                    }

                    // A MULTIPLE source passes both this check and the one above, so its path is
                    // added to the list twice. PRETAG is added only above and LOCAL only here.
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
}
