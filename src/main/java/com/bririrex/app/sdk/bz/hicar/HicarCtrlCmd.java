/*
 * Sends ADAS control and query commands to the device at its default address and waits for each
 * reply. sendCtrlCmd builds an HttpSendMsg and takes the transport and message handler that match
 * the device's API type. The handler turns the parameters into the payload before a synchronous
 * send. The public methods build the parameters, send them, and for queries map the text in the
 * reply to the HicarAdasMgr fields (0 unknown, 1 on, 2 off). Any send failure comes back as
 * faultNo ERR_SEND, and a failed query resets its field to 0.
 */
package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HicarCtrlCmd {
    private static final String TAG = HicarCtrlCmd.class.getSimpleName();
    //adas接口
    public static final String ADAS_ENABLE = "adas_enable";
    public static final String ADAS_SUPPLY = "adas_supply";
    /**发送控制命令消息**/
    private static RspMsg sendCtrlCmd(AbsApi sendCmd,Object paramObj) {
        RspMsg rt = new RspMsg();
        Device device = new Device(NetworkContast.VYOU_DFT_IPADDR);
        HttpSendMsg sndMsg = new HttpSendMsg(device);
        sndMsg.sendCmd = sendCmd;
        IMsgHandler handler;
        try {
            ITransport transport = device.getTransportLayer(Device.CMD_TP);
            handler = DevApiTypeMgr.getInstance().getMsgHandler(sendCmd.module, device.devApiType);
            String realCmd = sendCmd.cmdName;
            if (StringUtils.isEmpty(realCmd)) {
                return new RspMsg();
            }
            sndMsg.sendCmdStr = realCmd;
            try {
                sndMsg.httpMethod = DevApiTypeMgr.getInstance().getCmdHttpMethod(device.devApiType);
                sndMsg.paramObj = paramObj;
                sndMsg.payloadStr = handler.getSendCmdDetail((AbsApi) sndMsg.sendCmd, sndMsg);
                // The transport's response replaces rt, so later faults would be set on that
                // object instead.
                rt = (RspMsg) transport.sendSynCmd(sndMsg);
            } catch (Throwable e) {
                VLog.e(TAG, e);
                rt.faultNo = TransportConstants.ERR_SEND;
            }
        } catch (Throwable e) {
            VLog.e(TAG, e);
            rt.faultNo = TransportConstants.ERR_SEND;
        }
        return rt;
    }    
    /**发送控制命令消息（控制类未使用）**/
    private static RspMsg sendCtrlCmd2(AbsApi sendCmd,Object paramObj) {
        RspMsg rt = new RspMsg();
        Device device = new Device(NetworkContast.VYOU_DFT_IPADDR);
        HttpSendMsg sndMsg = new HttpSendMsg(device);
        sndMsg.sendCmd = sendCmd;
        // This lookup sits outside the try, so an exception here reaches the caller.
        IMsgHandler handler = DevApiTypeMgr.getInstance().getMsgHandler(sendCmd.module, device.devApiType);
        try {
            ITransport transport = device.getTransportLayer(Device.CMD_TP);
            String realCmd = handler.getRealCmd(sendCmd);
            if (StringUtils.isEmpty(realCmd)) {
                return new RspMsg();
            }
            sndMsg.sendCmdStr = realCmd;
            try {
                sndMsg.httpMethod = DevApiTypeMgr.getInstance().getCmdHttpMethod(sndMsg.device.devApiType);
                sndMsg.paramObj = paramObj;
                sndMsg.payloadStr = handler.getSendCmdDetail(sendCmd, sndMsg);
                rt = (RspMsg) transport.sendSynCmd(sndMsg);
            } catch (Throwable e) {
                VLog.e(TAG, e);
                rt.faultNo = TransportConstants.ERR_SEND;
                return rt;
            }
        } catch (Throwable e) {
            VLog.e(TAG, e);
            rt.faultNo = TransportConstants.ERR_SEND;
            return rt;
        }
        rt.device = device;
        try {
            handler.handleSynMsg(sendCmd, rt);
        } catch (Throwable e) {
            VLog.e(TAG, e);
            rt.faultNo = TransportConstants.ERR_SEND;
        }
        return rt;
    }
    
    /**
     * 发送adas开启或者关闭
     * */
    public static RspMsg sendAdasOpen(boolean enable) {
        JSONObject adasObj = new JSONObject();
        String enabestr = enable?"on":"off";
        try {
            adasObj.put(ADAS_ENABLE, enabestr);
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        RspMsg msg = sendCtrlCmd(AbsApi.DEV_SET_ADAS_STATE, adasObj.toString());
        if (msg.faultNo != 0) {
            VLog.e(TAG, "sendAdasOpen failed:"+msg.faultNo);
        }
        return msg;
    }
    
    /**
     * 开启或者关闭adas开关
     * */
    public static RspMsg switchAdasOpen(boolean enable) {
        JSONObject adasObj = new JSONObject();
        String enabestr = enable?"on":"off";
        try {
            adasObj.put(ADAS_ENABLE, enabestr);
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        RspMsg msg = sendCtrlCmd(AbsApi.DEV_SET_ADAS_SWITCH, adasObj.toString());
        if (msg.faultNo != 0) {
            VLog.e(TAG, "sendAdasOpen failed:"+msg.faultNo);
        }
        return msg;
    }
    
    public static void queryAdasFunction() {
        // The parameter is an array listing the key to query, not a JSON payload.
        String[] str = new String[]{ADAS_SUPPLY};
        RspMsg msg = sendCtrlCmd(AbsApi.DEV_GET_ADAS_STATE, str);
        if (msg.faultNo != 0) {
            HicarAdasMgr.getInstance().adasFunction = 0;
            return;
        }
        // A JSON reply maps adas_supply "na" to 0, "on" to 1 and "off" to 2. A reply of any other
        // type leaves adasFunction unchanged.
        if (msg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg)msg;
            HicarAdasMgr.getInstance().adasFunction = JsonUtils.turnString2Int(jsonMsg.jsonRstData, 
                ADAS_SUPPLY, new String[]{"na","on", "off"}, new int[]{0, 1, 2});
        }
    }
    
    public static void queryAdasSwtich() {
        String[] str = new String[]{ADAS_ENABLE};
        RspMsg msg = sendCtrlCmd(AbsApi.DEV_GET_ADAS_SWITCH, str);
        if (msg.faultNo != 0) {
            HicarAdasMgr.getInstance().adasSwitch = 0;
            return;
        }
        if (msg instanceof JsonRspMsg) {
            // "on" maps to 1 and "off" to 2. Unlike queryAdasFunction, there is no "na" case.
            JsonRspMsg jsonMsg = (JsonRspMsg)msg;
            HicarAdasMgr.getInstance().adasSwitch = JsonUtils.turnString2Int(jsonMsg.jsonRstData, 
                ADAS_ENABLE, new String[]{"on", "off"}, new int[]{1, 2});
        }
    }
}
