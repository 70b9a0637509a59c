package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * GPS and G-sensor commands (JSON dialect). Their answers are read by the callers; GPS push
 * messages are only logged.
 */
public class SportMsgHandler implements IMsgHandler {
    private static final String TAG = "SportMsgHandler";

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsg, JSONObject data) {
        VLog.v(TAG, "mail " + (VYMailMsg) mailMsg + " " + data);
    }
}
