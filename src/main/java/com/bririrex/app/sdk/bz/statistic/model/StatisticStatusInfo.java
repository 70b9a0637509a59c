package com.bririrex.app.sdk.bz.statistic.model;

/**
 * The current value of a setting of the app or of a camera (uuid), as sent to the server.
 * type: 0 app setting, 1 camera setting.
 */
public class StatisticStatusInfo extends AbsStatisticInfo {
    public String configValue;
    public int type;

    public StatisticStatusInfo() {
    }

    public StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO info, String uuid, String configValue) {
        this.name = info.getName();
        this.code = info.getCode();
        this.configType = info.getConfigType();
        this.type = info.getType();
        this.uuid = uuid;
        this.configValue = configValue;
    }

    @Override
    public String toString() {
        return "StatisticStatusInfo [name=" + name + ", code=" + code + ", uuid=" + uuid + ", configValue="
                + configValue + ", type=" + type + "]";
    }
}
