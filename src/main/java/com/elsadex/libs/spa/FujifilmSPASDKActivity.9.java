package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.utils.ContactPermissionHelper;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements
        SPAUploadTaskListener,
        SPAThumbnailTaskListener,
        ImageTrayDragListener,
        AddMorePhotosListener,
        BraintreeCheckoutListener,
        ToolbarManager.ToolbarManagerEventHandler {

    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mFromWebApertureWidth;
    private float mGetFromWebApertureHeight;
    private JSONArray mFromWebBoundsOfApertures;
    private String mInsetID;

    private Dialog pleaseWaitDialog;
    private AlertDialog mShowAlertDialog;
    private String mAddressType;
    private RecyclerView mRecyclerView;

    /**
     * A high-resolution request held back while preserved cart images are still arriving.
     */
    class HiResRequest {
        public String uid;
        public int apertureIndex;
        public String insetId;
    }

    private class PreviewRequestMetadata implements Serializable {

        private final String mUniqueIdentifier;
        private final boolean mIsUniqueIdentifier;
        private final int mApertureIndex;
        private final String mInsetID;

        PreviewRequestMetadata(String uniqueIdentifier, boolean isUniqueIdentifier, int apertureIndex, String insetID) {
            mUniqueIdentifier = uniqueIdentifier;
            mIsUniqueIdentifier = isUniqueIdentifier;
            mApertureIndex = apertureIndex;
            mInsetID = insetID;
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
     * Queued high-resolution requests are added while holding mCloudPreservedCartLock, and must
     * only be touched under that lock.
     */
    private final ArrayList<HiResRequest> pendingCloudHiResRequests = new ArrayList<>();

    private final Object mCloudPreservedCartLock = new Object();
    /**
     * This flag is read and written under mCloudPreservedCartLock.
     */
    private boolean mIsWaitingForPreservedCartImages;

    /**
     * The list is synchronized because it is read from the bridge thread as well as other threads.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<FFImage>());
    private boolean mShouldDisableWebview = false;
    private String orderId = "";
    private boolean mIsUserCheckingOut;
    private List<String> mImagesToCheckout;
    private FFUploadPhase mUploadsPhase;
    private String minLogLevel;
    private SPALogQueue logQueue;
    private boolean mExitedWithBack;
    private boolean useBroadcastForPreview;

    /**
     * The page calls these methods on the WebView's background bridge thread, not the UI thread.
     * Any view or dialog work must therefore go through runOnUiThread.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float x, float y, float width, float height, String inset) {
            // Setting a single aperture replaces any multi-aperture boundaries with an empty
            // array, so the two sources never mix.
            mFromWebBoundsOfApertures = new JSONArray();
            mFromWebApertureX = x;
            mFromWebApertureY = y;
            mFromWebApertureWidth = width;
            mGetFromWebApertureHeight = height;
            mInsetID = inset;
        }

        @JavascriptInterface
        public void fromWebsiteSetBoundsOfApertures(String arrayData) throws JSONException {
            JSONObject jsonObject = new JSONObject(arrayData);
            // getJSONArray throws JSONException when "boundaries" is missing, and the previous
            // boundaries are then left unchanged.
            mFromWebBoundsOfApertures = jsonObject.getJSONArray("boundaries");
        }

        @JavascriptInterface
        public void shouldShowImageTray(final boolean show, final int cartCount, int scrollOffset) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHideImageTray(show,cartCount,scrollOffset);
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


        @JavascriptInterface
        public void openAddressPicker(String toHandleAddressType) {
            // The address type is stored before the permission check, so it is set even when the
            // picker is not shown.
            mAddressType = toHandleAddressType;
            if(ContactPermissionHelper.hasContactPermission(FujifilmSPASDKActivity.this)){
                new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this)
                        .setTitle(R.string.address_picker_title
                        )
                        .setItems(R.array.address_picker_options,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // These indexes follow the order of entries in
                                        // R.array.address_picker_options: 0 sends the profile
                                        // info, 1 picks a contact. Any other index does nothing.
                                        if(which == 1){
                                            Intent intent = new Intent(Intent.ACTION_PICK,
                                                    ContactsContract.Contacts.CONTENT_URI);
                                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                            // 2: request code for picking a contact address
                                            startActivityForResult(intent, 2);
                                        } else if(which == 0){
                                            FFUserInfo userInfo = SPAAdressHelper.getProfileInfo(FujifilmSPASDKActivity.this);
                                            sendUserInfo(userInfo);
                                        }


                                    }
                                }).show();
            }else{
                // Without permission only the request is made, and no picker appears in this call.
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

        @JavascriptInterface
        public void showHideProcessing2(final boolean show, final int index,
                                        final String preYPath, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The isFinishing check keeps a dialog from being shown on an activity that is
                    // going away, which would fail with a bad window token.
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

        @JavascriptInterface
        public void showAlert(final String showAlertData) throws JSONException {

            if(!showAlertData.isEmpty()){

                JSONObject jsonObject = new JSONObject(showAlertData);
                final JSONArray buttons = jsonObject.getJSONArray("Buttons");
                final String message = jsonObject.getString("Message");

                // An empty Buttons array shows no dialog at all.
                if(buttons.length() > 0){
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
                    // The flag is raised before the dialog exists and is cleared only by the
                    // dismiss listener.
                    mShouldDisableWebview = true;

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mShouldDisableWebview = false;
                        }
                    });
                    builder.setMessage(message);

                    // Only the first three buttons get a role: index 0 is negative, 1 is positive
                    // and 2 is neutral. Later entries are parsed but not attached. Each listener
                    // captures its own Javascript string.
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

                    // Any alert already on screen is dismissed, so at most one alert is shown.
                    if (mShowAlertDialog != null && mShowAlertDialog.isShowing()) {
                        mShowAlertDialog.dismiss();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShowAlertDialog = builder.create();
                            // The dialog is not cancelable, so it closes only through a button,
                            // and that also clears mShouldDisableWebview.
                            mShowAlertDialog.setCancelable(false);
                            if(canShowDialog(mShowAlertDialog)){
                                mShowAlertDialog.show();
                            }
                        }
                    });

                }
            }

        }


        /**
         * Defaults insetApertureIndex to 0.
         */
        @JavascriptInterface
        public void getHiResImageData(String uid,final boolean isUniqueIdentifier){
            getHiResImageData(uid,  isUniqueIdentifier, 0);
        }

        /**
         * Defaults insetID to the empty string.
         */
        @JavascriptInterface
        public void getHiResImageData(String uid, final boolean isUniqueIdentifier, int insetApertureIndex){
            getHiResImageData(uid,  isUniqueIdentifier, insetApertureIndex, "");
        }

        @JavascriptInterface
        public void getHiResImageData(String uid, final boolean isUniqueIdentifier, final int insetApertureIndex, final
        String insetID){
            FFImage image = null;
            // When isUniqueIdentifier is false, uid must be a decimal index into images. A
            // non-numeric uid throws NumberFormatException, and an out-of-range index throws
            // IndexOutOfBoundsException.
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
                    // Reported with code 0, which maps to FFSDKStatusCode.values()[0].
                    handleError(errorMessage, errorLevel, 0);
                }
                return;
            } else {
                // The page is told to show processing for this image index and aperture before the
                // image data is sent.
                final String evaluateJavascriptText =
                        String.format(Locale.US, "fromAppShowHideImageProcessing(%b, %d, %d)",
                                true, image.index, insetApertureIndex);
                evaluateJavaScriptOnUIThread(evaluateJavascriptText);
            }

            // A finished upload is served from its SPA URL. Otherwise a mid-resolution preview is
            // produced, either by a broadcast receiver or locally from the thumbnail.
            if(image.imageUploadStatus == FFImageUploadStatus.FINISHED){
                final String preYPath = "";
                final String evaluateJavascriptText =
                        String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %b, %d, '%s')", escapeForJavaScript(uid), image.getmSPAUrl(), preYPath, image.imageWidth, image.imageHeight, isUniqueIdentifier, insetApertureIndex, escapeForJavaScript(insetID));
                evaluateJavaScriptOnUIThread(evaluateJavascriptText);
            }else{

                //Either ask a broadcast receiver for the mid-res preview,
                //or generate it locally from the thumbnail.
                if(useBroadcastForPreview) {
                    // The metadata travels with the request so the reply can be matched to its
                    // uid, aperture and inset.
                    PreviewRequestMetadata requestMetadata = new PreviewRequestMetadata(uid, isUniqueIdentifier, insetApertureIndex, insetID);

                    // 3: mid-res request type
                    ImageRequest<PreviewRequestMetadata> imageRequest =
                            new ImageRequest<PreviewRequestMetadata>(image, 3, requestMetadata);

                    Intent broadcastRequestIntent = new Intent("ACTION_GET_IMAGE");
                    broadcastRequestIntent.putExtra("EXTRA_IMAGE_REQUEST", imageRequest);
                    LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).sendBroadcast(broadcastRequestIntent);
                }else {
                    String base64ImageData = image.getThumbnailUrl();
                    generateMidResImage(image, base64ImageData, uid, isUniqueIdentifier, insetApertureIndex, insetID);
                }
            }

        }

        /**
         * The value is placed inside single-quoted JavaScript string literals. JSONObject.quote
         * escapes backslashes, double quotes and control characters and wraps the result in double
         * quotes, which are stripped here. Single quotes are then escaped, so it's becomes it\'s.
         * U+2028 and U+2029 are escaped because they can end a JavaScript string literal even
         * though JSON allows them. A null value becomes the text "null".
         */
        private String escapeForJavaScript(String value) {
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1)
                    .replace("'", "\\'")
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
        }

        @JavascriptInterface
        public void handleError(String errorMessage, String errorLevel, int errorCode) {
            Log.e("fujifilm.spa.sdk", String.format("handleError\n" +
                    "errorCode: %d\n" +
                    "message: %s\n" +
                    "errorLevel: %s", errorCode, errorMessage, errorLevel));
            // errorCode is used as an ordinal into FFSDKStatusCode, so it must lie in
            // 0..values().length-1, otherwise this throws ArrayIndexOutOfBoundsException.
            // Reordering the enum constants changes which status each code maps to.
            FFSDKStatusCode statusCode = FFSDKStatusCode.values()[errorCode];
            putUpMessage(statusCode);
        }

        @JavascriptInterface
        public void init() {
            startCreatingBase64Thumbnails();
        }

        /**
         * JSON that is not an object skips configuration, but thumbnails still start. Malformed
         * text makes the parser throw before thumbnails start.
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
                    // The level is kept in the field even when logQueue does not exist yet.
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

                // Either of logo or header may be null when this is called.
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

        @JavascriptInterface
        public void orderComplete(String passedOrderId) {
            Log.d("fujifilm.spa.sdk", "orderComplete: " + passedOrderId);

            // The id is held until close() reports it. If close() comes first, the reported id is
            // "".
            orderId = passedOrderId;
        }

        @JavascriptInterface
        public void close() {
            // Clearing this marks the exit as page-driven rather than a back press.
            mExitedWithBack = false;
            finishActivityWithSDKStatus(FFSDKStatusCode.ORDER_COMPLETE, orderId);
        }

        @JavascriptInterface
        public void checkOutWithImagesInCart(String imagesInCart) {
            mIsUserCheckingOut = true;

            // Empty or whitespace-only input means a checkout with no images.
            if (imagesInCart.trim().length() == 0) {
                mImagesToCheckout = new ArrayList<>();
            } else {
                // The -1 limit keeps trailing empty entries, so "a,b," gives ["a","b",""]. Entries
                // are not trimmed, so "a, b" gives "a" and " b". Arrays.asList returns a
                // fixed-size list, which rejects add and remove.
                mImagesToCheckout = Arrays.asList(imagesInCart.split(",", -1));
            }

            // While uploads are unfinished they are reprioritized. Otherwise checkout continues at
            // once.
            if (mUploadsPhase != FFUploadPhase.COMPLETE) {
                prioritizeUpload();
            } else {
                onFinishedUploadingImagesInCart();
            }
        }
    }



}
