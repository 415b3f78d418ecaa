/*
 * Lists the ways an upload can end: finished, cancelled by the user or the kiosk, or failed.
 */
package com.elsadex.wifi.models;

public enum UploadStatus {
    COMPLETED,USER_CANCELLED,ERROR, KIOSK_CANCELLED
}
