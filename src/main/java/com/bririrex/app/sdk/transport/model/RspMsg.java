package com.bririrex.app.sdk.transport.model;

/**
 * The answer to a command. faultNo 0 is success; any other value is the camera's fault number or
 * a transport fault (TransportConstants).
 */
public class RspMsg {
    public int faultNo = 0;
    /** The raw answer text. */
    public String dataStr;
    /** A value a handler made of the answer for the caller. */
    public Object cusObj;
    public Terminal device;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{faultNo=" + faultNo + ", dataStr=" + dataStr + "}";
    }
}
