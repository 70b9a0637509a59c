/*
 * Lists the commands the app can send to a camera. Each constant carries the module number that
 * DevApiTypeMgr uses, together with the device's api type, to pick the message handler that names
 * the command, builds its body and reads its answer. The constructor stores that number and takes
 * the constant's own name as the command string. The default getRealCmd sends that name, so
 * renaming a constant changes what the JSON dialect sends. Handlers of other dialects, such as
 * NpdMsgHandler, map the constant to their own command text instead, or to "" so that it is not
 * sent.
 */
package com.bririrex.app.sdk.api;

/**
 * Every camera command: the module whose message handler builds its payload and reads its answer
 * (DevApiTypeMgr.getMsgHandler), and the command name sent after the api type's URL prefix, e.g.
 * "http://&lt;ip&gt;/vcam/cmd.cgi?cmd=DEV_LOGIN_AUTH". The name is the constant's own name.
 */
public enum AbsApi {
    // ---- mail box (push messages polled by ShakeHandsService)
    MAIL_CMD(AbsApi.MODULE_MAIL),

    // ---- device
    API_GetBaseInfo(AbsApi.MODULE_DEV),
    /**
     * In the JSON dialect, DevMsgHandler reads mfgr, model and devType from this answer into the
     * Device.
     */
    G_DEV_TYPE(AbsApi.MODULE_DEV),
    DEV_LOGIN_SESSION_REQ(AbsApi.MODULE_DEV),
    /**
     * The JSON body carries the device's loginLevel and the phone model; the Mstar dialect sends a
     * preview status query in its place.
     */
    DEV_LOGIN_AUTH(AbsApi.MODULE_DEV),
    DEV_LOGOUT(AbsApi.MODULE_DEV),
    DEV_LOGIN_MODIFY_AUTH_USER(AbsApi.MODULE_DEV),
    DEV_LOGIN_MODIFY_AUTH_PWD(AbsApi.MODULE_DEV),
    DEV_GET_AUTHQUERY(AbsApi.MODULE_DEV),
    DEV_GET_VERSION(AbsApi.MODULE_DEV),
    /**
     * In the JSON dialect this shares readBaseInfo with API_GetBaseInfo, which decides
     * Device.isLegal; in the Mstar dialect it becomes the firmware version query.
     */
    DEV_GET_BASE_INFO(AbsApi.MODULE_DEV),
    DEV_GET_POST_CAM_BASE_INFO(AbsApi.MODULE_DEV),
    DEV_QUERY_UPDATE_SOURCE(AbsApi.MODULE_DEV),
    /**
     * The JSON dialect sends the phone's current date here and the time in DEV_SET_TIME; the Mstar
     * dialect sends the whole clock for either command.
     */
    DEV_SET_DATE(AbsApi.MODULE_DEV),
    DEV_SET_TIME(AbsApi.MODULE_DEV),
    DEV_HEARTBEAT(AbsApi.MODULE_DEV),
    DEV_GENERAL_QUERY_PARAM(AbsApi.MODULE_DEV),
    DEV_GENERAL_SAVE_PARAM(AbsApi.MODULE_DEV),
    DEV_SDCARD_FORMAT(AbsApi.MODULE_DEV),
    DEV_SDCARD_STATUS_QUERY(AbsApi.MODULE_DEV),
    /**
     * Its answer is read exactly like DEV_SDCARD_STATUS_QUERY, into the device's storage
     * statistics.
     */
    API_GetStorageInfo(AbsApi.MODULE_DEV),
    DEV_GET_CAM_WIFI_CAPACITY(AbsApi.MODULE_DEV),
    DEV_GET_WIFI_NETWORK_INFO(AbsApi.MODULE_DEV),
    DEV_REBOOT(AbsApi.MODULE_DEV),
    DEV_REBOOT_WIFI(AbsApi.MODULE_DEV),
    DEV_RESET_FACTORY(AbsApi.MODULE_DEV),
    DEV_ROUTER_AUTH_SET(AbsApi.MODULE_DEV),
    DEV_ROUTER_STATUS_QUERY(AbsApi.MODULE_DEV),
    DEV_SEND_LOGON_INFO(AbsApi.MODULE_DEV),
    DEV_GetLogonInfo(AbsApi.MODULE_DEV),
    DEV_SEND_MD5_CODE(AbsApi.MODULE_DEV),
    DEV_SEND_MD5_CODE_FOR_DEPART(AbsApi.MODULE_DEV),
    DEV_SEND_UPDATE_CMD(AbsApi.MODULE_DEV),
    DEV_RECORD_STATUS_QUERY(AbsApi.MODULE_DEV),
    DEV_QUERY_RUN_TIME(AbsApi.MODULE_DEV),
    DEV_QUERY_TrackInfo(AbsApi.MODULE_DEV),
    DEV_GET_MODULE_STATE(AbsApi.MODULE_DEV),
    DEV_GET_AR_STATE(AbsApi.MODULE_DEV),
    DEV_GET_TEST_DATE(AbsApi.MODULE_DEV),
    DEV_GET_BATTERY_STATUS(AbsApi.MODULE_DEV),
    DEV_GET_CONNECT_ACC_STATUS(AbsApi.MODULE_DEV),
    DEV_QUERY_PARKING_EVENT_LIST(AbsApi.MODULE_DEV),
    DEV_CLEAR_PATKING_EVENT_LIST(AbsApi.MODULE_DEV),
    DEV_REALEASE_ASSOCIATION_OPT(AbsApi.MODULE_DEV),
    DEV_SUPER_DOWNLOAD(AbsApi.MODULE_DEV),
    DEV_S3_BUCKET_AUTH_SET(AbsApi.MODULE_DEV),
    DEV_S3_BUCKET_AUTH_GET(AbsApi.MODULE_DEV),
    DEV_MIC_SWITCH(AbsApi.MODULE_DEV),
    DEV_SET_TVMODE(AbsApi.MODULE_DEV),
    DEV_SET_RECORD_INTERVAL_TIME(AbsApi.MODULE_DEV),
    DEV_SET_GSENSOR_SENSITIVITY(AbsApi.MODULE_DEV),
    DEV_DATA_IMPRINT_SWITCH(AbsApi.MODULE_DEV),
    DEV_MOTION_DET_SWITCH(AbsApi.MODULE_DEV),
    DEV_WDR_SWITCH(AbsApi.MODULE_DEV),
    DEV_AUTO_RECODE_SWITCH(AbsApi.MODULE_DEV),
    SETTING_ButtonMatch(AbsApi.MODULE_DEV),
    DEV_QUERY_NET_DATA_INFO(AbsApi.MODULE_DEV),
    DEV_GET_SIM_STATE(AbsApi.MODULE_DEV),
    DEV_SET_SIM_STATE(AbsApi.MODULE_DEV),
    DEV_PAUSE_SIMCARD_STATE(AbsApi.MODULE_DEV),
    DEV_GET_SIM_FLOW_INFO(AbsApi.MODULE_DEV),
    DEV_GET_4G_CAMERA_STATUS(AbsApi.MODULE_DEV),
    DEV_STOP_VOD_LIVE_ACTION(AbsApi.MODULE_DEV),
    DEV_OPR_CALLREQUEST_ACTION(AbsApi.MODULE_DEV),
    DEV_QUERY_VOD_STATUS_INFO(AbsApi.MODULE_DEV),
    DEV_GET_REAR_CAM_CONNECT_INFO(AbsApi.MODULE_DEV),
    DEV_GET_EQUIPFMAUDIOLOOP(AbsApi.MODULE_DEV),

