package com.elsadex.libs.spa;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler{
    private Context mContext;

    private boolean mShouldShowImagePickerOnResume;
    private String mImagePickerImageIndices;

    private boolean mIsWaitingForPreservedCartImages;
    private final Object mCloudPreservedCartLock = new Object();

    private boolean mShouldCancelUpload;
    private boolean mRequestAdditionalDataForUploads;
    private LinkedHashMap<String, FFImage> mPrioritizedImages;
    private FFUploadPhase mUploadsPhase;
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());

    private boolean mDisableBackButton;
    private boolean mDisableCancelButton;
    private boolean mShouldRetainAddressUserInfo;
    private AlertDialog cancelDialog;
    private boolean mExitedWithBack;
    private LocationManager mLocationManager;
    private final LocationListener mLocationListener;
    private boolean mIsPaused;
    private boolean suppressExitDialogOnBack;

    private final class locationRequestTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");
            if (!mGotLoctionResult) {
                onGetLocationFail(LocationFixFailReason.ERROR);
            }
            stopLocationListener();
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }
    }

    /***************************/
    /*      WEB INTERFACE           */
    /***************************/

    private Timer mLocationRequestTimeoutTimer;
    private boolean mGotLoctionResult;
    public class WebAppInterface {

        @JavascriptInterface
        public void getGPSCoordinates() {
            Log.d("fujifilm.spa.sdk", "getGPSCoordinates");
            if (SPAHelper.IsLocationEnabled(mContext)) {
                if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    // Reuse a cached fix if it is less than two minutes old
                    if (lastLocation != null && lastLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) {
                        String javascript = String.format("fromAppGetGPSCoordinates(%s, %s)", lastLocation.getLatitude(), lastLocation.getLongitude());
                        evaluateJavaScriptOnUIThread(javascript);
                    } else {
                        mLocationRequestTimeoutTimer = new Timer();
                        mGotLoctionResult = false;
                        mLocationRequestTimeoutTimer.schedule(new locationRequestTimeoutTask(), 5000);

                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mLocationListener);
                    }
                } else {
                    ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }
            } else {
                onGetLocationFail(LocationFixFailReason.SERVICES_DISABLED);
            }
        }

        @JavascriptInterface
        public void saveData(final String key, final String data) {
            if (!mShouldRetainAddressUserInfo && (key.equals("FujifilmSPAShippingInfo") || key.equals("FujifilmSPABillingInfo"))) {
                return;
            }
            Security security = new Security(getApplicationContext());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            if (key.endsWith("FujifilmSPAPreferredStore")) {
                // Preferred stores are kept together in one encrypted JSON object, keyed by the key's prefix
                String decrypted = security.decrypt(sharedPref.getString("FujifilmSPAPreferredStore", ""));
                JsonObject dict;
                if (TextUtils.isEmpty(decrypted)) {
                    dict = new JsonObject();
                } else {
                    dict = new JsonParser().parse(decrypted).getAsJsonObject();
                }
                String shopType = key.replaceAll("FujifilmSPAPreferredStore", "");
                if (data.equals("")) {
                    dict.remove(shopType);
                    editor.putString("FujifilmSPAPreferredStore", security.encrypt(String.format(Locale.US, "%s", dict)));
                } else {
                    JsonObject info = new JsonParser().parse(data).getAsJsonObject();
                    if (info != null) {
                        if (dict.has(shopType)) {
                            dict.remove(shopType);
                        }
                        dict.add(shopType, info);
                        editor.putString("FujifilmSPAPreferredStore", security.encrypt(String.format(Locale.US, "%s", dict)));
                    }
                }
            } else {
                editor.putString(key, security.encrypt(data));
            }
            editor.apply();
        }

        @JavascriptInterface
        public void getData(final String key) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String storedValue = sharedPref.getString(key, "");
            if (!storedValue.equals("")) {
                String javascript = String.format("fromAppGetData(%s,%s)", toJsStringLiteral(key), toJsStringLiteral(new Security(getApplicationContext()).decrypt(storedValue)));
                evaluateJavaScriptOnUIThread(javascript);
            }
        }

        @JavascriptInterface
        public void clearUserData() {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("FujifilmSPAShippingInfo");
            editor.remove("FujifilmSPABillingInfo");
            editor.apply();
        }

        @JavascriptInterface
        public void imagesAddedToCart(String commaDelimitedUIDs, final String identifier) {
            if (commaDelimitedUIDs != null && !commaDelimitedUIDs.equals("")) {
                String[] uids = commaDelimitedUIDs.split(",");
                boolean uploadsLeft = false;
                LinkedList<FFImage> justFinished = new LinkedList<>();
                for (String uid : uids) {
                    try {
                        uid = URLDecoder.decode(uid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.d("fujifilm.spa.sdk", "Could not decode UID for image: " + uid);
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
                if (uploadsLeft && justFinished.size() == 0) {
                    String javascript = String.format("fromAppImagesAddedToCart(%s)", toJsStringLiteral(identifier));
                    evaluateJavaScriptOnUIThread(javascript);
                    return;
                }

                if (mRequestAdditionalDataForUploads) {
                    Intent intent = new Intent("ACTION_REQUEST_DATA_FOR_UPLOAD");
                    intent.putExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES", justFinished);
                    intent.putExtra("INTERNAL_ADDING_FROM", identifier);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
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

        @JavascriptInterface
        public void shouldCancelUpload() {
            mShouldCancelUpload = true;
        }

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
                            image.getUserImageSet().remove(imageSet);
                        }
                    } catch (NumberFormatException ignored) { }
                }
            }
        }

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
            if (mPrioritizedImages.size() > 0 && (mUploadsPhase == FFUploadPhase.COMPLETE || mUploadsPhase == FFUploadPhase.NOT_STARTED)) {
                startNextBatchOfUploads();
            }

            if (preservedUIDs.size() > 0) {
                synchronized (mCloudPreservedCartLock) {
                    mIsWaitingForPreservedCartImages = true;
                }

                Intent intent = new Intent("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS");
                intent.putExtra("EXTRA_UIDS", preservedUIDs);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Log.d("fujifilm.spa.sdk", "Preserved cartImages need to be fetched");
            }
        }

        @JavascriptInterface
        public void updateCartItemCount(int count, String cartName) {
            Log.d("fujifilm.spa.sdk", "updateCartItemCount");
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
    }

    private static String toJsStringLiteral(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    private ThumbnailGenerationQueue mThumbnailQueue;
}
