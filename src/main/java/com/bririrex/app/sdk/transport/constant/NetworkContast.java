package com.bririrex.app.sdk.transport.constant;

/**
 * Addresses and ports of the camera. The camera addresses and ports are settings: the system
 * properties below override the defaults, so runs and tests point them at a local stand-in.
 */
public class NetworkContast {
    /** System property holding the camera address (default 192.168.62.1). */
    public static final String PROP_CAM_IP = "vyou.cam.ip";
    /** System property holding the address of the second (Mstar) camera type (default 192.72.1.1). */
    public static final String PROP_MSTAR_IP = "vyou.cam.mstar.ip";
    /** System property holding the camera's HTTP port (default 80). */
    public static final String PROP_HTTP_PORT = "vyou.cam.httpPort";
    /** System property holding the camera's TCP control (push message) port (default 9998). */
    public static final String PROP_CTRL_PORT = "vyou.cam.ctrlPort";
    /** System property holding the camera's live AV port (default 9999). */
    public static final String PROP_AV_PORT = "vyou.cam.avPort";

    public static final String VYOU_DFT_IPADDR = System.getProperty(PROP_CAM_IP, "192.168.62.1");
    public static final String VYOU_MSTAR_DFT_IPADDR = System.getProperty(PROP_MSTAR_IP, "192.72.1.1");

    /** Ports are read from their settings once; a test may also set them before it connects. */
    public static int HTTP_PORT = Integer.getInteger(PROP_HTTP_PORT, 80);
    public static int ctrlPort = Integer.getInteger(PROP_CTRL_PORT, 9998);
    public static int avPort = Integer.getInteger(PROP_AV_PORT, 9999);

    /** Number of parallel connections of a multi-thread download. */
    public static final int COMM_DOWN_THREAD_NUM = 3;

    public static final int CONNECT_TIMEOUT = 5 * 1000;
    public static final int READ_TIMEOUT = 15 * 1000;
}
