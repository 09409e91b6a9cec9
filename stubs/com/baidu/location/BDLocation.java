package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the location SDK's fix: the coordinates Android's location provider gave.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(Location fix) {
        // Copies the Android fix's coordinates unchanged, whereas Baidu's SDK converts them to the
        // option's coordinate type, GCJ-02 by default.
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
    }

    /** Latitude. */
    public double getLatitude() {
        return latitude;
    }

    /** Longitude. */
    public double getLongitude() {
        return longitude;
    }
}
