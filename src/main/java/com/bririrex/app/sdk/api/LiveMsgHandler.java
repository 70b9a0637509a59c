/*
 * Reads the answers of live-view and playback commands in the JSON dialect. The request side is
 * left to IMsgHandler's defaults, so command names and bodies come from AbsApi and PayloadUtils.
 * The camera's stream capacity and data port go into the Device. Snapshot, mode and clip-list
 * results are handed back to the caller through rsp.dataStr and rsp.cusObj.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live view and playback commands (JSON dialect): capacity negotiation, stream mode, snapshot,
 * playback list. For the caller: the snapshot's download url in dataStr (its name in cusObj),
 * the mode (1 live, 2 playback) and the clip list (DevFileInfo) in cusObj.
 */
public class LiveMsgHandler implements IMsgHandler {
    private static final String TAG = "LiveMsgHandler";

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
        // Only successful JSON answers about a Device are read.
        if (rsp.faultNo != 0 || !(rsp instanceof JsonRspMsg) || !(rsp.device instanceof Device)) {
            return;
        }
        Device dev = (Device) rsp.device;
        JSONObject data = ((JsonRspMsg) rsp).jsonRstData;
        switch (api) {
            case LIVE_VIDEO_CAP_REQ:
                // Each capacity field keeps its current value when its key is missing.
                dev.capacity.wifiMode = data.optInt("wifiMode", dev.capacity.wifiMode);
                dev.capacity.isSuportSmallStream = data.optBoolean("isSuportSmallStream", dev.capacity.isSuportSmallStream);
                dev.capacity.networkType = data.optInt("networkType", dev.capacity.networkType);
                dev.capacity.networkMode = data.optInt("networkMode", dev.capacity.networkMode);
                dev.capacity.curStreamType = data.optInt("curStreamType", dev.capacity.curStreamType);
                // The data port is changed only when the answer names one.
                if (data.has("avPort")) {
                    dev.avDataPort = data.optInt("avPort");
                }
                break;
            case LIVE_CAPTURE_IMG:
                // the picture's download url replaces the raw answer text
                String name = data.optString("name");
                rsp.cusObj = name;
                rsp.dataStr = StringUtils.isEmpty(name) ? ""
                        : "http://" + dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + name;
                break;
            case LIVE_MODE_QUERY:
                // Any mode other than "playback", in any case, including a missing mode, counts as
                // live (1).
                rsp.cusObj = "playback".equalsIgnoreCase(data.optString("mode")) ? 2 : 1;
                break;
            case LIVE_PLAYBACK_QUERY:
                rsp.cusObj = parsePlaybackList(data.optJSONArray("list"));
                break;
            default:
                break;
        }
    }

    /** Clips of {"name", "start", "end" (seconds), "ratio", "size"}; bad entries are left out. */
    public static List<DevFileInfo> parsePlaybackList(JSONArray list) {
        // Never returns null: a missing list gives an empty, modifiable list.
        List<DevFileInfo> files = new ArrayList<DevFileInfo>();
        if (list == null) {
            return files;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // Entries that are not objects or have no name are left out.
            if (o == null || StringUtils.isEmpty(o.optString("name"))) {
                continue;
            }
            DevFileInfo info = new DevFileInfo(o.optString("name"), o.optLong("start"), o.optLong("end"));
            // A missing ratio counts as 1. Missing start, end and size become 0.
            info.compressRaito = o.optDouble("ratio", 1);
            info.fileSize = o.optLong("size");
            files.add(info);
        }
        return files;
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsg, JSONObject data) {
        // Push messages of this module are only logged.
        VLog.v(TAG, "mail " + (VYMailMsg) mailMsg + " " + data);
    }
}
