package com.baidu.location;

/**
 * Stand-in for the location SDK's client option. The stand-in uses the scan interval and the GPS
 * switch; the other settings are taken and have no effect on Android's providers.
 */
public class LocationClientOption {

    /** Location mode; high accuracy is network plus, with GPS on, GPS. */
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    /** Coordinate type; fixes come as the providers give them (WGS84). */
    public void setCoorType(String coorType) {
    }

    /** Interval between fixes, in ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean isNeedAddress) {
    }

    /** Whether GPS is used. */
    public void b(boolean openGps) {
        this.openGps = openGps;
    }

    public void c(boolean locationNotify) {
    }

    public void e(boolean value) {
    }

    public void g(boolean value) {
    }

    public void j(boolean value) {
    }

    public void k(boolean value) {
    }
}