    // ---- resources (event and file lists on the camera)
    RES_EVENT_QUERY(AbsApi.MODULE_RES),
    RES_EVENT_QUERY_REAR(AbsApi.MODULE_RES),
    /**
     * The Mstar dialect appends the file's name to the command itself instead of sending a body.
     */
    RES_EVENT_DEL(AbsApi.MODULE_RES),
    RES_GET_EACH_FILE_SIZE(AbsApi.MODULE_RES),
    RES_GET_EVENT_NUM_FOR_STATIS(AbsApi.MODULE_RES),

    // ---- live view and playback
    LIVE_VIDEO_CAP_REQ(AbsApi.MODULE_LIVE),
    LIVE_VIDEO_CAP_SET(AbsApi.MODULE_LIVE),
    LIVE_MODE_QUERY(AbsApi.MODULE_LIVE),
    /**
     * The answer's file name is turned into a download url in rsp.dataStr by LiveMsgHandler.
     */
    LIVE_CAPTURE_IMG(AbsApi.MODULE_LIVE),
    LIVE_PLAYBACK_QUERY(AbsApi.MODULE_LIVE),
    LIVE_PLAYBACK_SWITCH(AbsApi.MODULE_LIVE),

    // ---- GPS and sport data
    API_GetGpsStarAlmanac(AbsApi.MODULE_SPORT),
    RES_GET_GPS_GSENSOR_REFRESH(AbsApi.MODULE_SPORT),

    // ---- HiCar (ADAS)
    DEV_SET_ADAS_STATE(AbsApi.MODULE_HICAR),
    DEV_SET_ADAS_SWITCH(AbsApi.MODULE_HICAR),
    DEV_GET_ADAS_STATE(AbsApi.MODULE_HICAR),
    DEV_GET_ADAS_SWITCH(AbsApi.MODULE_HICAR);

    /** Modules; the message models of VYMailMsg use the same numbers. */
    public static final int MODULE_DEV = 1;
    /**
     * The constants above refer to these as AbsApi.MODULE_* because enum constants are declared
     * before the static fields. A qualified name of a compile-time constant is allowed there and
     * is inlined, so each constant already sees the right number.
     */
    public static final int MODULE_RES = 2;
    public static final int MODULE_LIVE = 3;
    public static final int MODULE_MAIL = 4;
    public static final int MODULE_SPORT = 5;
    public static final int MODULE_HICAR = 6;

    /**
     * Selects the handler module. For example, RES_EVENT_DEL carries 2 and is handled by the
     * resources module of the device's api type.
     */
    public final int module;
    public final String cmdName;

    AbsApi(int module) {
        this.module = module;
        // name() is the declared identifier, so cmdName is always equal to the constant's name.
        this.cmdName = name();
    }
}
