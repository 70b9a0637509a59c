/*
 * Keeps the app's list of paired dash cameras in memory and in DeviceDao, and takes each camera
 * through adding, login, post-login queries, disconnect and logout. Most device operations are one
 * synchronous RemoteOptor.synSendCtrlCmd call, and its RspMsg.faultNo (0 meaning success) is
 * handed back to the caller. preInit builds the DAOs and registers for phone, resource and
 * language messages; init then reloads and cleans the list, so the list-based methods rely on both
 * having run. A successful login in connectDev ends in deviceConnected, which records the current
 * device, notifies listeners and starts queryDeviceState on a pool thread; deviceDisconnected
 * undoes that state. Paired (associated) cameras share a parent link, and their front/rear
 * position and master/slave role are kept both on the cameras and in VParams tag sets.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceCap;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.model.S3AuthInfo;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.app.sdk.bz.hicar.HicarCtrlCmd;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备业务
 */
public class DeviceService extends AbsService implements IMsgObserver {
    /** 当前设备列表 */
    private List<Device> deviceList;
    /** 设备状态监听器列表 */
    private List<IDeviceStateListener> devStateListeners;
    /** 设备更新监听器列表 */
    private List<IDeviceUpdateListener> deviceUpdateListeners;
    /**
     * Guards add and remove on deviceUpdateListeners. notifyDeviceCheckUpdate walks the list
     * without taking this lock and relies on the copy-on-write list for a stable snapshot.
     */
    private Object deviceUpdateListenersLock = new Object();
    public DeviceAssistMgr deviceAssistMgr;
    /**
     * Device of the last non-silent successful login. deviceConnected sets it through
     * setCurConnectDev and deviceDisconnected clears it. getDoubleDevs and the pairing helpers
     * dereference it, so they need a connected device.
     */
    private Device curConnectDev;
    public DeviceDao devDao;
    public BoughtRatePlanDao boughtRatePlanDao;
    /**
     * While this is true, message 131587 in msgArrival is ignored, so a stored ssid is not
     * rewritten from a Wi-Fi scan during a rename.
     */
    public boolean isChangingDevName = false;
    /**
     * firstListener and secondListener are called before the registered list on connect and on
     * disconnect. They are assigned directly, not through registerDeviceStateListener.
     */
    public IDeviceStateListener firstListener;
    public IDeviceStateListener secondListener;
    /**
     * Set while the 65538 handler pushes date and time to devices. The check-and-set runs under a
     * lock on this service, so two handlers never sync at once. volatile makes the clearing
     * writes, which happen outside the lock, visible to the next handler thread.
     */
    private volatile boolean isSynDateTime2Deviceing = false;
    /**
     * Group name for the VItemTask downloads started by downParkingEventPic; destroy passes it to
     * VItemTask.destroyTaskGroup.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();
    /**
     * Camera of a pair that is reported or set as the front one; getAssociatedRelationShip and
     * setDeviceLocation update it.
     */
    private Device curFrontDev;
    public Device getCurFrontDev() {
        return curFrontDev;
    }
    
    public void setCurFrontDev(Device curFrontDev) {
        this.curFrontDev = curFrontDev;
    }
    public DeviceService(Context context) {
        super(context);
    }
    
    /**
     * Creates the listener lists and DAOs and loads the stored devices before registering as an
     * observer, so a message that arrives right after registration finds a non-null list.
     * Copy-on-write lists let listeners be added or removed while another thread walks them. The
     * list loaded here is replaced by the reload in init.
     */
    @Override
    public void preInit() {
        deviceList = new ArrayList<Device>();
        devStateListeners = new CopyOnWriteArrayList<IDeviceStateListener>();
        deviceUpdateListeners = new CopyOnWriteArrayList<IDeviceUpdateListener>();
        devDao = new DeviceDao(mContext);
        boughtRatePlanDao = new BoughtRatePlanDao(mContext);
        deviceList = devDao.queryAll();
        deviceAssistMgr = new DeviceAssistMgr();
        AppLib.getInstance().phoneMgr.register(131587, 1000, this);
        AppLib.getInstance().localResMgr.register(197634, 1000, this);
        AppLib.getInstance().localResMgr.register(197892, 1000, this);
        LanguageMgr.getInstance().register(65538, this);
    }
    
    @Override
    public void init() {
        // 设备列表
        deviceList = devDao.queryAll();
        // HicarWifiMgr receives the list as loaded, before duplicates and invalid entries are
        // removed below.
        HicarWifiMgr.getInstance().updateDataHicarWifiList(deviceList);
        // 去重，并清理无效设备
        HashSet<Device> tmpSet = new HashSet<Device>();
        Iterator<Device> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (device.isValid() && tmpSet.add(device)) {
                continue;
            }

            // Iterator.remove is used because removing through the list itself during the loop
            // would throw ConcurrentModificationException.
            iterator.remove();
            devDao.deleteDeviceByBSSID(device.bssid);
        }

