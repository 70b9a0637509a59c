package com.bririrex.app.sdk.bz.phone;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;

/**
 * Told by NetworkMgr.notifyNetworkSwitchChange when the phone joins or leaves a camera's Wi-Fi or
 * reaches the internet.
 */
public interface NetworkSwitchListener {

    /** The camera Wi-Fi is gone; the flag is what the sender passed (e.g. a user-made switch). */
    void onCameraWifiDisconnected(boolean flag);

    /** The phone is on the Wi-Fi of this camera. */
    void onCameraWifiConnected(Device dev);

    /** The internet can be reached; the handler gives the current Wi-Fi state. */
    void onInternetConnected(WifiHandler wifiHandler);
}
