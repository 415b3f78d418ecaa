package com.elsadex.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.elsadex.wifi.utils.BetaFeatureManager;
import com.google.ar.core.ArCoreApk;

/**
 * Base of the app's AppCompat screens: the options menu (menu "main", shown when the screen asks
 * for it), the screen tag, and the ARCore support check that ends in onArSupportCheckCompleted.
 */
public abstract class FujifilmAppCompatActivityBase extends AppCompatActivity {
    private static final long AR_CHECK_INTERVAL_MS = 200;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Menu mOptionsMenu;

    public abstract String getTag();

    /** Whether this screen shows the options menu. */
    public boolean createOptionsMenu() {
        return false;
    }

    protected Menu getOptionsMenu() {
        return mOptionsMenu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (createOptionsMenu()) {
            getMenuInflater().inflate(R.menu.main, menu);
            mOptionsMenu = menu;
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted, so the subclass has set its content view when the answer arrives.
        mHandler.post(this::checkArSupport);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkArSupport() {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
        if (availability.isTransient()) {
            mHandler.postDelayed(this::checkArSupport, AR_CHECK_INTERVAL_MS);
            return;
        }
        onArSupportCheckCompleted(availability.isSupported());
    }

    /** Called once, on the UI thread, when ARCore's answer is known. */
    protected void onArSupportCheckCompleted(boolean isSupported) {
    }

    /** AR is shown when the device supports it and the AR beta feature is on. */
    protected boolean canDisplayArFeature() {
        return ArCoreApk.getInstance().checkAvailability(this).isSupported()
                && BetaFeatureManager.getInstance().isArFeatureEnabled(this);
    }
}
