/*
 * Stand-in for com.github.symevik.callback.BleReadCallback (the BLE library the app was built
 * with): the answer to a BleManager.read. Calls come on the main thread.
 */
package com.github.symevik.callback;

import com.github.symevik.exception.BleException;

public abstract class BleReadCallback {
    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
