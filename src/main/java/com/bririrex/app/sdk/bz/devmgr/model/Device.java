package com.bririrex.app.sdk.bz.devmgr.model;

import android.net.Network;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dash cam the app knows: what is stored about it (see DeviceDao), its state while connected,
 * and its place in a front/rear pair. In a pair the front camera is the parent; the rear camera
 * names the parent's MAC (parentDevMac) and is kept in the parent's associationdevList.
 * Two devices are the same camera when their bssids are equal (ignoring case), else their uuids.
 */
public class Device extends Terminal {
    private static final String TAG = "Device";

    /** Transport layers: commands and files. */
    public static final int CMD_TP = 0;
    public static final int FILE_TP = 1;

    /** The pair is joined by wire (one Wi-Fi for both cameras) rather than by two Wi-Fi links. */
    public static final int ASSOCIATION_TYPE_NONE = 0;
    public static final int ASSOCIATION_TYPE_HARD = 2;

    /** Default port of the live audio/video data channel. */
    public static final int DFT_AV_DATA_PORT = 6202;

    // stored (DeviceDao)
    public int id = -1;
    public String userName;
    public String userPwd;
    public String thirdDeviceSsid;
    public String thirdDevicePwd;
    public String thirdDeviceBssid;
    public String version;
    public String devUuid;
    public String p2pUuid;
    public String deviceName;
    public String ipAddrStr;
    public int devType;
    public String bssid;
    public String ssid;
    public String wifiPwd;
    public long lastAccessDate;
    public String mfgr;
    public String model = "";
    public String macAddr;
    public String emmc;
    public int remoteFileNum;
    public String coverImgPath = "";
    public String bindedPhoneFlag = " ";
    public boolean isLastLogin;
    public int runTime;
    public String updateSourceUrl;
    public long totalTime;
    public long totalMileage;
    public long avgSpeed;
    public String lastGpsRmc;
    public String eDogModel;
    public String eDogVersion;
    public boolean isSupportGps;
    public String orderNum;
    public long testDate;
    public String deviceCID;
    public long equipTime;
    public int autoReportStatus;
    public boolean isUploadToServer;
    public boolean isAuthorityByUser;
    public long lastRemoteLinkTime;
    public int workingStatus;
    public int gpsRefreshTime = 1;
    public int gsensorRefreshTime = 1;
    public String sn;
    public int associationType = ASSOCIATION_TYPE_NONE;
    /** 0 unknown, 1 supported, 2 not supported. */
    public int supportCloudAlbum = 2;
    public int supportOneKeyReport = 2;

    public DeviceParamInfo params = new DeviceParamInfo();
    public DeviceCap capacity = new DeviceCap();
    public DeviceModuleState moduleState = new DeviceModuleState();
    public SimCardParamInfo simCardParamInfo = new SimCardParamInfo();

    // runtime state
    public boolean isConnected;
    public boolean isOnLine;
    public boolean isLegal;
    public boolean isFirstAdded;
    public boolean isNeedAutoReConn;
    public boolean isOnArState;
    public boolean isConnectACC;
    public boolean isAutoDown;
    public boolean isAutoDownVideo;
    public boolean isAutoDownImage;
    public int loginLevel;
    /** Result code of the last connect attempt, 0 when it succeeded. */
    public int uCode;
    public int eDogStatus;
    public int supportIpsShow;
    public String session;
    public String filtedWifiHead;
    public int avDataPort = DFT_AV_DATA_PORT;
    /** The phone's network bound to this camera's Wi-Fi, null when not bound. */
    public Network network;
    public RemoteResStatis resStatis;
    public RecordInfo recordInfo = new RecordInfo();
    public LogonInfo logonInfo = new LogonInfo();
    public List<LogonInfo> logonInfos;
    public List<DevFileInfo> devFileInfoList = new ArrayList<DevFileInfo>();
    public List<Device> associationdevList = new ArrayList<Device>();

    private String parentDevMac;
    private Device parentDev;
    private Device curConnectDev;
    private Device curOprDev;
    private final ITransport[] transports = new ITransport[2];

    /** Recording state of the camera. */
    public static class RecordInfo {
        public boolean isStarted;
    }

    public Device() {
    }

