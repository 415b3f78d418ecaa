package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.NewPauseOnScrollListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements SPAUploadTaskListener, SPAThumbnailTaskListener, ImageTrayDragListener, AddMorePhotosListener, BraintreeCheckoutListener, ToolbarManager.ToolbarManagerEventHandler {

    //---------------------------------------------------------------------------------------------|

    private AlertDialog cancelDialog;
    private AlertDialog fatalErrorDialog;
    private AlertDialog lostConnectionDialog;
    private AlertDialog mCameraPermissionDeniedDialog;
    private AlertDialog mLocationFixErrorDialog;
    private AlertDialog mLocationPermissionDeniedDialog;
    private AlertDialog mLocationServicesDisabledDialog;
    private AlertDialog mLocationServicesGPSOnlyDialog;
    private AlertDialog mStoragePermissionDeniedDialog;
    private Dialog pleaseWaitDialog;
    private boolean mIsShowingFatalErrorDialog;

    private boolean mDisableBackButton;
    private boolean suppressExitDialogOnBack;
    private boolean isInitialPage = true;

    private float mFromWebApertureWidth;
    private float mFromWebApertureX;
    private float mFromWebApertureY;
    private float mGetFromWebApertureHeight;
    private JSONArray mFromWebBoundsOfApertures;
    private String mInsetID;

    private boolean mShouldShowAddMorePhotosButton;
    private ThumbnailGenerationQueue mThumbnailQueue;
    private boolean useBroadcastForThumbnail;

    private final WebAppInterface webAppInterface = new WebAppInterface();

    private boolean mShouldDisableWebview = false;

    private boolean mExitedWithBack;

    //--Image Tray Variables-------------------------------------------------------------------
    private List<FFImage> images = Collections.synchronizedList( new ArrayList<FFImage>() );

    private WebView webView;
    private RecyclerView mRecyclerView;

    private ToolbarManager toolbarManager;

    private ImageTrayAdapter mAdapter;

    private FFBrandingInfo brandingInfo;

    //-----------------------------------------------------------------------------------------------

    private void showHideImageTray(boolean show, int mShowTrayHeight, int mImageTrayPadding) {
        // Shows or hides the image tray over the web view. Sizes are in dp and are converted to
        // pixels with the display density.
        if (show) {
            mRecyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            // The bottom margin is the web view height minus the tray height and padding, which
            // pins the tray to the top. For example, a 1600px web view with a 100dp tray, 10dp
            // padding and density 2 gives 1600 - 220 = 1380px.
            mlp.setMargins(0, 0, 0, (int) ((findViewById(R.id.webView).getHeight() - ((mShowTrayHeight + mImageTrayPadding) * density))));
            int trayHeightIntValue = (int) (mShowTrayHeight * density);
            // The adapter is rebuilt only when the pixel height changes. At an unchanged height
            // the existing adapter and its image list are reused, so later changes to the images
            // are not re-sorted or re-filtered here.
            if (params.height != trayHeightIntValue) {
                params.height = trayHeightIntValue;
                // The old adapter is detached before the new layout height is applied.
                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutParams(params);
                mAdapter = new ImageTrayAdapter(filterByEnabled(sortAndNormalize(images)), trayHeightIntValue, mShouldShowAddMorePhotosButton, this, useBroadcastForThumbnail, brandingInfo);
            }

            // The hide branch leaves the RecyclerView with no adapter, so showing again at the
            // same height reattaches the kept adapter here.
            boolean adapterSame = mRecyclerView.getAdapter() == mAdapter;
            if (!adapterSame) {
                mRecyclerView.setAdapter(mAdapter);
            }

            // A new listener is added on every show. The hide branch clears all scroll listeners,
            // this one included.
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
            // The thumbnail queue is paused while the tray is visible and resumed when it is
            // hidden. A null queue is skipped.
            if(show){
                mThumbnailQueue.pause();
            } else {
                mThumbnailQueue.resume();
            }
        }

    }

    /**
     * Checks whether an image dropped at screen point (x, y) landed in an aperture. If so, it asks
     * the web interface for that image's high-resolution data.
     */
    @Override
    public void onDragComplete(float x, float y, int selectedImageIndex) {
        float displayDensity = getResources().getDisplayMetrics().density;

        // Get the density and apply it to the point.
        x /= displayDensity;
        // Touch points arrive in pixels and aperture bounds are compared in dp. At density 3, x =
        // 300px becomes 100dp.
        y /= displayDensity;

        // Get bounds and check if (x,y) is within bounds
        if (mFromWebBoundsOfApertures!=null && mFromWebBoundsOfApertures.length() > 1 ) {
            for(int i = 0; i < mFromWebBoundsOfApertures.length(); i++) {
                try {
                    JSONObject frame = mFromWebBoundsOfApertures.getJSONObject(i);
                    // These writes overwrite the single-aperture fields on every frame examined.
                    // After a miss they hold the last parsed frame.
                    mFromWebApertureX = BigDecimal.valueOf(frame.getDouble("x")).floatValue();
                    mFromWebApertureY = BigDecimal.valueOf(frame.getDouble("y")).floatValue();
                    mFromWebApertureWidth = BigDecimal.valueOf(frame.getDouble("w")).floatValue();
                    mGetFromWebApertureHeight = BigDecimal.valueOf(frame.getDouble("h")).floatValue();
                    String insetID = String.valueOf(frame.getString("id"));

                    // Edges are inclusive, and frames are tested in array order, so the first
                    // containing frame wins where frames overlap.
                    if(x >= mFromWebApertureX && x <= (mFromWebApertureX + mFromWebApertureWidth) && y >= mFromWebApertureY && y <= (mFromWebApertureY + mGetFromWebApertureHeight)){
                        // If (x,y) is within the bounds pass to the webview
                        if(selectedImageIndex != -1){
                            webAppInterface.getHiResImageData(String.valueOf(selectedImageIndex), false, i, insetID);
                        }
                        // The search stops at the first hit even when no image is selected (-1)
                        // and nothing is sent.
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed frame is logged and skipped, and later frames are still tested.
                    Log.d("fujifilm.spa.sdk", "JSON Exception: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // Single aperture bounds check
            if(x >= mFromWebApertureX && x <= (mFromWebApertureX + mFromWebApertureWidth) && y >= mFromWebApertureY && y <= (mFromWebApertureY + mGetFromWebApertureHeight)) {
                if (selectedImageIndex != -1) {
                    // The single-aperture case always reports aperture index 0.
                    webAppInterface.getHiResImageData(String.valueOf(selectedImageIndex), false, 0, mInsetID);
                }
            }

        }
    }

    @Override
    public void onAddMorePhotosTapped() {
        // Asks the web app for the cart images.
        evaluateJavaScriptOnUIThread("fromAppRequestImagesInCart()");
    }

    //---------------------------------------------------------------------------------------------|

    private void initDialogs() {
        // Each dialog is built only while its field is null, so repeated calls reuse the existing
        // instances. Every dismiss listener set on a builder clears mShouldDisableWebview.
        if (cancelDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FujifilmSPASDKActivity.this);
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
            // Not cancelable, so only the Yes or No buttons close it.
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

            // Handles the back key while the wait dialog is up. On the initial page it exits,
            // either directly or through the cancel dialog, and records mExitedWithBack. On other
            // pages the web app may handle going back.
            pleaseWaitDialog.setOnKeyListener(
                    new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            // Override behavior whenever it's BACK press
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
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
                                    // The title match is exact and case-sensitive, so any other
                                    // title text skips this check.
                                    if (mDisableBackButton && toolbarManager.getTitleText().equals("Checkout"))
                                        return false;   //don't leave!


                                    // otherwise let the web app handle going back
                                    if (!mDisableBackButton && webView.canGoBack()) {
                                        // The key is consumed only after handing it to the web
                                        // app. Every other path returns false.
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

            // Bottom padding is 0 so the progress bar sits directly above the button row.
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

            // Not cancelable, so only the exit button, which ends the activity, closes it.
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


            // Cleared when the dialog is first built and again on dismiss.
            mIsShowingFatalErrorDialog = false;
            fatalErrorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // When shown, the fatal error dialog closes every other dialog so it stands
                    // alone.
                    dismissAllDialogsBut(fatalErrorDialog);
                }
            });
            // Setting a dismiss listener on the created dialog replaces the one given to the
            // builder. Dismissing this dialog therefore does not clear mShouldDisableWebview.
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
                        // A "package" URI with this app's package name opens this app's details
                        // page in Settings.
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
                    // This only acknowledges the message. No status is reported and the activity
                    // stays open.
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
                    // A storage permission denial ends the SDK with FATAL_ERROR, unlike the camera
                    // denial, which only dismisses.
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
     * Builds the toolbar manager, applying the brand font when one is set, and applies the title
     * centering from the branding info.
     */
    private void initToolbar() {
        final Toolbar mToolbar = findViewById(R.id.fujifilm_sdk_toolbar);

        // -1 means no custom font resource, and the default constructor is used.
        if (brandingInfo.getFontResourceId() != -1) {
            Typeface typeface = ResourcesCompat.getFont(FujifilmSPASDKActivity.this, brandingInfo.getFontResourceId());

            toolbarManager = new ToolbarManager(mToolbar, this, typeface);
        } else {
            toolbarManager = new ToolbarManager(mToolbar, this);
        }

        toolbarManager.setup(this, brandingInfo.titleCentered);
    }
}
