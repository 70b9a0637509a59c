/*
 * Stand-in for com.github.symevik.callback.BleNotifyCallback (the BLE library the app was built
 * with): notifications from one characteristic after BleManager.notify. Calls come on the main
 * thread.
 */
package com.github.symevik.callback;

import com.github.symevik.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** Each value the device sends on the characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
