package com.bririrex.app.sdk.transport.exception;

/**
 * Thrown when a transport is used before it was initialised with the device address.
 */
public class TransportUnInitiallizedException extends Exception {
    public TransportUnInitiallizedException(String msg) {
        super(msg);
    }
}
