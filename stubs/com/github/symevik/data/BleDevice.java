/*
 * Stand-in for com.github.symevik.data.BleDevice (the BLE library the app was built with): one
 * android.bluetooth.BluetoothDevice as a scan found it, with its advertised name and RSSI.
 */
package com.github.symevik.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final String name;
    private final int rssi;

    /**
     * @param name the advertised name; when null the device's own name is asked for (that needs
     *             the Bluetooth connect permission, so a refusal leaves the name null)
     */
    public BleDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.rssi = rssi;
        if (name == null && device != null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        this.name = name;
    }

    public BleDevice(BluetoothDevice device) {
        this(device, null, 0);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "BleDevice{name=" + name + ", mac=" + getMac() + ", rssi=" + rssi + "}";
    }
}
