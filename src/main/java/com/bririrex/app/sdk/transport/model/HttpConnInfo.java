package com.bririrex.app.sdk.transport.model;

/**
 * An HTTP endpoint of a camera: protol://ipAddr:port followed by httpUrlPre and the command.
 */
public class HttpConnInfo extends ConnInfo {
    public String protol = "http";
    /** Path prefix that precedes the command name, see DevApiTypeMgr.getHttpUrlPre. */
    public String httpUrlPre = "";
    public int readTimeout = 15000;

    /** The URL of the endpoint without path, e.g. "http://127.0.0.1:80". */
    public String getBaseUrl() {
        return protol + "://" + ipAddr + ":" + port;
    }

    @Override
    public String toString() {
        return "HttpConnInfo{" + getBaseUrl() + httpUrlPre + "}";
    }
}
