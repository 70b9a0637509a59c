/*
 * Keeps the session with the currently connected camera device alive and runs as a foreground
 * service on API 26 and above. onCreate reads the connected device from the device manager and
 * builds a TcpTransport for each device that supports quick transport: the main device, plus its
 * associated devices unless the association is hard. It then starts a 3-second timer and registers
 * for phone, network-switch and device messages. Each tick sends a mail command to the device,
 * starts any stopped transports, and every five minutes triggers an update check and a track
 * query. Failures are counted; session timeouts lead to re-authentication; repeated failures or
 * rejected logins disconnect the device and stop the service. The switch, the transport map and
 * isALive are static, so the static setEnable, which the network callbacks use, pauses or resumes
 * whichever instance is running.
 */
package com.bririrex.app.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bririrex.app.sdk.ErrCode;
import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.QuickMsgHandler;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明 : 保持相机保持连接
 */
public class ShakeHandsService extends Service implements NetworkSwitchListener, IMsgObserver {
    private static final String TAG = "ShakeHandsService";
    /**
     * Gates the mail command on each tick; changed only through setEnable.
     */
    private static boolean shakeHandSwitch;
    /**
     * Static map of device to its quick transport, keyed by Device equality; every multi-step
     * access synchronizes on the map itself because timer, worker and callback threads all touch
     * it.
     */
    private static HashMap<Device, TcpTransport> quickTransports = new HashMap<Device, TcpTransport>();
    public static boolean isDisconnect = false;
    private Timer mailBoxMsgTimer;
    private Timer ipcBtTimer;
    /**
     * Tick period in ms; the five-minute check needs 300000 / 3000 = 100 connected ticks.
     */
    private static final int MAIL_CHECK_FRE = 3000;
    private NotificationManager notifyMgr;
    private String channelId, channelName;

    private Device dev;
    /**
     * Consecutive mail-command failures per associated device, kept separately from errNum.
     */
    private HashMap<Device, Integer> aDevErrnums = new HashMap<Device, Integer>();
    public static volatile boolean isALive = false;//进程是否存活，指示当前进程状态

    private boolean isUpdatingQuickTransports = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.v(TAG, "ShakeHandsService onCreate");
        notifyMgr =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // If the app isn't initialised or no device is connected, nothing is set up and dev stays
        // null.
        if (!VApplication.getApplication().isInited || AppLib.getInstance().devMgr == null || AppLib.getInstance().devMgr.getCurConnectDev() == null) {
            return;
        }
        dev = AppLib.getInstance().devMgr.getCurConnectDev();
        if(dev == null){
            stopSelf();
            return;
        }
        // Locked because setQuickTransportEnable may be iterating the same map on a worker thread.
        synchronized (quickTransports) {
            updateQuickTransports(dev);
        }
        // startMailMsgTimer turns the switch on through setEnable(true) before scheduling the
        // first tick.
        startMailMsgTimer();

        // These ids are the ones msgArrival handles: the two phone-manager ids re-enable the
        // heartbeat, and the device-manager id below rebuilds the transports.
        AppLib.getInstance().phoneMgr.register(131586, this);
        AppLib.getInstance().phoneMgr.register(131585, this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);

