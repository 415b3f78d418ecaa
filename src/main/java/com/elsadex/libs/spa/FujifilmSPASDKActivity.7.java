package com.elsadex.libs.spa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.card.payment.CardIOActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private AlertDialog cancelDialog;
    private PayPalCheckoutHandler checkoutHandler;
    private AlertDialog fatalErrorDialog;
    private String mAddressType = null;

    private AlertDialog mCameraPermissionDeniedDialog;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mIsShowingFatalErrorDialog = false;
    private AlertDialog mLocationFixErrorDialog;
    private LocationManager mLocationManager;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private int mTargetMidresHeight;
    private int mTargetMidresWidth;
    private PaymentType paymentType;
    private Dialog pleaseWaitDialog;
    private Dialog progressDialogWithText;
    private boolean suppressExitDialogOnBack = false;
    private ToolbarManager toolbarManager;
    private WebView webView;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private boolean mShouldDisableWebview = false;
    private boolean isInitialPage = true;
    private boolean shouldHideHeaderButtons = false;
    private boolean webSiteDidFinishLoading = false;
    private boolean mExitedWithBack;
    private final LocationListener mLocationListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // retry address picker call
                    webAppInterface.openAddressPicker(mAddressType);
                }
                break;
            case 200:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // retry location call
                    webAppInterface.getGPSCoordinates();
                } else {
                    // permission denied
                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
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
            case 300:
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

    private void onCameraAccessFail(boolean showRequestPermissionRationale) {
        if (!showRequestPermissionRationale) {
            // Denied with "Never Ask Again": tell the user how to enable the camera
            mCameraPermissionDeniedDialog.show();
        }
    }

    private int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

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

    private void stopLocationListener() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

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

    private void showHideProcessing(boolean show, String title, boolean isInitialPage, boolean shouldHideHeaderButtons) {
        if (mIsShowingFatalErrorDialog || fatalErrorDialog.isShowing()) {
            return;
        }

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
            progressDialogWithText.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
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

    private void putUpMessage(int errorMessageResourceId) {
        // Attempt to cancel and remove any running web processes...
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeJavascriptInterface("Android");
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);

                    // Blank out the initial page if it never finished loading.
                    if (!webSiteDidFinishLoading && isInitialPage) {
                        webView.loadUrl("about:blank");
                    }
                }
            }
        });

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
                Log.e("fujifilm.spa.sdk", "Invalid address information");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to encode address information");
            }
            // init js command here
            evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetContactInfo('%s', '%s')", jo.toString(), mAddressType));
        }
    }

    private void showCardScanActivity() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);

        startActivityForResult(scanIntent, 12398);
    }

    private void generateMidResImage(final FFImage ffImage, String imageUri, final String imageId, final boolean isUniqueIdentifier, final int selectedItemIdentifier, final String redeemCodePayload) {
        if (imageUri == null) {
            evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                    imageId,
                    "",
                    "",
                    ffImage.imageWidth,
                    ffImage.imageHeight,
                    isUniqueIdentifier,
                    selectedItemIdentifier,
                    redeemCodePayload));
        } else if (!imageUri.startsWith("http")) {
            // this is a local path
            // load bitmap, set bitmap etc.
            long imageWidth = ffImage.getImageWidth();
            long imageHeight = ffImage.getImageHeight();
            Log.d("fujifilm.spa.sdk", String.format("Image dimensions Before: w x h: %d x %d", imageWidth, imageHeight));
            do {
                imageWidth /= 2;
                imageHeight /= 2;
            } while (imageHeight > mTargetMidresHeight || imageWidth > mTargetMidresWidth);
            Log.d("fujifilm.spa.sdk", String.format("Image dimensions After: w x h: %d x %d", imageWidth, imageHeight));

            ImageSize imageSize = new ImageSize((int)imageWidth, (int)imageHeight); // result Bitmap will be fit to this size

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
                            selectedItemIdentifier,
                            redeemCodePayload);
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
                    selectedItemIdentifier,
                    redeemCodePayload);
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
                
                this.evaluateJavaScriptOnUIThread(String.format("fromAppGetPaymentData(%s)", JSONObject.quote(jsonObject.toString())));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to format JSON payment data");
                finishedCheckout(new BraintreeStatus(false, "Unable to format JSON Payment info"), null);
            }
        }
        
        this.checkoutHandler = null;
        this.paymentType = null;
    }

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

}
