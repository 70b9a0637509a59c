/*
 * Stand-in for com.github.symevik.callback.BleWriteCallback (the BLE library the app was built
 * with): the course of a BleManager.write, which goes out in packets of at most 20 bytes. Calls
 * come on the main thread.
 */
package com.github.symevik.callback;

import com.github.symevik.exception.BleException;

public abstract class BleWriteCallback {
    /** Once per packet: current counts from 1 to total; justWrite is that packet. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    /** The write stops at the first failing packet. */
    public abstract void onWriteFailure(BleException exception);
}
