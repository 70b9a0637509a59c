/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK): how a LocationClient
 * asks android.location.LocationManager for fixes.
 */
package com.baidu.location;

public class LocationClientOption {
    /** Which providers are asked: GPS and network, network only, or GPS only. */
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private int scanSpan = 0;
    private int timeOut = 12000;
    private boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode == null ? LocationMode.Hight_Accuracy : mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    /** Least time in ms between two fixes. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Time in ms without a fix after which the client reports a failed fix (62). */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /** Fixes carry the address the platform Geocoder finds for them. */
    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /** Accepted; a fix carries no direction here. */
    public void setNeedDeviceDirect(boolean need) {
    }

    /**
     * Accepted; coordinates are the WGS-84 ones Android's providers give, whatever type is named
     * (no conversion to gcj02 / bd09).
     */
    public void setCoorType(String type) {
    }
}
