package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/**
 * The commands of one module in one api type: how a command is named and sent, what its answer
 * changes, and the camera's push messages of the module.
 */
public interface IMsgHandler {
    /** The command string sent after the URL prefix (the JSON dialect sends the command's name). */
    default String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    /** The request body built from sendMsg.paramObj (JSON dialect); "" when the command has none. */
    default String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        return PayloadUtils.toPayload(sendMsg.paramObj);
    }

    /** Reads the answer of a command (rsp.device is the camera) into the app's state. */
    void handleSynMsg(AbsApi api, RspMsg rsp);

    /** Handles one push message (a VYMailMsg) with its data. */
    void handleMailMsg(Device device, Object mailMsg, JSONObject data);
}
