package com.elsadex.libs.spa;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.utils.CustomFFImageSerializer;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import io.card.payment.CreditCard;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Fujifilm SPA SDK Activity.
 */
public class FujifilmSPASDKActivity extends AppCompatActivity
        implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener,
        BraintreeCheckoutListener,
        ToolbarManager.ToolbarManagerEventHandler {

    private ArrayList<SPAUploadTask> mUploadTasks;
    private WebView webView;
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private final BroadcastReceiver mAdditionalDataResponseBroadcastReceiver;

    private static boolean mActive = false;
    private boolean shouldHideHeaderButtons = false;
    private boolean webSiteDidFinishLoading = false;
    private DragEventListener mDragListener;
    private String orderId = "";
    private boolean mWaitingForInit;
    private final Object mInitWaitLock = new Object();
    private boolean mShouldInitiateThumbnails;

    private boolean mShouldStartUploading;
    private ToolbarManager toolbarManager;

    private NetworkStateReceiver receiver;
    private Context mContext;

    private List<String> mImagesToCheckout;
    private boolean mDisableBackButton;
    private boolean mExitedWithBack;
    private boolean sentUserImagesToWebsite;
    private ThumbnailGenerationQueue mThumbnailQueue;
    private int mTotalImageCount;

    private boolean mShouldDisableWebview = false;

    private AlertDialog cancelDialog;

    private Dialog pleaseWaitDialog;
    private Dialog progressDialogWithText;
    private AlertDialog lostConnectionDialog;
    private AlertDialog fatalErrorDialog;
    private AlertDialog mShowAlertDialog;
    private AlertDialog mLocationFixErrorDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mCameraPermissionDeniedDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    private boolean shoppingCartBackButtonClosesSDK;
    private boolean suppressExitDialogOnBack;

    private boolean useBroadcastForThumbnail;
    private boolean useBroadcastForPreview;

    private boolean isInitialPage = true;

    private boolean mActivityActive;
    private LocationManager mLocationManager;
    private final LocationListener mLocationListener;
    private Timer mLocationRequestTimeoutTimer;

    private boolean mShouldShowImagePickerOnResume;
    private String mImagePickerImageIndices;
    private boolean mIsPaused;

    private final BroadcastReceiver mImagePickerBroadcastReceiver;

    private String serializeFFImages(List<FFImage> images) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FFImage.class, new CustomFFImageSerializer());
        Gson gson = gsonBuilder.create();
        return gson.toJson(images);
    }


    private void sendUserImagesToWebsite() {
        if (sentUserImagesToWebsite) {
            return;
        }
        sentUserImagesToWebsite = true;
        String sdkPhotos = serializeFFImages(images);

        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetUserImages('%s')",
                sdkPhotos));
    }


    @Override
    protected void onDestroy() {
        mActive = false;
        mActivityActive = false;
        Log.d("fujifilm.spa.sdk", "onDestroy");
        if (webView != null) {
            webView.removeJavascriptInterface("Android");
        }

        if (mLocationRequestTimeoutTimer != null) {
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }

        if (mLocationManager != null && mLocationListener != null) {
            stopLocationListener();
        }

        if (useBroadcastForThumbnail || useBroadcastForPreview) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mThumbnailBroadcastReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mImagePickerBroadcastReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdditionalDataResponseBroadcastReceiver);
        if (mThumbnailQueue != null) {
            mThumbnailQueue.destroy();
            mThumbnailQueue = null;
        }

        cancelAllAsyncTasks();
        dismissAllDialogsBut(null);

        Log.d("fujifilm.spa.sdk", "sending broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SDK_STOPPED"));

        super.onDestroy();
    }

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

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            Log.d("fujifilm.spa.sdk", "We got contacts");
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                String id = contactData.getLastPathSegment();

                FFUserInfo mResult = SPAAdressHelper.getContactInfo(id, this);

                sendUserInfo(mResult);
            }
        }
        // result of the credit card scan
        if (requestCode == 12398) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");

                evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppCreditCardDetails('%s', %d, %d, %s)",
                        scanResult.cardNumber,
                        scanResult.expiryMonth,
                        scanResult.expiryYear,
                        scanResult.cvv));
            }
        }
    }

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
                        webView.removeJavascriptInterface("Android");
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
                finishActivityWithSDKStatus(FFSDKStatusCode.FATAL_ERROR);
            }
        } else if (shouldHideHeaderButtons) {
            mExitedWithBack = true;
            finishActivityWithSDKStatus(FFSDKStatusCode.ORDER_COMPLETE, orderId);
        } else if (!mDisableBackButton) {
            evaluateJavaScriptOnUIThread("fromAppGoBack()");
        }
    }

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

    private void dismissAllDialogsBut(Dialog except) {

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

        mShouldDisableWebview = true;

        return true;
    }

    private void startCreatingBase64Thumbnails() {
        synchronized (mInitWaitLock) {
            if (!mShouldInitiateThumbnails) {
                mWaitingForInit = true;
                return;
            }
        }

        sendUserImagesToWebsite();

        if (mTotalImageCount > 0 && images.size() > 0) {
            Log.d("fujifilm.spa.sdk", "Start Creating Thumbnails");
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
            int index = Integer.parseInt(id);
            FFImage image = images.get(index);

            if (image != null && image.imageUploadStatus != FFImageUploadStatus.FINISHED &&
                    !mPrioritizedImages.containsKey(image.getUniqueIdentifier())) {
                mPrioritizedImages.put(image.getUniqueIdentifier(), image);
            }
        }

        Log.d("fujifilm.spa.sdk", String.format("Prioritized Images size %d ", mPrioritizedImages.size()));

        if (mPrioritizedImages.isEmpty() && mImagesToCheckout.isEmpty() &&
                mImagesToUpload.isEmpty() && mImagesToUploadNext.isEmpty()) {
            Log.d("fujifilm.spa.sdk", "No images to prioritize");
            onFinishedUploadingImagesInCart();
        } else {
            mShouldStartUploading = true;
            startUploadToSPA();
        }
    }


}
