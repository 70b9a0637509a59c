package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

/**
 * Sends camera commands. The module's message handler (per the device's api type) names the
 * command and builds its body; the device's command transport carries it; the handler then reads
 * the answer into the app's state before the caller gets it.
 */
public class RemoteOptor {
    private static final String TAG = "RemoteOptor";

    /**
     * Sends api with param to dev and waits for the answer. faultNo 0 is success; a command the
     * camera's api type has no form for succeeds without being sent; a command that could not be
     * sent gives 4117.
     */
    public static RspMsg synSendCtrlCmd(Device dev, AbsApi api, Object param) {
        RspMsg rt = new RspMsg();
        if (dev == null || api == null) {
            rt.faultNo = TransportConstants.ERR_SEND;
            return rt;
        }
        rt.device = dev;
        IMsgHandler handler = DevApiTypeMgr.getInstance().getMsgHandler(api.module, dev.devApiType);
        if (handler == null) {
            VLog.w(TAG, "no handler for " + api + " of api type " + dev.devApiType);
            return rt;
        }
        try {
            ITransport transport = dev.getTransportLayer(Device.CMD_TP);
            String realCmd = handler.getRealCmd(api);
            if (StringUtils.isEmpty(realCmd)) {
                return rt;
            }
            HttpSendMsg sndMsg = new HttpSendMsg(dev);
            sndMsg.sendCmd = api;
            sndMsg.sendCmdStr = realCmd;
            sndMsg.httpMethod = DevApiTypeMgr.getInstance().getCmdHttpMethod(dev.devApiType);
            sndMsg.paramObj = param;
            sndMsg.payloadStr = handler.getSendCmdDetail(api, sndMsg);
            rt = (RspMsg) transport.sendSynCmd(sndMsg);
        } catch (Throwable e) {
            VLog.e(TAG, api + ": " + e);
            rt = new RspMsg();
            rt.faultNo = TransportConstants.ERR_SEND;
        }
        rt.device = dev;
        try {
            handler.handleSynMsg(api, rt);
        } catch (Throwable e) {
            VLog.e(TAG, e);
        }
        return rt;
    }
}
