/*
 * Builds the version 2 statistics addresses in the same way as ServerApiV1, but from
 * ServerApiPre.SERVER_SHORT_MICRO_URL_PRE and "v2/", once on first use of the class.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * Paths of the statistics micro-service (version 2), under ServerApiPre.SERVER_SHORT_MICRO_URL_PRE.
 */
public class ServerApiV2 {
    public static String STATISTIC_APP_COUNT;
    public static String STATISTIC_APP_STATUS;
    public static String STATISTIC_DEV_STATUS;

    static {
        build(ServerApiPre.SERVER_SHORT_MICRO_URL_PRE);
    }

    /**
     * A null base leaves all three fields null. A base "Y/" gives, for example,
     * STATISTIC_APP_COUNT "Y/v2/statistic/app/count".
     */
    static void build(String pre) {
        if (pre == null) {
            return;
        }
        String v2 = pre + "v2/";
        STATISTIC_APP_COUNT = v2 + "statistic/app/count";
        STATISTIC_APP_STATUS = v2 + "statistic/app/status";
        STATISTIC_DEV_STATUS = v2 + "statistic/dev/status";
    }
}
