package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;

/**
 * State of the car side's camera Wi-Fi, as HicarWifiMgr reports it (the priority listener first,
 * then the registered ones).
 */
public interface IHicarStateListener {
    /** The car side joined the camera Wi-Fi (or the camera logged on). */
    void connected(HicarWifiInfo wifiInfo);

    /** The camera Wi-Fi dropped or could not be joined; the info may hold no ssid. */
    void disconnected(HicarWifiInfo wifiInfo);
}
