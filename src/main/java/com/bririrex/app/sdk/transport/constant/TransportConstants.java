package com.bririrex.app.sdk.transport.constant;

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
    /** A download ended short of the content length. */
    public static final int ERR_DOWN_SHORT = 4097;
    /** A download was stopped by its listener. */
    public static final int ERR_DOWN_STOPPED = 4100;
    /** The transport has not been initialised. */
    public static final int ERR_UNINIT = 4118;

    /** Camera fault: the session has expired; log on again. */
    public static final int FAULT_SESSION_TIMEOUT = 1996488765;
    /** Camera fault: another phone took over the camera; do not reconnect automatically. */
    public static final int FAULT_KICKED_OUT = 1996488770;
    /** Camera fault: log-on refused. */
    public static final int FAULT_AUTH_REFUSED = 1996488784;

    /** The URL path before a command name for a camera api type. */
    public static String getUrlPre(int devApiType) {
        return devApiType == 1 ? URL_PRE_XML : URL_PRE_JSON;
    }
}
