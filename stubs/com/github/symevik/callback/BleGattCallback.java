/*
 * Stand-in for com.github.symevik.callback.BleGattCallback (the BLE library the app was built
 * with): the course of a BleManager.connect. All calls come on the main thread.
 */
package com.github.symevik.callback;

import android.bluetooth.BluetoothGatt;

import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onStartConnect();

    /** After the last reconnect attempt has failed too. */
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Connected and services discovered; read, write and notify may start. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** A connected device went away; isActiveDisConnected is true after BleManager.disconnect. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
