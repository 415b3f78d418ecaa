package com.elsadex.libs.spa;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
public class FujifilmSPASDKActivity extends AppCompatActivity
        implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener,
        AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Guards the upload lists and counters in onSuccessUploadingImage.
     */
    private final Object mUploadQueueLock = new Object();
    /**
     * Guards mShouldStartUploading and mWaitingToUpload.
     */
    private final Object mUploadWaitLock = new Object();
    // Standard Information
    private String apiKey;
    private SDKConfig sdkConfig;
    private Context mContext;
    private FujifilmSPA.SdkEnvironment mSdkEnvironment;
    private String mSPAFilePostEndpoint;

    // Exit Information
    private String mExitPoint;
    private String mExitMethod;
    private String mPromoCodeUsed;
    private String mDeliveryType;
    private String mEntryPoint;
    private String mPickupLocation;
    private int mAddressValidationErrors;

    private WebView webView;
    private FFUploadPhase mUploadsPhase;
    /**
     * Synchronized because upload callbacks and the UI thread both read it.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private List<FFImage> mImagesToUpload;
    private List<FFImage> mImagesToUploadNext;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private ArrayList<SPAUploadTask> mUploadTasks;
    private int mImageUploadCount = 0;
    private int mTotalImageCount;
    private List<String> mImagesToCheckout;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mIsUserCheckingOut;
    private String mLastUploadedImageID;
    private boolean mShouldCancelUpload;
    private boolean mShouldStartUploading;
    private boolean mDisableBackButton;
    private boolean mDisableCancelButton;
    private boolean mShouldShowAddMorePhotosButton;
    private AlertDialog cancelDialog;
    private boolean mWaitingToUpload;
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    private int promoError = -1;
    private int mItemsPurchased;
    private boolean mExitedWithBack;
    private SPALogQueue logQueue;

    /**
     * Thumbnails are cached on disk under "cloud-thumbnail-cache" and loaded by 3 threads in FIFO
     * order. Memory-cached bitmaps are decoded to at most 360×360.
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
        // These options are separate from the loader defaults. They scale EXACTLY and ignore EXIF
        // orientation.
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
     * Clearing mExitedWithBack makes the exit report Cancel, or Done for a completed order. The
     * dialog is shown only when canShowDialog allows it, after other dialogs are dismissed.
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

    @Override
    public void evaluateToolbarActionJs(String script) {
        evaluateJavaScriptOnUIThread(script);
    }

    /**
     * Starts uploads only once the integrator data has arrived. Until then it sets
     * mWaitingToUpload and returns. Each call that proceeds clears mShouldStartUploading, so one
     * enable allows one start.
     */
    private void startUploadToSPA() {
        synchronized (mUploadWaitLock) {
            if (!mShouldStartUploading) {
                mWaitingToUpload = true;
                Log.w("fujifilm.spa.sdk", "Waiting for uploads to start due to missing data from integrator.");
                return;
            } else {
                mShouldStartUploading = false;
            }
        }
        String pid = apiKey;
        // A positive FileUploadConcurrencyLimit wins. Otherwise the pool size is max(2 × cores,
        // 10): 4 cores give 10 threads, 8 cores give 16.
        int POOL_SIZE = sdkConfig.FileUploadConcurrencyLimit > 0
                ? sdkConfig.FileUploadConcurrencyLimit
                : Math.max(CPU_COUNT * 2, 10);
        mUploadsPhase = FFUploadPhase.IN_PROGRESS;
        Log.d("fujifilm.spa.sdk", "Starting Upload");
        // Preserved-cart images count too. With none at all, the activity exits with
        // NO_VALID_IMAGES unless the user can still add photos.
        if (images.size() + imagesFromPreservedCart.size() > 0) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(POOL_SIZE);
            for (SPAUploadTask uploadTask : mUploadTasks) {
                if (uploadTask != null) {
                    uploadTask.getStatus();
                }
            }

            // Process prioritized images first
            for (FFImage image : mPrioritizedImages.values()) {
                if (image != null) {
                    mLastUploadedImageID = image.getUniqueIdentifier();
                    SPAUploadTask task = new SPAUploadTask(pid, mSPAFilePostEndpoint, image, this, mContext, logQueue);
                    task.executeOnExecutor(executor);
                    mUploadTasks.add(task);
                } else {
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            }

            // A null entry does not stop the loop. It only marks the phase COMPLETE.
            for (FFImage image : mImagesToUpload) {
                if (image != null) {
                    mLastUploadedImageID = image.getUniqueIdentifier();
                    SPAUploadTask task = new SPAUploadTask(pid, mSPAFilePostEndpoint, image, this, mContext, logQueue);
                    task.executeOnExecutor(executor);
                    mUploadTasks.add(task);
                } else {
                    mUploadsPhase = FFUploadPhase.COMPLETE;
                }
            }
        } else {
            Log.d("fujifilm.spa.sdk", String.format("startUpload: Should show add more photos: %s", mShouldShowAddMorePhotosButton ? "True" : "False"));
            if (!mShouldShowAddMorePhotosButton) {
                finishActivityWithSDKStatus(FFSDKStatusCode.NO_VALID_IMAGES);
                return;
            }
        }
    }

    /**
     * Moves the next batch into the current list, then asks for a start. The start still obeys the
     * mShouldStartUploading gate.
     */
    private void startNextBatchOfUploads() {
        mImagesToUpload.addAll(mImagesToUploadNext);
        mImagesToUploadNext.clear();
        startUploadToSPA();
    }

    @Override
    public void onFinishedCreatingThumbnail(FFImage image, String path, boolean designerCaller) {
        Log.d("fujifilm.spa.sdk", String.format("Created a thumbnail for image at index %d", image.index));
        String uri = null;
        // use this url to assign to the thumbnail in the gallery
        if (designerCaller) {
            uri = String.format(Locale.US, "fromAppGetThumbnailWithUniqueId('%s','%s')", path, image.getUniqueIdentifier());
        } else {
            uri = String.format(Locale.US, "fromAppGetThumbnail('%s',%d)", path, image.index);
        }
        evaluateJavaScriptOnUIThread(uri);
    }

    private void finishActivityWithSDKStatus(FFSDKStatusCode statusCode) {
        finishActivityWithSDKStatus(statusCode, "");
    }

    /**
     * Order matters here. The page is told first, then tasks are cancelled and loading stops, and
     * only then is the exit reported and the activity finished.
     */
    private void finishActivityWithSDKStatus(FFSDKStatusCode statusCode, String orderRef) {
        Log.d("fujifilm.spa.sdk", "finishActivityWithSDKStatus " + statusCode.toString() + " " + statusCode.getValue());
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
            Log.d("fujifilm.spa.sdk", "Cancel Broadcast Sent");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        // Continue with the exit
        mShouldCancelUpload = true;
        mDisableBackButton = false;
        dismissAllDialogsBut(null);
        Intent intent = new Intent();
        intent.putExtra("STATUS_CODE", statusCode.getValue());
        intent.putExtra("STATUS_MESSAGE", FFSDKStatusCode.GetMessage(statusCode, this, orderRef));
        // -1 means no promo error was recorded.
        if (promoError != -1) {
            intent.putExtra("PROMO_ERROR", promoError);
        }
        intent.putExtra("EXTRA_EXIT_METHOD", exitMethod);
        // The outcome is carried in STATUS_CODE, not in the result code.
        setResult(RESULT_CANCELED, intent); // Result always cancelled

        // Send Exit Result as a broadcast
        Intent intentBroadcast = new Intent("FUJIFILM_SPA_ACTION_CLOSED_PHOTO_SERVICE");
        intentBroadcast.putExtra("STATUS_CODE", statusCode.getValue());
        intentBroadcast.putExtra("STATUS_MESSAGE", FFSDKStatusCode.GetMessage(statusCode, this, orderRef));
        intentBroadcast.putExtra("EXTRA_EXIT_METHOD", exitMethod);
        if (mContext == null)
            mContext = this;
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroadcast);

        // finishAndRemoveTask needs API 21. It also drops the task from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Each image is retried once. A second failure shows an error dialog and starts no further
     * upload for it.
     */
    @Override
    public void onErrorUploadingImage(FFImage image) {
        image.uploadTryCount++;
        image.imageUploadStatus = FFImageUploadStatus.FAILED;
        if (image.uploadTryCount > 1) {
            Log.e("fujifilm.spa.sdk", String.format("Upload failed %d times for image: %s\nshow FATAL_ERROR dialog", image.uploadTryCount, image.getUniqueIdentifier()));
            FFSDKStatusCode code = FFSDKStatusCode.FATAL_ERROR;
            // Stage builds show stage-specific texts. Elsewhere, a 408 or a lost connection is
            // reported as NO_INTERNET, and anything else as FATAL_ERROR.
            if (mSdkEnvironment == FujifilmSPA.SdkEnvironment.Stage) {
                if (SPAHelper.IsConnectedToInternet(this) && image.imageUploadStatusCode != 408) {
                    putUpMessage(R.string.upload_failed_stage);
                } else {
                    putUpMessage(R.string.no_internet_upload_failure_stage);
                }
            } else {
                if (!SPAHelper.IsConnectedToInternet(this) || image.imageUploadStatusCode == 408) {
                    code = FFSDKStatusCode.NO_INTERNET;
                }
                putUpMessage(code);
            }
            return;
        } else if (image.imageUploadStatusCode == 408) { // timed out: retry after a 5 second delay
            final FFImage imageReference = image;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String pid = apiKey;
                    SPAUploadTask task = new SPAUploadTask(pid, mSPAFilePostEndpoint, imageReference, FujifilmSPASDKActivity.this, mContext, logQueue);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mUploadTasks.add(task);
                }
            }, 5000L);
        } else {
            String pid = apiKey;
            SPAUploadTask task = new SPAUploadTask(pid, mSPAFilePostEndpoint, image, this, mContext, logQueue);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mUploadTasks.add(task);
        }
    }

    /**
     * Runs on upload completion and may be called more than once for the same image. The list
     * changes below are guarded by mUploadQueueLock.
     */
    @Override
    public void onSuccessUploadingImage(FFImage image) {
        if (mShouldCancelUpload) {
            Log.d("fujifilm.spa.sdk", String.format("Upload cancelled, uploaded %d out of %d images to SPA", mImageUploadCount, mTotalImageCount));
        } else {
            synchronized (mUploadQueueLock) {
                ++mImageUploadCount;
                boolean removedFromImagesToUpload = mImagesToUpload.remove(image);
                boolean removedFromImagesToUploadNext = mImagesToUploadNext.remove(image);
                // An image found only in the next-batch list was not yet part of the total, so it
                // is counted now.
                if (removedFromImagesToUploadNext && !removedFromImagesToUpload) {
                    mTotalImageCount++;
                }
                FFImage priorityImage = mPrioritizedImages.remove(image.getUniqueIdentifier());
                // The web view is told about an image only the first time it leaves a tracked
                // list, so repeat calls do not notify twice.
                if (removedFromImagesToUpload || removedFromImagesToUploadNext || priorityImage != null) {
                    String uri;
                    // A non-negative index addresses the gallery by position. Otherwise the image
                    // is addressed by its unique identifier.
                    if (image.index > -1) {
                        uri = String.format(Locale.US, "fromAppGetUploadedImage(%d,'%s', %d, %d)", image.index, image.getmSPAUrl(), image.getImageWidth(), image.getImageHeight());
                    } else {
                        uri = String.format(Locale.US, "fromAppGetUploadedImageForUniqueIdentifier('%s', '%s', %d, %d)", image.getUniqueIdentifier(), image.getmSPAUrl(), image.getImageWidth(), image.getImageHeight());
                    }

                    evaluateJavaScriptOnUIThread(uri);
                }
                // The cart is reported once the prioritized set drains during checkout.
                // onFinishedUploadingImagesInCart clears mIsUserCheckingOut, so this fires once
                // per checkout.
                if (mIsUserCheckingOut && (mPrioritizedImages.isEmpty())) {
                    onFinishedUploadingImagesInCart();
                }
                // When the current batch and priorities are empty, the next batch is promoted, or
                // the phase becomes COMPLETE if nothing is left.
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
                                task = new SPAUploadTask(apiKey, mSPAFilePostEndpoint, mPrioritizedImages.get(mLastUploadedImageID), this, mContext, logQueue);
                                break;
                            }
                        }
                    }
                    if (task != null) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // This can add null when nothing was waiting. The loop in startUploadToSPA
                    // skips null entries.
                    mUploadTasks.add(task);
                }
            }
        }
    }

    /**
     * Backslashes are doubled because the text is run as JavaScript source. A path "a\b" is sent
     * as "a\\b", so it stays literal inside the quoted string. WebView calls must be made on the
     * UI thread.
     */
    private void evaluateJavaScriptOnUIThread(final String js) {
        final String encodedJs = js.replace("\\", "\\\\");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript needs API 19. Older versions run the script through a
                // javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(encodedJs, null);
                } else {
                    webView.loadUrl(String.format("javascript: %s", encodedJs));
                }
            }
        });
    }

    /**
     * mImagesToCheckout holds decimal indices into images. A non-numeric entry or an out-of-range
     * index throws here.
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
                Log.e("fujifilm.spa.sdk", "unable to format JSON for cart images");
                putUpMessage(FFSDKStatusCode.FATAL_ERROR);
            }
        }
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetImagesInCart('%s')", jsonArray.toString()));
    }

}
