package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * One log-on to a camera: which phone, when and where.
 */
public class LogonInfo {
    public String devName;
    public String imei;
    public String logonTime;
    public String logonPostion;

    @Override
    public String toString() {
        return "LogonInfo [devName=" + devName + ", imei=" + imei + ", logonTime=" + logonTime
                + ", logonPostion=" + logonPostion + "]";
    }
}
