/*
 * Drives the app's home screen. It shows a home-buttons fragment and an auto-scrolling tab
 * carousel, and it asks for storage and location permissions, showing a permissions page when
 * storage access is missing. From here the user reaches the QR scanner, pairing code, tagging, FAQ
 * and settings screens, plus two SDK flows: print checkout through FujifilmSPA and AR through
 * FujifilmAR. Launching an SDK registers mSDKAnalyticsReceiver with LocalBroadcastManager, binds
 * the process to the active network and sets inSdk or inArSdk. onActivityResult undoes that for
 * the matching request code. While an SDK is open, the receiver relays image-picker requests to
 * AlbumsViewActivity and returns the selections to FujifilmSPASDKActivity, and mSelectedImages
 * keeps those selections between picks.
 */
package com.elsadex.wifi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.ar.models.FujifilmAR;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.FujifilmSPA;
import com.elsadex.libs.spa.FujifilmSPASDKActivity;
import com.elsadex.wifi.adapters.HomePageTabsAdapter;
import com.elsadex.wifi.fragments.HomeButtonsFragment;
import com.elsadex.wifi.models.ImageSource;
import com.elsadex.wifi.utils.Analytics;
import com.elsadex.wifi.utils.CrashlyticsException;
import com.elsadex.wifi.utils.CustomDurationScroller;
import com.elsadex.wifi.utils.ErrorLogger;
import com.elsadex.wifi.utils.NetworkUtils;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends FujifilmAppCompatActivityBase implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "HOME_ACTIVITY";
    /**
     * The codes 1, 2 and 4 are separate bits. requestAppPermissions ORs them into one request
     * code, so storage plus location gives 3, and onRequestPermissionsResult tests each bit with
     * &.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 1;
    private BroadcastReceiver mWifiStateReceiver = null;
    private WifiManager mWifiManager;
    private SharedPreferences mSettings;
    /**
     * Read once in onCreate from the AUTO_CONNECT preference, defaulting to true.
     * disconnectFromWifiNetwork acts only while it is true.
     */
    private Boolean mAutoConnectEnabled;
    private static final int REQUEST_LOCATION_PERMISSION = 2;
    private static final int REQUEST_COARSE_LOCATION_PERMISSION = 4;
    /**
     * elapsedRealtime of the last click that onButtonClicked accepted. It starts at 0, so the
     * first click after launch is taken once the device has been up more than a second.
     */
    private long mLastClickTime;
    private MaterialDialog requestStorge;
    private MaterialDialog requestCoarseLocationDialog;
    private MaterialDialog locationDeniedDialog;
    /**
     * Static, so it keeps its value across instances of this activity within the process.
     * requestAppPermissions sets it false as soon as any permission is added, and onCreate only
     * asks for permissions while it is still true.
     */
    private static boolean ShowRequest = true;
    /**
     * Holds the firstrunHome preference as it was before onCreate overwrites it. continueOnResume
     * wipes the FFKiosk directory only while this is true.
     */
    private boolean firstTime = true;
    private boolean hasArBetaFeatureEnabled = false;
    private static final int SDK_REQUEST_CODE = 3487;
    private static final int FUJIFILM_AR_REQUEST_CODE = 932;
    private static final int SURVEY_MONKEY_REQUEST_CODE = 109;
    private static final int LOCATION_SERVICES_REQUEST_CODE = 63;
    private static final String HOME_BUTTONS_FRAGMENT_TAG = "homeButtonsFragment";
    private ViewPager pager;
    private HomePageTabsAdapter pagingAdapter;
    /**
     * Images picked for the current SDK session, keyed by unique identifier; pretag copies carry a
     * "/pretag" suffix. It grows across several add-photo rounds and is replaced with an empty map
     * on ACTION_EXIT and when the SDK returns a result.
     */
    private HashMap<String, ImageSource> mSelectedImages = new HashMap<>();
    /**
     * Identifiers the SDK reports as already used; they are handed to the picker as
     * ImagesToDisallowChangeOfState. Each add-more-photos broadcast replaces the list.
     */
    private ArrayList<String> mUsedImages = new ArrayList<>();
    private static final int IMAGE_LIMIT = 100;   // Only 100 images can be selected
    /**
     * Handle of the repeating slideshow task. It is cancelled before a new one is scheduled so
     * that timers never stack.
     */
    private ScheduledFuture timerFuture;
    /**
     * Runs slideShowRunnable off the UI thread. onDestroy shuts it down.
     */
    private final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(2);
    /**
     * Read only when a request with the bit-4 code returns. While it is true, a granted
     * fine-location result moves on to checkLocationServices. launchPairingCodeActivity clears it.
     */
    private boolean tryingToConnect = false;
    private AlertDialog arDialog;
    /**
     * True from startFujiSdkHelper until the SDK result, or until launchPairingCodeActivity tears
     * the session down. While it is true, onPause and onStop keep the wifi receiver registered,
     * and that receiver rebinds the process network.
     */
    private boolean inSdk;
    /**
     * Which action onResume should resume once storage permission shows up as granted while the
     * permissions page is visible. showPermissionsPage sets it on every call that finds its views,
     * so hiding the page resets it to NONE.
     */
    private int storagePermissionGrantedAction = StoragePermissionGrantedAction.NONE;
    /**
     * Set when the AR popup's continue button launches AR, so the popup is dismissed when the user
     * comes back to this screen.
     */
    private boolean closeARPopupOnResume = false;
    /**
     * The AR counterpart of inSdk. startAR sets it just before launching, and the
     * FUJIFILM_AR_REQUEST_CODE result clears it.
     */
    private boolean inArSdk = false;
    /**
     * True between onResume and onPause.
     */
    private boolean isActivityRunning = false;
    /**
     * The live FujifilmSPASDKActivity instance, recorded through the application-wide lifecycle
     * callbacks and cleared when that activity is destroyed or the SDK session ends.
     */
    private Activity spaSdkActivity = null;

    /**
     * An int-def used only at compile time. The three constants are stored as plain ints in
     * storagePermissionGrantedAction and switched on in onResume.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface StoragePermissionGrantedAction {
        int NONE = 0;
        int START_SDK = 1;
        int START_PRE_TAGGING = 2;
    }

    /**
     * True on API 27 (O_MR1) and above. It decides whether requestAppPermissions asks for fine
     * location again under the bit-4 code and whether checkLocationServices consults the location
     * settings client.
     */
    private boolean requireCoarseLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return true;
        } else {
            return false;
        }
    }

    private void makeActionOverflowMenuShown() {

    }

    /**
     * Receives the SDK's local broadcasts and dispatches on the action string. It is registered
     * only with LocalBroadcastManager, so only broadcasts sent inside this process reach it. Each
     * launch path unregisters it before registering it again.
     */
    private final BroadcastReceiver mSDKAnalyticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS")) {
                // When EXTRA_IMAGE_PICKER_LIMIT is absent the limit falls back to IMAGE_LIMIT
                // (100). addMorePhotos also maps a limit of -1 to 100.
                mUsedImages = intent.getStringArrayListExtra("EXTRA_ADD_MORE_PHOTOS_USED_IMAGES");
                Integer limit = intent.getIntExtra("EXTRA_IMAGE_PICKER_LIMIT", IMAGE_LIMIT);
                ArrayList<String> images = intent.getStringArrayListExtra("EXTRA_IMAGE_PICKER_INDICES");
                addMorePhotos(limit, images);
            }
            else if (action.equals("ALBUMS_ACTION_PHOTOS_SELECTED")) {
                // A back press in the picker becomes a cancel broadcast to the SDK. In that case
                // no selection is read.
                if (intent.getBooleanExtra("EXTRA_BACK_PRESSED", false)) {
                    cancelImagePicker();
                } else {
                    // The extra arrives as a Serializable and is cast without checks. If it is
                    // missing, the value is null and addMorePhotosFinished returns without doing
                    // anything.
                    HashMap<String, ImageSource> imagesToUpload = (HashMap<String, ImageSource>) intent.getSerializableExtra("ImagesToUpload");
                    addMorePhotosFinished(imagesToUpload);
                }
            }
            else if (action.equals("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS")) {
                ArrayList<String> uids = intent.getStringArrayListExtra("EXTRA_UIDS");
                // The SDK asks for images by identifier, and the matching FFImage list is sent
                // back to the SDK activity as PRESERVED_CART_IMAGES.
                ArrayList<FFImage> images = getFFImagesFromUIDs(uids);
                responseForImageWithUIDs(images);
            }
            else if (action.equals("com.elsadex.libs.spa.Analytics.Event")) {
                handleSDKAnalytics(intent);
            }
            else if (action.equals("com.elsadex.libs.ar.Analytics.Event")) {
                handleARAnalytics(intent);
            }
        }
    };

    /**
     * Translates an SDK analytics broadcast into an Analytics call. The integer keys of each map
     * are the numbered variable slots those Analytics methods receive. A missing event name and
     * unknown names are ignored. Absent numeric extras become 0, so an absent subtotal is reported
     * as the string "0.0".
     */
    private void handleSDKAnalytics(Intent intent) {
        String eventName = intent.getStringExtra("FUJI_ANALYTICS_EVENT");
        if (eventName == null) {
            return;
        }

        switch (eventName) {
            case "ACTION_PRODUCT_EDITED":
                Analytics.tagEvent(4);
                break;
            case "ACTION_PRODUCT_REMOVED": {
                String allProductCode = intent.getStringExtra("EXTRA_PRODUCT_CODE");
                String allProductId = intent.getStringExtra("EXTRA_PRODUCT_ID");
                Map<Integer, String> productRemovedVariableValues = new HashMap<>();
                // Only slots 2 and 3 are filled for a removal: slot 3 holds the product id and
                // slot 2 the product code.
                productRemovedVariableValues.put(3, allProductId);
                productRemovedVariableValues.put(2, allProductCode);
                Analytics.tagEvent(5, productRemovedVariableValues);
                break;
            }
            case "ACTION_EXIT": {
                // drop the images kept from the previous selection
                mSelectedImages = new HashMap<>();
                break;
            }
            case "ACTION_CHECKOUT_STARTED": {
                // Numbers are turned into strings before going in the map. A subtotal of 12.5
                // becomes "12.5", and a preserved cart becomes "true".
                int startedOrderQTY = intent.getIntExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", 0);
                int startedOrderDistinctItemCount = intent.getIntExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", 0);
                String startedOrderCurrencyType = intent.getStringExtra("EXTRA_ORDER_CURRENCY_TYPE");
                double startedOrderSubtotal = intent.getDoubleExtra("EXTRA_ORDER_SUBTOTAL", 0);
                boolean startedOrderIsPreservedCart = intent.getBooleanExtra("EXTRA_IS_PRESERVED_CART", false);
                String startedOrderStoreNumber = intent.getStringExtra("EXTRA_STORE_NUMBER");
                String startedOrderRetailer = intent.getStringExtra("EXTRA_ORDER_RETAILER");
                String startedOrderServiceType = intent.getStringExtra("EXTRA_ORDER_SERVICE_TYPE");
                Map<Integer, String> startedOrderVariableValues = new HashMap<>();
                startedOrderVariableValues.put(0, Integer.toString(startedOrderDistinctItemCount));
                startedOrderVariableValues.put(1, startedOrderCurrencyType);
                startedOrderVariableValues.put(2, Double.toString(startedOrderSubtotal));
                startedOrderVariableValues.put(3, Boolean.toString(startedOrderIsPreservedCart));
                startedOrderVariableValues.put(4, startedOrderStoreNumber);
                startedOrderVariableValues.put(5, startedOrderRetailer);
                startedOrderVariableValues.put(6, startedOrderServiceType);
                Analytics.tagStartedCheckout(null, startedOrderQTY, startedOrderVariableValues);
                break;
            }
            case "ACTION_ORDER_COMPLETED": {
                // The order total is passed as its own argument, not as a slot; the map carries
                // slots 0 through 10.
                int completedOrderQTY = intent.getIntExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", 0);
                int completedOrderDistinctItemCount = intent.getIntExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", 0);
                String completedOrderPaymentType = intent.getStringExtra("EXTRA_ORDER_PAYMENT_TYPE");
                String completedOrderCurrencyType = intent.getStringExtra("EXTRA_ORDER_CURRENCY_TYPE");
                double completedOrderSubtotal = intent.getDoubleExtra("EXTRA_ORDER_SUBTOTAL", 0);
                double completedOrderTax = intent.getDoubleExtra("EXTRA_ORDER_TAX", 0);
                double completedOrderShipping = intent.getDoubleExtra("EXTRA_ORDER_SHIPPING", 0);
                double completedOrderDiscount = intent.getDoubleExtra("EXTRA_ORDER_DISCOUNT", 0);
                double completedOrderTotal = intent.getDoubleExtra("EXTRA_ORDER_TOTAL", 0);
                String completedOrderRetailer = intent.getStringExtra("EXTRA_ORDER_RETAILER");
                String completedOrderServiceType = intent.getStringExtra("EXTRA_ORDER_SERVICE_TYPE");
                String completedOrderDeliveryType = intent.getStringExtra("EXTRA_ORDER_DELIVERY_METHOD");
                String completedOrderStoreNumber = intent.getStringExtra("EXTRA_STORE_NUMBER");
                Map<Integer, String> completedOrderVariableValues = new HashMap<>();
                completedOrderVariableValues.put(0, Integer.toString(completedOrderDistinctItemCount));
                completedOrderVariableValues.put(1, completedOrderPaymentType);
                completedOrderVariableValues.put(2, completedOrderCurrencyType);
                completedOrderVariableValues.put(3, Double.toString(completedOrderSubtotal));
                completedOrderVariableValues.put(4, Double.toString(completedOrderTax));
                completedOrderVariableValues.put(5, Double.toString(completedOrderShipping));
                completedOrderVariableValues.put(6, Double.toString(completedOrderDiscount));
                completedOrderVariableValues.put(7, completedOrderRetailer);
                completedOrderVariableValues.put(8, completedOrderServiceType);
                completedOrderVariableValues.put(9, completedOrderDeliveryType);
                completedOrderVariableValues.put(10, completedOrderStoreNumber);
                Analytics.tagCompletedCheckout(completedOrderTotal, completedOrderQTY, completedOrderVariableValues);
                break;
            }
            case "ACTION_CART_ITEM_COUNT_UPDATED": {
                int itemCount = intent.getIntExtra("EXTRA_CART_ITEM_COUNT", 0);
                break;
            }
            case "ACTION_ITEM_ADDED_TO_CART": {
                // Product name and category are passed as null. Only the code and id come from the
                // broadcast.
                String itemAddedToCartID = intent.getStringExtra("EXTRA_PRODUCT_ID");
                String productCodeAddedToCart = intent.getStringExtra("EXTRA_PRODUCT_CODE");
                String productNameAddedToCart = null; // Always null
                String categoryNameAddedToCart = null; // Always null
                Analytics.tagAddedToCart(productCodeAddedToCart, itemAddedToCartID, productNameAddedToCart, categoryNameAddedToCart);
                break;
            }
            case "ACTION_ITEM_PURCHASED": {
                String productCodePurchased = intent.getStringExtra("EXTRA_PRODUCT_CODE");
                String productIDPurchased = intent.getStringExtra("EXTRA_PRODUCT_ID");
                String productNamePurchased = null; // Always null
                String categoryNamePurchased = null; // Always null
                int quantityPurchased = intent.getIntExtra("EXTRA_QTY_OF_ITEM_PURCHASED", 0);
                double priceOfProductPurchased = intent.getDoubleExtra("EXTRA_PRODUCT_UNIT_PRICE", 0);
                Map<Integer, String> itemPurchasedVariableValues = new HashMap<>();
                itemPurchasedVariableValues.put(0, Integer.toString(quantityPurchased));
                itemPurchasedVariableValues.put(1, Double.toString(priceOfProductPurchased));
                Analytics.tagPurchased(productCodePurchased, productIDPurchased, productNamePurchased, categoryNamePurchased, itemPurchasedVariableValues);
                break;
            }
            case "ACTION_STORE_SEARCHED": {
                String searchType = "";
                // If a coordinate extra is absent, Double.MIN_VALUE is used. That is the smallest
                // positive double, so it is recorded as the string "4.9E-324".
                double storeSearchLatitude = intent.getDoubleExtra("EXTRA_STORE_SEARCH_LATITUDE", Double.MIN_VALUE);
                double storeSearchLongitude = intent.getDoubleExtra("EXTRA_STORE_SEARCHED_LONGITUDE", Double.MIN_VALUE);
                String storeSearchZipCode = intent.getStringExtra("EXTRA_STORE_SEARCH_ZIP_CODE");
                int storeSearchRadius = intent.getIntExtra("EXTRA_STORE_SEARCH_RADIUS", 0);
                int storeSearchResultCount = intent.getIntExtra("EXTRA_STORE_SEARCH_RESULT_COUNT", 0);

                Map<Integer, String> storeSearchVariableValues = new HashMap<>();
                // A null or empty zip code marks a location search and fills slots 0 and 1 with
                // latitude and longitude. Otherwise it is a zip-code search with the zip in slot
                // 3. Slot 2 always holds the radius. For example, zip "12345" with radius 10 gives
                // {3:"12345", 2:"10"}.
                if (storeSearchZipCode == null || storeSearchZipCode.equals("")) {
                    searchType = "Location";
                    storeSearchVariableValues.put(0, Double.toString(storeSearchLatitude));
                    storeSearchVariableValues.put(1, Double.toString(storeSearchLongitude));
                } else {
                    searchType = "Zip Code";
                    storeSearchVariableValues.put(3, storeSearchZipCode);
                }

                storeSearchVariableValues.put(2, Integer.toString(storeSearchRadius));
                Analytics.tagSearched(null, searchType, storeSearchResultCount, storeSearchVariableValues);
                break;
            }
            case "ACTION_STORE_FAVORITED":
                String favoritedStore = intent.getStringExtra("EXTRA_FAVORITED_STORE_NUMBER");
                break;
        }
    }

    /**
     * Only AR_ORDER_NOW_TAPPED is reported, and it goes out as a screen tag under the same name. A
     * missing event or any other event is ignored.
     */
    private void handleARAnalytics(Intent intent) {
        String arFujiEvent = intent.getStringExtra("FUJI_AR_EVENT");

        if(arFujiEvent == null) {
            return;
        }

        switch (arFujiEvent) {
            case "AR_ORDER_NOW_TAPPED":
                Analytics.tagScreen("AR_ORDER_NOW_TAPPED");
                break;
        }
    }

    /**
     * Builds one FFImage per identifier. The path is the identifier with every "/pretag" removed,
     * and the full identifier is kept as the unique identifier. For example, "dir/a.jpg/pretag"
     * gives path "dir/a.jpg" with identifier "dir/a.jpg/pretag". uids must not be null.
     */
    private ArrayList<FFImage> getFFImagesFromUIDs(ArrayList<String> uids) {
        ArrayList<FFImage> images = new ArrayList<>();
        for (String uid : uids) {
            FFImage image = new FFImage(uid.replace("/pretag", ""));
            image.setUniqueIdentifier(uid);
            images.add(image);
        }
        return images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Records AR availability before the layout is set. onResume compares this value with the
        // current one and recreates the activity when they differ.
        hasArBetaFeatureEnabled = canDisplayArFeature();
        setContentView(R.layout.activity_home);

        mLastClickTime = 0;

        MaterialDialog.Builder dialogBuilder;

        setupActionBar();

        // Any exception while wiring up the no-access page is swallowed, so a missing view there
        // does not stop onCreate.
        try {
            String format = String.format(getResources().getString(R.string.allow_access), getResources().getString(R.string.app_name));

            TextView allowAccessText = findViewById(R.id.no_access).findViewById(R.id.allow_access_text);

            allowAccessText.setText(format);

            Button goToSettings = (Button) findViewById(R.id.no_access).findViewById(R.id.go_to_settings_button);

            goToSettings.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String packageName = getPackageName();
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                    // This app's details settings screen opens only when a Wi-Fi settings activity
                    // resolves on the device. Otherwise the tap does nothing.
                    if (FujifilmApplication.ActivityExists(HomeActivity.this, wifiIntent))
                    {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
                        HomeActivity.this.startActivity(intent);
                    }
                }
            });

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) goToSettings.getLayoutParams();
            // Converts 10 dp to pixels for the button margins. At a density of 3.0 that is 30 px
            // on each side.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getApplicationContext().getResources().getDisplayMetrics());
            layoutParams.setMargins(margin,margin,margin,margin);
            goToSettings.setBackgroundResource(R.drawable.fujifilm_button);
            goToSettings.setTypeface(goToSettings.getTypeface(), Typeface.BOLD);

        } catch (Exception e) {
            // Do nothing
        }

        // The storage dialog cannot be cancelled. Its OK button asks for READ_MEDIA_IMAGES on API
        // 33 and above, and READ_EXTERNAL_STORAGE below that, under request code 1.
        dialogBuilder = new MaterialDialog.Builder(this)
                .positiveColorRes(R.color.primary_color)
                .positiveText(R.string.ok_txt)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestStorge.dismiss();

                        String[] permissionsToRequest;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permissionsToRequest = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                        } else {
                            permissionsToRequest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                        }

                        ActivityCompat.requestPermissions(HomeActivity.this, permissionsToRequest, REQUEST_EXTERNAL_STORAGE_PERMISSION);
                    }
                })
                .content(R.string.alert_not_connected_text);

        requestStorge = dialogBuilder.build();
        requestStorge.setCancelable(false);

        // OK asks for ACCESS_FINE_LOCATION under request code 4, which is the bit
        // onRequestPermissionsResult checks before it moves on to location services.
        dialogBuilder = new MaterialDialog.Builder(this)
                .positiveColorRes(R.color.primary_color)
                .positiveText(R.string.ok_txt)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestCoarseLocationDialog.dismiss();
                        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[] { permission }, REQUEST_COARSE_LOCATION_PERMISSION);
                    }
                })
                .content(R.string.alert_request_location_permission);

        requestCoarseLocationDialog = dialogBuilder.build();

        // Offers to open this app's details settings, under the same Wi-Fi-settings check as the
        // no-access button. The cancel button has no callback.
        dialogBuilder = new MaterialDialog.Builder(this)
                .positiveColorRes(R.color.primary_color)
                .positiveText(R.string.go_to_settings)
                .negativeColorRes(R.color.primary_color)
                .negativeText(R.string.alert_btn_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                        if (FujifilmApplication.ActivityExists(HomeActivity.this, wifiIntent)) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            HomeActivity.this.startActivity(intent);
                        }
                    }
                })
                .content(R.string.alert_location_permission_denied);

        locationDeniedDialog = dialogBuilder.build();

        // Get an instance of the Android wifi manager
        mWifiManager = FujifilmApplication.getInstance().mWifiManager;

        // Get the application settings
        mSettings = this.getSharedPreferences("FujifilmQA",
                Context.MODE_PRIVATE);

        // Get the state of the autoconnect flag
        mAutoConnectEnabled = mSettings.getBoolean("AUTO_CONNECT", true);

        // Must run before continueOnResume, because that is where mWifiStateReceiver is
        // registered.
        createReceivers();

        // firstTime captures the earlier value. The flag is then committed as false synchronously,
        // so the read just below sees false, and only ShowRequest decides whether permissions are
        // requested.
        firstTime = mSettings.getBoolean("firstrunHome", true);

        mSettings.edit().putBoolean("firstrunHome", false).commit();

        // Check and prompt for permissions
        if (!mSettings.getBoolean("firstrunHome", true)) {
            if (ShowRequest) {
                requestAppPermissions();
            }
        }

        makeActionOverflowMenuShown();

        Uri data = getIntent().getData();

        if (data != null && data.getScheme().equalsIgnoreCase("fujifilmssdwifi")){
            String URIString = data.toString();
            String parts[] = URIString.split("://");

            if (parts.length >= 2) {
                String productType = parts[1].split("/")[0];
                if (productType.equalsIgnoreCase("ordernow")) {
                    String link = "";
                    String[] pieces = parts[1].split("/");

                    for (int counter = 0; counter < pieces.length; counter++) {
                        if (counter != 0) {
                            String piece = pieces[counter] + "/";
                            link += piece;
                        }
                    }

                    // Drops the trailing slash the loop adds. A bare "ordernow" link leaves the
                    // link empty, and the SDK is still started with "".
                    if (!link.isEmpty()) {
                        link = link.substring(0, link.length() - 1);
                    }

                    startFujiSdk(link);
                }
            }
        }

        // The first fragment is always the non-AR variant. setupHomeScreenFragment replaces it
        // once the base class reports the AR check result.
        HomeButtonsFragment buttonsFragment = new HomeButtonsFragment();
        Bundle args = new Bundle();
        args.putBoolean("supportsAR", false);
        buttonsFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.home_buttons_fragment, buttonsFragment, HOME_BUTTONS_FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * Parses the same deep link as onCreate, for an intent delivered to a running instance. A
     * change to the link format has to be made in both places.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Uri data = intent.getData();

        if (data != null && data.getScheme().equalsIgnoreCase("fujifilmssdwifi")) {
            String URIString = data.toString();
            String parts[] = URIString.split("://");

            if (parts.length >= 2) {
                String productType = parts[1].split("/")[0];
                if (productType.equalsIgnoreCase("ordernow")) {
                    String link = "";
                    String[] pieces = parts[1].split("/");

                    for (int counter = 0; counter < pieces.length; counter++) {
                        if (counter != 0) {
                            String piece = pieces[counter] + "/";
                            link += piece;
                        }
                    }

                    if (!link.isEmpty()) {
                        link = link.substring(0, link.length() - 1);
                    }

                    startFujiSdk(link);
                }
            }
        }
    }

    /**
     * Also called from onResume on the first run. It persists the flag, hides the overlay, asks
     * for permissions, and then runs the rest of the resume work itself.
     */
    public void onHelpOverLayClick(View view)
    {
        mSettings.edit().putBoolean("firstrunHome", false).commit();
        view.setVisibility(View.GONE);
        requestAppPermissions();
        continueOnResume();
    }

    //  turn off the wifi and clear the connection
    private void disconnectFromWifiNetwork()
    {
        if (mAutoConnectEnabled && FujifilmApplication.getInstance().isConnectedToPhotolabWifi() && FujifilmApplication.getInstance().canAccessPhotolabNetwork())
        {
            // turn off the wifi
            int currentNetwork = mWifiManager.getConnectionInfo().getNetworkId();

            if (currentNetwork > -1)
            {
                mWifiManager.disableNetwork(currentNetwork);
                mWifiManager.saveConfiguration();
                mWifiManager.removeNetwork(currentNetwork);
                mWifiManager.saveConfiguration();
                mWifiManager.reconnect();
            }
        }
    }

    @Override
	protected void onStart() {
        super.onStart();
    }

    /**
     * Gathers every missing permission into a single request and ORs together the matching bits.
     * For example, on API 33 with nothing granted, the list is READ_MEDIA_IMAGES,
     * WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION and the code is 1|2|4 =
     * 7. Nothing is requested when everything is already granted.
     */
    public void requestAppPermissions() {
        int requestCode = 0;

        ArrayList<String> permissions = new ArrayList<>();

        String READ_STORAGE_PERMISSION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            READ_STORAGE_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // check for permissions and request if not granted
        if (ContextCompat.checkSelfPermission(this, READ_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {

            permissions.add(READ_STORAGE_PERMISSION);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestCode |= REQUEST_EXTERNAL_STORAGE_PERMISSION;
            ShowRequest = false;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestCode |= REQUEST_LOCATION_PERMISSION;
            ShowRequest = false;
        }

        if (requireCoarseLocationPermission()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requestCode |= REQUEST_COARSE_LOCATION_PERMISSION;
                ShowRequest = false;
            }
        }

        // requestCode and the list are only filled together, so either check alone gives the same
        // result.
        if (requestCode != 0 && permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), requestCode);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        isActivityRunning = true;

        // If AR availability changed since onCreate, for example after returning from settings,
        // the activity is rebuilt. Returning here keeps the rest of this method from running on
        // the instance being replaced.
        if (hasArBetaFeatureEnabled != canDisplayArFeature()) {
            recreate();
            return;
        }

        if(closeARPopupOnResume) {
            closeARPopupOnResume = false;

            if (arDialog != null) {
                arDialog.dismiss();
            }
        }

        Analytics.tagScreen("HOME_ACTIVITY");

        // Covers the case where the user grants storage in system settings while the permissions
        // page is showing. The pending action is copied first, because showPermissionsPage(false)
        // resets it to NONE, and then the order or tagging flow resumes with a null view.
        if (isShowingStoragePermissionsPage()) {
            if (ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                int grantedAction = storagePermissionGrantedAction;
                showPermissionsPage(false);
                switch (grantedAction) {
                    case StoragePermissionGrantedAction.START_SDK:
                        onOrderNowClicked(null);
                        break;
                    case StoragePermissionGrantedAction.START_PRE_TAGGING:
                        onTagClicked(null);
                        break;
                }
            }
        }

        // The first-run path calls continueOnResume through onHelpOverLayClick, so the return
        // avoids running it twice.
        if (mSettings.getBoolean("firstrunHome", true)) {
            onHelpOverLayClick(findViewById(R.id.helpOverlay));
            return;
        }

        continueOnResume();
    }

    /**
     * Unregisters the receiver before registering it again, so repeated resumes do not add
     * duplicate registrations. The exception thrown when it was not registered is ignored.
     */
    public void continueOnResume()
    {
        try
        {
            unregisterReceiver(mWifiStateReceiver);
        }
        catch (Exception ignored)
        {

        }

        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, wifiFilter);

        // From API 30 (R) the write-storage grant is not checked and counts as allowed. Below
        // that, without it, the directory cleanup and the tagged-count refresh are skipped.
        boolean isWriteExternalStorageAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!isWriteExternalStorageAllowed) {
            return;
        }

        String rootDirectory = Environment.getExternalStorageDirectory().toString();
        File dir=new File(rootDirectory+"/FFKiosk");

        // The FFKiosk directory under external storage is deleted, with everything in it, only on
        // the first run recorded in onCreate.
        if (dir.exists() && firstTime) {
            deleteDirs(dir, true);
        }

        new  HomeActivity.TaggedImageCountTask().execute();
    }

    /**
     * Reads the tagged-image count on a background thread and hands it to updateTaggedPhotosCount
     * on the UI thread. The field carries the value from doInBackground to onPostExecute.
     */
    private class TaggedImageCountTask extends AsyncTask<Void, Void, Boolean>
    {
        private long mTaggedImageCount = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... unused)
        {
            mTaggedImageCount = FujifilmApplication.getInstance().getTaggedImagesCount();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            updateTaggedPhotosCount(mTaggedImageCount);
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes depth-first: files directly, and directories after their children. selfDelete=false
     * empties a directory but keeps it, while children are always removed. A null listFiles result
     * skips the children, and the delete results are not checked.
     */
    private void deleteDirs(File dir, boolean selfDelete) {
        if (dir.isDirectory())
        {
            File[] children = dir.listFiles();

            if (children != null)
            {
                for (File aChildren : children)
                {
                    deleteDirs(aChildren, true);
                }
            }

            if (selfDelete) {
                dir.delete();
            }
        }
        else
        {
            dir.delete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Bit 2 covers the combined request from requestAppPermissions. This branch only scans for
        // the fine-location entry and changes no state.
        if ((requestCode & REQUEST_LOCATION_PERMISSION) == REQUEST_LOCATION_PERMISSION) {

            for (String permission : permissions)
            {
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    break;
                }
            }
        }

        // Finds the index of ACCESS_FINE_LOCATION, because permissions and grantResults are
        // parallel arrays. For [READ_MEDIA_IMAGES, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION]
        // the index is 2. If the permission is absent, the index equals the length and the bounds
        // check fails. A denial with no rationale to show is stored as
        // LOCATION_NEVER_ASK_AGAIN_KEY.
        if ((requestCode & REQUEST_COARSE_LOCATION_PERMISSION) == REQUEST_COARSE_LOCATION_PERMISSION) {

            if (tryingToConnect) {
                int i = 0;
                for (String permission : permissions)
                {
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        break;
                    }
                    i++;
                }

                if (permissions.length > 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationServices();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // user chose to never ask again
                    mSettings.edit().putBoolean("LOCATION_NEVER_ASK_AGAIN_KEY", true).apply();
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        isActivityRunning = false;

        try
        {
            // While either SDK is in front, the Wi-Fi receiver stays registered, so network
            // changes can still rebind the process during checkout or AR. A failure to unregister
            // is logged, not thrown.
            if (null != mWifiStateReceiver && !inSdk && !inArSdk) {
                unregisterReceiver(mWifiStateReceiver);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logError(e);
        }

        super.onPause();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // Back closes the permissions page first. Only when that page is not showing does it leave
        // the activity.
        if (isShowingStoragePermissionsPage()) {
            showPermissionsPage(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onArSupportCheckCompleted(boolean isSupported) {
        super.onArSupportCheckCompleted(isSupported);
        setupHomeScreenFragment();

        if (isSupported) {
            FujifilmAR.getInstance().initialize("YOUR_FUJIFILM_APP_KEY", 2);
        }
    }

    @Override
    public boolean createOptionsMenu() {
        return true;
    }

    /**
     * Settings opens SettingsActivity, and Home (the up arrow shown on the permissions page)
     * closes that page. Any handled item, here or in the superclass, also clears the process
     * network binding on API 23 and above, so later traffic uses the default network.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem  item)
    {
        boolean proccessed = false;

        switch(item.getItemId())
        {
            case R.id.action_settings:
            {
                startActivity(new Intent(getApplication(), SettingsActivity.class));
                proccessed = true;
                break;
            }
            case android.R.id.home: {
                showPermissionsPage(false);
                proccessed = true;
                break;
            }
        }

        if(!proccessed)
        {
            proccessed = super.onOptionsItemSelected(item);
        }

        if (proccessed) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                if (manager != null)
                {
                    manager.bindProcessToNetwork(null);
                }
            }
        }

        return proccessed;
    }



    /**
     * Debounces the home buttons by one second. With an accepted click at 5000 ms, a click at 5600
     * ms is ignored and one at 6100 ms is taken. elapsedRealtime is used because it cannot jump
     * with clock changes.
     */
    public void onButtonClicked(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch(view.getId()) {
            case R.id.connect_btn:
                onConnectClicked(view);
                break;
            case R.id.preselect_btn:
                onTagClicked(view);
                break;
            case R.id.order_btn:
                onOrderNowClicked(view);
                break;
            case R.id.ar_btn:
                onARClicked(view);
                break;
        }
    }

    /**
     * Passes the scanner a screen position: the bottom of imageView plus the system status bar
     * height. A lookup result of 0 means the dimension does not exist, and the height stays 0. For
     * example, a bottom of 600 px with a 72 px status bar gives 672.
     */
    public void onConnectClicked(View view)
    {
        Intent scanner = new Intent(getApplication(), QRScannerActivity.class);

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;

        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int imageViewBottom = findViewById(R.id.imageView).getBottom();

        scanner.putExtra("screenBottom", imageViewBottom + statusBarHeight);

        startActivity(scanner);
    }

    /**
     * On API 27 and above, asks the location settings client whether the settings meet a
     * balanced-power request (100 ms interval, one update). If they do, pairing opens. A
     * resolvable failure shows the system dialog, and its result returns under
     * LOCATION_SERVICES_REQUEST_CODE. Any other failure continues anyway, but a
     * SendIntentException leaves the user on this screen.
     */
    private void checkLocationServices() {

        if (requireCoarseLocationPermission()) {
            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder();

            LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 100).setMaxUpdates(1).build();

            builder.addLocationRequest(locationRequest);
            LocationServices.getSettingsClient(this)
                    .checkLocationSettings(builder.build()).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    launchPairingCodeActivity();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e instanceof ResolvableApiException) {
                        // Location services aren't enabled
                        // Try to turn them on
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(HomeActivity.this, LOCATION_SERVICES_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error
                        }
                    } else {
                        // Location services can't be enabled from here, continue anyway
                        launchPairingCodeActivity();
                    }
                }
            });
        } else {
            launchPairingCodeActivity();
        }
    }

    /**
     * If a checkout session is still marked open, it is torn down first: the local receiver, the
     * lifecycle callbacks, the SPA activity reference and the network binding. The pairing screen
     * receives whether Wi-Fi is currently enabled.
     */
    private void launchPairingCodeActivity () {
        if (inSdk) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKAnalyticsReceiver);
            getApplication().unregisterActivityLifecycleCallbacks(this);
            spaSdkActivity = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(null);
            }
            inSdk = false;
        }

        tryingToConnect = false;
        Intent pairingCodeIntent = new Intent(getApplication(), PairingCodeActivity.class);
        pairingCodeIntent.putExtra("WifiState", mWifiManager.isWifiEnabled());
        startActivity(pairingCodeIntent);

    }

    /**
     * view may be null, because onResume calls this to resume a pending tagging action.
     */
    public void onTagClicked(View view)
    {
        Intent intent = new Intent(getApplication(), TagImagesActivity.class);
        intent.putExtra("isUpload", false);
        startActivity(intent);
    }

    /**
     * Checks connectivity first. The marketing popup appears only once per install: the flag is
     * saved when the popup is shown, so closing it still counts. Its button views are looked up in
     * onShow, because the dialog's content only exists after it is shown.
     */
    public void onARClicked(View view) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoInternetARDialog();
            return;
        }

        if(!mSettings.getBoolean("arMarketingPopupShown", false)) {

            LayoutInflater inflater = getLayoutInflater();

            View arPopupView = inflater.inflate(R.layout.alert_ar_popup, (ViewGroup) getCurrentFocus(), false);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            alertBuilder.setView(arPopupView);

            arDialog = alertBuilder.create();

            arDialog.setCancelable(false);

            arDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    View continueButton = arDialog.findViewById(R.id.ar_continue_button);
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                                showNoInternetARDialog();
                            } else {
                                // Marks the popup for dismissal in onResume, so it is gone when
                                // the user comes back from AR.
                                closeARPopupOnResume = true;
                                startAR();
                            }
                        }
                    });

                    View closeButton = arDialog.findViewById(R.id.ar_close_button);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            arDialog.dismiss();
                        }
                    });
                }
            });

            arDialog.show();

            mSettings.edit().putBoolean("arMarketingPopupShown", true).apply();

        } else {
            startAR();
        }
    }

    /**
     * On the photolab Wi-Fi only a message is shown. Otherwise the local receiver is registered
     * again (this time including the AR analytics action), the process is bound to the active
     * network, inArSdk is set and the lifecycle callbacks are registered. All of this happens
     * before the launch, so broadcasts and activity creation from the AR flow are caught.
     */
    private void startAR() {
        if (FujifilmApplication.getInstance().isConnectedToPhotolabWifi()) {
            MaterialDialog.Builder connectedToWifiDialogBuilder = new MaterialDialog.Builder(this);

            connectedToWifiDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback()
            {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                {
                    dialog.dismiss();
                }
            });
            connectedToWifiDialogBuilder.positiveText(R.string.ok_txt);
            connectedToWifiDialogBuilder.content(R.string.wifi_switched_message);

            MaterialDialog connectedToWifiDialog = connectedToWifiDialogBuilder.build();
            connectedToWifiDialog.show();
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKAnalyticsReceiver);

            IntentFilter sdkIntentFilter = new IntentFilter();
            sdkIntentFilter.addAction("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS");
            sdkIntentFilter.addAction("ALBUMS_ACTION_PHOTOS_SELECTED");
            sdkIntentFilter.addAction("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS");
            sdkIntentFilter.addAction("com.elsadex.libs.spa.Analytics.Event");
            sdkIntentFilter.addAction("com.elsadex.libs.ar.Analytics.Event");
            LocalBroadcastManager.getInstance(this).registerReceiver(mSDKAnalyticsReceiver, sdkIntentFilter);

            Map<String, Serializable> preferences = new HashMap<>();
            preferences.put("USE_BROADCAST_PICKER", true);
            preferences.put("USE_AUTO_FOCUS", true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                manager.bindProcessToNetwork(manager.getActiveNetwork());
            }

            inArSdk = true;
            getApplication().registerActivityLifecycleCallbacks(this);
            FujifilmAR.getInstance().launch(this,FUJIFILM_AR_REQUEST_CODE, Analytics.getApplicationUUID(this), true, null,null, FujifilmAR.LaunchPage.Cart, preferences);

            Analytics.tagScreen("AR_FEATURE_LAUNCHED");
        }
    }

    public void onFAQClicked(View sender) {

        Intent faq = new Intent(getApplication(), FAQActivity.class);
        startActivity(faq);
    }

    /**
     * Shortcut that shows or hides the page with no pending action, which clears any stored
     * action.
     */
    private void showPermissionsPage(boolean shouldShow) {
        showPermissionsPage(shouldShow, StoragePermissionGrantedAction.NONE);
    }

    /**
     * Swaps the no-access page and the main layout, switches the action bar between the up-arrow
     * style and the custom title, and hides the menu items while the page is showing. If either
     * view is missing, nothing changes, including the pending action.
     */
    private void showPermissionsPage(boolean shouldShow, @StoragePermissionGrantedAction int actionOnGrant) {
        View permissionsView = findViewById(R.id.no_access);
        View mainView = findViewById(R.id.layout_home);
        if (permissionsView == null || mainView == null) {
            return;
        }
        this.storagePermissionGrantedAction = actionOnGrant;
        int mainVisibility = (!shouldShow) ? View.VISIBLE : View.GONE;
        int permissionsVisibility = (shouldShow) ? View.VISIBLE : View.GONE;
        permissionsView.setVisibility(permissionsVisibility);
        mainView.setVisibility(mainVisibility);
        if (shouldShow) {
            setupPermissionsActionBar();
        } else {
            setupActionBar();
        }
        Menu menu = getOptionsMenu();
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(!shouldShow);
        }
    }

    private boolean isShowingStoragePermissionsPage() {
        View permissionsView = findViewById(R.id.no_access);
        return permissionsView != null && permissionsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the up arrow, whose taps arrive as android.R.id.home in onOptionsItemSelected, along
     * with the plain title.
     */
    private void setupPermissionsActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Replaces the title with a freshly inflated left-aligned custom view every time it runs.
     * DISPLAY_SHOW_CUSTOM overrides the individual display flags set above.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customActionBarLayout = getLayoutInflater().inflate(R.layout.left_aligned_title, null);
        actionBar.setCustomView(customActionBarLayout);
    }

    /**
     * Builds the carousel. The pager starts at page 1, and there are three tabs, or four when AR
     * is shown. Old timers and listeners are cleared first, so that calling this again after each
     * AR check does not stack them.
     */
    private void setupViewPager() {
        pager = (ViewPager) findViewById(R.id.home_paging);
        if (pager == null) {
            return;
        }
        pagingAdapter = new HomePageTabsAdapter(getSupportFragmentManager(), canDisplayArFeature());
        pager.setAdapter(pagingAdapter);
        pager.setCurrentItem(1);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_selector);
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        if (canDisplayArFeature()) {
            tabLayout.addTab(tabLayout.newTab());
        }

        if (timerFuture != null) {
            timerFuture.cancel(true);
        }

        tabLayout.clearOnTabSelectedListeners();
        pager.clearOnPageChangeListeners();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A tab tap moves the pager to the tab's index plus one, but only while the pager
                // is not on the first or last page.
                if(pager.getCurrentItem() != 0 && pager.getCurrentItem() != pagingAdapter.getCount() - 1) {
                    pager.setCurrentItem(tab.getPosition() + 1);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Advances the carousel every 5 seconds after an initial 5-second delay.
        timerFuture = scheduler.scheduleAtFixedRate(slideShowRunnable, 5000, 5000, TimeUnit.MILLISECONDS);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int mCurrentPosition;
            boolean waitingForIdle = false;

            @Override
            public void onPageSelected(int position) {

                mCurrentPosition = position;

                // Pages 1 to getUniqueCount map to tabs 0 onward, and the last page maps back to
                // tab 0, so the tab strip follows the wrap-around.
                if (position >= 1 && position <= pagingAdapter.getUniqueCount()) {

                    TabLayout.Tab t = tabLayout.getTabAt((position - 1));
                    t.select();
                } else if (position == pagingAdapter.getCount() - 1) {
                    TabLayout.Tab t = tabLayout.getTabAt(0);
                    t.select();
                } else if (position == 0) {
                    TabLayout.Tab t = tabLayout.getTabAt(pagingAdapter.getCount() - 1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag or settle cancels the timer once. Returning to idle schedules a fresh one
                // with a full 5-second delay, so auto-scroll never fights the user.
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (!waitingForIdle && timerFuture != null) {

                        timerFuture.cancel(true);

                    }

                    waitingForIdle = true;
                } else {

                    if (waitingForIdle && state == ViewPager.SCROLL_STATE_IDLE) {
                        if (waitingForIdle) {

                            timerFuture = scheduler.scheduleAtFixedRate(slideShowRunnable, 5000, 5000, TimeUnit.MILLISECONDS);

                        }
                        waitingForIdle = false;
                    }

                    setNextItem();
                }
            }

            // On every non-dragging state, an edge page jumps to its twin without animation. With
            // an adapter count of 5, idle at page 4 jumps to page 1, and idle at page 0 jumps to
            // page 3.
            private void setNextItem() {
                int count = pager.getAdapter().getCount() - 1;
                if (mCurrentPosition == 0) {
                    pager.setCurrentItem(count - 1, false);
                } else if (mCurrentPosition == count) {
                    pager.setCurrentItem(1, false);
                }
            }
        });

        try {
            // Swaps ViewPager's private mScroller for a CustomDurationScroller through reflection,
            // to change the scroll animation. If the field is missing or cannot be accessed, the
            // stack trace is printed and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            CustomDurationScroller scroller = new CustomDurationScroller(pager.getContext(), new DecelerateInterpolator());
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void onOrderNowClicked(View view) {

        boolean isWifiConnected = FujifilmApplication.getInstance().isConnectedToPhotolabWifi();
        boolean isReadExternalStorageAllowed = ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;

        // Storage is checked first. If it is missing, the permissions page opens with START_SDK
        // pending, so onResume starts ordering once access is granted. On the photolab Wi-Fi only
        // a message is shown.
        if (!isReadExternalStorageAllowed) {
            showPermissionsPage(true, StoragePermissionGrantedAction.START_SDK);
        } else if (isWifiConnected) {
            MaterialDialog.Builder connectedToWifiDialogBuilder = new MaterialDialog.Builder(this);
            connectedToWifiDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            connectedToWifiDialogBuilder.positiveText(R.string.ok_txt);
            connectedToWifiDialogBuilder.content(R.string.wifi_switched_message);

            MaterialDialog connectedToWifiDialog = connectedToWifiDialogBuilder.build();
            connectedToWifiDialog.show();
        } else {
            startFujiSdk();
        }
    }

    /**
     * Runs on the scheduler thread and posts the scroll to the UI thread. arrowScroll to the right
     * advances one page.
     */
    private final Runnable slideShowRunnable = new Runnable() {
        @Override
        public void run() {

            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pager.arrowScroll(View.FOCUS_RIGHT);
                }
            });
        }
    };

    /**
     * The receiver reacts to every Wi-Fi or network state change, first by trying
     * disconnectFromWifiNetwork. Only WIFI_STATE_CHANGED carries EXTRA_WIFI_STATE, so
     * network-state intents read UNKNOWN and do not re-enable Wi-Fi. On API 23 and above, while an
     * SDK is open, it rebinds the process to the current active network.
     */
    public void createReceivers()
    {
        mWifiStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                disconnectFromWifiNetwork();
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                if (wifiState == WifiManager.WIFI_STATE_DISABLED)
                {
                    mWifiManager.setWifiEnabled(true);
                }

                if ((!inSdk && !inArSdk) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }

                // bind network traffic to the active network
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(manager.getActiveNetwork());
            }
        };
    }

    @Override
    public void onStop()
    {
        // Unregisters only when no SDK is open and the receiver reports it is handling an ordered
        // broadcast. Otherwise registration is left to onPause and continueOnResume.
        if (!inSdk && !inArSdk && mWifiStateReceiver != null && mWifiStateReceiver.isOrderedBroadcast()) {
            unregisterReceiver(mWifiStateReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the slideshow's threads, which would otherwise keep scrolling this pager.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Runs only while these callbacks are registered by startAR, and keeps a reference to the
        // SDK activity when it is created.
        if (activity instanceof FujifilmSPASDKActivity) {
            spaSdkActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the reference when that SDK activity is destroyed.
        if (activity instanceof FujifilmSPASDKActivity) {
            spaSdkActivity = null;
        }
    }

    /**
     * Starts checkout with the broadcast-based picker enabled and no launch link.
     */
    private void startFujiSdk() {
        Analytics.tagScreen("ORDER_NOW_SDK_ACTIVITY");

        Map<String, Serializable> preferences = new HashMap<>();
        preferences.put("USE_BROADCAST_PICKER", true);
        startFujiSdkHelper(preferences);
    }

    /**
     * Unregisters first, because a deep link can arrive while a session's receiver is still
     * registered. That way the helper's registration does not add a second entry.
     */
    private void startFujiSdk(String link) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKAnalyticsReceiver);

        Analytics.tagScreen("ORDER_NOW_SDK_ACTIVITY");

        Map<String, Serializable> preferences = new HashMap<>();
        preferences.put("USE_BROADCAST_PICKER", true);
        preferences.put("EXTRA_LAUNCH_LINK", link);
        startFujiSdkHelper(preferences);
    }

    /**
     * Registers the SDK receiver without the AR analytics action and, on API 23 and above, binds
     * the process to the active network. It marks the session open and starts checkout on the cart
     * page under SDK_REQUEST_CODE (3487). The environment comes from BuildConfig, and the app UUID
     * comes from Analytics.
     */
    private void startFujiSdkHelper(Map<String, Serializable> preferences) {
        IntentFilter sdkIntentFilter = new IntentFilter();
        sdkIntentFilter.addAction("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS");
        sdkIntentFilter.addAction("ALBUMS_ACTION_PHOTOS_SELECTED");
        sdkIntentFilter.addAction("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS");
        sdkIntentFilter.addAction("com.elsadex.libs.spa.Analytics.Event");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSDKAnalyticsReceiver, sdkIntentFilter);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            manager.bindProcessToNetwork(manager.getActiveNetwork());
        }

        inSdk = true;
        String uuid = Analytics.getApplicationUUID(this);
        FujifilmSPA.getInstance().checkout(this, SDK_REQUEST_CODE, "YOUR_FUJIFILM_APP_KEY", BuildConfig.FujifilmSdkEnvironment, uuid, true, null,null, FujifilmSPA.LaunchPage.Cart, preferences);
    }

    /**
     * Keeps only the earlier selections whose identifiers the SDK still lists, each with its
     * stored source. For example, a map {a:LOCAL, b:PRETAG} with the list [b, c] gives {b:PRETAG};
     * c has no stored source and is dropped.
     */
    private HashMap<String, ImageSource> updateSelectedImages(ArrayList<String> selectedImages) {
        HashMap<String, ImageSource> updatedImages = new HashMap<>();
        for (String uid : selectedImages) {
            if (mSelectedImages.containsKey(uid)) {
                updatedImages.put(uid, mSelectedImages.get(uid));

            }
        }
        return updatedImages;
    }

    /**
     * Opens the album picker in SDK add-photos mode, passing the SDK's used images and the earlier
     * selections still in play. A limit of -1 means the default of 100. The done button is forced
     * on when anything was selected before.
     */
    private void addMorePhotos(Integer imageLimit, ArrayList<String> selectedImages) {
        Intent i = new Intent(this, AlbumsViewActivity.class);

        i.putExtra("fromTaggedImageActivity", false);
        i.putExtra("fromSdkAddPhotos", true);
        i.putExtra("ImagesToDisallowChangeOfState", mUsedImages);

        if (mSelectedImages != null) {
            i.putExtra("ImagesToUpload", updateSelectedImages(selectedImages));
        } else {
            i.putExtra("ImagesToUpload", new HashMap<String, ImageSource>());
        }

        i.putExtra("MAX_IMAGE_COUNT", (imageLimit == -1) ? IMAGE_LIMIT : imageLimit);
        i.putExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", (mSelectedImages != null && mSelectedImages.size() > 0));
        startActivity(i);
    }

    /**
     * Turns the picker's map into FFImages. UNDEFINED sources are skipped. PRETAG gives one image
     * whose identifier has "/pretag" appended, after any existing suffix is stripped from the
     * path. LOCAL gives a plain image, and MULTIPLE gives both. So "a.jpg" with MULTIPLE yields
     * two entries, both recorded with source MULTIPLE.
     */
    private void addMorePhotosFinished(HashMap<String, ImageSource> imagesToUpload) {

        if (imagesToUpload == null) {
            return;
        }

        ArrayList<FFImage> imagesFromPicker = new ArrayList<>();
        HashMap<String, ImageSource> selectedImages = new HashMap<>();
        FFImage image;

        for (String imageURI : imagesToUpload.keySet()) {
            ImageSource source = imagesToUpload.get(imageURI);
            if ((source == ImageSource.UNDEFINED)) { // skip images without a source
                continue;
            }
            if(source == ImageSource.PRETAG || source == ImageSource.MULTIPLE ) {

                if(imageURI.endsWith("/pretag")) {
                    int lengthToSubstring = imageURI.length() - "/pretag".length();
                    imageURI = imageURI.substring(0, lengthToSubstring);
                }
                image = new FFImage(imageURI);
                image.setUniqueIdentifier(image.getUniqueIdentifier() + "/pretag");
                imagesFromPicker.add(image);
                selectedImages.put(image.getUniqueIdentifier(),source);
            }
            if(source == ImageSource.LOCAL || source == ImageSource.MULTIPLE ) {

                image = new FFImage(imageURI);
                imagesFromPicker.add(image);
                selectedImages.put(image.getUniqueIdentifier(),source);
            }
        }

        // Merges into the session selection. Identifiers already present keep their earlier
        // source, and when nothing was stored the new map is adopted as it is.
        if (!mSelectedImages.isEmpty()) {

            for (String imageUID : selectedImages.keySet()) {
                if (!mSelectedImages.containsKey(imageUID)) {
                    mSelectedImages.put(imageUID, selectedImages.get(imageUID));
                }
            }

        } else {

            mSelectedImages = selectedImages;
        }

        Intent intent = new Intent(this, FujifilmSPASDKActivity.class);
        intent.putExtra("IMAGES_FROM_PICKER", imagesFromPicker);
        // CLEAR_TOP with SINGLE_TOP brings an existing SDK activity to the front and delivers the
        // images through its onNewIntent, instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Tells the SDK through a local broadcast that picking was cancelled. No images are sent.
     */
    private void cancelImagePicker() {
        Intent data = new Intent("ACTION_DATA_RESPONSE");
        data.putExtra("EXTRA_CANCEL_IMAGE_PICKING", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
    }

    private void responseForImageWithUIDs(ArrayList<FFImage> images) {
        Intent intent = new Intent(this, FujifilmSPASDKActivity.class);
        intent.putExtra("PRESERVED_CART_IMAGES", images);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The checkout result ends the session: it unregisters the receiver, clears the network
        // binding, clears inSdk and empties the selection. Unlike the AR branch, it leaves the
        // lifecycle callbacks as they are.
        if (requestCode == SDK_REQUEST_CODE) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKAnalyticsReceiver);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(null);
            }

            inSdk = false;

            mSelectedImages = new HashMap<>();

            // Only Activity.RESULT_CANCELED carries a STATUS_CODE worth reading. Every status
            // except 4 and 7 is logged together with its STATUS_MESSAGE.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {

                Object statusCodeObject = data.getSerializableExtra("STATUS_CODE");

                // STATUS_CODE is unboxed directly to int. The same extra is read again below for
                // the log text.
                int statusCode = (int)statusCodeObject;

                if (statusCode != 4 && statusCode != 7) {
                    String logMessage = "";
                    logMessage += "Status Code: " + data.getSerializableExtra("STATUS_CODE") + "\n";
                    logMessage += "Extra Status Message: " + data.getStringExtra("STATUS_MESSAGE") + "\n";
                    ErrorLogger.logError(new CrashlyticsException(logMessage));
                }
            }
        } else if (requestCode == FUJIFILM_AR_REQUEST_CODE) {
            // Undo what startAR set up: unregister the local receiver, clear the AR flag, clear
            // the network binding and remove the lifecycle callbacks.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKAnalyticsReceiver);
            inArSdk = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(null);
            }

            getApplication().unregisterActivityLifecycleCallbacks(this);
            spaSdkActivity = null;

        } else if (requestCode == LOCATION_SERVICES_REQUEST_CODE) {
            // Runs after the system location-settings dialog. Accepting it opens pairing, and any
            // other result leaves the user here.
            if (resultCode == Activity.RESULT_OK) {
                launchPairingCodeActivity();
            }
        }

    }

    /**
     * Shows the same text in the activity's count view, if present, and in the buttons fragment
     * found by its tag.
     */
    public void updateTaggedPhotosCount(long count) {

        TextView countTextView = ((TextView) findViewById(R.id.tag_count_title));
        Spanned countString = formatTaggedPhotosCountText(count);

        if (countTextView != null) {
            countTextView.setText(countString);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HOME_BUTTONS_FRAGMENT_TAG);

        if (fragment != null && fragment instanceof  HomeButtonsFragment) {
            HomeButtonsFragment buttonsFragment = (HomeButtonsFragment) fragment;
            buttonsFragment.setTaggedImagesCount(countString);
        }
    }

    /**
     * A count of 0 or less gives empty text, so no badge number appears. A count of 12 gives "12".
     */
    private Spanned formatTaggedPhotosCountText(long count) {
        String result = "";

        if (count > 0) {
            result = String.valueOf(count);
        }

        return new SpannedString(result);
    }

    /**
     * Removes every existing buttons fragment, then adds a new one to the AR or non-AR container
     * and toggles the containers to match. commitAllowingStateLoss lets this run from the
     * asynchronous AR check even after state is saved. The carousel is rebuilt afterwards.
     */
    private void setupHomeScreenFragment() {
        HomeButtonsFragment buttonsFragment = new HomeButtonsFragment();
        Bundle args = new Bundle();
        args.putBoolean("supportsAR", canDisplayArFeature());
        buttonsFragment.setArguments(args);

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeButtonsFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }

        View arButtonsContainer = findViewById(R.id.home_buttons_ar_fragment);
        View nonArButtonsContainer = findViewById(R.id.home_buttons_fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (canDisplayArFeature()) {
            transaction.add(R.id.home_buttons_ar_fragment, buttonsFragment, HOME_BUTTONS_FRAGMENT_TAG);
            if (arButtonsContainer != null) {
                arButtonsContainer.setVisibility(View.VISIBLE);
            }
            if (nonArButtonsContainer != null) {
                nonArButtonsContainer.setVisibility(View.GONE);
            }
        } else {
            transaction.add(R.id.home_buttons_fragment, buttonsFragment, HOME_BUTTONS_FRAGMENT_TAG);
            if (arButtonsContainer != null) {
                arButtonsContainer.setVisibility(View.GONE);
            }
            if (nonArButtonsContainer != null) {
                nonArButtonsContainer.setVisibility(View.VISIBLE);
            }
        }

        transaction.commitAllowingStateLoss();

        setupViewPager();
    }

    /**
     * Shows the AR button only when canDisplayArFeature is true. If the button is not in the
     * current layout, nothing happens.
     */
    private void showHideArButton() {
        View arButton = findViewById(R.id.ar_btn);

        if (arButton == null) {
            return;
        }

        if (canDisplayArFeature()) {
            arButton.setVisibility(View.VISIBLE);
        } else {
            arButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a one-button message with no callback. The dialog closes and the user stays here.
     */
    private void showNoInternetARDialog() {
        Resources res = getResources();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.positiveText(res.getString(R.string.ar_no_internet_positive));
        builder.positiveColor(ContextCompat.getColor(this, R.color.fuji_black));
        builder.content(res.getString(R.string.ar_no_internet_msg));
        MaterialDialog dialog = builder.build();
        dialog.show();
    }
 }
