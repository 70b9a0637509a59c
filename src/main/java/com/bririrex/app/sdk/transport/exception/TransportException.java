package com.bririrex.app.sdk.transport.exception;

/**
 * A failure of a camera or server transport, with the fault number it maps to.
 */
public class TransportException extends Exception {
    public int faultNo;

    public TransportException(String msg) {
        super(msg);
    }

    public TransportException(int faultNo, String msg) {
        super(msg);
        this.faultNo = faultNo;
    }

    public TransportException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public TransportException(int faultNo, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.faultNo = faultNo;
    }
}