        AppLib.getInstance().devMgr.register(265220, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check on channelId makes channel creation and startForeground happen once per
        // instance; below API 26 no foreground notification is posted, and channelId stays null.
        if(channelId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getPackageName() + "_" + "shakehands";
            channelName = channelId;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notifyMgr.createNotificationChannel(channel);
            Notification ntc = new NotificationCompat.Builder(this, channelId).build();
            startForeground(1, ntc);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Adds transports for dev and, unless the association is hard (the loop breaks at once), for
     * each associated device; then drops transports of devices that are neither dev nor in its
     * association list. Removals are collected first because removing during the keySet loop would
     * throw ConcurrentModificationException.
     */
    private void updateQuickTransports(Device dev) {
        isUpdatingQuickTransports = true;
        initDeviceQuickTransport(dev);
        for (Device assdev : dev.associationdevList) {
            if (dev.associationType == Device.ASSOCIATION_TYPE_HARD) {
                break;
            }
            initDeviceQuickTransport(assdev);
        }
        List<Device> removeDevList = new LinkedList<Device>();
        for (Device id : quickTransports.keySet()) {
            if (id.equals(dev) == false && dev.associationdevList.contains(id) == false) {
                removeDevList.add(id);
            }
        }
        for (Device removeDev : removeDevList) {
            if (quickTransports.containsKey(removeDev) == false) {
                return;
            }
            if (quickTransports.get(removeDev).isRunning()) {
                quickTransports.get(removeDev).stop(true);
            }
            quickTransports.remove(removeDev);
        }
        isUpdatingQuickTransports = false;
    }

    /**
     * 功能描述 : 初始化设备快速传输
     */
    private void initDeviceQuickTransport(Device dev) {
        //TCP快速传输通道
        if (dev.isConnected && FeatureSupportChecker.isSupportQuickTransport(dev)) {
            // An existing transport is kept, so repeated updates never replace a live one.
            if (quickTransports.containsKey(dev)) {
                return;
            }

            TcpTransport quickTransport = new TcpTransport();
            quickTransport.setDataHandler(new QuickMsgHandler(dev));
            quickTransport.enblaeUio(false);
            // Stored but not started; setQuickTransportEnable(true) starts it later.
            quickTransports.put(dev, quickTransport);
        } else {
            // A disconnected or unsupported device loses its transport, which is stopped first if
            // running.
            if (!quickTransports.containsKey(dev)) {
                return;
            }
            if (quickTransports.get(dev).isRunning()) {
                quickTransports.get(dev).stop(true);
            }
            quickTransports.remove(dev);
        }
    }

    /**
     * 功能描述 : 定时发送心跳广播
     */
    private void startIPCBeatheartCheck() {
        ipcBtTimer = new VTimer("timer_ipc_bt");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendBeartheartBroadcast();
            }
        };
        // First broadcast fires at once, then every 30000 ms; stopTimer cancels this timer.
        ipcBtTimer.schedule(task, 0, 30 * 1000);
    }

