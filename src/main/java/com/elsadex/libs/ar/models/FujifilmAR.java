package com.elsadex.libs.ar.models;

import android.app.Activity;
import android.content.Intent;

import com.elsadex.libs.ar.views.FujifilmARActivity;
import com.elsadex.libs.spa.FFImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Entry point of the AR library. initialize() keeps the API key and the environment (0 stage,
 * 1 preview, 2 production); launch() opens the AR screen for a result.
 */
public class FujifilmAR {

    public enum LaunchPage {
        Home,
        Cart
    }

    private static FujifilmAR instance;

    private String apiKey;
    private int environment = 2;

    private FujifilmAR() {
    }

    public static synchronized FujifilmAR getInstance() {
        if (instance == null) {
            instance = new FujifilmAR();
        }
        return instance;
    }

    public void initialize(String apiKey, int environment) {
        this.apiKey = apiKey;
        this.environment = environment;
    }

    /**
     * images and launchPage are accepted for the same shape as the ordering SDK's checkout; the AR
     * screen itself starts on its camera view and sends a product's link to checkout.
     */
    public void launch(Activity activity, int requestCode, String userId, boolean shouldRetainUserInfo,
                       ArrayList<FFImage> images, String promoCode, LaunchPage launchPage,
                       Map<String, Serializable> preferences) {
        Intent intent = new Intent(activity, FujifilmARActivity.class);
        intent.putExtra("APIKEY", apiKey);
        intent.putExtra("ENVIRONMENT", environment);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("SHOULD_RETAIN_USER_INFO", shouldRetainUserInfo);
        intent.putExtra("PROMO_CODE", promoCode);
        if (preferences != null) {
            for (Map.Entry<String, Serializable> preference : preferences.entrySet()) {
                intent.putExtra(preference.getKey(), preference.getValue());
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
