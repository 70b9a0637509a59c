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
    /** The command string sent after the URL prefix; empty when the camera has no such command. */
    String getRealCmd(AbsApi api);

    /** The request body built from sendMsg.paramObj; "" when the command has none. */
    String getSendCmdDetail(AbsApi api, SendMsg sendMsg);

    /** Reads the answer of a command (rsp.device is the camera) into the app's state. */
    void handleSynMsg(AbsApi api, RspMsg rsp);

    /** Handles one push message (a VYMailMsg) with its data. */
    void handleMailMsg(Device device, Object mailMsg, JSONObject data);
}
