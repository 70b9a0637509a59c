package com.bririrex.app.sdk.bz.phone.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.VLog;

/**
 * Background rejoin of a camera's Wi-Fi (NetworkMgr.reconnectApCameraNetwork): once the phone is
 * back on the camera's network the camera session is restored silently. The task runs until it
 * finishes or is cancelled; a task without a device never runs.
 */
public class BgConnApCameraTask extends NetworkConnectListener {
    private static final String TAG = "BgConnApCameraTask";

    private final Device dev;
    private volatile boolean cancelled;

    public BgConnApCameraTask(Device dev) {
        this.dev = dev;
        this.cancelled = dev == null;
    }

    public void cancelTask() {
        cancelled = true;
    }

    /** True once cancelled or finished. */
    public boolean isTaskCancel() {
        return cancelled;
    }

    public Device getDevice() {
        return dev;
    }

    @Override
    public void onConnectResult(boolean connectSuccess, boolean isWifiCnt) {
        VLog.v(TAG, "onConnectResult " + connectSuccess + ", dev = " + (dev == null ? null : dev.ssid));
        boolean wasCancelled = cancelled;
        cancelled = true;
        if (wasCancelled || !connectSuccess || dev == null || dev.isConnected) {
            return;
        }
        try {
            int fault = AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, true);
            VLog.v(TAG, "reconnect camera session: " + fault);
        } catch (Exception e) {
            VLog.e(TAG, "reconnect camera session failed: " + e.getMessage());
        }
    }

    /** Asked while joining: true stops the attempt. */
    @Override
    public boolean onConnecting() {
        return cancelled;
    }

    /** Already on the camera's Wi-Fi: nothing to join. */
    @Override
    public boolean onPreConn(boolean isWifi, boolean isReConn) {
        if (cancelled) {
            return true;
        }
        if (isWifi) {
            onConnectResult(true, true);
            return true;
        }
        return false;
    }

    @Override
    public void onException(int type) {
        setUCode(type);
        VLog.v(TAG, "onException " + type);
        cancelled = true;
    }
}