    public Device(String ipAddr) {
        this.ipAddrStr = ipAddr;
    }

    /** A device with a bssid or uuid can be told apart from others. */
    public boolean isValid() {
        return (bssid != null && !bssid.isEmpty()) || (devUuid != null && !devUuid.isEmpty());
    }

    public String getName() {
        if (deviceName != null && !deviceName.isEmpty()) {
            return deviceName;
        }
        return ssid != null ? ssid : "";
    }

    /** Changes the camera's address; the transports are rebuilt on next use. */
    public synchronized void setIpAddr(String ipAddr) {
        this.ipAddrStr = ipAddr;
        for (int type = CMD_TP; type <= FILE_TP; type++) {
            ITransport old = transports[type];
            transports[type] = null;
            if (old != null && old.isRunning()) {
                old.stop(true);
            }
        }
    }

    /**
     * The command or file transport to the camera, made on first use.
     */
    public synchronized ITransport getTransportLayer(int type) throws TransportUnInitiallizedException {
        if (type != CMD_TP && type != FILE_TP) {
            throw new TransportUnInitiallizedException("unknown transport type " + type);
        }
        if (ipAddrStr == null || ipAddrStr.isEmpty()) {
            throw new TransportUnInitiallizedException("device " + getName() + " has no address");
        }
        if (transports[type] == null) {
            transports[type] = new HttpTransport(this, ipAddrStr);
        }
        return transports[type];
    }

    /** Drops the transport so that the next use builds a fresh one. */
    public synchronized void reInitTransportLayout(int type) throws TransportUnInitiallizedException {
        if (type == CMD_TP || type == FILE_TP) {
            ITransport old = transports[type];
            transports[type] = null;
            if (old != null && old.isRunning()) {
                old.stop(true);
            }
        }
        getTransportLayer(type);
    }

    /** Port of the camera's RTSP live stream. */
    public static final int RTSP_PORT = 554;

    private String httpBase() {
        return "http://" + ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/";
    }

    /** URL to play a recorded clip of the camera over HTTP. */
    public String getPlayBackFileUrl(String fileName) {
        return getPlayBackFileUrl(fileName, false);
    }

    /**
     * URL to play a clip of the camera; with useSmallStream the camera's small-stream copy is
     * played when the camera keeps one.
     */
    public String getPlayBackFileUrl(String fileName, boolean useSmallStream) {
        String name = fileName;
        if (useSmallStream && capacity.isSuportSmallStream && name != null) {
            int dot = name.lastIndexOf('.');
            name = dot > 0 ? name.substring(0, dot) + VVideo.THUMB_VIDEO_TAG + name.substring(dot)
                    : name + VVideo.THUMB_VIDEO_TAG;
        }
        return httpBase() + name;
    }

    /** The camera's live (or playback-switched) RTSP stream. */
    public String getRtspUrl() {
        return "rtsp://" + ipAddrStr + ":" + RTSP_PORT + "/live";
    }

    // ---- pairing ----

    public String getParentDevMac() {
        return parentDevMac;
    }

    public void setParentDevMac(String mac) {
        this.parentDevMac = mac;
    }

    public Device getParentDev() {
        return parentDev;
    }

    public void setParentDev(Device parent) {
        this.parentDev = parent;
        if (parent != null && parent.macAddr != null) {
            this.parentDevMac = parent.macAddr;
        }
    }

    public void addAssociatedDev(Device dev) {
        if (dev != null && !associationdevList.contains(dev)) {
            associationdevList.add(dev);
        }
    }

    /** Part of a front/rear pair, on either side. */
    public boolean isAssociated() {
        return isAssociaChildSelf() || !associationdevList.isEmpty()
                || associationType != ASSOCIATION_TYPE_NONE;
    }

    /** The parent (front) camera of a pair. */
    public boolean isAssociaParentSelf() {
        return !isAssociaChildSelf() && (!associationdevList.isEmpty() || associationType != ASSOCIATION_TYPE_NONE);
    }

    /** The child (rear) camera of a pair. */
    public boolean isAssociaChildSelf() {
        return parentDev != null || (parentDevMac != null && !parentDevMac.trim().isEmpty());
    }

    public boolean isAssociateByHard() {
        Device parent = isAssociaChildSelf() && parentDev != null ? parentDev : this;
        return parent.associationType == ASSOCIATION_TYPE_HARD;
    }

