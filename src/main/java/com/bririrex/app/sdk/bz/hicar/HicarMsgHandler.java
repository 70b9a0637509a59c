/*
 * Message handler for the car-link ADAS commands. The API's cmdName is the command string, and
 * each of the two set commands sends the caller's pre-serialized JSON string as its payload.
 * Synchronous replies are only logged. An ADAS-state message stores its "adasstate" value in
 * HicarAdasMgr and refreshes the ongoing card.
 */
package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class HicarMsgHandler implements IMsgHandler {
    private static final String TAG = HicarMsgHandler.class.getSimpleName();
    @Override
    public String getRealCmd(AbsApi cmd) {
        return cmd.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi cmd, SendMsg sendMsg) {
        // Commands other than the two ADAS setters get an empty payload.
        String rtStr = "";
        switch (cmd) {
        case DEV_SET_ADAS_STATE:
            // paramObj must already be a String, or the cast throws.
            rtStr = (String) sendMsg.paramObj;
            break;
        case DEV_SET_ADAS_SWITCH:
            rtStr = (String) sendMsg.paramObj;
        default:
            break;
        }
        return rtStr;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg msg) {
        VLog.v(TAG, "handleSynMsg:" + msg);
    }

    @Override
    public void handleMailMsg(Device camera, Object mailMsg, JSONObject cmdJson) {
        VYMailMsg msgData = (VYMailMsg) mailMsg;
        switch (msgData) {
        case MSG_AdasState:
            // optInt gives 0 when "adasstate" is missing or not numeric.
            HicarAdasMgr.getInstance().adasCameraStatus = cmdJson.optInt("adasstate");
            HicarServiceMgr.getInstance().updateOngoingCard(true);
            break;
        default:
            break;
        }
    }
}
