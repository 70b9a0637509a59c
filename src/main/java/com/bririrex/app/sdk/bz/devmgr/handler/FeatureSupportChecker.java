package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;

import java.util.List;

/**
 * What a camera can do, read from what it reported at log-on.
 */
public class FeatureSupportChecker {

    /** The camera records GPS (it said so in its base info). */
    public static boolean isSuporGps(Device dev) {
        return dev != null && dev.isSupportGps;
    }

    /**
     * The camera takes the quick TCP channel: cameras of the app's own command set (devApiType
     * 0); rear cameras share their parent's channel.
     */
    public static boolean isSupportQuickTransport(Device dev) {
        return dev != null && dev.devApiType == DevApiTypeMgr.API_TYPE_VYOU && !dev.isPostCamDev();
    }

    /**
     * Drive data (the GPS track) can be collected from this camera; with null, from any stored
     * camera.
     */
    public static boolean isSupportCollectDriveData(Device dev) {
        if (dev != null) {
            return isSuporGps(dev);
        }
        if (AppLib.getInstance().devMgr == null) {
            return false;
        }
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        if (devs == null) {
            return false;
        }
        for (Device device : devs) {
            if (isSuporGps(device)) {
                return true;
            }
        }
        return false;
    }
}
