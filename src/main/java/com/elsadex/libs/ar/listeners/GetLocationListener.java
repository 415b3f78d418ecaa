package com.elsadex.libs.ar.listeners;

/**
 * Receives one location fix as degrees × 10,000, rounded.
 */
public interface GetLocationListener {
    void onFinishedGettingLocation(long latitude, long longitude);
}
