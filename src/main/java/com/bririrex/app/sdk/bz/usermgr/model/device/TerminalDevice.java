package com.bririrex.app.sdk.bz.usermgr.model.device;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * A camera of the user as it is reported to the server (sent as JSON).
 */
public class TerminalDevice {
    public String uuid;
    public String name;
    public String ssid;
    public String bssid;
    public String macAddr;
    public String model;
    public String mfgr;
    public String version;
    public String sn;
    public String simCcid;
    public long lastAccessDate;
    public long totalTime;
    public long totalMileage;
    public long userId;

    /**
     * The server's view of the camera dev, owned by user (who may be null when nobody is signed
     * in).
     */
    public static TerminalDevice getRemoterTerminalDevice(Device dev, User user) {
        if (dev == null) {
            return null;
        }
        TerminalDevice td = new TerminalDevice();
        td.uuid = dev.devUuid;
        td.name = dev.getName();
        td.ssid = dev.ssid;
        td.bssid = dev.bssid;
        td.macAddr = dev.macAddr;
        td.model = dev.model;
        td.mfgr = dev.mfgr;
        td.version = dev.version;
        td.sn = dev.sn;
        td.simCcid = dev.simCardParamInfo == null ? null : dev.simCardParamInfo.simCcid;
        td.lastAccessDate = dev.lastAccessDate;
        td.totalTime = dev.totalTime;
        td.totalMileage = dev.totalMileage;
        td.userId = user == null ? 0 : user.serverUserId;
        return td;
    }

    @Override
    public String toString() {
        return "TerminalDevice [uuid=" + uuid + ", ssid=" + ssid + ", model=" + model + ", version=" + version + "]";
    }
}
