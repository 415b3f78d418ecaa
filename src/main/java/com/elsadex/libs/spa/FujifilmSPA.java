package com.elsadex.libs.spa;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Entry point of the ordering screen. checkout starts FujifilmSPASDKActivity for a result; the
 * caller reads STATUS_CODE from the result intent in onActivityResult.
 */
public class FujifilmSPA {

    public enum SdkEnvironment {
        Stage,
        Preview,
        Production
    }

    /** The page the ordering screen opens on; the name is handed to the page. */
    public enum LaunchPage {
        Home,
        Cart
    }

    private static FujifilmSPA instance;

    public static synchronized FujifilmSPA getInstance() {
        if (instance == null) {
            instance = new FujifilmSPA();
        }
        return instance;
    }

    /**
     * @param images  the photos to order from; null for none
     * @param extras  further options, each put on the intent under its own key
     */
    public void checkout(Activity activity, int requestCode, String apiKey, SdkEnvironment environment,
                         String userId, boolean retainUserInfo, ArrayList<FFImage> images, String promoCode,
                         LaunchPage launchPage, Map<String, ?> extras) {
        Intent intent = new Intent(activity, FujifilmSPASDKActivity.class);
        // The screen hands these to the page as JSON strings, which must not be null.
        intent.putExtra("APIKEY", apiKey != null ? apiKey : "");
        intent.putExtra("ENVIRONMENT", environment != null ? environment : SdkEnvironment.Preview);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("SHOULD_RETAIN_USER_INFO", retainUserInfo);
        intent.putExtra("PROMO_CODE", promoCode != null ? promoCode : "");
        intent.putExtra("EXTRA_INITIAL_PAGE", (launchPage != null ? launchPage : LaunchPage.Home).name());
        if (images != null) {
            intent.putExtra("URIS", images);
        }
        if (extras != null) {
            for (Map.Entry<String, ?> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
