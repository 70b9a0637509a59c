package com.bririrex.app.sdk.transport.model;

/**
 * The far end of a transport: a camera (Device extends this) or a server. devApiType picks the
 * command dialect (DevApiTypeMgr): 0 JSON over HTTP, 1 Mstar XML over HTTP.
 */
public class Terminal {
    public int devApiType = 0;
}
