package com.elsadex.wifi;

import com.elsadex.libs.spa.FujifilmSPA;

/** Build settings of the app. */
public final class BuildConfig {
    /** The ordering service environment the app orders from. */
    public static final FujifilmSPA.SdkEnvironment FujifilmSdkEnvironment = FujifilmSPA.SdkEnvironment.Production;
}
