package com.bririrex.app.sdk.transport.model;

/**
 * Where a transport connects to.
 */
public class ConnInfo {
    public String ipAddr;
    public int port;
    /** Connect timeout in ms. */
    public int connTimeout = 5000;

    @Override
    public String toString() {
        return "ConnInfo{" + ipAddr + ":" + port + "}";
    }
}
