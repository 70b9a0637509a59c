/*
 * Sticky background service that drives automatic connection to the car Wi-Fi and keeps a quick
 * TCP link to the device open. onCreate resets the counters, optionally runs a first Wi-Fi scan,
 * and starts a 3-second timer. It also registers the service for Wi-Fi state callbacks and enables
 * the quick transport. While no current Wi-Fi is chosen, each timer tick triggers a fresh scan
 * every 20 seconds, up to a cap. It then retries auto-connect on the same timing until the link is
 * up, and once connected it restarts the transport if that has stopped. The counters, timer and
 * transport are static, so the service instance and the static timer task share them.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.TimerTask;

public class HicarBgService extends Service implements IHicarStateListener {
    private static final String TAG = HicarBgService.class.getSimpleName();
    /**
     * Each tick adds this many milliseconds to the timeout counters.
     */
    private static final int TIMER_PERIOD = 3 * 1000;//3S
    public static final int SCAN_WIFILISTTIMEOUT = 20*1000;//扫描wifi列表超时
    public static final int AUTO_CONNECTTIMEOUT = 20*1000;//自动连接设备wifi超时
    /**
     * Created once by initDeviceQuickTransport and reused across every enable and disable.
     */
    private static TcpTransport quickTransport;
    private ServiceConnection conn = null;
    /*************时间相关参数***************/
    private static VTimer vTimer; //定时任务
    /**
     * Counting from 0, it reaches 20000 after 7 ticks (7 × 3000 = 21000), which triggers the next
     * scan.
     */
    private static int scanWifiListTimeOut = 0;//扫描WIFI列表超时时间计数
    private static int autoConnectTimeOut = 0;//自动连接超时时间计数
    private static int SCAN_WIFI_TIMES  = 30;//最大扫描WIFI列表次数
    public static int CONNECT_TIMES = 30;//最大尝试自动连接设备WIFI上限
    public static int autoConnectTimes = 0;//自动连接次数计数
    private static int scanWifiListTimes = 0;//扫描WIFI列表次数计数
    
    @Override
    public IBinder onBind(Intent intent) {
        VLog.v(TAG, "onBind");
        // Returning null means clients get no interface when they bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.v(TAG, "HicarBgService onCreate");
        if (conn == null) {
            conn = new KeepLiveConnection();
        }
        // Reset on each creation because static fields outlive one service instance in the same
        // process.
        scanWifiListTimeOut = 0;
        autoConnectTimeOut = 0;
        if (HicarServiceMgr.getInstance().hicarConfig.isAutoConnect) {
            // The first scan counts as attempt 1 against SCAN_WIFI_TIMES.
            scanWifiListTimes = 1;//第一次启动service时打开WIFI列表
            autoConnectTimes = 1;
            HicarServiceMgr.getInstance().scanWifiList(SCAN_WIFILISTTIMEOUT, scanWifiListTimes);
        } 
        startTimer(); 
        HicarWifiMgr.getInstance().unRegisterDeviceStateListener();
        HicarWifiMgr.getInstance().registerDeviceStateListener(this);
        // When called on the main thread, this hands the work to a background thread.
        HicarBgService.setQuickTransportEnable(true);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VLog.v(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void connected(HicarWifiInfo wf) {
        VLog.v(TAG, "connected");
        // Each new Wi-Fi connection restarts the quick transport against the device.
        setQuickTransportEnable(true);
    }

    @Override
    public void disconnected(HicarWifiInfo wf) {
    }
    
    private void startTimer() {
        vTimer = new VTimer("startTimer");
        // The first run comes after 1 second, then every TIMER_PERIOD.
        vTimer.schedule(new mTimerTask("startTimer"), 1000, TIMER_PERIOD);
    }
    
    /**
     * Timer body that advances the static scan and connect counters each tick; it reads the
     * auto-connect setting on every run, so turning it off stops the work without cancelling the
     * timer.
     */
    static class mTimerTask extends TimerTask {
        mTimerTask(String name) {
            VLog.v(TAG, name);
        }
        
        @Override
        public void run() {
            if ( !HicarServiceMgr.getInstance().hicarConfig.isAutoConnect) {
                return;
            }
            //判断是否有hicar WIFI，有的话则进行连接
            if (!HicarWifiMgr.getInstance().getDataHicarWifiList().isEmpty()) {
                HicarWifiInfo curHicarWifiInfo = HicarServiceMgr.getInstance().curHicarWifiInfo;
                // The scan timer advances only while no car Wi-Fi is chosen and scans remain; when
                // it reaches 20 seconds, the count rises and the timer resets.
                if (curHicarWifiInfo == null && scanWifiListTimes < SCAN_WIFI_TIMES) {
                    scanWifiListTimeOut += TIMER_PERIOD;
                    VLog.v(TAG, "scanWifiListTimeOut:"+scanWifiListTimeOut);
                }
                if (curHicarWifiInfo == null && scanWifiListTimeOut >= SCAN_WIFILISTTIMEOUT
                    && scanWifiListTimes < SCAN_WIFI_TIMES) {
                    scanWifiListTimes++;
                    scanWifiListTimeOut = 0;
                    HicarServiceMgr.getInstance().scanWifiList(SCAN_WIFILISTTIMEOUT, HicarBgService.scanWifiListTimes);
                }
                // Once the scan count reaches the cap with still no Wi-Fi chosen, each tick does
                // nothing more.
                if (curHicarWifiInfo == null && scanWifiListTimes >= SCAN_WIFI_TIMES) {
                    return;
                }
                // Wi-Fi is chosen but not connected, so auto-connect is retried every 20 seconds.
                // The total includes the attempt counted in onCreate.
                if (curHicarWifiInfo != null && !curHicarWifiInfo.isConnected 
                    && autoConnectTimes < CONNECT_TIMES) {
                    autoConnectTimeOut += TIMER_PERIOD;
                    if (autoConnectTimeOut >= AUTO_CONNECTTIMEOUT) {
                        autoConnectTimes++;
                        autoConnectTimeOut = 0;
                        HicarServiceMgr.getInstance().autoConnectHicarWifi();
                    }
                } else if (curHicarWifiInfo != null && curHicarWifiInfo.isConnected 
                    && (quickTransport == null || !quickTransport.isRunning())) {
                    setQuickTransportEnable(true);
                }
            }
        }
    }
    
    /**
     * Only logs bind and unbind events.
     */
    class KeepLiveConnection implements ServiceConnection {  
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
            VLog.i(TAG, "KeepLiveConnection live service connect success");  
        }  
          
        @Override  
        public void onServiceDisconnected(ComponentName name) {  
            VLog.i(TAG, "KeepLiveConnection live service was killed");  
        }  
    }

    @Override
    public void onDestroy() {
        VLog.v(TAG, "onDestroy");
        super.onDestroy();
        // The transport and the timer are stopped before the listener is removed.
        setQuickTransportEnable(false);
        stopTimer();
        HicarWifiMgr.getInstance().unRegisterDeviceStateListener(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VLog.v(TAG, "onUnbind");
        setQuickTransportEnable(false);
        stopTimer();
        return super.onUnbind(intent);
    }
    
    /**
     * Calling this again does nothing, because vTimer is set to null after cancel.
     */
    public static void stopTimer() {
        if (vTimer != null) {
            vTimer.cancel();
            vTimer = null;
        }
    }

    /**
     * 是否激活快速连接
     * */
    public static synchronized void setQuickTransportEnable(final boolean enable) {
        // There is nothing to stop if the transport was never created.
        if (quickTransport == null && !enable) {
            return;
        }
        if (enable && SystemUtils.isInMainThread()) {
            new VRunnable("setQuickTransportEnable_hicar") {
                @Override
                public void vrun() {
                    HicarBgService.setQuickTransportEnable(enable);
                }
            } .start();
            return;
        }
        try {
            if (enable) {
                // No car Wi-Fi is chosen yet, so there is no device to reach.
                if (HicarServiceMgr.getInstance().curHicarWifiInfo == null) {
                    return;
                }
                initDeviceQuickTransport();
                // A running transport is stopped first, so each enable reconnects from scratch.
                if (quickTransport.isRunning()) {
                    quickTransport.stop(true);
                }
                ConnInfo connInfo = new ConnInfo();
                connInfo.ipAddr = NetworkContast.VYOU_DFT_IPADDR;
                connInfo.port = NetworkContast.ctrlPort;
                quickTransport.init(connInfo);
                quickTransport.start();
                VLog.v(TAG, "setQuickTransportEnable start");
            } else {
                if (quickTransport.isRunning()) {
                    quickTransport.stop(true);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Builds the transport only once. HicarAdasMgr is set as its data handler, so every byte it
     * receives goes to that handleData.
     */
    private static void initDeviceQuickTransport() {
        if (quickTransport != null) {
            return;
        }
        quickTransport = new TcpTransport();
        quickTransport.setDataHandler(HicarAdasMgr.getInstance());
        quickTransport.enblaeUio(false);
    }
    /**
     * 设置快速传输层是否启用
     * */
    public static void setEnable(boolean enable) {
        VLog.v(TAG, "setEnable:" + enable);
        setQuickTransportEnable(enable);
    }
}
