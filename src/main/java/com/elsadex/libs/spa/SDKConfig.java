package com.elsadex.libs.spa;

/**
 * Settings the page hands in through setSDKConfig (JSON, field names as written).
 */
public class SDKConfig {
    /** Parallel uploads; 0 or less lets the app choose. */
    public int FileUploadConcurrencyLimit;
    /** Files endpoint to post images to; when absent the environment's endpoint is used. */
    public String FilesEndpoint;
}
