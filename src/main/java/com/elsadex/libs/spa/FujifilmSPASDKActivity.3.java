package com.elsadex.libs.spa;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {
    private SPALogQueue logQueue;
    private Context mContext;
    private JsonObject mStartupData;
    private List<FFImage> mImagesToUploadNext;

    private RecyclerView.LayoutManager mLayoutManager;
    private ImageTrayAdapter mAdapter;
    private FFBrandingInfo brandingInfo;
    private final ArrayList<FFImage> imagesFromPreservedCart = new ArrayList<>();
    final private WebAppInterface webAppInterface = new WebAppInterface();
    private boolean mDisableBackButton;
    private boolean mShouldStartUploading;
    private boolean mWaitingToUpload;
    private boolean mShouldInitiateThumbnails;
    private boolean mWaitingForInit;
    private boolean mShouldShowAddMorePhotosButton;
    private boolean mHasPreRenderedItems = false;
    private int mTotalImageCount;
    private final Object mInitWaitLock = new Object();
    private final Object mUploadWaitLock = new Object();
    /**
     * Guarded by mCloudPreservedCartLock, together with mIsWaitingForPreservedCartImages.
     */
    private final ArrayList<HiResRequest> pendingCloudHiResRequests = new ArrayList<>();
    private final Object mCloudPreservedCartLock = new Object();
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only ever incremented, so an index is never handed out twice.
     */
    private int highestImageIndex;
    private boolean mIsWaitingForPreservedCartImages;
    private FFUploadPhase mUploadsPhase;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private ThumbnailGenerationQueue mThumbnailQueue;
    private boolean mURLSRotated;
    private boolean mBase64sRotated;
    private RecyclerView mRecyclerView;
    private boolean useBroadcastForThumbnail;

    private String newImageSet;
    private String userID;

    /**
     * Builds the JSON handed to the web app at startup: the saved preferred stores always, saved
     * shipping and billing only when modifyCart is set, and the pre-rendered order when one was
     * flagged.
     */
    private void setupExtraData(boolean modifyCart, Intent intent) {
        mStartupData = new JsonObject();
        Security security = new Security(this.getApplicationContext());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String preferredStoreRefs = security.decrypt(sharedPreferences.getString("FujifilmSPAPreferredStore", ""));
        JsonObject arrPreferredStores = new JsonObject();

        // An empty value means the combined key has never been written, so any older per-prefix
        // keys are folded into it once.
        if (TextUtils.isEmpty(preferredStoreRefs)) {
            //Check if there are any legacy preferred stores to migrate from
            boolean foundSavedPreferredStores = false;
            Map<String, ?> allEntries = sharedPreferences.getAll();
            Set<String> keys = allEntries.keySet();
            Object[] arrKeys = keys.toArray();
            int numKeys = keys.size();
            List<String> keysToRemove = new ArrayList<>();
            for (int i = 0; i < numKeys; i++) {
                String currentKey = (String) arrKeys[i];
                // Legacy entries are stored as "<prefix>FujifilmSPAPreferredStore". Stripping the
                // suffix gives the key in the combined object, so "abcFujifilmSPAPreferredStore"
                // is stored under "abc". The exact key is skipped so it is not read as a legacy
                // entry.
                if (!currentKey.equals("FujifilmSPAPreferredStore") && currentKey.endsWith("FujifilmSPAPreferredStore")) {
                    foundSavedPreferredStores = true;
                    keysToRemove.add(currentKey);
                    String extraData = (String) allEntries.get(currentKey);
                    if (extraData != null && !extraData.trim().equals("")) {
                        JsonElement preferredStoreElement = new JsonParser().parse(extraData);
                        JsonObject preferredStoreObject = preferredStoreElement.getAsJsonObject();
                        String newKey = currentKey.replace("FujifilmSPAPreferredStore", "");
                        arrPreferredStores.add(newKey, preferredStoreObject);
                    }
                }
            }

            //Migrate the legacy preferred stores to the new SharedPreferences data structure
            SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
            // "{}" is written even when nothing was found, so later launches take the else branch
            // and skip this scan.
            String preferredStoreJson = "{}";
            if (foundSavedPreferredStores) {
                for (int i = 0; i < keysToRemove.size(); i++) {
                    preferenceEditor.remove(keysToRemove.get(i));
                }
                preferredStoreJson = String.format(Locale.US, "%s", arrPreferredStores);
            }

            // Legacy keys are removed in the same edit that writes the combined key, so the stores
            // are not merged twice.
            preferenceEditor.putString("FujifilmSPAPreferredStore", security.encrypt(preferredStoreJson));
            preferenceEditor.apply();
        } else {
            JsonElement preferredStoreElement = new JsonParser().parse(preferredStoreRefs);
            arrPreferredStores = preferredStoreElement.getAsJsonObject();
        }

        mStartupData.add("FujifilmSPAPreferredStore", arrPreferredStores);

        if (modifyCart) {
            String shippingInfo = security.decrypt(sharedPreferences.getString("FujifilmSPAShippingInfo", ""));
            if (shippingInfo != null) {
                // Stored shipping that cannot be parsed as a JSON object is simply left out of the
                // startup data.
                try {
                    JsonElement elShipping = new JsonParser().parse(shippingInfo);
                    JsonObject obShipping = elShipping.getAsJsonObject();
                    mStartupData.add("FujifilmSPAShippingInfo", obShipping);
                } catch (Exception e) {
                    //Do nothing. Leave shipping info blank.
                }
            }

            String billingInfo = security.decrypt(sharedPreferences.getString("FujifilmSPABillingInfo", ""));
            if (billingInfo != null) {
                try {
                    JsonElement elBilling = new JsonParser().parse(billingInfo);
                    JsonObject obBilling = elBilling.getAsJsonObject();
                    mStartupData.add("FujifilmSPABillingInfo", obBilling);
                } catch (Exception e) {
                    //Do nothing. Leave billing info blank.
                }
            }
        }

        // Runs last, so "FujifilmOrder" is added next to the keys set above.
        if(mHasPreRenderedItems) {
            setupPreRenderedOrder(intent);
        }
    }

    private void setupPreRenderedOrder(Intent intent) {
        PreRenderedOrder preRenderedOrder = (PreRenderedOrder) intent.getSerializableExtra("EXTRA_PRERENDERED_ORDER");
        try {
            Gson gson = new GsonBuilder().create();
            JsonElement element = gson.toJsonTree(preRenderedOrder);
            mStartupData.add("FujifilmOrder", element);
        } catch (Exception e) {
            //Do nothing. Leave the order out.
        }
    }

    /**
     * With justSeen set, this records the popup as seen and returns false. Otherwise it returns
     * true unless the stored value decrypts to exactly "true".
     */
    private boolean checkShowTermsAndPrivacyPolicy(boolean justSeen, SharedPreferences sharedPreferences) {
        Security security = new Security(this.getApplicationContext());
        String seen;
        if (justSeen) {
            SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
            preferenceEditor.putString("FujifilmSPASeenWelcomePopup", security.encrypt("" + true));
            preferenceEditor.apply();
            return false;
        } else {
            String encrypted = sharedPreferences.getString("FujifilmSPASeenWelcomePopup", "");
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
     * Only the first matching extra, in this order, is handled, so an intent carrying several
     * extras triggers a single branch.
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
            String addingFrom = intent.getStringExtra("INTERNAL_ADDING_FROM");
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
                evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJavaScriptStringLiteral(image)));
            }
        } else if (intent.hasExtra("CLOSE_SDK")) {
            // A missing STATUS_CODE is treated as FATAL_ERROR.
            FFSDKStatusCode status = FFSDKStatusCode.getErrorFromInt(intent.getIntExtra("STATUS_CODE", FFSDKStatusCode.FATAL_ERROR.getValue()));
            finishActivityWithSDKStatus(status);
        } else if (intent.hasExtra("EXTRA_CANCEL_IMAGE_PICKING")) {
            evaluateJavaScriptOnUIThread("fromAppImagePickerCanceled()");
        }
        // Stored last so that getIntent() returns this latest intent afterwards.
        setIntent(intent);
    }

    /**
     * Gson serialises a string as a double-quoted, escaped literal, so a"b becomes "a\"b" and can
     * be placed inside a JavaScript call. String.valueOf turns null into the text "null".
     */
    private static String toJavaScriptStringLiteral(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    private void notifyWebsiteOfAddToCartFailure() {
        evaluateJavaScriptOnUIThread("fromAppAddToCartFailure()");
    }

    /**
     * Only flags that are true are sent. False flags cause no call at all.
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
     * A null list means fetching the images failed. The back button is re-enabled, the web app is
     * told, the user sees a dialog and the failure is logged. The method then returns without
     * touching uploads.
     */
    private void onReceivedCompletedImages(ArrayList<FFImage> images, String addingFrom, List<FFImage> requestData) {
        if (images == null) {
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
            if (requestData != null) {
                try {
                    // Any error while collecting tokens is swallowed, so the log entry is still
                    // sent without them.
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

        // Only images already in this.images are taken over. Completed entries with no local match
        // are ignored.
        HashMap<String, FFImage> mapComplete = new HashMap<>();
        for (FFImage image : images) {
            mapComplete.put(image.getUniqueIdentifier(), image);
        }

        for (FFImage image : this.images) {
            if (mapComplete.containsKey(image.getUniqueIdentifier())) {
                FFImage imgComplete = mapComplete.get(image.getUniqueIdentifier());
                // A URL that is already set is kept, and the authorization header is copied only
                // together with a new URL.
                if (image.url == null) {
                    image.url = imgComplete.url;
                    image.setAuthorizationHeader(imgComplete.getAuthorizationHeader());
                }

                mPrioritizedImages.put(image.getUniqueIdentifier(), image);
            }
        }

        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImagesAddedToCart(%s)", toJavaScriptStringLiteral(addingFrom)));

        synchronized (this.mUploadWaitLock) {
            mShouldStartUploading = true;
        }

        // A new batch starts only when one is awaited or no batch is running.
        if (mWaitingToUpload
                || mUploadsPhase == FFUploadPhase.COMPLETE
                || mUploadsPhase == FFUploadPhase.NOT_STARTED) {
            startNextBatchOfUploads();
        }
    }

    /**
     * Replaces the whole image list. Indices continue from highestImageIndex, so they never repeat
     * across batches.
     */
    private void onReceivedThumbnailImages(ArrayList<FFImage> images) {
        this.images = images;

        for (FFImage ffImage : this.images) {
            ffImage.index = highestImageIndex++;

            List<String> userImageSet = ffImage.getUserImageSet();
            // Images without a set join "GLOBAL", which is the set filterByEnabled keeps for the
            // tray.
            if(userImageSet.isEmpty()){
                ffImage.addUserImageSet("GLOBAL");
            }
        }

        synchronized (this.mInitWaitLock) {
            this.mShouldInitiateThumbnails = true;
            this.mTotalImageCount = images.size();
        }

        // If initialisation was already waiting for images, thumbnail creation starts right away.
        if (this.mWaitingForInit) {
            startCreatingBase64Thumbnails();
        }
    }

    private void onReceivedExtraImagesFromCloud(ArrayList<FFImage> images) {
        if (images != null) {
            for (FFImage ffImage : images) {
                queuePendingUploadForMissingImage(ffImage);
                mThumbnailQueue.enqueueImage(this, ffImage, true);
            }

            // Uploads start only if something is prioritised and no batch is running.
            if (this.mPrioritizedImages.size() > 0) {
                if (mUploadsPhase == FFUploadPhase.COMPLETE
                        || mUploadsPhase == FFUploadPhase.NOT_STARTED) {
                    startNextBatchOfUploads();
                }
            }

            // High-res requests queued while preserved-cart images were missing are replayed now.
            // Clearing the flag and draining the queue happen under the same lock.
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
     * Merges a picker result into the current image set. Known images in the set stay. Known
     * images outside it join it. Unknown images are appended. Images in the set but absent from
     * the picker leave it.
     */
    private void onImagePickerFinished(ArrayList<FFImage> listImgs) {
        Log.d("fujifilm.spa.sdk", String.format("Got %d images from the image picker", listImgs.size()));

        // New or re-added images are ordered after all existing ones. With 4 images, two additions
        // get orderBy 4 and 5. sortAndNormalize later compacts these values.
        int selCount = images.size();
        HashMap<String, FFImage> mapImages = new HashMap<>();
        HashMap<String, FFImage> mapImagesNotFound = new HashMap<>();

        // Iterating a synchronizedList needs the list's own lock held.
        synchronized (images) {
            // For PHOTOBOOK an image counts as already selected only if it is also in the picker
            // result. For other sets, membership in the set is enough.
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

        mShouldStartUploading = false;

        ArrayList<FFImage> arrImages = removeDuplicates(listImgs);
        ArrayList<FFImage> arrAddedImages = new ArrayList<>();
        for (FFImage image : arrImages) {
            if (mapImages.containsKey(image.getUniqueIdentifier())) {
                if (image.getImageSource() != null && !image.getImageSource().isEmpty()) {
                    FFImage tmpImage = mapImages.get(image.getUniqueIdentifier());
                    tmpImage.setImageSource(image.getImageSource());
                }
                // Entries left in mapImages after this loop are the ones the picker dropped.
                mapImages.remove(image.getUniqueIdentifier());
            } else if (mapImagesNotFound.containsKey(image.getUniqueIdentifier())){
                FFImage tmpImage = mapImagesNotFound.get(image.getUniqueIdentifier());
                tmpImage.addUserImageSet(newImageSet);
                tmpImage.orderBy = selCount++;
                if (image.getImageSource() != null && !image.getImageSource().isEmpty()) {
                    tmpImage.setImageSource(image.getImageSource());
                }
            } else{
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
            for (FFImage image : images) {
                if (image.getUniqueIdentifier().equals(mapImage.getUniqueIdentifier()))
                    image.removeUserImageSet(newImageSet);
            }
        }

        //Give the new images to the javascript first
        String jsonNewImages = serializeFFImages(arrAddedImages);
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppGetUserImages('%s')", jsonNewImages));

        // Normalising rewrites orderBy on every image, including those outside "GLOBAL", before
        // the tray is filtered.
        List<FFImage> arrIncludedImages = filterByEnabled(sortAndNormalize(images));
        mTotalImageCount = images.size();

        mAdapter.updateImages(arrIncludedImages);

        String jsonAllImages = serializeFFImages(this.images);
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppUpdateUserImages('%s')", jsonAllImages));

        //Update the image set on the javascript.
        evaluateJavaScriptOnUIThread(String.format(Locale.US, "fromAppImagesSelectedFromImagePicker('%s')", imageUIDsFromPicker));

        if (arrAddedImages.size() > 0) {
            for (FFImage image : arrAddedImages) {
                mThumbnailQueue.enqueueImage(this, image, false);
            }
        }

        if (mShouldStartUploading) {
            startNextBatchOfUploads();
        }
    }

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
     * Sorts a copy of the list with null orderBy first and the rest ascending. It then rewrites
     * orderBy to each image's position on the shared FFImage objects. [null, 7, 2] becomes 0, 1, 2
     * in the order null, 2, 7.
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
                    // The difference gives the right order only while it fits in an int, which
                    // holds for the 0..n-1 values written below.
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
     * Preserved-cart images get index -1 and are kept apart from the tray list. getFFImagebyID
     * still finds them through imagesFromPreservedCart.
     */
    private void queuePendingUploadForMissingImage(FFImage ffi) {
        ffi.index = -1;
        mPrioritizedImages.put(ffi.getUniqueIdentifier(), ffi);
        imagesFromPreservedCart.add(ffi);
    }

    /**
     * Identifiers are compared ignoring case. The main list is searched before preserved-cart
     * images, and null is returned when neither holds a match.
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

    private void setupImageTray(int desiredHeight) {
        int numTrays = 5;
        int screenDensity = SPAHelper.GetScreenDesnsity(mContext);
        // Screens with density above 160 show 5 images per tray height, others show 6. For
        // example, 1000 px / 5 gives 200 px.
        if (screenDensity > 160) {
            numTrays = 5;
        } else {
            numTrays = 6;
        }
        int imageHeight = desiredHeight / numTrays;

        mRecyclerView = findViewById(R.id.imageTray);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.height = imageHeight;
        mRecyclerView.setLayoutParams(params);

        // Here the tray gets the sorted list without the "GLOBAL" filter used after picking.
        List<FFImage> arrEnabledImages = sortAndNormalize(images);
        mAdapter = new ImageTrayAdapter(arrEnabledImages, imageHeight, mShouldShowAddMorePhotosButton, this, useBroadcastForThumbnail, brandingInfo);

        // The tray starts hidden.
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Arguments of a getHiResImageData call deferred until preserved-cart images arrive.
     */
    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
    }
}
