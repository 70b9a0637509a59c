/*
 * Keeps the car-link state in one lazily created singleton: a file cache whose path is moved from
 * "/data" to external storage, the persisted HicarConfig, and the currently chosen car-link Wi-Fi
 * entry. scanWifiList works on a VRunnable. It first checks the Wi-Fi already joined and then a
 * camera Wi-Fi scan, keeps the first entry that equals one in HicarWifiMgr's stored list, and
 * passes it to autoConnectHicarWifi. getHicarDevice maps that entry back to a Device by BSSID, and
 * updateOngoingCard forwards a show or hide flag to the static callback.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.os.Environment;

import com.beltetix.filecache.VCacheObject;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.model.HicarConfig;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.List;

public class HicarServiceMgr {
    private static final String TAG = HicarServiceMgr.class.getSimpleName();

    private volatile static HicarServiceMgr instance;
    public VCacheObject cacheObject;
    public static VCallBack vAdasCallBack;
    public static boolean isHiCarMode = false;
    public static boolean isHicarRunning = false;
    public HicarWifiInfo curHicarWifiInfo;
    public HicarConfig hicarConfig;
    /**
     * 判断当前是运行车联模式还是影鸣模式
     */
    public static boolean getRunHicarMode(){
        // Reads the stored mode flag from VParams, giving false when nothing is stored.
        return (boolean) VParams.getParam("is_hicarmode_tagboolean", false);
    }

    public static HicarServiceMgr getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check stops two threads from each creating one.
        if (null == instance) {
            synchronized (HicarServiceMgr.class) {
                if (null == instance) {
                    instance = new HicarServiceMgr();
                }
            }
        }
        return instance;
    }

    public HicarServiceMgr() {
        // Rewrites the shared static path only once; after the rewrite it no longer starts with
        // "/data", so later constructions keep it. For example, "/data/x/hicar" becomes the
        // external storage root followed by "/x/hicar".
        if (StorageMgr.CACHE_HICAR_PATH.startsWith("/data")) {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            StorageMgr.CACHE_HICAR_PATH = StorageMgr.CACHE_HICAR_PATH.replaceFirst("/data", sdCard);
        }
        cacheObject = new VCacheObject(StorageMgr.CACHE_HICAR_PATH);
        if (hicarConfig == null){
            // Loads the saved config from the cache just created, so the cache must exist before
            // this call.
            hicarConfig = getHicarConfig();
        }
    }

    /**
     * Keeps the in-memory field and the cached copy in step; getHicarConfig reads only the cache.
     */
    public void updateHicarConfig(HicarConfig config){
        hicarConfig = config;
        cacheObject.putSerialObj("cache_obj_hicarconfig", config);
    }

    public HicarConfig getHicarConfig(){
        HicarConfig hicarConfig = cacheObject.getSerialObj("cache_obj_hicarconfig", HicarConfig.class);
        // With nothing cached, a default HicarConfig is returned but not saved.
        if (hicarConfig == null){
            return new HicarConfig();
        }
        return hicarConfig;
    }

    public void autoConnectHicarWifi(){
        VLog.v(TAG, "autoConnectHicarWifi:" + curHicarWifiInfo);
        if (curHicarWifiInfo == null){
            return;
        }
        // An entry already marked connected is skipped, so repeated calls do not restart a
        // connection; the 20000 is the timeout handed to HicarWifiMgr.
        if (!curHicarWifiInfo.isConnected) {
            //连接wifi影鸣
            HicarWifiMgr.getInstance().startNetworkConnectTask(curHicarWifiInfo, 20000);
        }
    }

    public void scanWifiList(final long timeout, final int times){
        // Gives up before scanning when auto-connect is off in the config or no car-link entries
        // are stored, since no scan result could then be matched.
        if (!getInstance().hicarConfig.isAutoConnect ||
                HicarWifiMgr.getInstance().getDataHicarWifiList().isEmpty()){
            return;
        }
        // The times argument is only logged here.
        VLog.v(TAG, "scanWifiList times:" + times);
        VRunnable vRunnable = new VRunnable("scanWifiList") {
            @Override
            public void vrun() {
                //判断是否当前已连接有车联wifi
                HicarWifiInfo curConnectWifi = HicarWifiHandler.getInstance().getCurConnectWifi();
                initCurHicarWifiInfo(curConnectWifi);
                // The scan runs only when the Wi-Fi already joined did not match a stored entry;
                // an entry set by an earlier call also counts and skips the scan.
                if (curHicarWifiInfo == null){
                    List<HicarWifiInfo> wifiList = HicarWifiHandler.getInstance().getCameraWifiList(timeout, true);
                    if (wifiList.isEmpty()){
                        return;
                    }
                    // Stops at the first scan result that equals a stored entry, so scan order
                    // decides which one is chosen.
                    for (HicarWifiInfo hicarWifiInfo : wifiList) {
                        initCurHicarWifiInfo(hicarWifiInfo);
                        if (curHicarWifiInfo != null){
                            break;
                        }
                    }
                }
                if (curHicarWifiInfo != null){
                    VLog.v(TAG, "scanWifiList curHicarWifiInfo:" + curHicarWifiInfo);
                    HicarServiceMgr.getInstance().autoConnectHicarWifi();
                }
            }
        };
        vRunnable.start();
    }

    /**
     * Sets curHicarWifiInfo to the passed object, not the stored copy, when HicarWifiInfo.equals
     * matches any stored entry; it never clears an existing value.
     */
    private void initCurHicarWifiInfo(HicarWifiInfo curConnectWifi){
        if (curConnectWifi == null){
            return;
        }
        List<HicarWifiInfo> hicarWifiList = HicarWifiMgr.getInstance().getDataHicarWifiList();
        for (HicarWifiInfo hicarWifiInfo : hicarWifiList) {
            if (curConnectWifi.equals(hicarWifiInfo)) {
                curHicarWifiInfo = curConnectWifi;
                break;
            }
        }
    }

    /**
     * 通过连接 车联wifi 寻找对应 Device 信息
     */
    public Device getHicarDevice() {
        // Iterates over a copy of the filtered device list and returns the device whose BSSID
        // equals the current entry's.
        if (curHicarWifiInfo != null){
            List<Device> devList = AppLib.getInstance().devMgr.getFilterPostDeviceList();
            List<Device> copyList = new ArrayList<>();
            copyList.addAll(devList);
            for (Device device : copyList){
                if (device.bssid.equals(curHicarWifiInfo.bssid)){
                    return device;
                }
            }
        }
        // Without a BSSID match, falls back to the first filtered device, and returns null when
        // devMgr is absent or the list is empty.
        if (AppLib.getInstance().devMgr != null &&
                !AppLib.getInstance().devMgr.getFilterPostDeviceList().isEmpty()) {
            return AppLib.getInstance().devMgr.getFilterPostDeviceList().get(0);
        }
        return null;
    }

    /**
     * 控制界面的车联自定义卡片是否显示
     * true 表示卡片需要显示，反之。
     */
    public void updateOngoingCard(boolean showCard) {
        // Does nothing until some caller assigns the static callback.
        if(vAdasCallBack != null){
            vAdasCallBack.callBack(showCard);
        }
    }



}
