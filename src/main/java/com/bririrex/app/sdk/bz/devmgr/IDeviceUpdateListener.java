package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * Told by DeviceService when a camera's firmware should be checked for an update.
 */
public interface IDeviceUpdateListener {

    void checkDeviceUpdate(Device device);
}
