/*
 * Stores the car-link Wi-Fi entries and sends connect and disconnect events to listeners. Entries
 * are kept in the cache shared with HicarServiceMgr under one key and are built from devices whose
 * lowercased SSID starts with one of the prefixes. Connections are started through
 * HicarWifiHandler. Its result, the IDeviceStateListener callbacks and a Wi-Fi broadcast receiver
 * all update HicarServiceMgr's current entry and HicarAdasMgr's status: 5 on connection, 6 on
 * failure after repeated attempts. Each event goes to fistHicarStateListener first, then to every
 * registered listener. mContext must be set before isHicarWifiConnect or registerWifiReceiver is
 * used.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.beltetix.filecache.VCacheObject;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HicarWifiMgr implements IDeviceStateListener {
    private static final String TAG = HicarWifiMgr.class.getSimpleName();
    private static volatile HicarWifiMgr instance;
    public static HicarWifiMgr getInstance() {
        if (null == instance) {
            synchronized (HicarWifiMgr.class) {
                if (null == instance) {
                    instance = new HicarWifiMgr();
                }
            }
        }
        return instance;
    }
    public static final String CACHE_WIFILIST = "cache_obj_wifilist";
    /**
     * Compared against the lowercased SSID, so each prefix must be lowercase to match.
     */
    public static final String[] HICAR_WIFI_HEAD = new String[]{"vyou_", "beltetix_"};
    public VCacheObject cacheObject;
    /** 设备状态监听集合 **/
    private List<IHicarStateListener> devStateListeners = new CopyOnWriteArrayList<IHicarStateListener>();
    /** 优先通知的车联wifi状态监听 **/
    public IHicarStateListener fistHicarStateListener;
    /**
     * Used for the WifiManager lookup and for receiver registration.
     */
    public Context mContext;
    /**
     * Records whether wifiStateRecv is registered, so it is registered at most once and
     * unregistered only when registered.
     */
    private boolean isRegisterServer;

    private HicarWifiMgr() {
        // Shares HicarServiceMgr's cache, which creates that singleton first if needed.
        this.cacheObject = HicarServiceMgr.getInstance().cacheObject;
    }

    /**
     * 对外接口：添加车联wifi状态监听
     *
     * @param listener
     */
    public void registerDeviceStateListener(IHicarStateListener listener) {
        if (listener != null) {
            // The copy-on-write list lets listeners be added or removed while a notification loop
            // runs; adding the same listener twice makes it notified twice.
            devStateListeners.add(listener);
        }
    }

    /**
     * 取消车联wifi状态监听
     *
     * @param listener
     */
    public void unRegisterDeviceStateListener(IHicarStateListener listener) {
        if (listener != null) {
            devStateListeners.remove(listener);
        }
    }
    /**
     * 取消车联wifi状态监听
     */
    public void unRegisterDeviceStateListener() {
        // Clears only the registered list; fistHicarStateListener stays set.
        devStateListeners.clear();
    }

    /**
     * 判断跟传递进来参数 device 信息的 车联wifi 是否连接上
     */
    public boolean isHicarWifiConnect(Device device){
        if (device == null){
            return false;
        }
        // Wraps the device in a HicarWifiInfo so both overloads compare in the same way.
        return isHicarWifiConnect(new HicarWifiInfo(device));
    }

    /**
     * 判断跟传递进来参数 device 信息的 车联wifi 是否连接上
     */
    public boolean isHicarWifiConnect(HicarWifiInfo hicarWifiInfo) {
        // 获取当前wifi信息，判断是否已连接该设备 dev
        Context context = this.mContext;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        if (currentWifi == null || hicarWifiInfo == null) {
            return false;
        }
        String wifibssid = currentWifi.getBSSID();
        // WifiManager reports the SSID wrapped in double quotes, which are removed before
        // comparing with the stored plain name.
        String name = StringUtils.removeDoubleQue(currentWifi.getSSID());
        VLog.v(TAG, "isHicarWifiConnect toConect is:" + hicarWifiInfo + "current connect is " +
                "Wifissid:" + name + " Wifibssid:" + wifibssid);
        // An empty BSSID or SSID is treated as no connection. Otherwise both must match, so a
        // network with the same SSID but another BSSID gives false.
        if (StringUtils.isEmpty(wifibssid) || StringUtils.isEmpty(name)) {
            return false;
        } else {
            return name.equals(hicarWifiInfo.ssid) && wifibssid.equals(hicarWifiInfo.bssid);
        }
    }

    /**
     * 添加车联wifi信息
     */
    public void insertWifiInfo(Device device){
        HicarWifiInfo wifiInfo = new HicarWifiInfo(device);
        // Read, change and write back on the cached list; contains relies on HicarWifiInfo.equals,
        // so an equal entry is not added twice.
        List<HicarWifiInfo> dataWifiList = cacheObject.getSerialObjList(CACHE_WIFILIST, HicarWifiInfo.class);
        if (!dataWifiList.contains(wifiInfo)){
            dataWifiList.add(wifiInfo);
            cacheObject.putSerialObjList(CACHE_WIFILIST, dataWifiList);
        }
    }

    /**
     * 删除车联wifi信息
     */
    public void deleteDataWifiInfo(String bssid){
        List<HicarWifiInfo> dataWifiList = cacheObject.getSerialObjList(CACHE_WIFILIST, HicarWifiInfo.class);
        List<HicarWifiInfo> delList = new ArrayList<>();
        // Collects the matches first and removes them after the loop, so the list is not changed
        // while it is iterated. Every entry with that BSSID is removed, and the cache is rewritten
        // only when something was removed.
        for (HicarWifiInfo hicarWifiInfo : dataWifiList) {
            if (hicarWifiInfo.bssid.equals(bssid)){
                delList.add(hicarWifiInfo);
            }
        }
        if (!delList.isEmpty()) {
            dataWifiList.removeAll(delList);
            cacheObject.putSerialObjList(CACHE_WIFILIST, dataWifiList);
        }
    }

    /**
     * 获取存储在数据中车联wifi列表
     */
    public List<HicarWifiInfo> getDataHicarWifiList(){
        // An empty list is returned when there is no cache, so callers can test isEmpty without a
        // null check.
        if (cacheObject == null){
            return new ArrayList<HicarWifiInfo>();
        }
        return cacheObject.getSerialObjList(CACHE_WIFILIST, HicarWifiInfo.class);
    }

    /**
    * 更新车联wifi列表
    */
    public void updateDataHicarWifiList(List<Device> deviceList){
        // Replaces the whole stored list, so earlier entries whose device is not in deviceList are
        // dropped. For example, a device with SSID "VYOU_12" lowercases to "vyou_12" and is kept,
        // while "Home" is dropped.
        cacheObject.clearCache(CACHE_WIFILIST);
        List<HicarWifiInfo> hicarWifiInfoList = new ArrayList<>();
        List<Device> copyList = new ArrayList<>();
        // Iterates over a copy so changes to the caller's list cannot disturb the loop.
        copyList.addAll(deviceList);
        for (Device device : copyList) {
            for (String star : HICAR_WIFI_HEAD) {
                if (device.ssid.toLowerCase().startsWith(star)) {
                    hicarWifiInfoList.add(new HicarWifiInfo(device));
                }
            }
        }
        cacheObject.putSerialObjList(CACHE_WIFILIST,hicarWifiInfoList);
    }

    /**
     * Wi-Fi连接
     * @param timeout 超时时间
     */
    public void startNetworkConnectTask(final HicarWifiInfo wifiInfo, long timeout){
        HicarWifiHandler.getInstance().startNetworkConnectTask(wifiInfo, timeout, new NetworkConnectListener() {
            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onException(int errorCode) {
                // Failures are reported only once HicarBgService.autoConnectTimes has reached 2;
                // earlier failures pass silently.
                if (HicarBgService.autoConnectTimes < 2){
                    return;
                }
                // Failure status; listeners are then told of the disconnect with the entry that
                // was being joined.
                HicarAdasMgr.getInstance().adasConnectStatus = 6;
                if(fistHicarStateListener != null){
                    fistHicarStateListener.disconnected(wifiInfo);
                }
                //其他各处的监听回调
                for(IHicarStateListener listener : devStateListeners){
                    listener.disconnected(wifiInfo);
                }
            }

            @Override
            public boolean onPreConn(boolean connResultOk, boolean preConn) {
                return false;
            }

            @Override
            public void onConnectResult(boolean connResultOk, boolean connected) {
                VLog.v(TAG, "startNetworkConnectTask isConnResultOk:" + connResultOk);
                if(connResultOk) {
                    // The Wi-Fi receiver is registered here only when it is not yet registered and
                    // the phone manager or its network manager is missing.
                    if (!isRegisterServer && (AppLib.getInstance().phoneMgr == null || AppLib.getInstance().phoneMgr.netMgr == null)){
                        registerWifiReceiver();
                    }
                    HicarAdasMgr.getInstance().adasConnectStatus = 5;
                    // Marking the current entry connected makes autoConnectHicarWifi skip it;
                    // listeners still get wifiInfo, which need not be the same object as the
                    // current entry.
                    if (HicarServiceMgr.getInstance().curHicarWifiInfo != null){
                        HicarServiceMgr.getInstance().curHicarWifiInfo.isConnected = true;
                    }
                    if(fistHicarStateListener != null){
                        fistHicarStateListener.connected(wifiInfo);
                    }
                    //其他各处的监听回调
                    for (IHicarStateListener listener : devStateListeners) {
                        listener.connected(wifiInfo);
                    }
                }
            }
        });
    }

    /**
     * 设备断开连接
     */
    @Override
    public void disconnected(Device device){
        VLog.v(TAG, "disconnected");
        // Creates a current entry from the device when none exists; the broadcast receiver calls
        // this with a null device.
        if (HicarServiceMgr.getInstance().curHicarWifiInfo == null){
            HicarServiceMgr.getInstance().curHicarWifiInfo = new HicarWifiInfo(device);
        }
        HicarServiceMgr.getInstance().curHicarWifiInfo.isConnected = false;
        if(fistHicarStateListener != null){
            fistHicarStateListener.disconnected(HicarServiceMgr.getInstance().curHicarWifiInfo);
        }
        //其他各处的监听回调
        for(IHicarStateListener listener : devStateListeners){
            listener.disconnected(HicarServiceMgr.getInstance().curHicarWifiInfo);
        }
    }

    /**
     * 设备连接
     */
    @Override
    public void connected(Device device){
        VLog.v(TAG, "connected");
        // Creates a current entry from the device when none exists, so the listeners below always
        // get a non-null entry.
        if (HicarServiceMgr.getInstance().curHicarWifiInfo == null){
            HicarServiceMgr.getInstance().curHicarWifiInfo = new HicarWifiInfo(device);
        }
        HicarAdasMgr.getInstance().adasConnectStatus = 5;
        HicarServiceMgr.getInstance().curHicarWifiInfo.isConnected = true;

        //连接上 停止定时器
        HicarBgService.stopTimer();
        if(fistHicarStateListener != null){
            fistHicarStateListener.connected(HicarServiceMgr.getInstance().curHicarWifiInfo);
        }
        //其他各处的监听回调
        for(IHicarStateListener listener : devStateListeners){
            listener.connected(HicarServiceMgr.getInstance().curHicarWifiInfo);
        }
    }

    /**
     * Clears the registered listeners only; the broadcast receiver stays registered until
     * unRegisterWifiReceiver runs.
     */
    public void onDestroy() {
        devStateListeners.clear();
    }
    /**
     * 监听Wifi的状态，断开时通知各监听
     */
    private BroadcastReceiver wifiStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only network-state changes are handled; the scan-result and connectivity actions are
            // registered but ignored here.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) return;
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                VLog.v(TAG, "BroadcastReceiver wifi changed:" + detailedState);
                switch (detailedState) {
                    case DISCONNECTED:
                        // Only the DISCONNECTED state triggers the disconnect path; every other
                        // state is ignored.
                        HicarWifiMgr.this.disconnected(null);//wifi断开连接则通知各设备断开
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void registerWifiReceiver() {
        // Without a context nothing is registered, and the flag stays false.
        if (mContext == null) {
            VLog.v(TAG, "registerWifiReceiver Context is null");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(wifiStateRecv, intentFilter);
        isRegisterServer = true;
    }

    public void unRegisterWifiReceiver()
    {
        // Returns early when not registered; the flag is cleared before unregistering.
        if (mContext == null || wifiStateRecv == null || !isRegisterServer) return;
        isRegisterServer = false;
        mContext.unregisterReceiver(wifiStateRecv);
    }
}
