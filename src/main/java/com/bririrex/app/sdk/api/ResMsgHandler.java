/*
 * Turns the camera's event-list answers into album files and hands them to that camera's download
 * manager, and asks for the list again when the camera reports an added or deleted event.
 * handleSynMsg takes a successful JSON answer to either event query and parses its list with
 * parseFiles. It leaves the files on the response for the caller, then updates and syncs the
 * download manager. handleMailMsg reacts to the two event messages by sending the matching front
 * or rear query on a new thread.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The camera's event and file lists (JSON dialect). The list answer
 * {"list": [{"name", "size"}, ...]} becomes the device's remote files, which the device's
 * download manager stores and queues.
 */
public class ResMsgHandler implements IMsgHandler {
    private static final String TAG = "ResMsgHandler";

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
        // Failed answers, non-JSON answers and answers not tied to a Device are ignored, and this
        // method leaves their cusObj untouched.
        if (rsp.faultNo != 0 || !(rsp instanceof JsonRspMsg) || !(rsp.device instanceof Device)) {
            return;
        }
        Device dev = (Device) rsp.device;
        JSONObject data = ((JsonRspMsg) rsp).jsonRstData;
        switch (api) {
            case RES_EVENT_QUERY:
            case RES_EVENT_QUERY_REAR:
                // A missing data object or list yields an empty list, which is still passed to the
                // download manager.
                List<VBaseFile> files = parseFiles(dev, data == null ? null : data.optJSONArray("list"));
                rsp.cusObj = files;
                DeviceDownloadMgr downMgr = null;
                try {
                    // DownloadMgr returns a manager only after obtainDeviceDownloadMgr has made
                    // one for this bssid; until then the files only travel on the response. A
                    // lookup failure is logged and treated the same way.
                    downMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(dev);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                if (downMgr != null) {
                    downMgr.updateFiles(files, true, false);
                    downMgr.syncData2Device(files);
                }
                break;
            default:
                break;
        }
    }

    /** Camera files of a list answer: videos by their extension, the rest photos. */
    public static List<VBaseFile> parseFiles(Device dev, JSONArray list) {
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        if (list == null) {
            return files;
        }
        // An entry may be an object with name and size or a bare name string; nameless entries are
        // skipped, and bare names keep fileSize 0.
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            String name = o != null ? o.optString("name") : list.optString(i);
            if (name == null || name.isEmpty()) {
                continue;
            }
            // For {"name":"clip.MOV","size":2048} the extension check picks VVideo, and fileSize
            // becomes 2048.
            VBaseFile file = isVideoName(name) ? new VVideo(name, dev) : new VImage(name, dev);
            if (o != null) {
                file.fileSize = o.optLong("size", 0);
            }
            // The camera serves files by their raw name at its address and HTTP_PORT; the name is
            // not encoded.
            file.remoteUrl = "http://" + dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + name;
            files.add(file);
        }
        return files;
    }

    public static boolean isVideoName(String name) {
        // Locale.US keeps the lowercasing independent of the phone's language.
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".ts") || n.endsWith(".avi")
                || n.endsWith(".h264") || n.endsWith(".mkv");
    }

    @Override
    public void handleMailMsg(final Device device, Object mailMsgObj, JSONObject data) {
        VYMailMsg mailMsg = (VYMailMsg) mailMsgObj;
        VLog.v(TAG, "mail " + mailMsg + " " + data);
        // Messages for no device are only logged.
        if (device == null) {
            return;
        }
        switch (mailMsg) {
            case MSG_EventOccured:
            case MSG_DeleteEvent:
                // the list changed on the camera: fetch it again, off the caller's thread
                new VRunnable("res_event_requery") {
                    @Override
                    public void vrun() {
                        // Rear-camera devices are asked with the rear query, all others with the
                        // front one.
                        RemoteOptor.synSendCtrlCmd(device,
                                device.isPostCamDev() ? AbsApi.RES_EVENT_QUERY_REAR : AbsApi.RES_EVENT_QUERY, null);
                    }
                }.start();
                break;
            default:
                break;
        }
    }
}
