/*
 * Splits one batch of asynchronous device reports and sends each report to the handler registered
 * for its kind. handleSynMsg drops failed or non-JSON responses. On a session timeout it also
 * turns off auto-reconnect for the device. It then copies the "msg" array into msgList with
 * MSG_EventOccured entries moved to the front, and passes each entry to handleMsgOut. That method
 * parses the entry's "data" text, maps "msgid" through VYMailMsg.getMsgById, and asks
 * DevApiTypeMgr for the handler matching the message's model and the terminal's devApiType.
 */
package com.bririrex.app.sdk.api.mail;

import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 上报异步消息处理器：非此处理器所能处理的异步消息，它将跳给专门的处理器去处理
 */
public class MailMsgHandler implements IMsgHandler {
    private static final String TAG = "MailMsgHandler";
    /**
     * Reused for every batch; it only holds the dispatch order of the current response.
     */
    private LinkedList<JSONObject> msgList = new LinkedList<>();

    @Override
    public void handleSynMsg(AbsApi api, RspMsg setRst){
        if(setRst.faultNo != 0){
            VLog.w(TAG, "faultNo:"+setRst.faultNo+"data:"+setRst.dataStr);
            // Only these two timeout codes disable auto-reconnect; other fault codes just log and
            // return. The cast assumes the response's device is a Device.
            if(setRst.faultNo==ErrCode.LOGIN_SESSION_TIMEOUT
                    || setRst.faultNo==ErrCode.NORMAL_SESSION_TIMEOUT) {//不需要自动重连
                ((Device)setRst.device).isNeedAutoReConn = false;
            }
            return;
        }
        if(!(setRst instanceof JsonRspMsg)) {
            return;
        }
        JsonRspMsg jsonRspMsg = (JsonRspMsg)setRst;
        JSONObject jsonObj = jsonRspMsg.jsonRstData;
        try {
            // Cleared first so entries left from the previous batch are not dispatched again.
            msgList.clear();
            JSONArray msgArr = jsonObj.getJSONArray("msg");
            for(int i=0; i<msgArr.length(); i++){
                JSONObject handleMsgObj = msgArr.getJSONObject(i);
                String msgid = handleMsgObj.getString("msgid");
                //短暂的优先处理
                if(msgid.equals(VYMailMsg.MSG_EventOccured.msgId)) {
                    // Each event goes to index 0, ahead of earlier ones, so [A, E1, B, E2] becomes
                    // [E2, E1, A, B].
                    msgList.add(0, handleMsgObj);
                }else {
                    msgList.add(handleMsgObj);
                }
            }
            //处理异步消息
            for(JSONObject msgObj : msgList) {
                handleMsgOut(msgObj, setRst.device);
            }
        } catch (Throwable e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 处理其他消息事件
     * @param handleMsgObj
     */
    public void handleMsgOut(JSONObject handleMsgObj, Terminal termial) throws JSONException {
        String msgid = handleMsgObj.getString("msgid");
        String data = handleMsgObj.getString("data");
        // "data" arrives as a JSON string, not an object, so it is parsed here; invalid text
        // throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(data);
        VYMailMsg mailMsg = VYMailMsg.getMsgById(msgid);
        // An unknown msgid gives null and the entry is silently dropped.
        if(mailMsg != null){
            IMsgHandler handler = DevApiTypeMgr.getInstance().getMsgHandler(mailMsg.model, termial.devApiType);
            handler.handleMailMsg((Device) termial, mailMsg, jsonObject);
        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsgObj, JSONObject object) {
        // This class only routes messages, so a message must never be handed to it directly.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        return "";
    }
}
