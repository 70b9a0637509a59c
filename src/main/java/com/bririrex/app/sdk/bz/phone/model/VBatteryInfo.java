/*
 * Holds one battery reading of level, scale and status, derives a whole-number percentage from it
 * and classifies it as charging or low. Equality and hashing use all three fields, so two readings
 * with the same values count as the same reading.
 */
package com.bririrex.app.sdk.bz.phone.model;

import android.os.BatteryManager;

/**
 * 手机电池信息
 * 
 *
 */
public class VBatteryInfo {

    /**
     * 当前电池容量
     */
    public int level;

    /**
     * 电池容量最大值
     */
    public int scale;

    /**
     * 电池状态
     */
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN; // 默认未知状态

    /**
     * Leaves level and scale at 0 and status at unknown, so getPercent returns 0 until the fields
     * are set.
     */
    public VBatteryInfo() {}

    /**
     * 创建一个BatteryInfo
     *
     * @param level 当前电池容量
     * @param scale 电池容量最大值
     * @param status 电池状态
     */
    public VBatteryInfo(int level, int scale, int status) {
        this.level = level;
        this.scale = scale;
        this.status = status;
    }

    /**
     * 获取电池剩余容量百分比(0-100)
     * 
     * @return
     */
    public int getPercent() {
        // A zero scale would divide by zero, so the percentage is reported as 0 instead.
        if (scale == 0) {
            return 0;
        } else {
            // Integer division truncates: level 57 with scale 200 gives 5700 / 200 = 28.
            return (level * 100) / scale;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VBatteryInfo info = (VBatteryInfo) o;

        if (level != info.level) return false;
        if (scale != info.scale) return false;
        if (status != info.status) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = level;
        result = 31 * result + scale;
        result = 31 * result + status;
        return result;
    }

    /**
     * 是否正在充电
     * 
     * @return
     */
    public boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * 当前电池电量是否过低（充电时低于10%，未充电时不高于15%）
     * 
     * @return
     */
    public boolean isBatteryLow() {
        // The thresholds depend on the charging state: while charging 9% is low but 10% is not;
        // while not charging 15% is still low and 16% is not.
        if (isCharging()) {
            // 正在充电，且电量低于10%才算电量过低
            return getPercent() < 10;
        } else {
            // 未在充电，且电量不高于15%才算电量过低
            return getPercent() <= 15;
        }
    }

    @Override
    public String toString() {
        return "VBatteryInfo [level=" + level + ", scale=" + scale + ", status=" + status + "]";
    }
}
