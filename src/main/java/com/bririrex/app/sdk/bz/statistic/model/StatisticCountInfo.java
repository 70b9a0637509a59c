package com.bririrex.app.sdk.bz.statistic.model;

import java.util.Calendar;

/**
 * How often a function was used on one day (date = local midnight, ms). Counts of the same name,
 * code and day add up in the database.
 */
public class StatisticCountInfo extends AbsStatisticInfo {
    public int count;
    public long date;
    public String model;

    public StatisticCountInfo() {
        date = today();
    }

    /** One use of the function today. */
    public StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO info) {
        this(info, 1);
    }

    /** count uses (or, for time statistics, seconds) of the function today. */
    public StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO info, long count) {
        this.name = info.getName();
        this.code = info.getCode();
        this.configType = info.getConfigType();
        this.count = (int) count;
        this.date = today();
    }

    /** Local midnight of today, ms. */
    public static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "StatisticCountInfo [name=" + name + ", code=" + code + ", count=" + count + ", date=" + date
                + ", uuid=" + uuid + ", model=" + model + "]";
    }
}
