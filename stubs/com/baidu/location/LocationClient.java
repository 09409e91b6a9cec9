package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the location SDK's client: hands on to Android's LocationManager (network and,
 * when the option turns GPS on, GPS) and delivers each fix to the listener on the main thread.
 * The caller holds the location permissions.
 */
public class LocationClient {

    private final LocationManager manager;
    private BDLocationListener listener;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) listener.onReceiveLocation(new BDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Whether updates are requested. */
    public boolean isStarted() {
        return started;
    }

    /** Starts updates on every provider this device has. */
    @SuppressLint("MissingPermission")
    public void start() {
        for (String provider : option.openGps
                ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                // scanSpan becomes Android's minimum update interval, so 0 gives repeated fixes;
                // Baidu's SDK instead locates only once when the span is below 1000 ms.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
                started = true;
            }
        }
    }

    /** Stops updates. */
    public void stop() {
        manager.removeUpdates(fixes);
        started = false;
    }
}
