package com.bririrex.app.sdk.bz.usermgr.model.device;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * This phone as the server knows it: kind (0 phone, 1 tablet), identity, system and app
 * versions, use counts and where it is. Sent to the server as JSON.
 */
public class TerminalClient {
    public int type;
    public String imei;
    public String model;
    public String systemInfo;
    public int appUseCount;
    public int crashNum;
    public String appVersion;
    /** 0 Android. */
    public int sysType;
    public String language;
    public String location;
    /** Seconds the app ran last time. */
    public long useTime;

    /** The signed-in user; only its server id is sent. */
    @JsonIgnore
    public User user;

    public long getUserId() {
        return user == null ? 0 : user.serverUserId;
    }

    @Override
    public String toString() {
        return "TerminalClient [type=" + type + ", imei=" + imei + ", model=" + model + ", appVersion=" + appVersion
                + ", location=" + location + "]";
    }
}
