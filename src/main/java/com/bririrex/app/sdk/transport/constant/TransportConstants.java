package com.bririrex.app.sdk.transport.constant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;

/**
 * Fault numbers of the transport layer and its logging switch.
 */
public class TransportConstants {
    /** URL path before the command name: JSON dialect (api type 0) and Mstar XML dialect (1). */
    public static final String URL_PRE_JSON = "/vcam/cmd.cgi?cmd=";
    public static final String URL_PRE_XML = "/cgi-bin/Config.cgi?action=";

    /** Logs every command request and reply when true (set from GlobalConfig's dev mode). */
    public static boolean IS_SHOW_REC_LOG = false;

    /** The camera answered with an HTTP status other than 200. */
    public static final int ERR_HTTP_STATUS = 4114;
    /** The camera's answer could not be parsed. */
    public static final int ERR_PARSE = 4116;
    /** The command could not be sent (no connection, timeout, I/O error). */
    public static final int ERR_SEND = 4117;
    /** The transport has not been initialised. */
    public static final int ERR_UNINIT = 4118;

    /** The URL path before a command name for a camera api type. */
    public static String getUrlPre(int devApiType) {
        return devApiType == DevApiTypeMgr.API_TYPE_NPD ? URL_PRE_XML : URL_PRE_JSON;
    }
}
