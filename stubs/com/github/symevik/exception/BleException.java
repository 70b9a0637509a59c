/*
 * Stand-in for com.github.symevik.exception.BleException (the BLE library the app was built with):
 * the reason a BLE scan, connect, read, write or notify failed, as handed to the callbacks.
 */
package com.github.symevik.exception;

import java.io.Serializable;

public class BleException implements Serializable {
    /** The operation got no answer within the time BleManager allows. */
    public static final int ERROR_CODE_TIMEOUT = 100;
    /** android.bluetooth refused the request or answered with a failing GATT status. */
    public static final int ERROR_CODE_GATT = 101;
    /** Anything else: Bluetooth off, device not connected, characteristic missing, ... */
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
