package com.bririrex.app.sdk.bz.usermgr.model.grade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user's level on the server: level, experience and gold (total and this week).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GradeInfo {
    public int level;
    public double experience;
    public int gold;
    public int totalGold;
    public int weekGold;
    public int weekUseGold;
    public double weekGetExp;

    @Override
    public String toString() {
        return "GradeInfo [level=" + level + ", experience=" + experience + ", gold=" + gold
                + ", totalGold=" + totalGold + ", weekGold=" + weekGold + ", weekUseGold=" + weekUseGold
                + ", weekGetExp=" + weekGetExp + "]";
    }
}