    public boolean isMasterDev() {
        return isAssociaParentSelf();
    }

    public boolean isSlaverDev() {
        return isAssociaChildSelf();
    }

    /** The rear camera of this parent, or null. */
    public Device getSlaveDev() {
        return associationdevList.isEmpty() ? null : associationdevList.get(0);
    }

    /** A rear camera: the child of a pair, or a camera whose Wi-Fi marks it as rear. */
    public boolean isPostCamDev() {
        return isAssociaChildSelf() || (ssid != null && ssid.endsWith(VerConstant.REAR_CAM_FLAG));
    }

    public boolean isSupportAssociated() {
        return VerConstant.isSupportPostCam(this);
    }

    /** Whether the operated camera can be switched between front and rear. */
    public boolean isSupportSwitch() {
        return associationType != ASSOCIATION_TYPE_HARD && getSlaveDev() != null;
    }

    /** Which camera of the pair the phone is connected to (this one when not set). */
    public Device getCurConnectDev() {
        return curConnectDev != null ? curConnectDev : this;
    }

    public void setCurConnectDev(Device dev) {
        this.curConnectDev = dev;
    }

    /** Which camera of the pair the user operates (this one when not set). */
    public Device getCurOprDev() {
        return curOprDev != null ? curOprDev : this;
    }

    public void setCurOprDev(Device dev) {
        this.curOprDev = dev;
    }

    /** This device and its connected paired cameras. */
    public List<Device> getConnectDeviceList() {
        List<Device> list = new ArrayList<Device>();
        list.add(this);
        for (Device dev : associationdevList) {
            if (dev.isConnected) {
                list.add(dev);
            }
        }
        return list;
    }

    /** Marks this camera as gone: no session, not connected, not bound to a network. */
    public void disConnected() {
        isConnected = false;
        session = null;
        network = null;
    }

    /**
     * When the operated rear camera drops out, operation goes back to its parent.
     */
    public void associatDevSwitchDev() {
        Device parent = parentDev;
        if (parent != null) {
            parent.setCurOprDev(parent);
            if (parent.curConnectDev == this) {
                parent.setCurConnectDev(parent);
            }
        }
        setCurOprDev(null);
    }

    // ---- features ----

    public boolean isSupport4G() {
        return VerConstant.isSuportDataNet(model) || simCardParamInfo.simSupport == 1;
    }

    public boolean isSuportSmallStream() {
        return capacity.isSuportSmallStream;
    }

    public boolean isUnLimitBrandWidth() {
        return VerConstant.isSuportUnlimitBrandWidth(model);
    }

    public boolean isSdcardStatsOK() {
        return resStatis == null || (resStatis.isSdcardOk && !resStatis.isSDcardFormating);
    }

    /** The camera's log is fetched at most once a day. */
    public boolean isNedDownEquipLog() {
        return System.currentTimeMillis() - equipTime > 24L * 60 * 60 * 1000;
    }

    /**
     * Whether the camera's firmware is to be checked for a due update: it is connected and has
     * reported its version (UpdateMgr then decides whether a newer one exists).
     */
    public boolean isNeedForceUpdate() {
        return isConnected && version != null && !version.isEmpty();
    }

    /**
     * A proxy (playback) name of a rear-camera clip with its "_S2" stream tag removed.
     */
    public String delete_S2String(String name) {
        if (name == null) {
            return null;
        }
        return name.replace("_S2", "").replace("_s2", "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device other = (Device) o;
        if (bssid != null && other.bssid != null) {
            return bssid.equalsIgnoreCase(other.bssid);
        }
        return devUuid != null && devUuid.equals(other.devUuid);
    }

    @Override
    public int hashCode() {
        // Equal devices may match on bssid or on uuid, so neither field alone gives a consistent hash.
        return 0;
    }

    @Override
    public String toString() {
        return "Device [id=" + id + ", deviceName=" + deviceName + ", ssid=" + ssid + ", bssid=" + bssid
                + ", devUuid=" + devUuid + ", model=" + model + ", ipAddrStr=" + ipAddrStr
                + ", isConnected=" + isConnected + ", devApiType=" + devApiType + "]";
    }
}
