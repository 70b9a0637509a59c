/*
 * Maps commands to the action strings of the Mstar (XML) dialect and reads the one answer it
 * needs. Commands without a mapping get "", and RemoteOptor then returns success without sending
 * anything. No command gets a body. For a delete, getSendCmdDetail appends the file name to the
 * command string that RemoteOptor has just set, so it relies on being called after sendCmdStr is
 * assigned. Only the identity answers are read, into the Device's version and legality.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.w3c.dom.NodeList;

/**
 * The Mstar (api type 1) dialect: commands are "Config.cgi?action=..." GETs answered in XML
 * (see XmlSyncHttpClient). Only the commands such a camera has are named; the others are not
 * sent (an empty command).
 */
public class NpdMsgHandler implements IMsgHandler {
    private static final String TAG = "NpdMsgHandler";

    @Override
    public String getRealCmd(AbsApi api) {
        switch (api) {
            case DEV_GET_BASE_INFO:
            case DEV_GET_VERSION:
                // One query serves both commands and asks for the firmware version and the Wi-Fi
                // AP SSID.
                return "get&property=Camera.Menu.FWversion&property=Net.WIFI_AP.SSID";
            case DEV_SET_DATE:
            case DEV_SET_TIME:
                // One command sets date and time together, so both commands send the full clock.
                // Its value follows "yyyy$MM$dd$HH$mm$ss$": six '$'-ended fields, taken when the
                // command string is built.
                return "set&property=TimeSettings&value="
                        + new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$", Locale.US).format(new Date());
            case DEV_SDCARD_FORMAT:
                return "set&property=SD0&value=format";
            case DEV_REBOOT_WIFI:
                return "set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset";
            case RES_EVENT_QUERY:
            case RES_EVENT_QUERY_REAR:
                // Both event queries list at most 100 entries, starting at index 0.
                return "dir&property=Normal&format=all&count=100&from=0";
            case RES_EVENT_DEL:
                // Deliberately ends at "property=", so the file name added by getSendCmdDetail
                // completes it.
                return "del&property=";
            case DEV_HEARTBEAT:
            case DEV_LOGIN_AUTH:
                // Heartbeat and log-in both become the preview status query.
                return "get&property=Camera.Preview.MJPEG.status.*";
            default:
                return "";
        }
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        // Only a single VBaseFile is appended; any other parameter leaves the command ending at
        // "property=".
        if (api == AbsApi.RES_EVENT_DEL && sendMsg.paramObj instanceof com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile) {
            // the file goes into the command itself
            sendMsg.sendCmdStr = sendMsg.sendCmdStr
                    + ((com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile) sendMsg.paramObj).name;
        }
        return "";
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
        if (rsp.faultNo != 0 || !(rsp instanceof XmlRspMsg) || !(rsp.device instanceof Device)) {
            return;
        }
        XmlRspMsg xml = (XmlRspMsg) rsp;
        Device dev = (Device) rsp.device;
        // The version is taken from the first FWversion element. When there is none, the version
        // is kept, but legality is still set.
        if ((api == AbsApi.DEV_GET_BASE_INFO || api == AbsApi.DEV_GET_VERSION) && xml.rstDom != null) {
            NodeList nodes = xml.rstDom.getElementsByTagName("FWversion");
            if (nodes.getLength() > 0) {
                dev.version = nodes.item(0).getTextContent();
            }
            // the camera answered its identity query: it is one of the known (probed) cameras
            dev.isLegal = dev.isValid();
        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsg, JSONObject data) {
        // This dialect's push messages are only logged.
        VLog.v(TAG, "mail " + mailMsg + " " + data);
    }
}
