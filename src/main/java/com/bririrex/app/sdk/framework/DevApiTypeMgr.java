package com.bririrex.app.sdk.framework;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.DevMsgHandler;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.LiveMsgHandler;
import com.bririrex.app.sdk.api.NpdMsgHandler;
import com.bririrex.app.sdk.api.ResMsgHandler;
import com.bririrex.app.sdk.api.SportMsgHandler;
import com.bririrex.app.sdk.api.mail.MailMsgHandler;
import com.bririrex.app.sdk.bz.hicar.HicarMsgHandler;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * What differs between the camera api types: the message handler of each module, the HTTP
 * method of commands and the URL prefix before a command name.
 * Type 0 (VYOU_WIFI_NOR): JSON, POST http://ip:port/vcam/cmd.cgi?cmd=NAME.
 * Type 1 (NPD_WIFI_NOR, Mstar): XML, GET http://ip:port/cgi-bin/Config.cgi?action=...
 */
public class DevApiTypeMgr {
    public static final int API_TYPE_VYOU = 0;
    public static final int API_TYPE_NPD = 1;

    private static volatile DevApiTypeMgr instance;
    private final Map<Integer, IMsgHandler> vyouHandlers = new HashMap<Integer, IMsgHandler>();
    private final IMsgHandler npdHandler = new NpdMsgHandler();

    private DevApiTypeMgr() {
        vyouHandlers.put(AbsApi.MODULE_DEV, new DevMsgHandler());
        vyouHandlers.put(AbsApi.MODULE_RES, new ResMsgHandler());
        vyouHandlers.put(AbsApi.MODULE_LIVE, new LiveMsgHandler());
        vyouHandlers.put(AbsApi.MODULE_MAIL, new MailMsgHandler());
        vyouHandlers.put(AbsApi.MODULE_SPORT, new SportMsgHandler());
        vyouHandlers.put(AbsApi.MODULE_HICAR, new HicarMsgHandler());
    }

    public static DevApiTypeMgr getInstance() {
        if (instance == null) {
            synchronized (DevApiTypeMgr.class) {
                if (instance == null) {
                    instance = new DevApiTypeMgr();
                }
            }
        }
        return instance;
    }

    /** The handler of module for devApiType; null for an unknown module. */
    public IMsgHandler getMsgHandler(int module, int devApiType) {
        if (devApiType == API_TYPE_NPD) {
            return npdHandler;
        }
        return vyouHandlers.get(module);
    }

    public String getCmdHttpMethod(int devApiType) {
        return devApiType == API_TYPE_NPD ? HttpSendMsg.METHOD_GET : HttpSendMsg.METHOD_POST;
    }

    public String getHttpUrlPre(int devApiType) {
        return TransportConstants.getUrlPre(devApiType);
    }
}
