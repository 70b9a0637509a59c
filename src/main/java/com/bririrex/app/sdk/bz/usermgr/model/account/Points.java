package com.bririrex.app.sdk.bz.usermgr.model.account;

/**
 * The user's points on the server: total, at last sync, and for last and this week with the
 * user's rank this week.
 */
public class Points {
    public long id;
    public int totalPoints;
    public int lastSyncPoints;
    public int lastWeekPoints;
    public int curWeekPoints;
    public int curWeekSort;

    @Override
    public String toString() {
        return "Points [id=" + id + ", totalPoints=" + totalPoints + ", curWeekPoints=" + curWeekPoints
                + ", curWeekSort=" + curWeekSort + "]";
    }
}
