/*
 * Gets the device position once and passes it to a GetLocationListener as latitude and longitude
 * multiplied by 10000 and rounded. getGPSCoordinates first requires location to be switched on and
 * fine-location permission to be granted; otherwise the callback is never called. A
 * passive-provider fix less than two minutes old is returned at once. Otherwise GPS, network and
 * passive updates are requested together, the first fix is reported and all updates are removed,
 * and a five-second timer removes them if no fix arrives.
 */
package com.elsadex.libs.ar.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elsadex.libs.ar.listeners.GetLocationListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class GPSManager {
    private static final String TAG = "fujifilm.ar.gpsListener";
    private static final int REQUEST_ACCESS_LOCATION = 200;
    /**
     * 120000 ms is two minutes, the maximum age of a cached fix that is still accepted.
     */
    private static final int TWO_MINUTES = 120000;
    /**
     * A zero interval and zero distance ask each provider for every update it produces.
     */
    private static final int LOCATION_REFRESH_TIME = 0;
    private static final float LOCATION_REFRESH_DISTANCE = 0;
    private LocationManager mLocationManager;
    private Context mContext;
    private Timer mLocationRequestTimeoutTimer;
    private boolean mGotLocationResult;
    /**
     * Set only on the cached-fix path. The listener path passes coordinates through the callback
     * without storing them here.
     */
    private Long latitude;
    private Long longitude;
    GetLocationListener callback;

    public Long getLat() {
        return this.latitude;
    }

    public Long getLong() {
        return this.longitude;
    }

    public GPSManager(Context context) {
        this.mContext = context;
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            if (location != null) {
                mGotLocationResult = true;

                Log.d(TAG, "Latitude: " + location.getLatitude() + ", Longitude: " + location.getLongitude());
                // Example: latitude 51.50735 times 10000 is 515073.5, which rounds to 515074,
                // keeping four decimal places as a whole number.
                callback.onFinishedGettingLocation(Math.round(location.getLatitude() * 10000), Math.round(location.getLongitude() * 10000));
            }

            // Cancelling the timer drops the pending timeout task. Removing the updates stops
            // later fixes from the other two providers from calling the callback again.
            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();

            stopLocationListener();


        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * The permission check guards removeUpdates, which needs the same permission that was checked
     * before updates were requested.
     */
    private void stopLocationListener() {
        // Remove the listener you previously added
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * On KitKat and later, reads the location mode setting and treats a missing setting as off.
     * Older versions count location as on when the allowed-providers list is non-empty.
     */
    private boolean IsLocationEnabled(Context c) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public void getGPSCoordinates(GetLocationListener locationListener) {
        this.callback = locationListener;

        if (IsLocationEnabled(mContext) &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            // See if we have a recent cached location, if it's less than two minutes old, don't ask gps

            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            Location location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            // The fix counts as recent when its timestamp is later than the current time minus
            // 120000 ms.
            if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - TWO_MINUTES) {
                this.latitude = Math.round(location.getLatitude() * 10000);
                this.longitude = Math.round(location.getLongitude() * 10000);

                Log.d(TAG, "Latitude: " + this.latitude + ", Longitude: " + this.longitude);
                callback.onFinishedGettingLocation(this.latitude, this.longitude);
            } else {
                // Kick off the process of listening for gps data
                mLocationRequestTimeoutTimer = new Timer();
                mGotLocationResult = false;

                // The timeout is scheduled before the requests, so the updates are removed after
                // 5000 ms even if no provider ever reports.
                mLocationRequestTimeoutTimer.schedule(new locationRequestTimeoutTask(), 5000);

                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,LOCATION_REFRESH_TIME,LOCATION_REFRESH_DISTANCE,mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,LOCATION_REFRESH_TIME,LOCATION_REFRESH_DISTANCE,mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,LOCATION_REFRESH_TIME,LOCATION_REFRESH_DISTANCE,mLocationListener);

            }
        }
    }

    /**
     * Runs on the Timer's thread and removes the listener without calling the callback, so a
     * timeout produces no result at all.
     */
    private final class locationRequestTimeoutTask extends TimerTask {
        @Override
        public void run() {
            stopLocationListener();

            mLocationRequestTimeoutTimer.cancel();
            mLocationRequestTimeoutTimer.purge();
        }
    }
}