    private void startMailMsgTimer() {
        setEnable(true);
        mailBoxMsgTimer = new VTimer("timer_mailbox");
        // Counters restart with each new timer.
        errNum = 0;
        connDuration = 0;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Set on every tick, even when the device has dropped, and cleared only by
                // stopTimer.
                isALive = true;
                // A dropped device ends the service without trying a reconnect.
                if (!dev.isConnected) {
                    shakeHandsInterrupt(false);
                    return;
                }
                // Counts while connected even with the switch off, so after a long pause the
                // five-minute check fires on the first enabled tick.
                connDuration += MAIL_CHECK_FRE;
                if (shakeHandSwitch) {
                    sendMailCmd();
                    // Runs on the timer thread, not the main thread, so the transports start
                    // inline; ones already running are skipped.
                    setQuickTransportEnable(true);

                    if (connDuration >= 5 * 60 * 1000) {//每5分钟检查一次
                        connDuration = 0;
                        //检测升级
                        AppLib.getInstance().localResMgr.downMgr.update(dev);
                        AppLib.getInstance().devMgr.queryDeviceTrackInfo(dev);
                    }
                }
            }
        };
        mailBoxMsgTimer.schedule(task, 0, MAIL_CHECK_FRE);
        VLog.i(TAG, "start mail box check ");
    }

    /**
     * Implicit broadcast with only an action set, so any registered receiver for it gets it.
     */
    private void sendBeartheartBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.bririrex.intent.action.PROCESS_HEARTBEAT");
        sendBroadcast(intent);
        VLog.v(TAG, "sendBeartheartBroadcast ");
    }


    /**
     * Consecutive failures of the main device; reset by any successful reply.
     */
    private int errNum = 0;
    private long connDuration = 0;
    protected void sendMailCmd() {
        try {
            // Blocks the timer thread until a reply arrives; a null rsp would throw at the next
            // line and be caught below.
            RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.MAIL_CMD, null);
            if (rsp.faultNo != 0) {
                errNum++;
                VLog.v(TAG, "continuation connect fail errNum rsp.errorCode: " + errNum + " " + rsp.faultNo);
                // On a normal session timeout the service stops at once if the phone has left the
                // camera Wi-Fi; otherwise it re-authenticates, and the two login-rejection results
                // stop it. Other results fall through to the failure count.
                if (rsp.faultNo == ErrCode.NORMAL_SESSION_TIMEOUT) {
                    int isBgRunning = AppLib.getInstance().phoneMgr.statusMgr.isBgRunning() ? 1 : 0;
                    if(!AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(dev)){
                        shakeHandsInterrupt(false);
                        return;
                    }
                    int ret = AppLib.getInstance().devMgr.reAuthOnSessionTimeOut(dev, isBgRunning, false);
                    if (ret == ErrCode.SERVER_REJECTEE_LOGIN) {
                        shakeHandsInterrupt(false);
                        return;
                    }
                    if(ret == ErrCode.BINDING_LOGIN_SERVER_REJECTEE_OTHER){
                        VToast.makeShort(R.string.device_msg_login_rejectee);
                        shakeHandsInterrupt(false);
                        return;
                    }
                }else if (rsp.faultNo == ErrCode.LOGIN_SESSION_TIMEOUT) {
                    shakeHandsInterrupt(false);
                    AppLib.getInstance().devMgr.notifyMessage(264193, dev);
                }
                // Fourth consecutive failure trips this: errNum 1, 2 and 3 are tolerated and 4
                // disconnects.
                if (errNum > 3) {
                    errNum = 0;
                    shakeHandsInterrupt(true);
                }
            } else {
                errNum = 0;
                // Hard-associated devices are not probed separately.
                if(dev.associationType == Device.ASSOCIATION_TYPE_HARD)
                    return;
                // 维护关联设备的错误次数
                for (Device assdev : dev.associationdevList) {
                    VLog.v("ShakeHandsService", "assdev.isConnected = " + assdev.isConnected + ", assdev.isOnLine = " + assdev.isOnLine);
                    if (assdev.isConnected) {
                        // Each connected associated device gets its own blocking mail command, so
                        // a tick lasts longer as the list grows.
                        RspMsg rsponse = RemoteOptor.synSendCtrlCmd(assdev, AbsApi.MAIL_CMD, null);
                        if (rsponse.faultNo != 0) {
                            if(rsponse.faultNo == ErrCode.NORMAL_SESSION_TIMEOUT){
                                int isBgRunning = AppLib.getInstance().phoneMgr.statusMgr.isBgRunning() ? 1 : 0;
                                AppLib.getInstance().devMgr.reAuthOnSessionTimeOut(assdev, isBgRunning, true);
                            }
                            // Example: a device with no entry gets 1; one at 3 becomes 4, which
                            // passes the > 3 test below.
                            int i = 1;
                            if (aDevErrnums.containsKey(assdev))
                                i = aDevErrnums.get(assdev) + 1;
                            aDevErrnums.put(assdev, i);
                            VLog.v("ShakeHandsService", "i = " + i);
                            if (i > 3) {
                                // Marks the device down, notifies with its parent device, and
                                // switches away if it was the device currently operated; the
                                // counter then restarts at 0.
                                assdev.isConnected = false;
                                assdev.disConnected();
                                AppLib.getInstance().devMgr.notifyMessage(265220, assdev.getParentDev());
                                if (dev.getCurOprDev() == assdev) {
                                    assdev.associatDevSwitchDev();
                                    AppLib.getInstance().devMgr.notifyMessage(262145, assdev);
                                }
                                aDevErrnums.put(assdev, 0);
                            }
                        } else {
                            aDevErrnums.put(assdev, 0);
                        }
                    } else if (assdev.isOnLine) {
                        // Online but not connected: reconnect using the main device's login level.
                        AppLib.getInstance().devMgr.connectToDev(assdev, dev.loginLevel, true);
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps one failing tick from escaping the TimerTask, since an
            // uncaught exception there ends a java.util.Timer's thread.
            VLog.e(TAG, e);
        }
    }

    /**
     * Disconnects dev, cancels the timers, stops and clears all transports, then stops the
     * service; onDestroy's own stopTimer call is then a no-op for the timers, which are already
     * null.
     */
    private void shakeHandsInterrupt(boolean needNotify) {
        VLog.v("ShakeHandsService", "-------------------------------------shakeHandsInterrupt ----------------------------");
        AppLib.getInstance().devMgr.deviceDisconnected(dev);
        stopTimer();
        stopSelf();//直接结束
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An exception skips the remaining cleanup steps, but isDisconnect is still reset below.
        try {
            stopTimer();
            AppLib.getInstance().phoneMgr.unRegister(this);
            AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
            unregisterDevMgr();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notifyMgr.deleteNotificationChannel(channelId);
            }
        } catch (Exception e) {
            VLog.v("ShakeHandsService", "ShakeHandsService unregister exception");
        }
        isDisconnect = false;

        VLog.i(TAG, "onDestroy");
    }

    /**
     * 功能描述 : 停止保持连接
     */
    private void stopTimer() {
        // Fields are nulled after cancel, so repeated calls are harmless.
        if(mailBoxMsgTimer != null) {
            mailBoxMsgTimer.cancel();
            mailBoxMsgTimer = null;
            VLog.v(TAG, "stop mailBox Msg Timer .");
        }

        if(ipcBtTimer != null){
            ipcBtTimer.cancel();
            ipcBtTimer = null;
            VLog.v(TAG, "stop ipc beatheart Timer .");
        }

        synchronized (quickTransports) {
            // The disable path runs inline on this thread, and the nested lock on the same map is
            // re-entrant.
            setQuickTransportEnable(false);
            // Emptying the static map means the next onCreate rebuilds every transport.
            quickTransports.clear();
        }
        isALive = false;
    }

    /**
     * Static, so it drives whichever instance's timer is running and all shared transports.
     */
    public static void setEnable(boolean enable) {
        VLog.v(TAG, "setEnable:" + enable);
        shakeHandSwitch = enable;
        setQuickTransportEnable(enable);
    }

    private static void setQuickTransportEnable(boolean enable) {
        // When enabling on the main thread, the same call reruns on a new VRunnable worker and
        // returns; disabling, or any call from another thread, runs the loop inline.
        if (enable && SystemUtils.isInMainThread()) {
            new VRunnable("setQuickTransportEnable") {

                @Override
                public void vrun() {
                    setQuickTransportEnable(enable);
                }
            }.start();
            return;
        }
        try {
            if (quickTransports == null || quickTransports.isEmpty()) {
                return;
            }

            synchronized (quickTransports) {
            Iterator<Device> keys = quickTransports.keySet().iterator();
            while (keys.hasNext()) {
                Device dev = keys.next();
                TcpTransport quickTransport = quickTransports.get(dev);
                if (quickTransport == null)
                    continue;
                if (enable) {
                    // Skips disconnected devices and running transports, so calling this on every
                    // tick only starts stopped ones.
                    if (!dev.isConnected || quickTransport.isRunning()) {
                        continue;
                    }

                    ConnInfo connInfo = new ConnInfo();
                    // Each device connects at its own IP on the shared control port.
                    connInfo.ipAddr = dev.ipAddrStr;
                    connInfo.port = NetworkContast.ctrlPort;
                    quickTransport.init(connInfo);
                    quickTransport.start();
                } else {
                    if (quickTransport.isRunning()) {
                        quickTransport.stop(true);
                    }
                }
            }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private void unregisterDevMgr(){
        // Wraps unregistering this observer from the device manager in a VTask: the background
        // step unregisters, and the post-execute step does nothing.
        new VTask() {

            @Override
            protected Object runInBackground(Object param) {
                return unregisterDev(param);
            }


            @Override
            protected void onPostExecute(Object result) {
                onDevUnregistered((Integer) result);
            }

            protected Integer unregisterDev(Object param) {
                AppLib.getInstance().devMgr.unRegister(ShakeHandsService.this);
                return null;
            }

            protected void onDevUnregistered(Integer result) {

            }
        };
    }

    @Override
    public void onCameraWifiDisconnected(boolean active) {
        // Thumbnail downloads stop whenever the camera Wi-Fi drops, but the heartbeat is paused
        // only while the process runs in the background.
        AppLib.getInstance().liveMgr.stopDownloadThumbTask(null);
        if(AppLib.getInstance().phoneMgr.statusMgr.isProcessBgRunning()) {
            setEnable(false);
        }
    }

    @Override
    public void onCameraWifiConnected(Device newDev) {
        AppLib.getInstance().liveMgr.starDownloadThumbTask(newDev);
        setEnable(true);
    }

    @Override
    public void onInternetConnected(WifiHandler wifiInfo) {
        setEnable(false);
    }

    @Override
    public boolean msgArrival(int msgId, Object obj) {
        switch (msgId) {
            // Both phone-manager ids resume the heartbeat.
            case 131585:
            case 131586:
                setEnable(true);
                break;
            case 265220:
                // Rebuilds the transports for the dev captured in onCreate; the case then falls
                // into default, which only breaks.
                synchronized (quickTransports) {
                    updateQuickTransports(dev);
                }
            default:
                break;
        }
        return false;
    }
}
