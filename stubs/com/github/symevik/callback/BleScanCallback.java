/*
 * Stand-in for com.github.symevik.callback.BleScanCallback (the BLE library the app was built
 * with): what a BleManager scan reports. All calls come on the main thread.
 */
package com.github.symevik.callback;

import com.github.symevik.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    /** false when Bluetooth is off, no LE scanner is there or a scan is already running. */
    public abstract void onScanStarted(boolean success);

    /** Every advertisement that passes the scan rule, repeats included. */
    public abstract void onLeScan(BleDevice bleDevice);

    /** Each device that passes the scan rule, once per scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** At the rule's time-out (or a scan failure): the devices onScanning reported. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
