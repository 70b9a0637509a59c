package com.bririrex.app.sdk.bz.statistic.model;

/**
 * A statistic kept until it is uploaded: which function (name and code), its config type, the
 * camera it concerns (uuid, "app_uuid" for the app itself) and whether it still has to be sent.
 */
public abstract class AbsStatisticInfo {
    public int id = -1;
    public String name;
    public int code;
    public int configType;
    public String uuid;
    public boolean isNeedUpload = true;
}
