package com.elsadex.wifi;

import android.app.Activity;

/**
 * Base of the app's framework-Activity screens (they use the framework action bar and loaders).
 */
public abstract class FujifilmActivityBase extends Activity {

    /** Leaves this screen and goes back to the screen that started the flow. */
    protected void gotoStartScreen() {
        finish();
    }
}
