/*
 * Callback contract with one method, onKioskSessionExpired, taking no arguments.
 */
package com.elsadex.wifi.utils;

public interface KioskSessionExpiredListner {
    void onKioskSessionExpired();
}
