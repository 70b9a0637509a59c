package com.bririrex.app.sdk.bz.phone.model;

import android.net.wifi.WifiInfo;

/**
 * The phone's network before the app switched it to a camera: whether Wi-Fi was on and which
 * Wi-Fi it was joined to, so it can be restored.
 */
public class VNetworkInfo {
    public boolean isWifiEnable;
    public WifiInfo wifiInfo;

    @Override
    public String toString() {
        return "VNetworkInfo [isWifiEnable=" + isWifiEnable + ", wifiInfo="
                + (wifiInfo == null ? null : wifiInfo.getSSID() + "/" + wifiInfo.getNetworkId()) + "]";
    }
}