        // Order matters here: phoneMgr gets the cleaned list, then the list is sorted by id,
        // parent/child links are rebuilt, and per-device storage paths and auto-download flags are
        // set from the config.
        AppLib.getInstance().phoneMgr.setDevcieList(deviceList);
        doSortDevs(deviceList);
        initAssociatedRelation(deviceList);
        initAutoDwonConfig(true);
    }

    @Override
    public void initData() {
        // Deletes cover images that no device in deviceList refers to.
        cleanCover();
    }
    
    /**
     * Copies the three Wi-Fi auto-download settings from the config onto every device in
     * deviceList. If reading the config throws, all three stay false and are still applied. With
     * create true it also builds each device's storage directory tree and turns
     * GlobalConfig.IS_SUPPORT_GPS on once any GPS-capable device is found. This method never turns
     * that flag off.
     */
    public void initAutoDwonConfig(boolean create) {
        boolean isAutoDownFile = false;
        boolean isAutoDownImage = false;
        boolean isAutoDownVideo = false;
        try {
            isAutoDownFile = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
            isAutoDownImage = AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
            isAutoDownVideo = AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        VLog.v(TAG, "set all device isAutoDown: isAutoDownImage: isAutoDownVideo: " + isAutoDownFile
                + isAutoDownImage + " " + isAutoDownVideo);
        List<Device> devList = deviceList;
        for (final Device dev : devList) {
            if (create) {
                StorageMgr.createTrunkPathByDevice(dev);
                if (!GlobalConfig.IS_SUPPORT_GPS && FeatureSupportChecker.isSuporGps(dev)) {
                  GlobalConfig.IS_SUPPORT_GPS = true;
                }
            }
            dev.isAutoDown = isAutoDownFile;
            // 自动下载图片
            dev.isAutoDownImage = isAutoDownImage;
            dev.isAutoDownVideo = isAutoDownVideo;
        }
    }

    /**
     * This is a substring match, so any model name that contains X2S counts. dev.model must be
     * non-null.
     */
    private boolean isX2sModel(Device dev) {
        if (dev.model.contains("X2S")) {
            return true;
        }
        return false;
    }

    /**
     * 根据过滤条件，获得UI最终需要显示的设备列表
     */
    public List<Device> getAllToShowDevList(List<Device> devs) {
        // Iterates over a copy of the input, so the caller's list may change in the meantime.
        // Devices are dropped when their ssid is empty, when they are associated and have a parent
        // (only the top of a pair is shown), when their ssid ends in _ddp_rear, or when their
        // model is X2S. Null or empty input gives a new empty list.
        List<Device> allToShowDevs = new ArrayList<Device>();
        if (devs == null || devs.isEmpty()) {
            return allToShowDevs;
        }
        List<Device> tmpDevs = new ArrayList<Device>();
        tmpDevs.addAll(devs);
        for (Device device : tmpDevs) {
            if (StringUtils.isEmpty(device.ssid)) {
                continue;
            }
            if (device.isAssociated() && (!device.isAssociated() || device.getParentDev() != null)) {
                continue;
            }
            if (device.ssid.endsWith("_ddp_rear") || isX2sModel(device)) {
                continue;
            }
            allToShowDevs.add(device);
        }
        return allToShowDevs;
    }

    /***
     * 查找所有支持4G流量功能的设备
     */
    public List<Device> findSimSupportDevs() {
        // The result is a new list, so changing it leaves deviceList untouched.
        List<Device> simSupportDevs = new ArrayList<Device>();
        for (Device dev : deviceList) {
            if (dev.isSupport4G()) {
                simSupportDevs.add(dev);
            }
        }
        return simSupportDevs;
    }

    /** 初始化设备的关联信息 */
    private void initAssociatedRelation(List<Device> devs) {
        // A device with no parent MAC is a parent candidate, and its macAddr must be non-null.
        // Each device whose parent MAC equals that macAddr gets the candidate as parent and is
        // added to the candidate's associated list. Example: A has mac m1 and no parent, and B has
        // parent mac m1; B's parent becomes A and A's associated list gains B.
        for (Device dev : devs) {
            String parentDevMac = dev.getParentDevMac();
            if (parentDevMac != null && !parentDevMac.isEmpty()) {
                continue;
            }
            for (Device tmpDev : devs) {
                if (dev.macAddr.equals(tmpDev.getParentDevMac())) {
                    tmpDev.setParentDev(dev);
                    dev.addAssociatedDev(tmpDev);
                }
            }
        }
    }

    public Device getCurConnectDev() {
        return curConnectDev;
    }

    /**
     * For a paired camera, the parent also tracks which member is connected. A parent points to
     * itself, and a child sets itself on its parent. Passing null clears that pointer on the old
     * device's side before curConnectDev is replaced, and phoneMgr is told of the new value in
     * both cases.
     */
    public void setCurConnectDev(Device dev) {
        VLog.v(TAG, "setCurConnectDev dev = " + (dev != null ? dev.deviceName : "null"));
        if (dev != null) {
            if (dev.isAssociated()) {
                if (dev.isAssociaParentSelf()) {
                    dev.setCurConnectDev(dev);
                } else if (dev.isAssociaChildSelf() && dev.getParentDev() != null) {
                    dev.getParentDev().setCurConnectDev(dev);
                }
            }

        } else {
            if (curConnectDev != null && curConnectDev.isAssociated()) {
                if (curConnectDev.isAssociaParentSelf()) {
                    curConnectDev.setCurConnectDev(null);
                } else if (curConnectDev.isAssociaChildSelf()
                        && curConnectDev.getParentDev() != null) {
                    curConnectDev.getParentDev().setCurConnectDev(null);
                }
            }

        }
        curConnectDev = dev;
        AppLib.getInstance().phoneMgr.setConnectDevice(dev);
    }

    public List<Device> getDevs() {
        return deviceList;
    }

    /**
     * 从ccid匹配的设备中(已连接或最后连接的设备)读取并存入参数 如果ccid为空或匹配不上,则返回传入的数据 该功能用于实现一个SIM供流量给多台设备共用(限定最新连接设备)
     * 
     * @param simBaseinfo 网络信息
     * @param ccid 设备SIM卡的ccid号
     */
    public SimBaseinfo updateSimStatusFromDevice(SimBaseinfo simBaseinfo, String ccid) {
        // Chooses among 4G devices whose SIM ccid equals the given one. A connected device wins at
        // once; otherwise the device with the highest lastAccessDate wins. Example: two offline
        // devices with the same ccid and lastAccessDate 100 and 200 give the one with 200. An
        // empty ccid matches nothing, and the input is returned.
        List<Device> devs = deviceList;
        Device device = null;
        for (Device simSupportDev : devs) {
            if (!simSupportDev.isSupport4G()) {
                continue;
            }
            if (StringUtils.isEmpty(ccid) || !ccid.equals(simSupportDev.simCardParamInfo.simCcid)) {
                continue;
            }
            if (simSupportDev.isConnected) {
                device = simSupportDev;
                break;
            }
            if (device == null || simSupportDev.lastAccessDate > device.lastAccessDate) {
                device = simSupportDev;
            }
        }
        if (device == null) {
            return simBaseinfo;
        }
        // The device's SIM data is copied only when that device is connected or when no input was
        // given. A non-null input whose only match is offline is returned untouched. A null input
        // with an offline match gets a new SimBaseinfo filled from that device.
        if (device.isConnected || simBaseinfo == null) {
            SimCardParamInfo simCardParams = device.simCardParamInfo;
            if (simBaseinfo == null) {
                simBaseinfo = new SimBaseinfo();
            }
            simBaseinfo.flag = simCardParams.assistantflag;
            simBaseinfo.activated_date = simCardParams.lastModifyDate;
            simBaseinfo.category = simCardParams.simCardType;
            simBaseinfo.expiryDate = simCardParams.expiryDate;
            simBaseinfo.totalFlow = simCardParams.dataTotalTraffic;
            simBaseinfo.usedFlow = simCardParams.dataUsedTraffic;
            simBaseinfo.remainFlow = simCardParams.dataRemainTraffic;
            simBaseinfo.usedMonth = simCardParams.dataUsedThisMonth;
            simBaseinfo.planStatus = simCardParams.planStatus;
        }
        return simBaseinfo;
    }

    /**
     * 从服务器查询的网络状态更新同ccid设备的状态 该功能用于实现一个SIM供流量给多台设备共用(限定最后连接设备)
     * 
     * @param simBaseinfo 网络信息
     * @return 最后连接的设备
     */
    public Device updateSimStatusFromServer(SimBaseinfo simBaseinfo) {
        // Writes the server figures into every 4G device with the same ccid and saves each one
        // through devDao.update. It returns the match with the latest lastAccessDate, or null if
        // none matched. simBaseinfo and its iccid must be non-null, since iccid.equals is called
        // on them.
        List<Device> devs = deviceList;
        Device device = null;
        for (Device simSupportDev : devs) {
            if (!simSupportDev.isSupport4G()) {
                continue;
            }
            if (!simBaseinfo.iccid.equals(simSupportDev.simCardParamInfo.simCcid)) {
                continue;
            }
            simSupportDev.simCardParamInfo.lifeState = simBaseinfo.status;
            simSupportDev.simCardParamInfo.assistantflag = simBaseinfo.flag;
            simSupportDev.simCardParamInfo.lastModifyDate = simBaseinfo.activated_date;
            simSupportDev.simCardParamInfo.simCardType = simBaseinfo.category;
            simSupportDev.simCardParamInfo.expiryDate = simBaseinfo.expiryDate;
            simSupportDev.simCardParamInfo.dataTotalTraffic = simBaseinfo.totalFlow;
            simSupportDev.simCardParamInfo.dataUsedTraffic = simBaseinfo.usedFlow;
            simSupportDev.simCardParamInfo.dataRemainTraffic = simBaseinfo.remainFlow;
            simSupportDev.simCardParamInfo.dataUsedThisMonth = simBaseinfo.usedMonth;
            simSupportDev.simCardParamInfo.planStatus = simBaseinfo.planStatus;
            if (device == null || simSupportDev.lastAccessDate > device.lastAccessDate) {
                device = simSupportDev;
            }
            devDao.update(simSupportDev);
        }
        return device;
    }

    /**
     * Removes the device from memory by Device.equals and from the DAO by bssid. It does not log
     * the device out or change curConnectDev.
     */
    public void deleteDevice(final Device dev) {
        deviceList.remove(dev);
        devDao.deleteDeviceByBSSID(dev.bssid);
    }

    public void deleteDevices(List<Device> device) {
        // printStack writes the caller's stack to logcat for each bulk delete.
        LogcatUtils.printStack(TAG, "deleteDevices");
        deviceList.removeAll(device);
        for (Device dev : device) {
            devDao.deleteDeviceByBSSID(dev.bssid);
        }
    }

    public void addDevsFromServer(List<Device> devs) {
        // Each device is marked as already uploaded before it is inserted into the DAO. The list
        // is not re-sorted or re-linked here.
        deviceList.addAll(devs);
        for (Device dev : devs) {
            dev.isUploadToServer = true;
            devDao.insert(dev);
        }
    }

    /**
     * 清理Cover目录
     */
    private void cleanCover() {
        // A file in the cover cache directory is deleted when its name starts with device_ and
        // matches the file name of no device's coverImgPath. Subdirectories and other names are
        // left alone. listFiles returns null on an I/O error, and that ends the method.
        File file = new File(StorageMgr.CACHE_PATH_COVER);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] coverFiles = file.listFiles();
        if (coverFiles == null) {
            return;
        }
        List<Device> devs = deviceList;
        for (File coverFile : coverFiles) {
            if (coverFile.isDirectory() || !coverFile.getName().startsWith("device_")) {
                continue;
            }
            boolean isUsed = false;
            for (Device dev : devs) {
                if (coverFile.getName() != null
                        && coverFile.getName().equals(FileUtils.getFileName(dev.coverImgPath))) {
                    isUsed = true;
                    break;
                }
            }
            if (!isUsed) {
                coverFile.delete();
            }
        }
    }

    /**
     * 设备排序 id大的放最前
     */
    public static void doSortDevs(List<Device> devs) {
        if (devs == null) {
            return;
        }
        // Sorts in place by id with the highest first, so ids 3, 7, 5 become 7, 5, 3. A null
        // element compares equal to anything. The method is static, so callers may also sort lists
        // other than deviceList.
        Collections.sort(devs, new Comparator<Device>() {

            @Override
            public int compare(Device o1, Device o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                if (o1.id > o2.id) {
                    return -1;
                } else if (o1.id < o2.id) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    public void registerDeviceStateListener(IDeviceStateListener lsn) {
        // Null is ignored. A listener added twice is called twice.
        if (lsn == null) {
            return;
        }
        devStateListeners.add(lsn);
    }

    public void registerDeviceUpdateListener(IDeviceUpdateListener lsn) {
        if (lsn == null) {
            return;
        }
        synchronized (deviceUpdateListenersLock) {
            deviceUpdateListeners.add(lsn);
        }
    }

    public void unRegisterDeviceUpdateListener(IDeviceUpdateListener lsn) {
        if (lsn == null) {
            return;
        }
        synchronized (deviceUpdateListenersLock) {
            deviceUpdateListeners.remove(lsn);
        }
    }

    /**
     * 通知所有设备更新监听器检查该设备的更新
     * 
     * @param dev
     */
    public void notifyDeviceCheckUpdate(final Device dev) {
        VLog.d(TAG, "notifyDeviceCheckUpdate");
        // Runs the listeners on a new VRunnable thread, so the caller does not wait for them. A
        // listener that throws is logged, and the remaining listeners are still called.
        new VRunnable("start_check_device_udpate") {
            @Override
            public void vrun() {
                for (IDeviceUpdateListener item : deviceUpdateListeners) {
                    try {
                        item.checkDeviceUpdate(dev);
                    } catch (Exception e) {
                        VLog.e(TAG, e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void unRegisterDeviceStateListener(IDeviceStateListener lsn) {
        if (lsn == null) {
            return;
        }
        devStateListeners.remove(lsn);
    }
    
    /**
     * 添加设备时的连接流程
     */
    public int connectToDevWhenAdd(Device device) {
    	// uCode is reset first so it carries only this attempt's code; the failures below set it
    	// before returning.
    	device.uCode = 0;
        // A non-zero code from the third-party Wi-Fi check stops the add before any command
        // reaches the camera.
        int checkCode = IOVWifiUtils.getThirdPartyWifi(device);
        if (checkCode != 0) {
        	device.uCode = checkCode;
            return checkCode;
        }
        
        // Sets mfgr, model and API type. Only CONN_DEV_NOT_SUPPORT stops the add; other non-zero
        // codes go on with the fallback type that initDevGeneralType set.
        int faultNo = initDevGeneralType(device);
        if (ErrCode.CONN_DEV_NOT_SUPPORT == faultNo) {
        	device.uCode = 131842;
            return faultNo;
        }

        // A login session is negotiated before any further command in this flow.
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_LOGIN_SESSION_REQ, null);
        faultNo = rsp.faultNo;
        if (faultNo != 0) {
            VLog.v(TAG, "get session failed.");
            device.uCode = 131330;
            return faultNo;
        }

        // NPD-API cameras get the version and update-source commands instead of the base-info
        // query, and faultNo comes from the version call. Other cameras run getDevBaseInfo, which
        // also pushes date and time.
        if (device.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
            rsp = getVersion(device);
            faultNo = rsp.faultNo;
            rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_QUERY_UPDATE_SOURCE, null);
        }
        else {
            faultNo = getDevBaseInfo(device);
        }
        if (faultNo != 0) {
            VLog.e(TAG, "get device:" + device.deviceName + " base info failed.");
            device.uCode = 131331;
            return faultNo;
        }

        // A camera that answered but is flagged as not legal is refused with DEV_LEGAL_ERR.
        if (!device.isLegal) {
        	device.uCode = 131841;
            VLog.e(TAG, "get device:" + device.deviceName + " isLegal failed.");
            return ErrCode.DEV_LEGAL_ERR;
        }
        
        rsp = getVersion(device);
        // The camera is saved as disconnected, and its auto-download flags are copied from the
        // current config.
        device.isConnected = false;
        if (faultNo == 0) {  
        	device.isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
        	device.isAutoDownImage = AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
        	device.isAutoDownVideo = AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        	
            // Car builds keep a single camera. Every stored device is deleted from the DAO and the
            // list is cleared before the new one is added.
            if (GlobalConfig.isCarVersion()) {
				for (Device dev : deviceList) {
					devDao.deleteDeviceByBSSID(dev.bssid);
				}
				deviceList.clear();
            }
            
            // An equal device already in the list is replaced rather than added twice, and its DAO
            // row is deleted by bssid before the insert.
            if (deviceList.contains(device)) {
                deviceList.remove(device);
                devDao.deleteDeviceByBSSID(device.bssid);
            }
            deviceList.add(device);
            devDao.insert(device, true);
            
            // The list is re-sorted and message 262149 is sent before connecting, so observers see
            // the new device even if the connect then fails.
            doSortDevs(deviceList);
            VLog.v(TAG, "add device " + device.ssid + ", set isAutoDown: " + device.isAutoDown);
            device.isFirstAdded = true;
            notifyMessage(262149, device);
            
            // Connects at level 0 with session and base-info checks and not silently. A non-zero
            // result is returned as is, and the device stays saved.
            faultNo = DeviceRouterService.getInstance().connectDev(device, 0, true, true, false);
            if (faultNo != 0) {
                return faultNo;
            }
            
        }
        return 0;
    }

    /**
     * 通过DeviceRouterService连接设备
     * 
     * @param dev
     * @param loginLevel 0为creator, 1-15 分别为1-15级
     * @param isSilent 是否静默连接
     * @return
     */
    public int connectToDev(Device dev, int loginLevel, boolean isSilent) {
        // Synchronizing on the Device object serializes connects for that same instance, and it
        // also excludes any other code that locks on the device.
        synchronized (dev) {
            AppLib.getInstance().fcMgr.updateData("link");
            return DeviceRouterService.getInstance().connectDev(dev, loginLevel, true, true, isSilent);
        }
    }

    /**
     * @param dev
     * @param loginLevel
     * @param checkSession 是否先进行session协商
     * @param checkBaseInfo 是否获取设备基本信息
     * @param isSilent 是否静默连接
     * @return
     */
    public int connectDev(Device dev, int loginLevel, boolean checkSession, boolean checkBaseInfo, boolean isSilent) {
        // Post-cam devices are reported as success at once, without sending a command.
        if (dev.isPostCamDev()) {
            return 0;
        }
        AppLib.getInstance().fcMgr.updateData("link");
        // Every attempt turns auto-reconnect on; only a SERVER_REJECTEE_LOGIN answer to the auth
        // command turns it off below.
        dev.isNeedAutoReConn = true;
        dev.loginLevel = loginLevel;
        dev.uCode = 0;
        //下载相机日志
        deviceAssistMgr.downloadCameraLogs(dev);
        //如果设备已连接且不是以creator登录则直接返回成功
        if (loginLevel > 0) {
            // Only non-creator levels (1-15) take this shortcut. Level 0 always runs the full
            // login, even on a device that is already connected.
            if (dev.isConnected) {
                return 0;
            }
        }
        //如果切换设备了则认为之前的设备断开连接了
        if (curConnectDev != null && !isSilent) {
            // A non-silent connect first runs the disconnect path for the current device, which
            // logs it out and notifies listeners. Silent connects, which deviceConnected treats as
            // sub-device logins, leave the current device in place.
            deviceDisconnected(curConnectDev);
        }
        
        int faultNo;
        if (checkSession) {
            RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null);
            faultNo = rsp.faultNo;
            if (faultNo != 0) {
                VLog.v(TAG, "get session failed.");
                if (!isSilent) {
                    notifyMessage(262148, dev);
                }
                dev.uCode = 131330;
                return faultNo;
            }
        }

        // After a successful auth, a silent login also refreshes the auto-download flags from the
        // config, and deviceConnected's result becomes the return value.
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_AUTH, null);
        faultNo = rsp.faultNo;
        if (faultNo == 0) {
        	rsp = getVersion(dev);
        	if (isSilent) {
        		dev.isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
        	    dev.isAutoDownImage = AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
        	    dev.isAutoDownVideo = AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        	}
            faultNo = deviceConnected(dev, checkBaseInfo, isSilent);
        } else {
            if (faultNo == ErrCode.SERVER_REJECTEE_LOGIN) {
                dev.isNeedAutoReConn = false;
            }
            VLog.w(TAG, "auth falied.");
            if (!isSilent) {
                notifyMessage(262148, dev);
            }
            dev.uCode = 131332;
        }
        return faultNo;
    }

    /**
     * 判断是否为允许wifi_头连接的定制机型
     * @param dev
     * @return
     */
    public boolean isTUHUAndBaojunDevice(Device dev) {
        // Compares the model exactly and case-sensitively against five names. deviceConnected
        // refuses a camera found under the wifi_ SSID head unless its model is one of these.
        if (dev.model.equals("BelteTix_BAOJUN")
                || dev.model.equals("BelteTix miniONE_BAOJUN")
                || dev.model.equals("DDPMN0400")
                || dev.model.equals("BelteTix mix3_DT8")
                || dev.model.equals("BelteTix miniONE_nightvision_DT7")) {
            return true;
        }
        return false;
    }
    
    /**
     * isSubDevLogin carries connectDev's isSilent flag. A base-info failure only sets uCode and
     * carries on, so the returned code then comes from the capability negotiation step.
     */
    private int deviceConnected(Device dev, boolean checkBaseInfo, boolean isSubDevLogin) {
        int faultNo;
        // 获取基本信息
        if (checkBaseInfo) {
            faultNo = getDevBaseInfo(dev);
            if (faultNo != 0) {
                VLog.e(TAG, "get device:" + dev.deviceName + " base info failed.");
                dev.uCode = 131331;
            } else if (!dev.isLegal) {
                dev.uCode = 131841;
                return ErrCode.DEV_LEGAL_ERR;
            }
        }

        //非定制机型的wifi_头设备限制连接
        if ("wifi_".equalsIgnoreCase(dev.filtedWifiHead) && !isTUHUAndBaojunDevice(dev)) {
            VLog.v(TAG, "非途虎、宝骏机型的wifi_头机子限制连接!!!");
            dev.uCode = 65809;
            return 65809;
        }
        
        // For IOV-prefixed SSIDs, the auth query must succeed; after it does, the DAO row stored
        // under thirdDeviceBssid is deleted.
        if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
            faultNo = getDevieAuthQuery(dev);
            if (faultNo != 0) {
                VLog.e(TAG, "get device:" + dev.deviceName + " getDevieAuthQuery failed.");
                dev.uCode = 131329;
                return dev.uCode;
            }
            devDao.deleteDeviceByBSSID(dev.thirdDeviceBssid);
        }
        // 与设备协商能力级
        if (!deviceCapNegotiation(dev)) {
            VLog.w(TAG, "device Cap Negotiation failed.");
            faultNo = ErrCode.DEV_CAPNEGOTIATION_FAILED;
            if (dev.capacity != null) {
                VLog.w(TAG, "" + dev.capacity.toString());
            }
            dev.uCode = 131333;
        } else {
        	// On success, the access time is taken from the user manager's server time and saved
        	// by bssid before isConnected is set.
        	faultNo = 0;
            dev.lastAccessDate = AppLib.getInstance().userMgr.getServerTime();
            devDao.updateByBssid(dev);
            dev.isConnected = true;
            if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
                RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_AR_STATE, null);
            }
            // Resource statistics start fresh on each connection.
            dev.resStatis = new RemoteResStatis();

            // 统计连接设备的数量
            StatisticConstant.STATISTIC_COUNT_INFO eventCountInfo = StatisticConstant.STATISTIC_COUNT_INFO.CAMERA_CONNECT_COUNT;
            // The statistic name includes the model, so connects are counted per model. The enum
            // constant is shared, so its name is overwritten on every connect.
            eventCountInfo.setStatisticName("cameraConnectCount_" + dev.model);
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(eventCountInfo));

            // A sub-device login only notifies the parent with 265220 and does not become the
            // current device. A main login clears isLastLogin on all devices and makes this one
            // current. It then calls firstListener, then secondListener, and then sends message
            // 263425.
            if (isSubDevLogin) {
                //说明是副机连接成功
                notifyMessage(265220, dev.getParentDev());
            } else {
                List<Device> devList = deviceList;
                for (Device tmpDev : devList) {
                    tmpDev.isLastLogin = false;
                }
                setCurConnectDev(dev);
                dev.isLastLogin = true;
                if (firstListener != null) {
                    firstListener.connected(dev);
                }
                if (secondListener != null) {
                    secondListener.connected(dev);
                }
                notifyMessage(263425, dev);
            }

            setDisplayMode(dev);
            queryBaseParams(dev);
            // 在连接成功后,查看能够获取到相机的最大连接数量
            getWifiCapacity(dev);
            updateAdasFunction();
            // The long run of state queries happens on a pool thread, and the registered state
            // listeners are called from there once those queries are done.
            VThreadPool.start(new VRunnable("asyn_prepare_data_thread") {
                @Override
                public void vrun() {
                    queryDeviceState(dev, isSubDevLogin);
                }
            });

            // 配对设备相关逻辑
            if (dev.isSupportAssociated() && !isSubDevLogin) {
                // For a main login of a pairable camera, Wi-Fi network info is read first. For a
                // paired camera, the role/position query then picks the camera to operate.
                // Position 1 (front) selects this camera unless it is already the parent's
                // connected member. Position 2 selects the slave when one exists and switching is
                // supported.
                getWifiNetWorkInfo(dev);
                if (dev.isAssociated()) {
                    RspMsg rspMsg = getAssociatedRelationShip(dev);
                    if (rspMsg.faultNo == 0) {
                        VLog.v(TAG, "dev.params.layAside = " + dev.params.layAside);
                        if (dev.params.layAside == 1) {
                            if (!dev.getCurConnectDev().equals(dev)) {
                                dev.setCurOprDev(dev);
                            }
                        }else if (dev.params.layAside == 2) {
                            VLog.v(TAG, "dev.getSlaveDev() != null : " + (dev.getSlaveDev() != null) + ", dev.isSupportSwitch() = "
                                    + dev.isSupportSwitch());
                            if (dev.getSlaveDev() != null && dev.isSupportSwitch() && !dev.getCurConnectDev().equals(dev.getSlaveDev())) {
                                dev.setCurOprDev(dev.getSlaveDev());
                            }
                        }
                    }
                }
            }

            getPostpositiveCameraInfo(dev);

        }

        return faultNo;
    }
    
    private void downloadIpsData(Device dev) {
        // supportIpsShow is 1 when queryBaseParams read ips_mgr_switch as on.
        if (1 == dev.supportIpsShow) {
            deviceAssistMgr.downloadIpsData(dev);
        }
    }

    private void setDisplayMode(Device dev) {
        // In full-screen phone mode the camera's display_mode is set to 0; otherwise nothing is
        // sent.
        if (PhoneMgr.IS_FULL_SCREEN) {
            GeneralParam param = new GeneralParam();
            param.intParam.put("display_mode", 0);
            generalSaveParams(dev, param);
        }
    }
    
    /*查询adas功能，已开启时下发开启指令*/
    private void updateAdasFunction() {
        // Queries the ADAS state first, then sends the open command with the current HiCar mode,
        // but only when adasFunction is non-zero.
        HicarCtrlCmd.queryAdasFunction();
        if (HicarAdasMgr.getInstance().adasFunction != 0) {
            HicarCtrlCmd.sendAdasOpen(HicarServiceMgr.isHiCarMode);
        }
    }

    private void queryDeviceState(final Device dev, boolean isSubDevLogin) {
        // Runs on a pool thread after login, and most query results are ignored here. SIM state,
        // SIM flow and 4G status are queried on a further pool thread, so they do not hold up the
        // rest of the sequence.
        devDao.updateLastLoginByBssid(dev);

        RspMsg rsp;
        // 更新流量信息
        getNetDataInfo(dev);

        VThreadPool.start(new VRunnable("asyn_sim_card"){
            @Override
            public void vrun() {
                getSimCardState(dev);
                setSimCardState(dev);

                getSimCardFlow(dev);
                get4gCameraWorkingStatus(dev);
            }});

        // 查询相机当前运行时间
        queryDeviceRunTime(dev);

        // 查询流媒体模式
        AppLib.getInstance().liveMgr.liveModeQuery();

        // 告诉设备我的logon信息
        setLogonInfo(dev);

        // 查询所有录像信息
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);

        // 下载设备日志
        if (dev.isNedDownEquipLog()) {
            deviceAssistMgr.downLoadEquipLogs(dev);
        }
        // 获取录像状态
        queryRecordStatus(dev);

        queryDeviceTrackInfo(dev);

        // 获取模块状态
        rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_MODULE_STATE, null);

        // LiteOS cameras skip the test date, the GPS/G-sensor refresh and the almanac sync.
        if (!VerConstant.isLiteOsPlatform(dev)) {
            // 获取测试日期
            getDevTestDate(dev);
        }

        if (!VerConstant.isLiteOsPlatform(dev)) {
            // 获取GPS与G-Sensor刷新信息
            queryGpsAndGsensorRefresh(dev);
        }

        VLog.d(TAG, "dev.isFirstAdded:" + dev.isFirstAdded);
        // 首次连接成功
        if (dev.isFirstAdded) {
            // connectToDevWhenAdd and addBleDevice set isFirstAdded; this method does not clear
            // it.
            notifyMessage(263172, dev);
        }

        // 查询停车录影事件
        rsp = getDevParkingEventList(dev);
        // The parking event list is cleared only after it was read. A failed clear is retried
        // once, and the result of the retry is not checked.
        if (rsp.faultNo == 0) {
            // 清理停车录影事件
            rsp = clearDevParkingEventList(dev);
            if (rsp.faultNo != 0) {
                clearDevParkingEventList(dev);
            }
        }
        // 询问是否连接ACC
        rsp = isConnectACC(dev);

        // 同步GPS星历
        if (!VerConstant.isLiteOsPlatform(dev)) {
            synGpsStarAlmanac(dev);
        }

        // Registered listeners hear of the connect only for main logins, and only if the device is
        // still connected once these queries are done. A listener that throws is logged, and the
        // others still run.
        if (!isSubDevLogin) {
            if (dev.isConnected) {
                synchronized (devStateListeners) {
                    for (IDeviceStateListener item : devStateListeners) {
                        try {
                            item.connected(dev);
                        } catch (Exception e) {
                            VLog.e(TAG, "============Must repair==================" + item.getClass().getSimpleName() + " IDeviceStateListener.connected()\n" + dev, e);
                        }
                    }
                }
            }
        }

        //关联副机连接成功
        if (dev.isAssociaChildSelf()) {
            // A child of a pair re-reads its role and position. If checkDeviceIsReset finds a
            // reset camera, the stored front/main records are applied again; that check reads
            // curConnectDev.
            VLog.d(TAG, "dev.isAssociaChildSelf():" + dev.isAssociaChildSelf() + "  checkDeviceIsReset():"+ checkDeviceIsReset());
            // 配对设备相关逻辑
            getAssociatedRelationShip(dev);
            if (checkDeviceIsReset()) {
                checkFrontandRelationship();
            }
        }
    }

    /** 检测相机是否重置 */
    private boolean checkDeviceIsReset() {
        // Checks the current device and its associated devices. In an all-M6Plus pair, a camera
        // counts as reset when both layAside and relationShip are 0; in other pairs, layAside 0
        // alone counts. Example: a camera with layAside 0 and relationShip 1 counts as reset in a
        // mixed pair but not in an all-M6Plus pair.
        boolean toReset = false;
        List<Device> devlist = getDoubleDevs();
        boolean isAllM6p = judgeDevsIsAllType("BelteTix M6Plus", devlist);
        VLog.i(TAG, "isAllM6p:" + isAllM6p);
        if (isAllM6p) { //关系和位置都为0时,需要重置
            for (Device dev : devlist) {
                if (dev.params.layAside == 0 && dev.params.relationShip == 0) {
                    toReset = true;
                    break;
                }
            }
        } else { //多设备
            for (Device dev : devlist) {
                if (dev.params.layAside == 0) { //位置为0表示被重置
                    toReset = true;
                    break;
                }
            }
        }
        return toReset;
    }

    /** 获取当前连接设备及其关联设备 */
    private List<Device> getDoubleDevs() {
        // curConnectDev must be non-null. The list starts with it, followed by its associated
        // devices.
        List<Device> list = new ArrayList<>();
        list.add(curConnectDev);
        list.addAll(curConnectDev.associationdevList);
        return list;
    }

    /**
     * 关系及位置
     */
    public void checkFrontandRelationship() {
        // Reads the pair keys saved in VParams, and does nothing when no front record is stored.
        // For an all-M6Plus pair it only sends 265477 when the connected camera is not the stored
        // main one. For other pairs it writes forward or backside to every camera.
        VLog.d(TAG, "checkFrontandRelationship");
        //获取本地记录的前后位置
        Set<String> locationSets = (Set<String>) VParams.getParam("associated_device_front_tagset", new HashSet<String>());
        List<Device> allList = getDoubleDevs();
        Device frontDevice = getDeviceFromSets(allList, locationSets);
        if (frontDevice == null) {
            return;
        }
        VLog.v(TAG, frontDevice.model +"  frontDevice.bssid:" + frontDevice.bssid);
        //判断设备位置 key=bssid/bssid
        boolean allM6p = judgeDevsIsAllType("BelteTix M6Plus", allList);
        if (allM6p) {
            Set<String> relationSet = (Set<String>) VParams.getParam("associated_device_main_tagset", new HashSet<String>());
            Device mainDevice = getDeviceFromSets(allList, relationSet);
            if (mainDevice == null) {
                return;
            }
            if (!curConnectDev.bssid.equals(mainDevice.bssid)) { // 当前连接设备不是记录中的主机
                notifyMessage(265477,null);
            }

        } else { //多设备
            VLog.d(TAG, "setDeviceLocation");
            setDeviceLocation(allList,frontDevice);
        }
    }

    /***
     * 在本地记录中找到设备位置/配对信息
     * 
     * @param allList
     * @param locationSets
     * @return
     */
    public Device getDeviceFromSets(List<Device> allList, Set<String> locationSets) {
        // Keys are two bssids joined by a slash with the recorded device first, and both orders of
        // the current pair are tried. Example: current bssid aa and associate bb; a stored bb/aa
        // returns the device whose bssid is bb. Only the first associated device is used, so the
        // current device needs at least one. The result is null if no key matches or no listed
        // device has that bssid.
        Device frontDevice;

        String first = curConnectDev.bssid + "/" +curConnectDev.associationdevList.get(0).bssid;
        String second = curConnectDev.associationdevList.get(0).bssid+ "/" +curConnectDev.bssid;
        String frontKey;
        if (locationSets.contains(first)) {
            frontKey = first;
        } else if (locationSets.contains(second)) {
            frontKey = second;
        } else {
            return null;
        }
        String frontBessid = frontKey.substring(0, frontKey.indexOf("/"));

        frontDevice = null;
        for (Device dev : allList) {
            if (dev.bssid.equals(frontBessid)) {
                frontDevice = dev;
                break;
            }
        }
        return frontDevice;
    }

    /**
     * Reapplies the stored position, then the stored role, then reboots every camera. It stops at
     * the first step that fails, and a missing stored record makes its step return false.
     */
    public boolean setM6PRelationAndLocationReboot() {
        List<Device> allList = getDoubleDevs();

        Set<String> locationSets = (Set<String>) VParams.getParam("associated_device_front_tagset", new HashSet<String>());
        Device frontDevice = getDeviceFromSets(allList, locationSets);

        Set<String> relationSet = (Set<String>) VParams.getParam("associated_device_main_tagset", new HashSet<String>());
        Device mainDevice = getDeviceFromSets(allList, relationSet);

        if (setDeviceLocation(allList, frontDevice)) {
            if (setDevicerRelationship(allList, mainDevice)) {
                return setDeviceReboot(allList);
            }
        }
        return false;
    }
    
    /**
     * Each camera gets one retry. The first camera that still fails ends the loop with false, so
     * the cameras after it are not rebooted.
     */
    private boolean setDeviceReboot(List<Device> allList) {
        for (Device dev : allList) {
            RspMsg rsp = reBootCamera(dev);
            if (rsp.faultNo != 0) {
                rsp = reBootCamera(dev);
            }
            if (rsp.faultNo != 0) {
                return false;
            }
        }
        return true;
    }

    /***
     * 判断设备是否全部为指定机型
     * 
     * @param typeName : 设备机型(如"BelteTix M6Plus")
     * @param allList : 设备列表
     * @return
     */
    public boolean judgeDevsIsAllType(String typeName, List<Device> allList) {
        // Compares the model normalized by VerConstant.modeMatchMethod. An empty list returns
        // true.
        for (Device dev : allList) {
            String model = VerConstant.modeMatchMethod(dev.model);
            if (!typeName.equals(model)) {
                return false;
            }
        }
        return true;
    }

    /***
     * 设置设备前后位置
     * 
     * @param allList 设备配对集合
     * @param frontDevice 配对中的前面的机器
     * @return
     */
    public boolean setDeviceLocation(List<Device> allList, Device frontDevice) {
        // Sends forward to the front device and backside to every other device. The first failed
        // save returns false and leaves curFrontDev unchanged. The position is not written to
        // VParams here.
        if (frontDevice == null || allList == null || allList.size() == 0) {
            return false;
        }
        for (Device dev : allList) {
            String pos = frontDevice.equals(dev) ? "forward" : "backside";
            if (setAssFrontOrBackCarmera(dev, pos).faultNo != 0 ) {
                return false;
            }
        }
        setCurFrontDev(frontDevice);
        return true;
    }

    /***
     * 设置设备主从配对关系
     * 
     * @param allList 设备配对集合
     * @param mainDevice 配对中的主机
     * @return
     */
    public boolean setDevicerRelationship(List<Device> allList, Device mainDevice) {
        // Sends master or slave to each camera, in the same way as setDeviceLocation. The key
        // saved in the main tag set is mainBssid/otherBssid using the first other device, or the
        // main bssid alone when the list holds only the main device. getDeviceFromSets later reads
        // the part before the slash. This method only adds keys; it never removes any.
        if (mainDevice == null || allList == null || allList.size() == 0) {
            return false;
        }
        for (Device dev : allList) {
            String isMain = mainDevice.equals(dev) ? "master" : "slave";
            if (setAssMianOrAttachCarmera(dev, isMain).faultNo != 0) {
                return false;
            }
        }
        Set<String> sets =  (Set<String>) VParams.getParam("associated_device_main_tagset", null);
        if (sets == null) {
            sets = new HashSet<>();
        }
        String mainKey = mainDevice.bssid;
        for (Device dev : allList) {
            if (!mainDevice.equals(dev)) {
                mainKey = mainDevice.bssid + "/" + dev.bssid;
                break;
            }
        }
        sets.add(mainKey);
        VLog.v(TAG, "sets:" + sets.toString());
        VParams.putParam("associated_device_main_tagset", sets);
        return true;
    }

    public void deviceDisconnected(final Device dev) {
        if (dev == null) {
            VLog.i(TAG, "the device is not exist.");
            return;
        }
        VLog.v(TAG, "disconnect deviceName：" + dev.deviceName);
        WifiHandler wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
        // A logout is sent only to a router-type device (devType 2) or when the phone's Wi-Fi
        // still reaches the camera.
        if (dev.devType == 2 || wifiHandler != null && wifiHandler.isConnected(dev)) {
            logOutDev(dev);
        }
        dev.isOnArState = false;
        dev.isConnected = false;
        dev.eDogStatus = 0;
        dev.params.btnBattery = 0;
        dev.network = null;
        // Runtime state is reset on each associated device as well, and message 265220 goes out
        // with that device's parent.
        List<Device> associatedDevs = dev.associationdevList;
        for (Device assDev : associatedDevs) {
            assDev.isConnected = false;
            assDev.eDogStatus = 0;
            assDev.isOnLine = false;
            assDev.params.btnBattery = 0;
            assDev.network = null;

            // 设备属性相应改变
            AppLib.getInstance().devMgr.notifyMessage(265220, assDev.getParentDev());
        }
        VLog.v(TAG, "deviceDisconnected curConnectDev : " + (curConnectDev != null ? curConnectDev.deviceName : "null" ));
        // curConnectDev is cleared only when the disconnected device is the current one.
        if (curConnectDev != null && curConnectDev.equals(dev)) {
            setCurConnectDev(null);
        }

        // firstListener and secondListener are always told. The registered list is walked only
        // while dev stays disconnected, so a reconnect from another thread stops the remaining
        // calls.
        synchronized (devStateListeners) {
            if (firstListener != null) {
                firstListener.disconnected(dev);
            }
            if (secondListener != null) {
                secondListener.disconnected(dev);
            }
            for (IDeviceStateListener item : devStateListeners) {
                try {
                    if (!dev.isConnected) {
                        item.disconnected(dev);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    VLog.e(TAG, "============Must repair==================" + item.getClass().getSimpleName()
                            + " IDeviceStateListener.disconnected()\n" + dev, e);
                }
            }
        }
        notifyMessage(263426, dev);
    }

    // 初始化设备类型
    public int initDevGeneralType(Device dev) {
        int faultNo;
        // In Custom_DOD mode the type query is skipped and faultNo is -1, so the fallback always
        // applies there. On any failure the device takes the VYOU_WIFI_NOR maker, model and API
        // type with devType 1. Custom_DOD then refuses any device whose API type is not NPD.
        // Router devices (devType 2) also get a router status query. At the end devApiType is
        // recomputed from mfgr and model.
        if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD) {
            faultNo = -1;
        } else {
            RspMsg rsp = getDevGeneralType(dev);
            faultNo = rsp.faultNo;
        }
        if (faultNo != 0) { // 如果获取不了设备类型，则以NorVWifi方式连接设备
            dev.mfgr = ManufacturerEnum.VYOU_WIFI_NOR.mfgr;
            dev.devType = 1;
            dev.model = ManufacturerEnum.VYOU_WIFI_NOR.model;
            dev.devApiType = ManufacturerEnum.VYOU_WIFI_NOR.apitType;
        }
        if (dev.devApiType != DevApiTypeMgr.API_TYPE_NPD
                && GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD) {
            return ErrCode.CONN_DEV_NOT_SUPPORT;
        }
        if (dev.devType == 2) {
            getRouterStatus(dev);
        }
        dev.devApiType = ManufacturerEnum.getInfo(dev.mfgr, dev.model).apitType;
        return faultNo;
    }

    public boolean isSupportGps() {
        for (Device dev : deviceList) {
            if (dev.isSupportGps) {
                return true;
            }
        }
        return false;
    }

    /**
     * session过期后重新鉴权
     *
     * @param dev 设备
     * @param loginLevel
     * @param isSilent 是否静默处理
     * @return
     */
    public int reAuthOnSessionTimeOut(Device dev, int loginLevel, boolean isSilent) {
        // A non-silent call needs a device that the phone's Wi-Fi reaches; otherwise it returns
        // -1. Post-cam devices only refresh their base info and playback list, and always return
        // 0.
        RspMsg rsp;
        int faultNo;
        if (!isSilent) {
            WifiHandler wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
            if (dev == null || !wifiHandler.isConnected(dev)) {
                return -1;
            }
        }
        dev.loginLevel = loginLevel;
        if (dev.isPostCamDev()) {
            faultNo = getPostCamDevBaseInfo(dev);
            AppLib.getInstance().liveMgr.queryPlaybackList(dev);
            return 0;
        }

        IOVWifiUtils.getThirdPartyWifi(dev);

        // A failed session request is only logged. The auth attempt still runs and decides the
        // outcome.
        rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null);
        faultNo = rsp.faultNo;
        if (faultNo != 0) {
            VLog.v(TAG, "get session failed.");
        }

        rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_AUTH, null);
        faultNo = rsp.faultNo;
        if (faultNo != 0) {
            VLog.v(TAG, "authentication dev failed.");
            if (!isSilent) {
                notifyMessage(262148, dev);
            }
            return faultNo;
        }

        // For IOV-prefixed SSIDs the auth query result is not checked, and the device row is
        // updated through devMgr's DAO either way.
        if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
            getDevieAuthQuery(dev);
            // 更新数据库
            AppLib.getInstance().devMgr.devDao.update(dev);
        }

        dev.resStatis = new RemoteResStatis();
        faultNo = getDevBaseInfo(dev);
        if (faultNo != 0) {
            VLog.e(TAG, "get device base info failed.");
            if (!isSilent) {
                notifyMessage(262148, dev);
            }
            return faultNo;
        }
        
        // 获取回放列表
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        // 获取录像状态
        queryRecordStatus(dev);
        // Only non-silent calls refresh the local file list, the update manager and the Wi-Fi
        // network info. Message 143369 is sent in both cases.
        if (!isSilent) {
            // 更新文件列表
            AppLib.getInstance().localResMgr.connected(dev);
            // 升级管理
            AppLib.getInstance().updateMgr.connected(dev);
            getWifiNetWorkInfo(dev);
        }

        AppLib.getInstance().devMgr.notifyMessage(143369, null);

        return faultNo;
    }

    public Device getDevByUuid(String uuid) {
        for (Device dev : deviceList) {
            if (dev.devUuid != null && dev.devUuid.equals(uuid)) {
                return dev;
            }
        }
        return null;
    }

    /** 优先uuid与bssid都匹配，其次只匹配uuid，最后只匹配bssid */
    public Device getDevByUuidAndBssid(String uuid, String bssid) {
        // The three passes set the priority, and null arguments match nothing. Example: with X
        // (uuid u, bssid b1) and Y (uuid u, bssid b2), asking for (u, b2) returns Y, and asking
        // for (u, b3) returns X as the first uuid match.
        for (Device dev : deviceList) {
            if (dev.devUuid != null && dev.bssid != null && dev.devUuid.equals(uuid) && dev.bssid.equals(bssid)) {
                return dev;
            }
        }
        for (Device dev : deviceList) {
            if (dev.devUuid != null && dev.devUuid.equals(uuid)) {
                return dev;
            }
        }
        for (Device dev : deviceList) {
            if (dev.bssid != null && dev.bssid.equals(bssid)) {
                return dev;
            }
        }
        return null;
    }

    public boolean forceUpdateDeviceConnected(String uuid, String bssid) {
        // Uses the same three-pass priority as getDevByUuidAndBssid. The first match is marked
        // connected and stored back at its index. Only isConnected changes: there is no login, no
        // curConnectDev change and no listener call.
        for (int i = 0; i < deviceList.size(); i++) {
            Device dev = deviceList.get(i);
            if (dev.devUuid != null && dev.bssid != null && dev.devUuid.equals(uuid) && dev.bssid.equals(bssid)) {
                dev.isConnected = true;
                deviceList.set(i, dev);
                return true;
            }
        }
        for (int i = 0; i < deviceList.size(); i++) {
            Device dev = deviceList.get(i);
            if (dev.devUuid != null && dev.devUuid.equals(uuid)) {
                dev.isConnected = true;
                deviceList.set(i, dev);
                return true;
            }
        }
        for (int i = 0; i < deviceList.size(); i++) {
            Device dev = deviceList.get(i);
            if (dev.bssid != null && dev.bssid.equals(bssid)) {
                dev.isConnected = true;
                deviceList.set(i, dev);
                return true;
            }
        }
        return false;
    }

    public List<Device> getFilterPostDeviceList() {
        return getFilterPostDeviceList(getDevs());
    }

    public List<Device> getFilterPostDeviceList(List<Device> devs) {
        // devType 3 devices are kept before any other check is made.
        List<Device> tmpDevs = new ArrayList<Device>();
        tmpDevs.addAll(devs);
        List<Device> filterDevs = new ArrayList<Device>();
        for (Device device : tmpDevs) {
            if (device.devType == 3) {
                filterDevs.add(device);
                continue;
            }
            // This skips associated devices that have a parent, devices with an empty ssid,
            // rear-camera ssids and the "BelteTix T1" model.
            if (device.isAssociated() && (!device.isAssociated() || device.getParentDev() != null)
                    || StringUtils.isEmpty(device.ssid) || device.ssid.endsWith("_ddp_rear")
                    || device.model.equals("BelteTix T1")) {
                continue;
            }
            filterDevs.add(device);
        }
        VLog.v(TAG, "after filter device list = " + filterDevs);
        return filterDevs;
    }

    public Device getLastLoginDev() {
        // deviceConnected sets isLastLogin on the last main login, and the first match in list
        // order is returned.
        for (Device dev : deviceList) {
            if (dev.isLastLogin) {
                return dev;
            }
        }
        return null;
    }

    public HashSet<String> getModels() {
        HashSet<String> models = new HashSet<String>();
        for (Device dev : deviceList) {
            models.add(dev.model);
        }
        return models;
    }

    public String getUuidByBssidFlag(String bssidFlag) {
        // bssidFlag is compared with FileUtils.forceTrimFileName of each bssid, the same form
        // getDevLogName looks for in file names. A null flag gives null.
        if (bssidFlag == null) {
            return null;
        }
        for (Device dev : deviceList) {
            if (dev.bssid != null && bssidFlag.equals(FileUtils.forceTrimFileName(dev.bssid))) {
                return dev.devUuid;
            }
        }
        return null;
    }

    public Device getDevByBssidFlag(String bssidFlag) {
        if (bssidFlag == null) {
            return null;
        }
        for (Device dev : deviceList) {
            if (dev.bssid != null && bssidFlag.equals(FileUtils.forceTrimFileName(dev.bssid))) {
                return dev;
            }
        }
        return null;
    }

    public Device getDevByBSSID(String bssid) {
        if (bssid == null) {
            return null;
        }
        for (Device dev : deviceList) {
            if (dev.bssid != null && dev.bssid.equals(bssid)) {
                return dev;
            }
        }
        return null;
    }

    public Device getDevBySSID(String ssid) {
        if (ssid == null) {
            return null;
        }
        for (Device dev : deviceList) {
            if (dev.ssid != null && dev.ssid.equals(ssid)) {
                return dev;
            }
        }
        return null;
    }

    public void logOutDev(Device dev) {
        // Sends logout, then recurses into the associated devices that are connected. The result
        // is only logged, so callers cannot tell whether the logout failed.
        if (RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGOUT, null).faultNo != 0) {
            VLog.v(TAG, "log out failed,dev:" + dev.deviceName + ", session:" + dev.session);
        } else {
            VLog.v(TAG, "log out ok,dev:" + dev.deviceName + ", session:" + dev.session);
        }
        // 同时登出已连接的关联设备
        for (Device assDev : dev.associationdevList) {
            if (assDev.isConnected) {
                logOutDev(assDev);
            }
        }
    }

    public int setRouterAuth(Device dev, WifiHandler.VWifi wifi) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_ROUTER_AUTH_SET, wifi).faultNo;
    }

    public int getRouterStatus(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_ROUTER_STATUS_QUERY, null).faultNo;
    }

    public int getDevBaseInfo(Device dev) {
        // Date and time are pushed before the base-info query. The update-source and SIM state
        // commands follow, and their results are ignored. If the device then fails isValid, 131841
        // is returned and also written into uCode and into the response.
        synDateTime2Device(dev);
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null);
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_UPDATE_SOURCE, null);
        getSimCardState(dev);
        if (!dev.isValid()) {
            VLog.e(TAG, "isValid device:" + dev.toString());
            dev.uCode = 131841;
            rsp.faultNo = 131841;
            return 131841;
        }
        return rsp.faultNo;
    }

    public int getPostCamDevBaseInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_POST_CAM_BASE_INFO, null).faultNo;
    }

    public boolean deviceCapNegotiation(Device dev) {
        // The camera's capability is queried first. The device's own capacity object is then sent
        // back through liveMgr with curStreamType set to 0. The method returns true only when both
        // steps succeed.
        int faultNo = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_VIDEO_CAP_REQ, null).faultNo;
        boolean isSuccess = false;
        if (faultNo == 0) {
            DeviceCap appCap = getAppCap(dev);
            if (AppLib.getInstance().liveMgr.setDeviceCapacity(dev, appCap).faultNo != 0) {
                VLog.w(TAG, "set capacity failed:" + appCap.toString());
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private DeviceCap getAppCap(Device dev) {
        // Changes and returns dev.capacity itself, so the stream type change stays on the device.
        // capacity must be non-null.
        DeviceCap capacity = dev.capacity;
        capacity.curStreamType = 0;
        return capacity;
    }

    public void queryRecordStatus(Device dev) {
        // VYOU cameras answer a general parameter query; record_status on becomes isStarted, which
        // is broadcast as 264449. NPD cameras get a dedicated command. Other API types get
        // nothing.
        if (dev.devApiType == DevApiTypeMgr.API_TYPE_VYOU) {
            RspMsg rsp = generalQueryParams(dev, new String[]{"record_status", "ifcan_set_eventTime"});
            if (rsp.faultNo == 0) {
                JSONObject result = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rsp).jsonRstData);
                dev.recordInfo.isStarted = JsonUtils.turn2Boolean(result, "record_status", "on");
                dev.params.ifcan_set_eventTime = result.optInt("ifcan_set_eventTime");
                notifyMessage(264449, Boolean.valueOf(dev.recordInfo.isStarted));
            }
        } else if (dev.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_RECORD_STATUS_QUERY, null);
        }
    }

    public void queryBaseParams(Device dev) {
        // Only VYOU cameras are queried. String answers map to codes through parallel arrays; for
        // example, image_quality middle gives 1 and video_codec h264 gives 2.
        if (dev.devApiType == DevApiTypeMgr.API_TYPE_VYOU) {
            RspMsg rsp = generalQueryParams(dev,
                    new String[]{"image_quality", "video_download_mode", "tar_download_mode", "video_codec",
                    "record_resolution", "event_before_time", "event_after_time", "wdr_enable", "mic_switch",
                    "display_mode", "supportOneKeyReport", "supportCloudAlbum", "auto_upload", "ips_mgr_switch", "fm_channel"});
            if (rsp.faultNo == 0) {
                JSONObject result = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rsp).jsonRstData);
                VLog.v(TAG, "queryBaseParams" + result.toString());
                DeviceParamInfo params = dev.params;
                params.graphicQC = JsonUtils.turnString2Int(result, "image_quality",
                        new String[]{"high", "middle", "low"}, new int[]{0, 1, 2});
                params.video_download_mode = JsonUtils.turnString2Int(result, "video_download_mode",
                        new String[]{"na", "single", "cut"}, new int[]{0, 1, 2});
                params.tar_download_mode = JsonUtils.turnString2Int(result, "tar_download_mode",
                        new String[]{"na", "single", "tgz", "privateformat"}, new int[]{0, 1, 2, 3});
                params.video_codec = JsonUtils.turnString2Int(result, "video_codec", new String[]{"na", "h265", "h264"},
                        new int[]{0, 1, 2});
                dev.supportOneKeyReport = JsonUtils.turnString2Int(result, "supportOneKeyReport",
                        new String[]{"0", "1", "2"}, new int[]{0, 1, 2});
                if (!result.isNull("auto_upload")) {
                    params.cloudAlbumMode = JsonUtils.turnString2Int(result, "auto_upload",
                            new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                }
                // cloudAlbumMode keeps its earlier value when auto_upload is null. Mode 0 gives
                // supportCloudAlbum 2, and any other mode gives 1.
                if (params.cloudAlbumMode == 0) {
                    dev.supportCloudAlbum = 2;
                } else {
                    dev.supportCloudAlbum = 1;
                }
                params.setQueryQuality(result.optString("record_resolution"));
                params.eventBefore = result.optInt("event_before_time");
                params.eventAfter = result.optInt("event_after_time");
                params.isOpenMIC = JsonUtils.turn2Boolean(result, "mic_switch", "on");
                params.displayMode = result.optInt("display_mode");
                // fm_channel is in tenths of MHz, as the FM screen saves it (885 is 88.5)
                if (result.has("fm_channel")) {
                    params.fmChannel = result.optInt("fm_channel") / 10f;
                }
                dev.supportIpsShow = JsonUtils.turnString2Int(result, "ips_mgr_switch",
                        new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                VLog.v(TAG, "queryBaseParams:" + result.toString());
            }
        }
    }

    public void synDateTime2Device(Device dev) {
        // Date and time are separate commands. Only the time result is checked, and only for the
        // log.
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_DATE, null);
        if (RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_TIME, null).faultNo != 0) {
            VLog.v(TAG, "synchro time to device fail.");
        } else {
            VLog.v(TAG, "synchro time to device success.");
        }
    }

    public void synUnit2Device(Device dev) {
        // Saves GlobalConfig.getLengthMetric as osd_speedUnit through the general save command.
        GeneralParam param = new GeneralParam();
        param.intParam.put("osd_speedUnit", GlobalConfig.getLengthMetric());
        if (generalSaveParams(dev, param).faultNo != 0) {
            VLog.v(TAG, "synUnit to device fail.");
        } else {
            VLog.v(TAG, "synUnit to device success.");
        }
    }

    private void synGpsStarAlmanac(Device dev) {
        // Reads the almanac from the camera and uploads it through deviceAssistMgr. An empty
        // value, NA in any case, or a non-JSON response is ignored.
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.API_GetGpsStarAlmanac, null);
        if (rsp.faultNo != 0) {
            VLog.v(TAG, "synchro GpsStarAlmanac to device fail.");
        } else if (rsp instanceof JsonRspMsg) {
            String almanac = ((JsonRspMsg) rsp).jsonRstData.optString("GpsStarAlmanac");
            if (StringUtils.isEmpty(almanac) || almanac.toUpperCase().equals("NA")) {
                return;
            }
            deviceAssistMgr.uploadDeviceStarAlmanac(dev, almanac);
            VLog.v(TAG, "synchro GpsStarAlmanac to device success.");
        }
    }

    public void setLogonInfo(Device dev) {
        // Fills the device's logonInfo object with this phone's model, IMEI and current time. The
        // position is always Unknown.
        LogonInfo logonInfo = dev.logonInfo;
        logonInfo.devName = AppLib.getInstance().phoneMgr.getModelName();
        logonInfo.imei = AppLib.getInstance().phoneMgr.getImei();
        logonInfo.logonTime = TimeUtils.formatFull(System.currentTimeMillis(), true);
        logonInfo.logonPostion = "Unknown";
        if (RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_LOGON_INFO, logonInfo).faultNo != 0) {
            VLog.v(TAG, "send logon info to device fail.");
        } else {
            VLog.v(TAG, "send logon info to device success.");
        }
    }

    public RspMsg reBootCamera(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REBOOT, null);
    }

    public RspMsg reBootWIFI(Device dev) {
        // On success, netMgr is told of a network switch change with (1, true).
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REBOOT_WIFI, null);
        if (rsp.faultNo == 0) {
            AppLib.getInstance().phoneMgr.netMgr.notifyNetworkSwitchChange(1, true);
        }
        return rsp;
    }

    public RspMsg setDeviceWifiAccount(Device dev, String account) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_USER, account);
    }

    public JsonRspMsg generalQueryParams(Device dev, String[] keys) {
        // Always returns a JsonRspMsg. A plain RspMsg is copied into one with an empty JSON
        // object, so callers can cast it and read jsonRstData without further checks.
        final RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GENERAL_QUERY_PARAM, keys);
        JsonRspMsg jsonRsp;
        if (rsp instanceof JsonRspMsg) {
            jsonRsp = (JsonRspMsg) rsp;
        } else {
            jsonRsp = new JsonRspMsg();
            jsonRsp.cusObj = rsp.cusObj;
            jsonRsp.dataStr = rsp.dataStr;
            jsonRsp.device = rsp.device;
            jsonRsp.faultNo = rsp.faultNo;
            jsonRsp.jsonRstData = new JSONObject();
        }
        // 设置项统计任务，仅创建未启动
        new VTask() {
            @Override
            protected void onPostExecute(Object o) {
                onStatisticFinished((Integer) o);
            }

            @Override
            protected Object runInBackground(Object o) {
                return statisticSettings(o);
            }

            protected Integer statisticSettings(Object o) {
                JSONObject result = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rsp).jsonRstData);
                if (result != null) {
                    statisticDeviceSetting(result);
                }
                return null;
            }

            protected void onStatisticFinished(Integer result) {}
        };
        return jsonRsp;
    }

    private void statisticDeviceSetting(JSONObject settings) {
        // The statistics are tied to curConnectDev, not to the queried device, and -1000 marks a
        // missing integer. Event times of 0 and 0 record related video as off; otherwise on is
        // recorded together with the sum, so 10 and 20 record 30. display_mode 0 and 1 map to
        // named modes, and any other value maps to not supported.
        if (curConnectDev != null && !StringUtils.isEmpty(curConnectDev.devUuid)) {
            StatisticService statisticMgr = AppLib.getInstance().statisticMgr;
            List statusInfos = new ArrayList<>();
            String devUuid = curConnectDev.devUuid;
            String micSwitch = settings.optString("mic_switch");
            if (!StringUtils.isEmpty(micSwitch)) {
                statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_RECORDING_SESSION, devUuid,
                        statisticMgr.getConfigValue(micSwitch)));
            }
            int parkingMonitoringTime = statisticMgr.getParkingMonitoringTime(settings, "parking_power_mgr");
            if (parkingMonitoringTime != -1000) {
                statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_PARKING_MONITORING,
                        devUuid, "" + parkingMonitoringTime));
            }
            int displayMode = settings.optInt("display_mode", -1000);
            if (displayMode != -1000) {
                statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_PHOTOGRAPHY_MODE, devUuid,
                        (displayMode == 0 ? StatisticConstant.STATUS_DISPLAY_MODE.FULL_SCREEN
                        : 1 == displayMode ? StatisticConstant.STATUS_DISPLAY_MODE.BLUE_CINEMA
                        : StatisticConstant.STATUS_DISPLAY_MODE.NOT_SUPPORT_SETTING).value));
            }
            String startSoundSwitch = settings.optString("start_sound_switch");
            if (!StringUtils.isEmpty(startSoundSwitch)) {
                statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_BOOTPROMPT_TONE, devUuid,
                        statisticMgr.getConfigValue(startSoundSwitch)));
            }
            String osdSwitch = settings.optString("osd_switch");
            if (!StringUtils.isEmpty(osdSwitch)) {
                statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_TIME_WATERMARK, devUuid,
                        statisticMgr.getConfigValue(osdSwitch)));
            }
            int eventBefore = settings.optInt("event_before_time", -1000);
            int eventAfter = settings.optInt("event_after_time", -1000);
            if (eventBefore != -1000 && eventAfter != -1000) {
                if (eventBefore == 0 && eventAfter == 0) {
                    statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_RELATED_VIDEO,
                            devUuid, StatisticConstant.STATUS_ON_OFF.OFF.value));
                } else {
                    statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_RELATED_VIDEO,
                            devUuid, StatisticConstant.STATUS_ON_OFF.ON.value));
                    statusInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_CAMERA_RELATED_TIME,
                            devUuid, "" + (eventBefore + eventAfter)));
                }
            }
            AppLib.getInstance().statisticMgr.addStatisticEventList(statusInfos);
            return;
        }
        VLog.e(TAG, "statisticDeviceSetting curConnectDev == null || StringUtils.isEmpty(curConnectDev.devUuid) return");
    }

    public boolean releaseAssCarmera(Device dev) {
        VLog.d(TAG, "releaseAssCarmera:dev:" + dev.toString());
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REALEASE_ASSOCIATION_OPT, null).faultNo == 0;
    }

    public RspMsg getDevGeneralType(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.G_DEV_TYPE, null);
    }

    public RspMsg generalSaveParams(Device dev, GeneralParam param) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GENERAL_SAVE_PARAM, param);
        VLog.v(TAG, "generalSaveParams;rspMsg.dataStr:" + rsp.dataStr);
        return rsp;
    }

    public RspMsg sendUpdateFileMD5Code(Device dev, UpdateInfo info) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_MD5_CODE, info);
        if (rsp.faultNo != 0) {
            VLog.v(TAG, "send File MD5 Code fail.");
        } else {
            VLog.v(TAG, "send File MD5 Code success.");
        }
        return rsp;
    }

    public RspMsg sendUpdatePartFileMD5code(Device dev, UpdateInfo info) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_MD5_CODE_FOR_DEPART, info);
        if (rsp.faultNo != 0) {
            VLog.v(TAG, "send Part File MD5 Code fail.");
        } else {
            VLog.v(TAG, "send Part File MD5 Code success.");
        }
        return rsp;
    }

    public boolean sendUpdateCmd(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SEND_UPDATE_CMD, null).faultNo == 0;
    }

    public RspMsg enableButtonPairMode(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.SETTING_ButtonMatch, null);
    }

    public RspMsg setMicStatus(Device dev, String status) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_MIC_SWITCH, status);
    }

    public void queryDeviceRunTime(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_RUN_TIME, null);
    }

    public void queryDeviceTrackInfo(Device dev) {
        if (dev != null && !VerConstant.isLiteOsPlatform(dev)
                && RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_TrackInfo, null).faultNo == 0) {
            devDao.updateTrackInfoByBssid(dev.bssid, dev.totalTime, dev.totalMileage, dev.avgSpeed);
        }
    }

    public List<LogonInfo> getLogonInfos(Device dev) {
        // The result is cached on the device after the first successful call, and the first entry
        // of the camera's list is dropped before caching. A failure returns null and leaves the
        // cache empty, so the next call asks the camera again.
        List<LogonInfo> logonInfos = dev.logonInfos;
        if (logonInfos != null) {
            return logonInfos;
        }
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GetLogonInfo, null);
        if (rsp.faultNo == 0 && rsp.cusObj != null) {
            VLog.v(TAG, "get logon info to device success.");
            List infos = (List) rsp.cusObj;
            if (infos.size() > 0) {
                infos.remove(0);
            }
            dev.logonInfos = infos;
            return infos;
        }
        VLog.v(TAG, "get logon info to device fail.");
        return null;
    }

    public RemoteResStatis getRemoteStorageStatis(Device dev) {
        // Returns dev.resStatis whether or not the storage query succeeded.
        if (RemoteOptor.synSendCtrlCmd(dev, AbsApi.API_GetStorageInfo, null).faultNo != 0) {
            VLog.v(TAG, "get device storage fail.");
        } else {
            VLog.v(TAG, "get device storage success.");
        }
        return dev.resStatis;
    }

    public void getDevieStorageFileSize(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_GET_EACH_FILE_SIZE, null);
    }

    public int getDevieAuthQuery(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_AUTHQUERY, null).faultNo;
    }

    public void getDeviceEventNum(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_GET_EVENT_NUM_FOR_STATIS, null);
    }

    public RspMsg setTvMode(Device dev, String mode) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_TVMODE, mode);
    }

    public RspMsg setRecordIntervalTime(Device dev, String time) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_RECORD_INTERVAL_TIME, time);
    }

    public RspMsg setGsensorSensitivity(Device dev, String sensitivity) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_GSENSOR_SENSITIVITY, sensitivity);
    }

    public RspMsg setDateImprintStatus(Device dev, String status) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_DATA_IMPRINT_SWITCH, status);
    }

    public RspMsg setMotionDetStatus(Device dev, String status) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_MOTION_DET_SWITCH, status);
    }

    public RspMsg setWdrStatus(Device dev, String status) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_WDR_SWITCH, status);
    }

    public RspMsg setAutoRecordStatus(Device dev, String status) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_AUTO_RECODE_SWITCH, status);
    }

    public RspMsg resetSystemCfg(Device dev) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_RESET_FACTORY, null);
        // After a successful factory reset, the base info is read again and that response is
        // returned.
        return rsp.faultNo == 0 ? RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null) : rsp;
    }

    public RspMsg getVersion(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_VERSION, null);
    }

    public RspMsg heartbeatCheck(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_HEARTBEAT, null);
    }

    public RspMsg getBatteryStatus(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BATTERY_STATUS, null);
    }

    public RspMsg getDevTestDate(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_TEST_DATE, null);
    }

    public String getCamerasInfo() {
        StringBuilder builder = new StringBuilder();
        for (Device dev : getDevs()) {
            builder.append(dev.toString());
            builder.append("\n\n");
        }
        return builder.toString();
    }

    public String getDevLogName(String fileName) {
        // Returns ssid_uuid.log for the first device whose trimmed bssid appears in fileName;
        // otherwise null.
        for (Device dev : getDevs()) {
            if (fileName.contains(FileUtils.forceTrimFileName(dev.bssid))) {
                return dev.ssid + "_" + FileUtils.forceTrimFileName(dev.devUuid) + ".log";
            }
        }
        return null;
    }

    public RspMsg getWifiNetWorkInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_WIFI_NETWORK_INFO, null);
    }

    public RspMsg getDevParkingEventList(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_PARKING_EVENT_LIST, null);
    }

    public RspMsg clearDevParkingEventList(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_CLEAR_PATKING_EVENT_LIST, null);
    }

    public RspMsg isConnectACC(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_CONNECT_ACC_STATUS, null);
    }

    public void downParkingEventPic(Device dev, String picName) {
        if (dev == null) {
            VLog.e(TAG, "downParkingEventPic dev == null");
            return;
        }
        if (dev == null) {
            VLog.e(TAG, "downParkingEventPic dev == null");
            return;
        }
        // Downloads the picture from the camera's HTTP server into the temp parkingalarm folder,
        // as a task in this service's item group. On completion, 917510 is sent with the local
        // path when the reported size is at least 1000 bytes and the local file is either absent
        // or exactly that size. Otherwise the local file is deleted.
        final HttpDownloader downloader = new HttpDownloader(true, 25);
        downloader.bandwidthMode = 2;
        final String remoteUrl = "http://" + dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + picName;
        final String localPath = StorageMgr.CACHE_PATH_TEMP + "/parkingalarm/" + picName;
        final File localFile = new File(localPath);
        final DownloadProgressListener listener = new DownloadProgressListener() {
            long fileSize = 0L;

            @Override
            public void onStart(long totalSize) {
                VLog.v(TAG, "onStart remoteUrl = " + remoteUrl);
                this.fileSize = totalSize;
            }

            @Override
            public void onFinish(String path) {
                VLog.v(TAG, "onFinish remoteUrl = " + remoteUrl + ", fileSize = " + this.fileSize);
                if (this.fileSize >= 1000L && (!localFile.exists() || localFile.length() == this.fileSize)) {
                    notifyMessage(917510, localPath);
                } else {
                    onDownError(null);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }
            }

            @Override
            public boolean isInterrupt() {
                VLog.v(TAG, "isInterrupt remoteUrl = " + remoteUrl);
                return false;
            }

            @Override
            public void onStopped(String path) {
                VLog.v(TAG, "onStopped remoteUrl = " + remoteUrl);
            }

            @Override
            public void onDownError(TransportException e) {
                VLog.v(TAG, "onDownError remoteUrl = " + remoteUrl);
            }

            @Override
            public void onDownloadSize(long size) {}
        };
        new VItemTask<Object, Object>(itemTaskGroupName) {
            @Override
            protected Object doInBackground(Object o) {
                try {
                    downloader.downloadFile(remoteUrl, localFile, listener, false);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {}
        }.start(null);
    }

    public RspMsg getWifiCapacity(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_CAM_WIFI_CAPACITY, null);
    }

    public RspMsg getNetDataInfo(Device dev) {
        // These SIM and data methods return null without sending anything when the model lacks
        // data-network support, so callers must check for null before reading faultNo.
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_NET_DATA_INFO, null);
    }

    public RspMsg getSimCardState(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            VLog.v(TAG, "getSimCardState VerConstant.isSuportDataNet: false; dev.model = " + dev.model);
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_SIM_STATE, null);
    }

    public RspMsg get4gCameraWorkingStatus(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_4G_CAMERA_STATUS, null);
    }

    public RspMsg getSimCardFlow(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_SIM_FLOW_INFO, null);
    }

    public RspMsg setSimCardState(Device dev) {
        if (!VerConstant.isSuportDataNet(dev.model)) {
            return null;
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SET_SIM_STATE, null);
    }

    public RspMsg pauseSimCardState(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_PAUSE_SIMCARD_STATE, null);
    }

    /** 查询配对关系与前后位置，失败时重试一次 */
    public RspMsg getAssociatedRelationShip(Device dev) {
        // The query is retried once on failure. curFrontDev becomes this camera, or its slave when
        // the camera reports backside and has one. The codes are master 1, slave 2, na 0, and
        // forward 1, backside 2, na 0.
        String[] keys = {"wifi_relationship", "wifi_location"};
        RspMsg rsp = generalQueryParams(dev, keys);
        if (rsp.faultNo != 0) {
            rsp = generalQueryParams(dev, keys);
        }
        if (rsp.faultNo == 0) {
            JSONObject result = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rsp).jsonRstData);
            dev.params.relationShip = JsonUtils.turnString2Int(result, "wifi_relationship",
                    new String[]{"master", "slave", "na"}, new int[]{1, 2, 0});
            dev.params.layAside = JsonUtils.turnString2Int(result, "wifi_location",
                    new String[]{"forward", "backside", "na"}, new int[]{1, 2, 0});
            this.curFrontDev = dev;
            if (1 == dev.params.layAside) {
                this.curFrontDev = dev;
            } else if (2 == dev.params.layAside && dev.getSlaveDev() != null) {
                this.curFrontDev = dev.getSlaveDev();
            }
            VLog.d(TAG, "after query curFrontDev:" + this.curFrontDev.toString());
        }
        return rsp;
    }

    public RspMsg setAssFrontOrBackCarmera(Device dev, String location) {
        // location is forward or backside, the values setDeviceLocation writes.
        GeneralParam param = new GeneralParam();
        param.strParam.put("wifi_location", location);
        return generalSaveParams(dev, param);
    }

    public RspMsg setAssMianOrAttachCarmera(Device dev, String relationship) {
        GeneralParam param = new GeneralParam();
        param.strParam.put("wifi_relationship", relationship);
        return generalSaveParams(dev, param);
    }

    public RspMsg setSSIDName(Device dev, String ssidName) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_USER, ssidName);
    }

    public RspMsg setSSIDPwd(Device dev, String pwd) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_PWD, pwd);
    }

    public RspMsg reConnectDevWifi(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_REBOOT_WIFI, null);
    }

    public RspMsg formatDeviceSDCard(Device dev) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SDCARD_FORMAT, null);
        VLog.v(TAG, "formatDeviceSDCard;rsp.dataStr:" + rsp.dataStr + "rsp.faultNo" + rsp.faultNo);
        if (rsp.faultNo == 0) {
            notifyMessage(263169, dev);
        }
        // The camera answers once the format has ended: 263171 done, 263170 failed.
        notifyMessage(rsp.faultNo == 0 ? 263171 : 263170, dev);
        return rsp;
    }

    public boolean setSuperDownloadEnable(Device dev, boolean enable) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SUPER_DOWNLOAD, Boolean.valueOf(enable)).faultNo == 0;
    }

    public RspMsg setSuperDownloadEnable4RspMsg(Device dev, boolean enable) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SUPER_DOWNLOAD, Boolean.valueOf(enable));
    }

    public RspMsg awsS3AuthSet(Device dev, S3AuthInfo info) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_S3_BUCKET_AUTH_SET, info);
    }

    public RspMsg awsS3AuthGet(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_S3_BUCKET_AUTH_GET, null);
    }

    public RspMsg sdcardPresentQuery(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
    }
    
    @Override
    public boolean msgArrival(int msgId, Object data) {
        // Handles the ids registered in preInit that have a case here; 197892 falls through to
        // default. The method returns false in every case.
        switch (msgId) {
            case 131587:
                if (isChangingDevName) {
                    break;
                }
                // Nearby networks are matched by BSSID against stored devices and their
                // associates. If neither the network's SSID nor its repeat list contains the
                // device's ssid, the stored ssid is replaced. The DAO row and the first album for
                // that bssid are then updated and 262657 is sent.
                List<WifiHandler.VWifi> repeatSsidList = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getNearbyWifis();
                HashSet<Device> tmpSet = new HashSet<Device>();
                for(Device dev : deviceList){
                    tmpSet.add(dev);
                    if(dev.associationdevList != null){
                        tmpSet.addAll(dev.associationdevList);
                    }
                }
                for(WifiHandler.VWifi w : repeatSsidList){
                    for(Device dev : tmpSet){
                        if(!w.BSSID.equals(dev.bssid)){
                            continue;
                        }
                        if(w.SSID.equals(dev.ssid) || (w.repeatSsidList != null && w.repeatSsidList.contains(dev.ssid))){
                            break;
                        }
                        // 修改本地ssid
                        dev.ssid = w.SSID;
                        devDao.updateByBssid(dev);
                        // 修改本地相册名
                        List<VAlbum> albums = AppLib.getInstance().localResMgr.albumDao.queryByDevName(dev.bssid);
                        if(!albums.isEmpty()){
                            VAlbum album = albums.get(0);
                            album.name = VerConstant.getShowWifiName(dev.ssid, dev);
                            AppLib.getInstance().localResMgr.albumDao.update(album);
                        }
                        // 发送通知
                        notifyMessage(262657, dev);
                        break;
                    }
                }
                break;
            case 197634:
                // The payload must be a Device, and its remoteFileNum is stored for the matching
                // bssid.
                if(data == null || !(data instanceof Device)){
                    break;
                }
                Device dev = (Device)data;
                updateFileNumByBssid(dev.bssid, dev.remoteFileNum);
                break;

          case 65538:
            new VRunnable("LANGUAGE_TIME_FORMAT_CHANGE_synDateTime2Device") {

              @Override
              public void vrun() {
                // Only one sync runs at a time. A language change that arrives during a sync is
                // dropped, not queued.
                synchronized (DeviceService.this) {
                  if (isSynDateTime2Deviceing) {
                    VLog.v(TAG, "syning data time 2 device, return.");
                    return;
                  }
                  isSynDateTime2Deviceing = true;
                }
                Device curconnectDev = getCurConnectDev();
                if (curconnectDev == null) {
                  isSynDateTime2Deviceing = false;
                  return;
                }
                List<Device> tmpDevList = new ArrayList<Device>();
                // For a pair, every connected member, including the parent, is synced; a plain
                // device is synced directly. The flag is cleared at each return.
                if (curconnectDev.isAssociated()) {
                  if (curconnectDev.isAssociaParentSelf()) {
                    tmpDevList.addAll(curconnectDev.associationdevList);
                    tmpDevList.add(curconnectDev);
                  } else {
                    tmpDevList.addAll(curconnectDev.getParentDev().associationdevList);
                    tmpDevList.add(curconnectDev.getParentDev());
                  }
                } else { // 普通设备
                  synDateTime2Device(curconnectDev);
                }
                for (Device tmpDev : tmpDevList) {
                  if (tmpDev.isConnected) {
                    synDateTime2Device(tmpDev);
                  }
                }
                isSynDateTime2Deviceing = false;
              }
            }.start();
            break;
          default:
            break;
        }
        return false;
    }

    public void updateFileNumByBssid(String bssid, int remoteFileNum) {
        // Updates only the first matching device in memory and its DAO row.
        List<Device> devs = deviceList;
        for (Device item : devs) {
            if(item.bssid != null && item.bssid.equals(bssid)){
                item.remoteFileNum = remoteFileNum;
                devDao.updateFileNumByBssid(bssid, remoteFileNum);
                break;
            }
        }
    }

    public RspMsg stopTopvdnLive(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_STOP_VOD_LIVE_ACTION, null);
    }

    public RspMsg responeCallRequest(Device dev, String action) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_OPR_CALLREQUEST_ACTION, action);
    }

    public RspMsg queryVodStatusInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_QUERY_VOD_STATUS_INFO, null);
    }

    public RspMsg queryGpsAndGsensorRefresh(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_GET_GPS_GSENSOR_REFRESH, null);
    }

    public RspMsg getPostpositiveCameraInfo(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_REAR_CAM_CONNECT_INFO, null);
    }

    public int fmAudioPlayOrPause(Device dev, boolean isPlay) {
        // Sends switch on or off as JSON. A JSONException from put is only logged before the
        // command is sent.
        JSONObject param = new JSONObject();
        try {
            param.put("switch", isPlay ? "on" : "off");
        } catch (JSONException e) {
            VLog.e(TAG, e.toString());
        }
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_EQUIPFMAUDIOLOOP, param).faultNo;
    }

    public void addBleDevice(Device device) {
        // Follows the same save steps as connectToDevWhenAdd but makes no connection. An equal
        // device is replaced, the new one is inserted with the insert flag false, the list is
        // re-sorted and 262149 is sent.
        if (deviceList.contains(device)) {
            deviceList.remove(device);
            devDao.deleteDeviceByBSSID(device.bssid);
        }
        deviceList.add(device);
        devDao.insert(device, false);
        doSortDevs(deviceList);
        VLog.v(TAG, "add device " + device.ssid + ", set isAutoDown: " + device.isAutoDown);
        device.isFirstAdded = true;
        notifyMessage(262149, device);
    }
    
    @Override
    public void destroy() {
        // After the base cleanup, the item task group used by downParkingEventPic is released.
        super.destroy();
        VItemTask.destroyTaskGroup(itemTaskGroupName);
    }
    
    /**
     * 该手机是否可以登陆该设备
     * @param device
     * @return true 可以登陆
     */
    public boolean isAllowLoginAuth(Device device) {
        // Any non-null device is allowed.
        return device != null;
    }

    public int letShareLinkNoUse(Device dev) {
        return 0;
    }
}
