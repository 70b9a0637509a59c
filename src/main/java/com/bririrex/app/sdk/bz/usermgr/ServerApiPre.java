package com.bririrex.app.sdk.bz.usermgr;

import com.bririrex.app.sdk.GlobalConfig;

/**
 * Where the cloud is. The base URL is a setting: the system property vyou.cloud.url (default
 * http://127.0.0.1:18090, the cloud stand-in's address); runs and tests point it at their
 * server. ServerApiV1/V2 build every path under it.
 */
public class ServerApiPre {
    /** System property holding the cloud's base URL. */
    public static final String PROP_CLOUD_URL = "vyou.cloud.url";
    /** System property saying the cloud is the abroad one (default: the phone's region). */
    public static final String PROP_CLOUD_ABROAD = "vyou.cloud.abroad";
    public static final String DFT_CLOUD_URL = "http://127.0.0.1:18090";

    /** The base of the account and community API, ending with "/". */
    public static String SERVER_URL_PRE;
    /** The same server over TLS. */
    public static String SERVER_URL_SSL_PRE;
    /** The base of the micro-service API (statistics), ending with "/". */
    public static String SERVER_SHORT_MICRO_URL_PRE;

    static {
        setBaseUrl(System.getProperty(PROP_CLOUD_URL, DFT_CLOUD_URL));
    }

    /** Points every cloud path at the given base URL (ServerApiV1/V2 are rebuilt too). */
    public static synchronized void setBaseUrl(String base) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        SERVER_URL_PRE = base + "/";
        SERVER_URL_SSL_PRE = base.startsWith("http://") ? "https://" + base.substring("http://".length()) + "/"
                : SERVER_URL_PRE;
        SERVER_SHORT_MICRO_URL_PRE = base + "/micro/";
        ServerApiV1.build(SERVER_URL_PRE);
        ServerApiV2.build(SERVER_SHORT_MICRO_URL_PRE);
    }

    /** The cloud in use is the abroad one. */
    public static boolean isOnAbroad() {
        return Boolean.parseBoolean(System.getProperty(PROP_CLOUD_ABROAD,
                String.valueOf(GlobalConfig.IS_ABROAD_PHONE)));
    }
}
