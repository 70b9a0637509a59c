package com.bririrex.app.sdk.bz.hicar.model;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A camera Wi-Fi the car side may join by itself. Saved as a list in HicarServiceMgr's
 * VCacheObject (JSON of the public fields), so it keeps a no-argument constructor and no getters.
 * Two entries are the same network when SSID and BSSID (letter case of the BSSID aside) agree;
 * the password and the connection state do not count.
 */
public class HicarWifiInfo {
    public String ssid;
    public String bssid;
    public String wifiPwd;
    public String macAddr;
    /** Whether the car side is on this Wi-Fi now; runtime state only, not saved. */
    @JsonIgnore
    public boolean isConnected;

    public HicarWifiInfo() {
    }

    /** A null device gives an empty entry (the Wi-Fi receiver reports a drop without a device). */
    public HicarWifiInfo(Device device) {
        if (device != null) {
            ssid = device.ssid;
            bssid = device.bssid;
            wifiPwd = device.wifiPwd;
            macAddr = device.macAddr;
        }
    }

    public HicarWifiInfo(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HicarWifiInfo)) {
            return false;
        }
        HicarWifiInfo w = (HicarWifiInfo) o;
        boolean sameSsid = ssid == null ? w.ssid == null : ssid.equals(w.ssid);
        return sameSsid && (bssid == null ? w.bssid == null : bssid.equalsIgnoreCase(w.bssid));
    }

    @Override
    public int hashCode() {
        return (ssid == null ? 0 : ssid.hashCode()) * 31
                + (bssid == null ? 0 : bssid.toLowerCase().hashCode());
    }

    @Override
    public String toString() {
        return "HicarWifiInfo{ssid=" + ssid + ", bssid=" + bssid + ", isConnected=" + isConnected + "}";
    }
}
