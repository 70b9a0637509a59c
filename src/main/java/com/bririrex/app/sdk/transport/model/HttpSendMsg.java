package com.bririrex.app.sdk.transport.model;

/**
 * A command sent as one HTTP request.
 */
public class HttpSendMsg extends SendMsg {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public String httpMethod = METHOD_GET;

    public HttpSendMsg(Terminal device) {
        super(device);
    }
}
