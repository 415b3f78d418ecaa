/*
 * Guides the user through camera permission and Wi-Fi checks inside one sliding modal, then scans
 * QR codes for an upload batch id and hands off to AddImagesActivity. Pages are switched by
 * applying constraint sets from other layouts to the same modal, and currentPage records which one
 * is showing. Permission results, onResume and a default-network callback each reroute through
 * wifiConnected or goToPage, while isConnectedToWifi caches connectivity for them. A code holding
 * a UUID after a slash stops scanning and creates the batch, and the image screen's result either
 * finishes this activity or restarts the camera.
 */
package com.elsadex.wifi;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.elsadex.wifi.utils.Analytics;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRScannerActivity extends FujifilmAppCompatActivityBase {
    /**
     * Matches the whole text when a slash is directly followed by a UUID-shaped hex group
     * (8-4-4-4-12), and group 1 is that UUID. For x/12345678-aaaa-bbbb-cccc-1234567890ab/y the
     * batch id is 12345678-aaaa-bbbb-cccc-1234567890ab. Because the leading .* is greedy, the last
     * such match in the text wins.
     */
    private static final Pattern ValidUrlPattern = Pattern.compile(".*/([0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}).*");
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    private static final String TAG = "QR_SCANNER_ACTIVITY";
    private static final int UPLOAD_PHOTOS_REQUEST = 8;
    private final Context mContext = this;
    private ConnectivityManager connectivityManager;
    /**
     * Null means not yet known. isConnectedToWifi fills it from the active network on first use,
     * and the network callback overwrites it afterwards.
     */
    private Boolean isConnectedToWifi = null;
    private ConnectivityManager.NetworkCallback networkCallback;
    private QrScannerPage currentPage;
    private ExecutorService cameraExecutor;
    private BarcodeScanner barcodeScanner;
    private LifecycleCameraController cameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        setContentView(R.layout.point_and_transfer_request_camera_page);
        // The content layout starts in the request-camera arrangement, so this value matches what
        // is on screen until goToPage changes it.
        currentPage = QrScannerPage.RequestCameraAccess;
        ConstraintLayout modalView = findViewById(R.id.ConnectToKioskModal);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) modalView.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        // The modal slides up from the bottom edge of the screen until its bottom sits at
        // screenBottom, or at the screen's bottom when the extra is absent. With heightPixels 2000
        // and a modal height of 800, the top margin animates from 2000 to 1200 over 500 ms.
        int finalY = getIntent().getIntExtra("screenBottom", dm.heightPixels);
        finalY -= layoutParams.height;
        final ValueAnimator animator = ValueAnimator.ofInt(dm.heightPixels, finalY);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame moves the modal by resetting its top margin and requesting a new
                // layout.
                layoutParams.setMargins(0, (int) valueAnimator.getAnimatedValue(), 0, 0);
                modalView.setLayoutParams(layoutParams);
                modalView.requestLayout();
            }
        });
        animator.start();
        setupButtons();
        // With permission, the Wi-Fi state picks the scanner or the connect-to-Wi-Fi page. Without
        // it, a stored never-ask flag jumps to the no-access page; otherwise the request-camera
        // page stays up.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) { // The app has camera permission
            if (isConnectedToWifi()) wifiConnected(false);
            else goToPage(QrScannerPage.ConnectToWifi, false);
        } else if (getSharedPreferences(
                "FujifilmQA", MODE_PRIVATE).getBoolean("CAMERA_NEVER_ASK_AGAIN_KEY", false)) {
            goToPage(QrScannerPage.NoCameraAccess, false);
        }
        // The callback follows the default network. A new network re-evaluates Wi-Fi and may
        // advance the connect page, and a lost one marks Wi-Fi as absent.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                QRScannerActivity.this.onNetworkAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                isConnectedToWifi = false;
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops callbacks into this destroyed activity. The scanner is closed only
        // if startCamera ever ran.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.tagScreen(TAG);
        // Coming back to the no-access page, for example from system settings, re-runs the checks.
        // If Wi-Fi is present the flow goes through wifiConnected, which checks permission again.
        // If only permission is present, it moves on to the connect page.
        if (currentPage == QrScannerPage.NoCameraAccess) {
            if (isConnectedToWifi()) wifiConnected(false);
            else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) goToPage(QrScannerPage.ConnectToWifi, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request has no results and is ignored.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isConnectedToWifi()) wifiConnected(true);
                else goToPage(QrScannerPage.ConnectToWifi, true);
            } else {
                //  Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    // Save that the app shouldn't ask permission again
                    getSharedPreferences("FujifilmQA", MODE_PRIVATE).edit().
                            putBoolean("CAMERA_NEVER_ASK_AGAIN_KEY", true).apply();
                }
                goToPage(QrScannerPage.NoCameraAccess, true);
            }
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the image screen's result is handled, and the batch id is cleared either way.
        // Success ends the flow. Any other result builds a fresh camera, because validBatchIdFound
        // detached the preview and closed the scanner.
        switch (requestCode) {
            case UPLOAD_PHOTOS_REQUEST:
                FujifilmApplication.getInstance().setBatchId("");
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    startCamera();
                }
                break;
        }
    }

    private void setupButtons() {
        // Every page's views live in the one content layout, so each button is wired once here,
        // whatever page is showing. Allow asks for the camera, and deny closes the activity.
        findViewById(R.id.point_and_transfer_request_camera_access_view).findViewById(R.id.allow_access_button).setOnClickListener(c -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION));
        findViewById(R.id.point_and_transfer_request_camera_access_view).findViewById(R.id.deny_access_button).setOnClickListener(c -> finish());
        // Next moves on without checking Wi-Fi itself.
        findViewById(R.id.point_and_transfer_connect_to_wifi_fragment).findViewById(R.id.wifi_next_button).setOnClickListener(c -> wifiConnected(true));
        findViewById(R.id.point_and_transfer_no_camera_access_fragment).findViewById(R.id.no_camera_go_to_settings_button).setOnClickListener(c -> {
            // Opens this app's details page in system settings, where camera access can be
            // granted. onResume picks up the change on return.
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
    }

    /**
     * Builds a new controller and a QR-only scanner on each call, after unbinding the controller
     * and closing the scanner of an earlier call. Results arrive on the main executor, and only
     * the first barcode in a frame is used.
     */
    public void startCamera() {
        if (cameraController != null) {
            cameraController.unbind();
            barcodeScanner.close();
        }
        cameraController = new LifecycleCameraController(getApplicationContext());
        PreviewView previewView = findViewById(R.id.viewFinder);
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                        .build();
        barcodeScanner = BarcodeScanning.getClient(options);
        cameraController.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(this), new MlKitAnalyzer(Collections.singletonList(barcodeScanner), ImageAnalysis.COORDINATE_SYSTEM_VIEW_REFERENCED, ContextCompat.getMainExecutor(this), result -> {
            List<Barcode> results = result.getValue(barcodeScanner);
            // A frame with no QR code or a failed detection gives null or an empty list and is
            // skipped. Otherwise only the first code's display value is checked.
            if ((results != null) && (results.size() != 0)) {
                qrCodeScanned(results.get(0).getDisplayValue());
            }
        }));
        // Binding to this activity's lifecycle makes the controller start and stop the camera
        // along with the activity.
        cameraController.bindToLifecycle(this);
        previewView.setController(cameraController);
    }

    @Override
    public boolean createOptionsMenu() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void qrCodeScanned(String code) {
        // matches() needs the whole text to fit the pattern, so text without a slash right before
        // the UUID is ignored and scanning continues.
        Matcher m = ValidUrlPattern.matcher(code);
        if (m.matches()) {
            String batchId = m.group(1);
            validBatchIdFound(batchId);
        }
    }

    private void validBatchIdFound(String batchId) {
        // Scanning is stopped before the asynchronous batch request. On failure a toast is shown
        // and the camera is not restarted here. On success, the image screen's result returns
        // through onActivityResult.
        cameraExecutor.shutdown();
        barcodeScanner.close();
        PreviewView previewView = findViewById(R.id.viewFinder);
        previewView.setController(null);
        FujifilmApplication.getInstance().createUploadBatch(batchId, result -> {
            if (!result) {
                Toast.makeText(getApplicationContext(), "Error creating upload batch", Toast.LENGTH_LONG).show();
                return;
            }
            startActivityForResult(new Intent(mContext, AddImagesActivity.class),
                    UPLOAD_PHOTOS_REQUEST);
        });
    }

    private boolean isConnectedToWifi() {
        if (this.isConnectedToWifi == null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork);
            // A missing network or unknown capabilities counts as not being on Wi-Fi.
            isConnectedToWifi = (networkCapabilities != null) &&
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return isConnectedToWifi;
    }

    private void goToPage(QrScannerPage page, boolean animate) {
        // Leaving the connect page first snaps to its second layout without animation and records
        // the target page. Then, 50 ms later, goToPage is called again; since currentPage has
        // changed, that call applies the target layout, animated as asked.
        if (this.currentPage == QrScannerPage.ConnectToWifi) {
            changePageConstraints(R.layout.point_and_transfer_connect_to_wifi_page2, false);
            this.currentPage = page;
            new Handler(Looper.getMainLooper()).postDelayed(() -> goToPage(page, animate), 50);
            return;
        }
        this.currentPage = page;
        int layoutId = -1;
        switch (this.currentPage) {
            case RequestCameraAccess:
                layoutId = R.layout.point_and_transfer_request_camera_page;
                break;
            case ConnectToWifi:
                layoutId = R.layout.point_and_transfer_connect_to_wifi_page;
                break;
            case QRScanner:
                layoutId = R.layout.point_and_transfer_qr_scanner_page;
                break;
            case NoCameraAccess:
                layoutId = R.layout.point_and_transfer_no_camera_access_page;
                break;
            default:
                break;
        }
        changePageConstraints(layoutId, animate);
    }

    private void changePageConstraints(int layoutId, boolean animate) {
        ConstraintLayout modalView = findViewById(R.id.ConnectToKioskModal);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.load(this, layoutId);
        // Starting the delayed transition before applyTo makes the constraint change animate
        // instead of jumping.
        if (animate) TransitionManager.beginDelayedTransition(modalView);
        constraintSet.applyTo(modalView);
    }

    private void wifiConnected(boolean animate) {
        // Wi-Fi signals and the next button both lead here, so permission is checked again before
        // the camera starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            goToPage(QrScannerPage.QRScanner, animate);
            startCamera();
        } else {
            goToPage(QrScannerPage.NoCameraAccess, animate);
        }
    }

    /**
     * Network callbacks arrive off the main thread, so the page change is posted to the UI thread.
     * The cached Wi-Fi state is refreshed on every call, but only the connect page advances by
     * itself.
     */
    private void onNetworkAvailable(Network network) {
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        this.isConnectedToWifi = (networkCapabilities != null) &&
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        if (isConnectedToWifi && (currentPage == QrScannerPage.ConnectToWifi)) {
            runOnUiThread(() -> wifiConnected(true));
        }
    }

    /**
     * Pages of the modal; goToPage maps each one to the layout whose constraints it applies.
     */
    private enum QrScannerPage {
        RequestCameraAccess, ConnectToWifi, QRScanner, NoCameraAccess
    }
}
