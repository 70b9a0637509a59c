/*
 * Stand-in for com.baidu.location.BDLocation (Baidu location SDK): one fix, made by LocationClient
 * from an android.location.Location (and the platform Geocoder's address when asked for).
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    /** A fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no provider, no permission, or none within the time-out). */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network or any other provider. */
    public static final int TypeNetWorkLocation = 161;

    /** Coordinates no real fix has: a BDLocation nobody filled in carries these. */
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType = TypeCriteriaException;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;

    public BDLocation() {
    }

    BDLocation(Location loc) {
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        locType = LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    void setAddress(Address a) {
        if (a == null) {
            return;
        }
        addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        province = a.getAdminArea();
        city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        district = a.getSubLocality();
        street = a.getThoroughfare();
        streetNumber = a.getSubThoroughfare();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 61 satellite fix, 161 network fix, 62 no fix. */
    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    @Override
    public String toString() {
        return "BDLocation{type=" + locType + ", lat=" + latitude + ", lng=" + longitude + ", addr=" + addrStr + "}";
    }
}
