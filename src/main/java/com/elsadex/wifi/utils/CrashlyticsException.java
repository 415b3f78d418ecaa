package com.elsadex.wifi.utils;

/** A non-fatal error the app reports through ErrorLogger. */
public class CrashlyticsException extends Exception {
    public CrashlyticsException(String message) {
        super(message);
    }
}
