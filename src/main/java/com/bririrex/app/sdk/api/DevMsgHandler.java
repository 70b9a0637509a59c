/*
 * Builds the request bodies of device commands in the JSON dialect and copies the camera's answers
 * and push messages into the Device model. getSendCmdDetail writes its own bodies for log-in and
 * clock setting and leaves every other command to PayloadUtils. handleSynMsg reads only successful
 * JSON answers about a Device. For most keys it keeps the old value when a key is missing, but
 * on/off states count a missing key as off. handleMailMsg updates the device from push messages
 * and passes the changes to the app's managers.
 */
package com.bririrex.app.sdk.api;

import android.os.Build;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device commands of the JSON dialect: log-on, identity, time, settings, storage. Answers are
 * read into the Device.
 */
public class DevMsgHandler implements IMsgHandler {
    private static final String TAG = "DevMsgHandler";

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        // dev is read only for the log-in body.
        Device dev = (Device) sendMsg.device;
        try {
            switch (api) {
                case DEV_LOGIN_AUTH:
                    // For example, level 2 on a phone of model X gives {"level":2,"phone":"X"}. A
                    // null model is sent as "" so that the phone key is always present, because
                    // org.json drops a key that is put with null.
                    return new JSONObject()
                            .put("level", dev.loginLevel)
                            .put("phone", Build.MODEL == null ? "" : Build.MODEL)
                            .toString();
                case DEV_SET_DATE:
                    // The phone's current date, in its default time zone. Locale.US keeps the
                    // digits ASCII whatever the phone's language is.
                    return new JSONObject().put("date", format("yyyy-MM-dd")).toString();
                case DEV_SET_TIME:
                    return new JSONObject()
                            .put("time", format("HH:mm:ss"))
                            .put("timezone", TimeZone.getDefault().getID())
                            .toString();
                default:
                    // All other device commands turn their paramObj into a body through
                    // PayloadUtils; for example, a Boolean switch becomes {"switch":"on"}.
                    return PayloadUtils.toPayload(sendMsg.paramObj);
            }
        } catch (Exception e) {
            // A JSON error gives an empty body, the same result as a command without a parameter.
            VLog.e(TAG, e);
            return "";
        }
    }

    private static String format(String pattern) {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
        // Failed answers, XML answers and answers without a Device leave the app's state
        // unchanged.
        if (rsp.faultNo != 0 || !(rsp instanceof JsonRspMsg) || !(rsp.device instanceof Device)) {
            return;
        }
        Device dev = (Device) rsp.device;
        JSONObject data = ((JsonRspMsg) rsp).jsonRstData;
        if (data == null) {
            return;
        }
        switch (api) {
            case G_DEV_TYPE:
                // The has() checks stop optString's "" from wiping a value that is already known
                // when the key is missing.
                if (data.has("mfgr")) {
                    dev.mfgr = data.optString("mfgr");
                }
                if (data.has("model")) {
                    dev.model = data.optString("model");
                }
                // A missing or non-numeric devType keeps the current value.
                dev.devType = data.optInt("devType", dev.devType);
                break;
            case DEV_LOGIN_SESSION_REQ:
                dev.session = data.optString("session", dev.session);
                break;
            case DEV_GET_VERSION:
                if (data.has("version")) {
                    dev.version = data.optString("version");
                }
                break;
            case DEV_GET_BASE_INFO:
            case API_GetBaseInfo:
                readBaseInfo(dev, data);
                break;
            case DEV_QUERY_UPDATE_SOURCE:
                if (data.has("update_source")) {
                    dev.updateSourceUrl = data.optString("update_source");
                }
                break;
            case DEV_GET_CAM_WIFI_CAPACITY:
                dev.capacity.wifiMode = data.optInt("wifi_mode", dev.capacity.wifiMode);
                break;
            case DEV_RECORD_STATUS_QUERY:
                // Only "on", in any case, means recording. A missing key reads as "" and so sets
                // the state to stopped.
                dev.recordInfo.isStarted = "on".equalsIgnoreCase(data.optString("record_status"));
                break;
            case DEV_QUERY_RUN_TIME:
                dev.runTime = data.optInt("run_time", dev.runTime);
                break;
            case DEV_GET_AR_STATE:
                dev.isOnArState = "on".equalsIgnoreCase(data.optString("ar_state"));
                break;
            case DEV_GET_CONNECT_ACC_STATUS:
                dev.isConnectACC = "on".equalsIgnoreCase(data.optString("acc_status"));
                break;
            case DEV_GetLogonInfo:
                // A missing list leaves the previous log-on infos in place; a present list
                // replaces them whole.
                readLogonInfos(dev, data.optJSONArray("list"));
                break;
            case API_GetStorageInfo:
            case DEV_SDCARD_STATUS_QUERY:
                // Storage statistics are written only when the device already has a resStatis
                // object.
                if (dev.resStatis != null) {
                    // The card counts as OK unless the camera says "error"; a missing status
                    // defaults to "ok".
                    dev.resStatis.isSdcardOk = !"error".equalsIgnoreCase(data.optString("sdcard_status", "ok"));
                    dev.resStatis.storeAllSize = data.optLong("total_size", dev.resStatis.storeAllSize);
                    dev.resStatis.freeSize = data.optLong("free_size", dev.resStatis.freeSize);
                }
                break;
            case DEV_SDCARD_FORMAT:
                if (dev.resStatis != null) {
                    // Any successful format answer ends the formatting state.
                    dev.resStatis.isSDcardFormating = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Identity of the camera: model, uuid (or MAC), sn. The camera is legal for the app when it
     * gives an identity and does not mark itself "legal": "0".
     */
    private void readBaseInfo(Device dev, JSONObject data) {
        if (data.has("model")) {
            dev.model = data.optString("model");
        }
        // When uuid is missing or empty, the MAC address stands in for it.
        String uuid = data.optString("uuid");
        if (StringUtils.isEmpty(uuid)) {
            uuid = data.optString("macaddr");
        }
        // An empty identity keeps the devUuid from an earlier answer.
        if (!StringUtils.isEmpty(uuid)) {
            dev.devUuid = uuid;
        }
        if (data.has("macaddr")) {
            dev.macAddr = data.optString("macaddr");
        }
        if (data.has("sn")) {
            dev.sn = data.optString("sn");
        }
        if (data.has("version")) {
            dev.version = data.optString("version");
        }
        // A name already set on the device is kept; the camera's name fills it only when it is
        // empty.
        if (StringUtils.isEmpty(dev.deviceName) && data.has("name")) {
            dev.deviceName = data.optString("name");
        }
        // For example, uuid "abc" with no "legal" key defaults to "1" and gives legal. The same
        // answer with "legal":"0" gives not legal. An answer with no uuid or MAC, on a device with
        // no earlier devUuid, gives not legal.
        dev.isLegal = !StringUtils.isEmpty(dev.devUuid) && !"0".equals(data.optString("legal", "1"));
    }

    private void readLogonInfos(Device dev, JSONArray list) {
        if (list == null) {
            return;
        }
        ArrayList<LogonInfo> infos = new ArrayList<LogonInfo>();
        // Entries that are not objects are skipped. Missing fields of an entry become "".
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            LogonInfo info = new LogonInfo();
            info.devName = o.optString("devName");
            info.imei = o.optString("imei");
            info.logonTime = o.optString("logonTime");
            info.logonPostion = o.optString("logonPostion");
            infos.add(info);
        }
        dev.logonInfos = infos;
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsgObj, JSONObject data) {
        // The message is logged even when device is null; the device is updated only when there is
        // one.
        VYMailMsg mailMsg = (VYMailMsg) mailMsgObj;
        VLog.v(TAG, "mail " + mailMsg + " " + data);
        if (device == null) {
            return;
        }
        switch (mailMsg) {
            case MSG_RecordStatusChanged:
                device.recordInfo.isStarted = "on".equalsIgnoreCase(data.optString("record_status"));
                // The new recording state goes to devMgr with this message code.
                AppLib.getInstance().devMgr.notifyMessage(264449, Boolean.valueOf(device.recordInfo.isStarted));
                break;
            case MSG_MMCWarning:
                if (device.resStatis != null) {
                    device.resStatis.isSdcardOk = false;
                }
                // The camera's card alarm: alarmMgr keeps it and tells the screens (327937, 327936).
                AppLib.getInstance().alarmMgr.notifyMessage(327937, new Alarm(Alarm.STATE_ON));
                break;
            case MSG_PowerDown:
                // A power-down message is handled as a disconnection of the device.
                AppLib.getInstance().devMgr.deviceDisconnected(device);
                break;
            default:
                break;
        }
    }
}
