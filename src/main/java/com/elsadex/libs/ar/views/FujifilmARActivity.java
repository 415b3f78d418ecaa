/*
 * Recognizes printed product images through ARCore augmented-image tracking, places a tappable
 * circle over each one, shows a product details panel on tap, and launches the fujifilmSPA
 * checkout from that panel. Startup runs on two paths. onCreate reads the intent extras and starts
 * an asynchronous fetch of the image data. onResume installs ARCore, requests permissions and
 * creates the Session. configureAndSetupSession and resumeSession take effect only once both the
 * Session and arImageData exist, whichever arrives second. onUpdateFrame then anchors nodes frame
 * by frame. foundImages, anchorNodes and infoNodes are shared state between frame updates, the
 * refresh button and removeNode.
 */
package com.elsadex.libs.ar.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.ar.R;
import com.elsadex.libs.ar.lib.ARImageManager;
import com.elsadex.libs.ar.lib.StoreManager;
import com.elsadex.libs.ar.models.ARImage;
import com.elsadex.libs.ar.models.ARImageData;
import com.elsadex.libs.ar.models.Product;
import com.elsadex.libs.ar.util.CameraPermissionHelper;
import com.elsadex.libs.ar.util.FullScreenHelper;
import com.elsadex.libs.ar.util.LocationPermissonHelper;
import com.elsadex.libs.ar.util.SnackbarHelper;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.FujifilmSPA;
import com.google.ar.core.Anchor;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.FatalException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Sun;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.DpToMetersViewSizer;
import com.google.ar.sceneform.rendering.ViewRenderable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FujifilmARActivity extends AppCompatActivity {

    /**
     * Static, so it reflects whichever instance of this activity last ran onStart or onStop, not
     * every instance.
     */
    private static boolean mActive = false;
    public static boolean isActive() { return mActive;}
    /**
     * Per-instance counterpart of mActive, set and cleared at the same two lifecycle points.
     */
    private boolean mActivityActive = false;
    public boolean isCurrentlyActive() { return mActivityActive;}

    /**
     * Comes from the ENVIRONMENT extra, defaulting to 2. onClickLaunchSDK maps 0, 1 and 2 (or
     * anything else) to Stage, Preview and Production, and the raw int goes unchanged to
     * GetARImagesTask and findStore.
     */
    private int mSdkEnvironment;

    private static final String TAG = "fujifilm.ar";
    /**
     * Request code passed to checkout and matched in onActivityResult; other results are ignored.
     */
    private static final int FujifilmSPASDK_INTENT = 200;

    private ArSceneView arSceneView;
    /**
     * Set once requestInstall returns INSTALL_REQUESTED, so later onResume calls pass false and do
     * not prompt again.
     */
    private boolean installRequested;
    private Session session;
    /**
     * Stays null until the fetch succeeds; resumeSession and session configuration both wait on
     * it.
     */
    private ARImageData arImageData;
    private FujifilmSPA fujifilmSPA;
    private MaterialDialog pleaseWaitDialog;
    private MaterialDialog errorDialog;
    private ARImageManager.GetARImagesTask getARImagesTask;
    private String apiKey;
    private String userID;
    private boolean mShouldRetainAddressUserInfo;
    private String promoCode;
    private boolean useAutoFocus;
    private boolean useBroadcastPicker;
    /**
     * Synchronized list that checkout receives as a fresh ArrayList copy; cleared in onDestroy.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private Animation slideUp;
    private Animation slideDown;
    private Animation popIn;

    /**
     * Image whose circle was last tapped; onClickLaunchSDK reads its product, so a tap must happen
     * before the order button works.
     */
    private ARImage activeARImage;
    /**
     * Node whose active circle is shown with the open details panel; null when the panel is
     * closed.
     */
    private Node activeNode;

    //Local path of the augmented image database file
    private String imageDBLocalPath = "";
    /**
     * Images currently placed in the scene, in the order found, so index 0 is the oldest. This
     * list keeps a tracked image from being re-added on every frame.
     */
    private ArrayList<ARImage> foundImages;
    /**
     * Keyed by augmented image name, matching the names set in anchorNodeToImage, so a later
     * sighting reuses the node instead of building a new renderable.
     */
    private Map<String, Node> infoNodes;
    /**
     * Anchors in creation order; the cap in onUpdateFrame removes index 0 together with
     * foundImages index 0.
     */
    private ArrayList<AnchorNode> anchorNodes;
    private final SnackbarHelper messageSnackbarHelper = new SnackbarHelper();
    private double INCH_TO_METER = 0.0254; //1 inch = 0.0254 meters
    /**
     * Width in dp that the info view should cover on a target; see the sizer in onUpdateFrame.
     */
    private int TARGET_SIZE_DP = 400;
    /**
     * Cap on anchors alive at once; reaching it evicts the oldest before a new one is added.
     */
    private int MAX_RECOGNIZED_IMAGES = 20;


    /**
     * Creating the collections here means onDestroy and onClickRefresh can clear them even if
     * setup never ran.
     */
    public FujifilmARActivity() {
        foundImages = new ArrayList<>();
        infoNodes = new HashMap<>();
        anchorNodes = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        mActive = true;
        mActivityActive = true;
        // Animations are reloaded on every start; onDestroy drops them.
        slideUp = AnimationUtils.loadAnimation(this, R.anim.ar_slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.ar_slide_down);
        popIn = AnimationUtils.loadAnimation(this, R.anim.ar_pop_in);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActive = false;
        mActivityActive = false;
    }

    /**
     * Reads the launch extras and starts the image-data fetch. A missing USER_ID becomes an empty
     * string. A null intent leaves every extra field at its Java default, so mSdkEnvironment is 0
     * in that case rather than 2. The dialogs must be built before the wait dialog is shown. The
     * fetch result arrives in onFinishedGettingARImages.
     */
    private void onCreateHelper(){
        Intent intent = getIntent();
        if (intent != null) {
            apiKey = intent.getStringExtra("APIKEY");
            mSdkEnvironment = intent.getIntExtra("ENVIRONMENT", 2);

            userID = intent.getStringExtra("USER_ID");
            if (userID == null) {
                userID = "";
            }

            mShouldRetainAddressUserInfo = intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", false);
            promoCode = intent.getStringExtra("PROMO_CODE");
            useAutoFocus = intent.getBooleanExtra("USE_AUTO_FOCUS", false);
            useBroadcastPicker = intent.getBooleanExtra("USE_BROADCAST_PICKER", false);
        }

        // Must be found before initializeSceneView, which registers the per-frame listener on it.
        arSceneView = findViewById(R.id.surfaceview);
        fujifilmSPA = FujifilmSPA.getInstance();
        initializeSceneView();
        initDialogs();
        // Built non-cancelable, so it stays up until onFinishedGettingARImages dismisses it.
        pleaseWaitDialog.show();

        //Execute the task off the main thread
        getARImagesTask = new ARImageManager.GetARImagesTask(apiKey, this, mSdkEnvironment, this::onFinishedGettingARImages);
        // The thread pool executor lets this task run in parallel instead of queueing behind other
        // AsyncTasks on the serial executor.
        getARImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Android requires requestWindowFeature before setContentView, so these calls must keep
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_ar_images);


        // If this is restored, don't create from scratch. onRestoreInstanceState() closes the activity.
        if (savedInstanceState != null) {
            return;
        }

        // Outside portrait, setup runs 1000 ms later through the main-thread Handler. onResume can
        // then create the Session before arImageData exists, and onFinishedGettingARImages does
        // the configuration instead.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
            new Handler().postDelayed(this::onCreateHelper, 1000);
        } else {
            onCreateHelper();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only true on the call that actually builds the Session; a Session that survived pause is
        // just resumed below.
        boolean sessionCreated = false;
        if (session == null) {
            String message = null;
            boolean installException = false;
            Resources res = getResources();
            try {
                // The first call passes true and may show the install flow. It returns
                // INSTALL_REQUESTED and this method leaves; when the user comes back, onResume
                // runs again with false.
                switch (ArCoreApk.getInstance().requestInstall(this, !installRequested, ArCoreApk.InstallBehavior.OPTIONAL, ArCoreApk.UserMessageType.FEATURE)) {
                    case INSTALL_REQUESTED:
                        // Ensures next invocation of requestInstall() will either return
                        // INSTALLED or throw an exception.
                        installRequested = true;
                        return;
                    case INSTALLED:
                        break;
                }

                // ARCore requires camera permissions to operate. If we did not yet obtain runtime
                // permission on Android M and above, now is a good time to ask the user for it.
                if (!CameraPermissionHelper.hasCameraPermission(this)) {
                    CameraPermissionHelper.requestCameraPermission(this, getResources());
                    return;
                }
                // While the camera explanation dialog is up, no Session is created; the next
                // onResume tries again.
                if (CameraPermissionHelper.cameraAlertDialog != null && CameraPermissionHelper.cameraAlertDialog.isShowing()) {
                    return;
                }

                // Ask for location permission.  We don't block on this. We can still work without it
                if (!LocationPermissonHelper.hasLocationPermission(this) && !LocationPermissonHelper.shouldShowRequestPermissionRationale(this)) {
                    LocationPermissonHelper.requestLocationPermission(this);
                }

                // Create the session.
                session = new Session(/* context= */ this);

            } catch (UnavailableArcoreNotInstalledException | UnavailableUserDeclinedInstallationException e) {
                message = res.getString(R.string.ar_core_not_installed);
            } catch (UnavailableApkTooOldException e) {
                message = res.getString(R.string.ar_core_update_required);
            } catch (UnavailableSdkTooOldException e) {
                message = res.getString(R.string.ar_app_update_required);
            } catch (FatalException e) {
                // Only a FatalException with that exact text leads to the dialog offering the
                // ARCore store page; any other message ends as not supported.
                String msg = e.getMessage();
                if (msg != null && msg.contains("Requesting ARCore installation too rapidly")) {
                    installException = true;
                    message = res.getString(R.string.ar_latest_version_required);
                } else {
                    message = res.getString(R.string.ar_not_supported);
                }
            } catch (Exception e) {
                message = res.getString(R.string.ar_not_supported);
            }

            // Any message ends the activity. The install case asks first, with both buttons
            // finishing. Every other case finishes right away without displaying the message
            // string.
            if (message != null) {
                if (installException) {
                    new MaterialDialog.Builder(this)
                            .content(message)
                            .onPositive(this::promptInstallOfARCore)
                            .onNegative((dialogInterface, which) -> finish())
                            .positiveText(R.string.ar_dialog_continue)
                            .negativeText(R.string.ar_dialog_cancel)
                            .cancelable(false)
                            .build()
                            .show();

                } else {
                    finish();
                }
                return;
            }
            sessionCreated = true;
        }

        // Note that order matters - see the note in onPause(), the reverse applies here.
        if (sessionCreated && arImageData != null) {
            configureAndSetupSession();
        }
        // Does nothing unless data, Session and scene view are all present.
        resumeSession();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        if (CameraPermissionHelper.cameraAlertDialog != null) {
            CameraPermissionHelper.cameraAlertDialog.dismiss();
            CameraPermissionHelper.cameraAlertDialog = null;
        }

        if (arSceneView != null){
            // Removing the update listener before destroy stops onUpdateFrame from reading frames
            // off a destroyed view.
            arSceneView.getScene().setOnUpdateListener(null);
            arSceneView.destroy();
        }

        if (session != null) {
            session.pause();
        }
        // A fetch still running finishes without calling back into this destroyed activity.
        if (getARImagesTask != null){
            getARImagesTask.cancel(false);
        }
        if (pleaseWaitDialog != null){
            pleaseWaitDialog.dismiss();
        }
        if (errorDialog != null){
            errorDialog.dismiss();
        }
        arSceneView = null;
        session = null;
        arImageData = null;
        pleaseWaitDialog = null;
        errorDialog = null;
        activeNode = null;
        activeARImage = null;
        fujifilmSPA = null;
        // Cleared rather than nulled, so a late call into removeNode or onUpdateFrame still finds
        // empty collections.
        infoNodes.clear();
        foundImages.clear();
        images.clear();
        slideDown = null;
        slideUp = null;
        popIn = null;
        super.onDestroy();
    }

    /**
     * Opens the ARCore store listing restricted to the Play Store package, then finishes because
     * AR cannot run without ARCore.
     */
    private void promptInstallOfARCore(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.ar.core"));
        intent.setPackage("com.android.vending"); // make sure Google Play appears with the app's info page
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Without a Session nothing was resumed, so nothing is paused.
        if (session != null) {
            // Note that the order matters - ArSceneView is paused first, and then session.
            if (arSceneView != null) {
                arSceneView.pause();
            }
            session.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Together with the early return in onCreate, a recreated instance closes instead of
        // running with no Session or data.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perm, int[] res) {
        if (!CameraPermissionHelper.hasCameraPermission(this)) {
            Toast.makeText(this, this.getResources().getString(R.string.ar_camera_permissions_req), Toast.LENGTH_LONG).show();
            if (!CameraPermissionHelper.shouldShowRequestPermissionRationale(this)) {
                // Permission denied with checking "Do not ask again".
                CameraPermissionHelper.launchPermissionSettings(this);
            }
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen flags are reapplied on each focus change, since the system can clear them.
        FullScreenHelper.setFullScreenOnWindowFocusChanged(this, hasFocus);
    }

    /**
     * A database that fails to load only shows a snackbar; the Session is still configured and
     * runs, but recognizes no images.
     */
    private void configureSession() {
        Config config = new Config(session);
        // Must run before session.configure so the config carries the image database.
        if (!setupAugmentedImageDb(config)) {
            messageSnackbarHelper.showError(this, this.getResources().getString(R.string.ar_database_load_failed));
        }

        // Always use latest
        config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
        // Disable planes
        config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);

        // Change the Camera focus mode if the use auto focus flag is set
        if (useAutoFocus) {
            config.setFocusMode(Config.FocusMode.AUTO);
        } else {
            config.setFocusMode(Config.FocusMode.FIXED);
        }

        session.configure(config);
    }

    /**
     * Callback from GetARImagesTask. A null result shows the error dialog, whose OK button
     * finishes the activity. Otherwise the data is cached, and if onResume already built the
     * Session, configuration and resume happen here. The store lookup runs only with location
     * permission and at least one image, and uses the first image's fulfillerName.
     */
    public void onFinishedGettingARImages(ARImageData arImageData){
        pleaseWaitDialog.dismiss();

        // If we got null, show alert and return.  We've dismissed the dialog, so don't get the user
        // stuck on the activity. Close it.
        if (arImageData == null) {
            errorDialog.show();
            return;
        }

        // Cache the data
        this.arImageData = arImageData;
        imageDBLocalPath = arImageData.imageDBLocalPath;

        if (this.session != null) {
            configureAndSetupSession();
            resumeSession();
        }
        // Grab a store for the fulfiller of the first image. Might as well kick this off now,
        // hopefully it will have something to report when we need it
        if (this.arImageData != null && this.arImageData.arImages != null && !this.arImageData.arImages.isEmpty() && LocationPermissonHelper.hasLocationPermission(this)) {
            StoreManager.getInstance().findStore(getApplicationContext(), this.arImageData.arImages.get(0).fulfillerName, apiKey, mSdkEnvironment);
        }
    }

    //This method needs to come after we have our DB on local disk
    private boolean setupAugmentedImageDb(Config config) {
        AugmentedImageDatabase augmentedImageDatabase;

        try (InputStream is = new FileInputStream(imageDBLocalPath)) {
            augmentedImageDatabase = AugmentedImageDatabase.deserialize(session, is);
        } catch (IOException e) {
            Log.e(TAG, "IO exception loading augmented image database.", e);
            return false;
        }

        config.setAugmentedImageDatabase(augmentedImageDatabase);
        return true;
    }

    private void initializeSceneView() {
        // The listener runs on every scene update for the life of the view; onDestroy removes it.
        arSceneView.getScene().addOnUpdateListener(this::onUpdateFrame);
    }

    /**
     * For each trackable updated this frame in TRACKING state, finds the ARImage with the same
     * name; unknown names give null and are skipped. An image already in foundImages is skipped,
     * so each one is placed once until removed. With 20 anchors alive, a 21st image first evicts
     * anchorNodes index 0 and foundImages index 0, leaving 20 after the add.
     */
    private void onUpdateFrame(FrameTime frameTime) {
        Frame frame = arSceneView.getArFrame();
        Collection<AugmentedImage> updatedAugmentedImages = frame.getUpdatedTrackables(AugmentedImage.class);
        for (AugmentedImage augmentedImage : updatedAugmentedImages) {
            // If we found an image.  Check to see if we already added it.  add it if not
            if (augmentedImage.getTrackingState() == TrackingState.TRACKING) {
                Log.d(TAG, augmentedImage.getName());
                ARImage arImage = arImageData.getARImageByName(augmentedImage.getName());
                //Checking if we found one of our images, otherwise this will be null
                if (arImage != null && !foundImages.contains(arImage)) {
                    Log.d(TAG, "Found Image!");

                    // If we've hit our max, remove the oldest one
                    if (anchorNodes.size() >= MAX_RECOGNIZED_IMAGES){
                        removeNode(anchorNodes.get(0));
                        foundImages.remove(0);
                    }
                    foundImages.add(arImage);
                    Product product = arImage.product;
                    // A node kept in infoNodes from an earlier sighting is shown again and moved to
                    // a fresh anchor instead of being rebuilt. If its renderable is still loading,
                    // thenAccept shows the circle once it arrives.
                    if (infoNodes.containsKey(augmentedImage.getName())){
                        Node infoNode = infoNodes.get(augmentedImage.getName());
                        ViewRenderable viewRenderable = (ViewRenderable) infoNode.getRenderable();
                        if (viewRenderable != null) {
                            viewRenderable.getView().findViewById(R.id.ar_circle).animate().alpha(1.0F).setDuration(200L);
                            viewRenderable.getView().findViewById(R.id.ar_circle).startAnimation(popIn);
                        }
                        anchorNodeToImage(infoNode, augmentedImage);
                    } else {
                        // A new node gets its anchor at once but its renderable later, when the
                        // asynchronous build completes; until then it draws nothing and cannot be
                        // tapped visibly.
                        Node node = new Node();
                        Log.d(TAG, String.valueOf(augmentedImage.getExtentX()));
                        // The lambda captures this image and node, so each circle opens its own
                        // product.
                        node.setOnTapListener((hitTestResult, motionEvent) -> onProductInfoTapped(arImage, node));
                        ViewRenderable.builder().setView(this, R.layout.ar_product_info_view).build()
                                .thenAccept(renderable -> {
                                    // Sets dp per meter so the 400 dp view spans the target's
                                    // printed width. For an 8 inch target, 8 × 0.0254 = 0.2032 m,
                                    // and 400 / 0.2032 gives about 1968 dp per meter after the int
                                    // cast, making the view about 0.2032 m wide.
                                    renderable.setSizer(new DpToMetersViewSizer((int)(TARGET_SIZE_DP / (product.targetWidthInInches * INCH_TO_METER))));
                                    node.setRenderable(renderable);
                                    renderable.setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER);
                                    renderable.setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER);
                                    renderable.getView().findViewById(R.id.ar_circle).animate().alpha(1.0F).setDuration(200L);
                                    renderable.getView().findViewById(R.id.ar_circle).startAnimation(popIn);
                                })
                                .exceptionally(
                                        throwable -> {
                                            throw new AssertionError("Could not load plane card view.", throwable);
                                        }
                                );
                        anchorNodeToImage(node, augmentedImage);
                    }
                }
            }
        }
    }

    /**
     * Fills the details panel for this product and brings it above the scene. Tapping the already
     * active node only refreshes the text. Tapping a different node closes the old one first, then
     * opens the new one with its animations.
     */
    private void onProductInfoTapped(ARImage arImage, Node node){
        Product product = arImage.product;
        activeARImage = arImage;

        Log.d(TAG, "Tapped " + product.name);

        TextView name = findViewById(R.id.product_details_view_name);
        name.setText(product.name);
        TextView details = findViewById(R.id.product_details_view_details);
        details.setText(product.description);

        TextView displayedPriceTextView = findViewById(R.id.product_details_price);
        displayedPriceTextView.setText(product.getDisplayedPrice());

        TextView strikethroughPriceTextView = findViewById(R.id.product_details_base_price);

        String baseStrikeThroughStringPrice = product.getStrikethroughPrice();

        // Sale and regular prices differ only in text color.
        if (product.isSale){
            displayedPriceTextView.setTextColor(getResources().getColor(R.color.fuji_ar_sale_font_color));
        } else {
            displayedPriceTextView.setTextColor(getResources().getColor(R.color.fuji_ar_price_font_color));
        }

        //Set strike through price if we have one
        if (!baseStrikeThroughStringPrice.isEmpty()){
            strikethroughPriceTextView.setText(baseStrikeThroughStringPrice);
            // Adds the strikethrough flag with OR, keeping any paint flags already set.
            strikethroughPriceTextView.setPaintFlags(strikethroughPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            strikethroughPriceTextView.setVisibility(View.VISIBLE);
        } else {
            strikethroughPriceTextView.setVisibility(View.GONE);
        }

        findViewById(R.id.product_details_layout).bringToFront();

        if (activeNode != node){
            deactivateNode();
            activateNode(node);
        }
    }

    /**
     * Adds query parameters to the product's deep link, then opens checkout. storeNumber is added
     * only when a store was found (number above 0) and the link lacks that key. brand=AR is always
     * added, with '?' or '&' chosen by whether a query already exists. For example, a link with no
     * '?' and store 12 gets "?storeNumber=12&brand=AR".
     */
    public void onClickLaunchSDK(View v){

        String linkURL = activeARImage.product.deepLink;
        StoreManager storeManager = StoreManager.getInstance();
        if (storeManager.getStoreNum() > 0 && !linkURL.contains("storeNumber")){
            if (linkURL.contains("?")){
                linkURL = linkURL + "&storeNumber=" + storeManager.getStoreNum();
            } else {
                linkURL = linkURL + "?storeNumber=" + storeManager.getStoreNum();
            }
        }

        if (linkURL.contains("?")){
            linkURL = linkURL + "&brand=AR";
        } else {
            linkURL = linkURL + "?brand=AR";
        }

        HashMap<String, Object> extras = new HashMap<>();
        extras.put("EXTRA_LAUNCH_LINK", linkURL);
        extras.put("USE_BROADCAST_PICKER", useBroadcastPicker);
        extras.put("EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK", true);

        Log.d(TAG, activeARImage.product.deepLink);
        FujifilmSPA.SdkEnvironment sdkEnvironment = FujifilmSPA.SdkEnvironment.Production;
        // Values other than 0 and 1 fall back to Production.
        switch (mSdkEnvironment) {
            case 0:
                sdkEnvironment = FujifilmSPA.SdkEnvironment.Stage;
                break;
            case 1:
                sdkEnvironment = FujifilmSPA.SdkEnvironment.Preview;
                break;
            case 2:
            default:
                sdkEnvironment = FujifilmSPA.SdkEnvironment.Production;
                break;
        }

        fujifilmSPA.checkout(this,
                FujifilmSPASDK_INTENT,
                apiKey,
                sdkEnvironment,
                userID,
                mShouldRetainAddressUserInfo,
                new ArrayList<>(images),
                promoCode,
                FujifilmSPA.LaunchPage.Home,
                extras);

        Intent analyticsEvent = new Intent("com.elsadex.libs.ar.Analytics.Event");
        analyticsEvent.putExtra("FUJI_AR_EVENT", "AR_ORDER_NOW_TAPPED");
        // LocalBroadcastManager delivers this only to receivers inside the same process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(analyticsEvent);

        //Let the user see what they're doing and close the details dialog
        new Handler().postDelayed(() -> onClickCloseProductDetails(v), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the checkout request that carry data are examined; exit method 1 or 2
        // finishes this activity, and any other value, including the missing-value default -1,
        // keeps the AR view open.
        if (requestCode == FujifilmSPASDK_INTENT && data != null) {
            int exitMethod = data.getIntExtra("EXTRA_EXIT_METHOD", -1);

            switch (exitMethod) {
                case 1:
                case 2:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Putting the AR overlays back on top first is what hides the panel behind them before it
     * animates out.
     */
    public void onClickCloseProductDetails(View v){
        bringARViewsToFront();
        deactivateNode();
    }

    /**
     * Does nothing without a Session. The config must be applied before setupSession hands the
     * Session to the scene view.
     */
    private void configureAndSetupSession() {
        if (session == null){
            return;
        }
        configureSession();
        arSceneView.setupSession(session);
    }

    /**
     * Resumes the Session before the view, the reverse of onPause. On CameraNotAvailableException
     * the Session is dropped, so the next onResume builds a new one.
     */
    private void resumeSession() {
        try {
            if (arImageData != null && session != null && arSceneView != null){
                session.resume();
                arSceneView.resume();
            }
        } catch (CameraNotAvailableException e) {
            // In some cases (such as another camera app launching) the camera may be given to
            // a different app instead. Handle this properly by showing a message and recreate the
            // session at the next iteration.
            messageSnackbarHelper.showError(this, this.getResources().getString(R.string.ar_camera_unavailable_restart_req));
            session = null;
        }
    }

    /**
     * The null checks build each dialog only once. Both are non-cancelable, so the user cannot
     * leave the wait dialog early or dismiss the error without finishing.
     */
    private void initDialogs(){
        if (pleaseWaitDialog == null){
            pleaseWaitDialog = new MaterialDialog.Builder(this)
                    .content(this.getResources().getString(R.string.ar_wait_msg))
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .build();
            pleaseWaitDialog.setCancelable(false);
        }

        if (errorDialog == null){
            errorDialog = new MaterialDialog.Builder(this)
                    .content(this.getResources().getString(R.string.ar_image_data_error_message))
                    .onPositive((dialog, which) -> finish())
                    .positiveText(this.getResources().getString(R.string.ar_ok_msg))
                    .build();
            errorDialog.setCancelable(false);
        }
    }

    /**
     * Expects the node's renderable to be loaded, since it is cast and used directly. The details
     * text starts at alpha 0 and fades to 1 over 700 ms while the panel slides up.
     */
    private void activateNode(Node node){
        activeNode = node;
        ViewRenderable viewRenderable = (ViewRenderable)node.getRenderable();
        viewRenderable.getView().findViewById(R.id.ar_circle_active).animate().alpha(1.0F).setDuration(500L);

        findViewById(R.id.product_details_view_name).setAlpha(0.0F);
        findViewById(R.id.product_details_view_details).setAlpha(0.0F);
        findViewById(R.id.product_details_layout).startAnimation(slideUp);
        findViewById(R.id.product_details_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.product_details_view_name).animate().alpha(1.0F).setDuration(700L);
        findViewById(R.id.product_details_view_details).animate().alpha(1.0F).setDuration(700L);
    }

    /**
     * Does nothing when no node is active. The panel is made visible and brought forward so the
     * slide-down plays on top, then marked INVISIBLE; the name and details fade out over 200 ms.
     */
    private void deactivateNode(){
        if (activeNode == null){ return; }

        ViewRenderable viewRenderable = (ViewRenderable)activeNode.getRenderable();
        viewRenderable.getView().findViewById(R.id.ar_circle_active).animate().alpha(0.0F).setDuration(500L);
        activeNode = null;

        findViewById(R.id.product_details_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.product_details_layout).bringToFront();

        findViewById(R.id.product_details_layout).startAnimation(slideDown);

        findViewById(R.id.product_details_view_name).animate().alpha(0.0F).setDuration(200L);
        findViewById(R.id.product_details_view_details).animate().alpha(0.0F).setDuration(200L);
        findViewById(R.id.product_details_layout).setVisibility(View.INVISIBLE);
    }

    private void bringARViewsToFront(){
        // Re-stacks the scene and its overlay controls above the details panel, reversing the
        // bringToFront done on tap.
        arSceneView.bringToFront();
        findViewById(R.id.fit_to_scan_image).bringToFront();
        findViewById(R.id.ar_instructions_layout).bringToFront();
        findViewById(R.id.ar_controls).bringToFront();
    }

    public void onClickRefresh(View v){
        bringARViewsToFront();

        // The Node that represents views loaded from XML has a visible and an invisible state for the
        // circle we show when we find a product. Removing the nodes alone doesn't hide the active circle, so hide it first
        if (activeNode != null){
            ViewRenderable viewRenderable = (ViewRenderable)activeNode.getRenderable();
            viewRenderable.getView().findViewById(R.id.ar_circle_active).setAlpha(0.0F);
        }
        deactivateNode();

        // Copied because removeNode removes children from the scene while the loop runs.
        ArrayList<Node> children = new ArrayList<>(arSceneView.getScene().getChildren());

        for(Node child : children) {
            // removeNode leaves the camera and sun in place and empties anchorNodes of every
            // anchor it detaches.
            removeNode(child);
        }

        // Clearing this lets every image be detected and placed again on the next frames.
        foundImages.clear();
    }

    /**
     * For an AnchorNode that has an anchor, each child is detached. If the anchor is still
     * tracking, the child keeps its infoNodes entry with its circle hidden, for reuse on the next
     * sighting. Otherwise the entry is dropped and its renderable and tap listener are released,
     * so the next sighting builds a fresh node. The anchor is then detached and forgotten, and any
     * node other than the camera or sun leaves the scene.
     */
    public void removeNode(Node removedNode){
        if (removedNode instanceof AnchorNode){
            AnchorNode anchorNode = (AnchorNode)removedNode;
            if (anchorNode.getAnchor() != null) {

                // Iterate over a copy, since children are removed inside the loop
                ArrayList<Node> children = new ArrayList<>(anchorNode.getChildren());
                for (Node node : children) {
                    anchorNode.removeChild(node);
                    node.setParent(null);
                    if (activeNode == node) {
                        deactivateNode();
                    }
                    if (anchorNode.isTracking()) {
                        ViewRenderable viewRenderable = (ViewRenderable) node.getRenderable();
                        // A child whose renderable is still loading keeps its infoNodes entry
                        // unchanged.
                        if (viewRenderable == null) continue;
                        viewRenderable.getView().findViewById(R.id.ar_circle).setAlpha(0.0F);
                        // replace only updates an existing key; anchorNodeToImage already stored
                        // this name, so the mapping is kept.
                        infoNodes.replace(node.getName(), node);
                    } else {
                        infoNodes.remove(node.getName());
                        node.setRenderable(null);
                        node.setOnTapListener(null);
                    }
                }

                anchorNode.getAnchor().detach();
                anchorNodes.remove(anchorNode);
            }

        }

        //Don't remove the camera or the sun
        if (removedNode instanceof Camera || removedNode instanceof Sun) return;

        removedNode.setParent(null);
        arSceneView.getScene().removeChild(removedNode);
    }

    public void onClickClose(View view) {
        // Closes the activity and also removes its task from the recents list.
        finishAndRemoveTask();
    }

    /**
     * Anchors the node at the center of the detected image. The node is named after the image so
     * that infoNodes lookups in onUpdateFrame and removeNode use the same key. An existing entry
     * with that name is overwritten. The anchor goes to the end of anchorNodes as the newest,
     * which keeps index 0 as the oldest for the cap.
     */
    public void anchorNodeToImage(Node node, AugmentedImage augmentedImage){
        Anchor anchor = augmentedImage.createAnchor(augmentedImage.getCenterPose());
        AnchorNode anchorNode = new AnchorNode(anchor);
        anchorNode.setParent(arSceneView.getScene());
        // Both the look direction and the up vector are Vector3.down().
        node.setLookDirection(Vector3.down(), Vector3.down());
        anchorNode.addChild(node);
        node.setName(augmentedImage.getName());
        infoNodes.put(node.getName(), node);
        anchorNodes.add(anchorNode);
    }
}
