package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the SDK WebView together with the image tray and toolbar of this SDK.
 */
public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private Context mContext;
    private Dialog pleaseWaitDialog;
    private WebView webView;
    private Timer mWebViewLoadTimeoutTimer;
    private String mInitialPage;

    private List<FFImage> mImagesToUpload;  // list of images that need to be uploaded during this SDK session
    private List<FFImage> mImagesToUploadNext;  // list of images that should be uploaded first during processing

    private boolean mIsUserCheckingOut;     // true while the user checks out
    private FFUploadPhase mUploadsPhase;    // current phase of the uploads
    private boolean mShouldCancelUpload;
    private boolean mDisableBackButton;
    private boolean mDisableCancelButton;
    private boolean mRequestAdditionalDataForUploads;
    private boolean mGotLoctionResult;
    private String mLastUploadedImageID;
    private boolean mShouldShowAddMorePhotosButton; // allows disabling add photos button for partners
    private boolean mShouldUseBroadcastPicker; // if the add photos button is pressed, use intent to request pictures
    private LinkedHashMap<String, FFImage> mPrioritizedImages; // the images that have been prioritized for upload processing
    private boolean mWaitingForInit;  // used for JS init request
    private boolean mShouldInitiateThumbnails;
    private boolean mWaitingToUpload;
    private boolean mShouldStartUploading; // for postponing uploads
    private int highestImageIndex;
    private boolean mHasPreRenderedItems;
    private int mTotalImageCount;
    private boolean mShowWelcomeScreen;

    private String mUserGroup; // allow script to map to groups of users
    private int mTargetMidresWidth;  // desired midres width after downres
    private int mTargetMidresHeight; // desired midres height after downres
    private String mSPAFilePostEndpoint;

    // flags indicating if this session rotated photos
    private boolean mURLSRotated;
    private boolean mBase64sRotated;
    private String mEntryPoint;  // if specified, the entry point passed in by the host app

    private NetworkStateReceiver receiver;    // Receiver for checking network state
    private String apiKey;
    private FujifilmSPA.SdkEnvironment mSdkEnvironment;
    private String userID;
    private String promoCode;
    private boolean mShouldRetainAddressUserInfo;
    private boolean suppressExitDialogOnBack; // if the partner doesn't want the user to get a popup on back press
    private String minLogLevel;               // used for flagging the "verbose" level of logging
    private boolean useBroadcastForThumbnail; // partner wants broadcasts instead of URLs for thumbnail / 'source' images
    private boolean useBroadcastForPreview;   // partner wants broadcasts instead of URLs for preview / 'render' images
    private boolean mShouldDisableWebview = false;
    private boolean suppressTermsAndPrivacyPolicy; // if the partner doesn't want the user to see the ToS/PP screen - this suppresses it
    private boolean mHasCartItems; // if the user has items in their cart
    private boolean shoppingCartBackButtonClosesSDK; // if the user clicks the shopping cart UI back button, exit the SDK
    private boolean continueShoppingClosesSDK; // if the user clicks the shopping cart continue shopping button, exit the SDK
    private String launchLink; // deeplink that launched the SDK

    private SPALogQueue logQueue;
    private SPAServicesAPI servicesAPI;
    private DragEventListener mDragListener;
    private ThumbnailGenerationQueue mThumbnailQueue;
    private ArrayList<SPAUploadTask> mUploadTasks;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private final BroadcastReceiver mAdditionalDataResponseBroadcastReceiver;
    private FFBrandingInfo brandingInfo;

    private final class webViewLoadTimeoutTask extends TimerTask {

        @Override
        public void run() {
            if(!webSiteDidFinishLoading){
                putUpMessage(FFSDKStatusCode.SERVER_UNAVAILABLE);
            }


        }
    }

    private void onCreateHelper(){
        mContext = FujifilmSPASDKActivity.this;
        setContentView(R.layout.activity_web);
        HashSet<Object> imageIdentifiers = new HashSet<>();

        final Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("CLOSE_SDK", false)) {
            finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
            return;
        }

        initDialogs();

        // initialize custom branding info first so that the UI
        // can reflect the chosen branding
        if (intent != null && intent.hasExtra("EXTRA_CUSTOM_BRANDING_INFO")) {
            this.brandingInfo = (FFBrandingInfo) intent.getSerializableExtra("EXTRA_CUSTOM_BRANDING_INFO");
            this.brandingInfo = this.brandingInfo == null ? FFBrandingInfo.getDefault() : this.brandingInfo;
        } else {
            this.brandingInfo = FFBrandingInfo.getDefault();
        }
        initToolbar();
        pleaseWaitDialog.show();

        if( intent != null ){

                mImagesToUpload = Collections.synchronizedList(new ArrayList<FFImage>());
                mImagesToUploadNext = Collections.synchronizedList(new ArrayList<FFImage>());
                mPrioritizedImages = new LinkedHashMap<>();
                mIsUserCheckingOut = false;
                mUploadsPhase = FFUploadPhase.NOT_STARTED;
                mShouldCancelUpload = false;
                mDisableBackButton = false;
                mDisableCancelButton = false;
                mGotLoctionResult = false;
                mLastUploadedImageID = "";
                mWaitingForInit = false;  // used for JS init request
                mShouldInitiateThumbnails = true;
                mWaitingToUpload = false;
                mShouldStartUploading = true; // for postponing uploads

                // the host may ask to hold thumbnails and uploads until it supplies the images
                if( intent.hasExtra("EXTRA_WAIT_FOR_IMAGES")){
                    this.mShouldInitiateThumbnails = this.mShouldStartUploading = !(boolean) intent.getSerializableExtra("EXTRA_WAIT_FOR_IMAGES");
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_READY_FOR_THUMBNAILS"));

                mRequestAdditionalDataForUploads = intent.hasExtra("EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS");
                mShouldShowAddMorePhotosButton = !intent.hasExtra("ADD_MORE_PHOTOS_DISABLED") || !intent.getBooleanExtra("ADD_MORE_PHOTOS_DISABLED", false);
                mShouldUseBroadcastPicker = intent.hasExtra("USE_BROADCAST_PICKER") && intent.getBooleanExtra("USE_BROADCAST_PICKER", false);

                mHasPreRenderedItems = intent.hasExtra("EXTRA_PRERENDERED_ORDER");

                Log.d("fujifilm.spa.sdk", String.format("onCreate: Should show add more photos: %s", (mShouldShowAddMorePhotosButton ? "True" : "False")));


                // the initial image list comes from the intent
                if (intent.hasExtra("URIS")) {
                    images = Collections.synchronizedList((ArrayList<FFImage>) intent.getSerializableExtra("URIS"));
                }

                List<FFImage> uniqueImages = new ArrayList<>(); // stores all unique images from list of images
                synchronized (images) { // synchronize modifications to the images list
                    for (FFImage localImage : images) {
                        if( localImage.getIsValid() && !imageIdentifiers.contains(localImage.getUniqueIdentifier()) ){
                            imageIdentifiers.add(localImage.getUniqueIdentifier());
                            localImage.index = highestImageIndex++;
                            uniqueImages.add(localImage);
                            mImagesToUpload.add(localImage);
                            localImage.addUserImageSet("GLOBAL"); // by default, all images get added to the GLOBAL user image set

                        }
                    }
                }
                this.images.clear();
                this.images.addAll(uniqueImages);
                mTotalImageCount = this.images.size();
                Log.d("fujifilm.spa.sdk", "No of Total images: " + mTotalImageCount);
                if (this.images.isEmpty() && !mShouldShowAddMorePhotosButton && !mShouldUseBroadcastPicker) {
                    finishActivityWithSDKStatus(FFSDKStatusCode.NO_VALID_IMAGES);
                    return;
                }

                apiKey =  intent.getStringExtra("APIKEY");
                mSdkEnvironment = (FujifilmSPA.SdkEnvironment) intent.getSerializableExtra("ENVIRONMENT");
                userID =  intent.getStringExtra("USER_ID");
                userID = userID != null ? userID : "";
                mShouldRetainAddressUserInfo = intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", true);
                promoCode = intent.getStringExtra("PROMO_CODE");
                mInitialPage = intent.getStringExtra("EXTRA_INITIAL_PAGE");
                suppressExitDialogOnBack = intent.getBooleanExtra("EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK", false);
                suppressTermsAndPrivacyPolicy = intent.getBooleanExtra("EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY", false);
                shoppingCartBackButtonClosesSDK = intent.getBooleanExtra("EXTRA_SHOPPING_CART_BACK_BUTTON_CLOSE_SDK", false);
                continueShoppingClosesSDK = intent.getBooleanExtra("EXTRA_CONTINIUE_SHOPPING_CLOSE_SDK", false);
                try {
                    servicesAPI = new SPAServicesAPI(apiKey, mSdkEnvironment);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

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

                if( userID != null &&
                        (userID.matches("^.*[^a-zA-Z0-9_].*$") ||
                        userID.contains(" ") ||
                                userID.length() > 50 )){
                    finishActivityWithSDKStatus(FFSDKStatusCode.USERID_INVALID_FORMAT);
                    return;
                }

                if (promoCode != null) {
                    if( promoCode.replaceAll(" ", "").matches("^.*[^a-zA-Z0-9].*$")){
                        finishActivityWithSDKStatus(FFSDKStatusCode.PROMOCODE_INVALID_FORMAT);
                        return;
                    }
                }

            if (intent.hasExtra("EXTRA_USER_GROUP")) {
                mUserGroup = intent.getStringExtra("EXTRA_USER_GROUP");
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if( !mShouldRetainAddressUserInfo ){
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("FujifilmSPAShippingInfo");
                editor.remove("FujifilmSPABillingInfo");
                editor.apply();
            }

            setupExtraData(mShouldRetainAddressUserInfo,intent);
            mShowWelcomeScreen = checkShowTermsAndPrivacyPolicy(suppressTermsAndPrivacyPolicy, prefs);

            this.useBroadcastForThumbnail = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_THUMBNAIL", false);
            this.useBroadcastForPreview = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_PREVIEW", false);

            if (this.useBroadcastForThumbnail || this.useBroadcastForPreview) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_GET_IMAGE_RESPONSE");

                LocalBroadcastManager.getInstance(this).registerReceiver(mThumbnailBroadcastReceiver, filter);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_DATA_RESPONSE");
            LocalBroadcastManager.getInstance(this).registerReceiver(mAdditionalDataResponseBroadcastReceiver, filter);

            int localSavedCartCount = !this.userID.isEmpty() ? prefs.getInt(this.userID + "cartCount", 0) : 0;
            this.mHasCartItems = localSavedCartCount > 0;
            this.mThumbnailQueue = new ThumbnailGenerationQueue(this.useBroadcastForThumbnail ? 3 : 1,  this.useBroadcastForThumbnail, this);
            this.mThumbnailQueue.pause();



            webView = (WebView) findViewById(R.id.webView);
            webView.clearCache(true);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if( Build.VERSION.SDK_INT >= 19 ){
                WebView.setWebContentsDebuggingEnabled(true);
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg)
                {
                    Log.d("fujifilm.spa.webview", String.format("%s -- From line %s of %s", cmsg.message(), cmsg.lineNumber(), cmsg.sourceId()));
                    return true;
                }
            });

             webView.setWebViewClient(new SPAWebViewClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.addJavascriptInterface(webAppInterface, "Android");

            String mSDKURL;
            if( mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage ){
                mSDKURL = "https://stage.webservices.fujifilmesys.com/spa/SDK";
                mSPAFilePostEndpoint = "https://stage.webservices.fujifilmesys.com/spa/v3/Files";
            } else if( mSdkEnvironment == FujifilmSPA.SdkEnvironment.Production ){
                mSDKURL = "https://webservices.fujifilmesys.com/spa/sdk/v4";
                mSPAFilePostEndpoint = "https://webservices.fujifilmesys.com/spa/v3/Files";
            } else {
                mSDKURL = "https://preview.webservices.fujifilmesys.com/spa/sdk/v4";
                mSPAFilePostEndpoint = "https://preview.webservices.fujifilmesys.com/spa/v3/Files";
            }

            if (mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
                String customDevHost = intent.getStringExtra("DEV_ID");
                if (customDevHost != null) {
                    customDevHost = customDevHost.trim();
                }

                if (customDevHost != null && !TextUtils.isEmpty(customDevHost)) {
                    mSDKURL = customDevHost;
                } else {
                    mSDKURL = "https://stage.webservices.fujifilmesys.com/spa/SDK";
                }
            }
            receiver = new NetworkStateReceiver();
            initImageLoader(this);
            mWebViewLoadTimeoutTimer = new Timer();
            webViewLoadTimeoutTask webViewLoadTimeoutTask = new webViewLoadTimeoutTask();
            mWebViewLoadTimeoutTimer.schedule(webViewLoadTimeoutTask, 20000);

            webView.loadUrl(mSDKURL);

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mShouldDisableWebview;
                }
            });

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mTargetMidresWidth =  Math.max(displayMetrics.widthPixels, 1500);
            mTargetMidresHeight = Math.max(displayMetrics.heightPixels, 1500);

            mDragListener = new DragEventListener(this);
            if (webView != null) {
                webView.setOnDragListener(mDragListener);
            }

            setupImageTray(displayMetrics.widthPixels);

            mUploadTasks = new ArrayList<>();
        }
    }

    // Initialize Activity variables, setup UI
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fujifilm.spa.sdk", "onCreate");

        if (savedInstanceState != null) {
            return;
        }

        // outside portrait, setup is delayed by a second
        if( this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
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
}
