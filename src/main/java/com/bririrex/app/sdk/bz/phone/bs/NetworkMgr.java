/*
 * Tracks the phone's network state and drives it between a camera's Wi-Fi, mobile data and an
 * internet-capable Wi-Fi. init must run first: it creates the system managers and handlers and
 * registers a receiver whose broadcasts update curWifiState, refresh nearby-device lists and fan
 * connect and disconnect events out to registered NetworkSwitchListeners. startNetworkConnectTask
 * and startInternetConnectTask run polling loops off the caller's thread and report numeric result
 * codes back through a NetworkConnectListener. recordOriginalNetwork snapshots the Wi-Fi state so
 * that restoreOriginalNetwork can later remove camera networks and re-enable the recorded one.
 * HTTP probes check whether an address answers like the expected camera or whether the internet is
 * reachable.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.handler.ApnHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.BgConnApCameraTask;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * 网络管理类
 * 
 */
public class NetworkMgr extends AbsMgr {
    private static final String TAG = "NetworkMgr";
    public static final String VYOU_MSTAR_DFT_IPADDR              = NetworkContast.VYOU_MSTAR_DFT_IPADDR;
    /**
     * Action codes passed to notifyNetworkSwitchChange; each one selects which listener callback
     * runs and what type the accompanying object must have.
     */
    public static final int ACTION_CAMERA_WIFI_DISCONNECTED       = 1;  // 摄像头Wifi断开
    public static final int ACTION_CAMERA_WIFI_CONNECTED          = 2;  // 摄像头Wifi已连上
    public static final int ACTION_INTERNET_CONNECTED             = 3;  // 互联网已连上
    /**
     * Default wait, in milliseconds, for a foreground camera Wi-Fi connection;
     * BG_DEV_CONNECT_TIME_OUT is the longer wait used by reconnectApCameraNetwork.
     */
    public static final int CONNECT_TIME_OUT                      = 20000;
    public static final int BG_DEV_CONNECT_TIME_OUT               = 40000;
    
    public Context context;
    public PhoneMgr phoneMgr;
    /**
     * Guarded by synchronizing on the list itself; registration skips duplicates, so each listener
     * is called at most once per event.
     */
    private ArrayList<NetworkSwitchListener> networkListener;
    private StatusMgr statusMgr;
    public WifiHandler wifiHandler;
    public ApnHandler apnHandler;
    private WifiManager wifiMgr;
    private ConnectivityManager netConnMgr;
    private LocationManager locationManager;
    /**
     * Epoch milliseconds of the last nearby-device notification; starting at 0 means the first
     * broadcast always passes the 2000 ms throttle.
     */
    private long lastTimeNearbyNotify;
    /**
     * Created in init and filled by recordOriginalNetwork; restoreOriginalNetwork reads whether
     * Wi-Fi was on and which network id was connected.
     */
    private VNetworkInfo originalNet;
    /**
     * Last action actually dispatched to listeners; notifyCameraNetworkOk reads it to drop a
     * repeated camera-connected event that the caller marks as not freshly connected.
     */
    private int lastNetworkAction = ACTION_CAMERA_WIFI_DISCONNECTED;
    /**
     * Latest DetailedState from a network-state broadcast, null until the first one arrives;
     * connectWifi reads it after a timeout to choose the failure code.
     */
    private DetailedState curWifiState;
    /**
     * Placeholder task with no device, so interruptConnTask and isDevConnTaskRunning work before
     * any background reconnect has started.
     */
    private BgConnApCameraTask apDevConnTask = new BgConnApCameraTask(null);
    /** 初始化完成标识 */
    private boolean isInitOk = false;
    
    /**
     * Only stores references; the Wi-Fi, connectivity and location managers and both handlers stay
     * null until init, so methods such as isWifiEnabled must not be called before it.
     */
    public NetworkMgr(PhoneMgr phoneMgr, Context context) {
        this.phoneMgr = phoneMgr;
        this.context = context;
        statusMgr = phoneMgr.statusMgr;
        networkListener = new ArrayList<NetworkSwitchListener>();
    }

    /**
     * 一个简单的ping包，看看目的机有无响应
     */
    public static boolean pingHost(String ip, int timeout) {
        // The timeout value is passed as ping's packet count (-c) and -w 1 caps the run at one
        // second, so pingHost(ip, 3) runs "ping -q -c 3 -w 1 ip"; exit status 0 means a reply came
        // back, and any exception yields false.
        boolean connectSuccess = false;
        try {
            String[] command = {"/system/bin/ping", "-q", "-c", String.valueOf(timeout), "-w", "1", ip};
            Process pingProcess = Runtime.getRuntime().exec(command);
            int returnValue = pingProcess.waitFor();
            connectSuccess = (returnValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectSuccess;
     }
    
    /**
     * 获取VPN使用的状态
     */
	public static boolean isVpnUsed() {
		// Returns true as soon as an interface that is up and has at least one address is named
		// tun0 or ppp0; no interfaces, no match or any error gives false.
		try {
			Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
			if (niList != null) {
				for (NetworkInterface intf : Collections.list(niList)) {
					if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
						continue;
					}
					VLog.d(TAG, "isVpnUsed() NetworkInterface Name: " + intf.getName());
					if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
						return true; // The VPN is up
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

    @Override
    public void init() {
        // Builds the managers and handlers before the receiver is registered, because the
        // receiver's callbacks use wifiHandler, wifiMgr and netConnMgr as soon as a broadcast
        // arrives.
        wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        netConnMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        originalNet = new VNetworkInfo();
        wifiHandler = new WifiHandler(this, wifiMgr, netConnMgr);
        apnHandler = new ApnHandler(context, netConnMgr);
        
        // One receiver covers scan results, Wi-Fi state changes and overall connectivity changes;
        // destroy unregisters it.
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiStateRecv, netFilter);
        
        // Set last, so notifyNetworkSwitchChange and restoreOriginalNetwork ignore calls until the
        // handlers and receiver exist.
        isInitOk = true;
    }
    
    /**
     * 记录入口处，apk处于的网络环境，用于退出apk时用户能退到原来的网络连接状态
     */
    public void initOriginalNetwork() {
        // Records the starting network first so a later restore has something to return to, then
        // asks for internet with no listener: if internet is already up that call returns at once,
        // otherwise it probes and may switch networks in the background.
        recordOriginalNetwork();
        startInternetConnectTask(null);
    }

    /**
     * 通知基于定位的ssid相关广播接收者, 当前位置附近有相关的设备
     * 
     */
    private void notifyDeviceNeary() {
        //不频繁通知
        long currentTime = System.currentTimeMillis();
        // Throttles to one notification per 2000 ms: broadcasts at 0, 1500 and 2500 ms after a
        // notification at time T=0 give a second notification only at 2500 ms, because 1500 is not
        // over 2000.
        if((currentTime - lastTimeNearbyNotify) > 2000) {
            lastTimeNearbyNotify = currentTime;
            // Refreshes the handler's camera Wi-Fi list before the message is sent, so receivers
            // of the message see the new scan.
            wifiHandler.getCameraWifiList();
            phoneMgr.notifyMessage(131587, null);
        }
    }
    
    /**
     * 第一个接收到错误也不影响其中其他的接收者
     * 
     * @param listener
     */
    public void registerNetworkSwitchListener(NetworkSwitchListener listener) {
        // Null listeners are ignored, and contains() keeps the list free of duplicates.
        if(listener == null) {
            return;
        }
        synchronized (networkListener) {
            if(!networkListener.contains(listener)) {
                networkListener.add(listener);
            }
        }
    }
    
    public void unRegisterNetworkSwitchListener(NetworkSwitchListener listener) {
        if(listener == null) {
            return;
        }
        synchronized (networkListener) {
            // Removing a listener that was never registered leaves the list unchanged.
            networkListener.remove(listener);
        }
    }
    
    public void notifyNetworkSwitchChange(int action, Object obj) {
        // Before init every event is dropped and lastNetworkAction is not updated.
        if (!isInitOk) {
            return;
        }

        synchronized (networkListener) {
            LogcatUtils.printStack(TAG, "notifyNetworkSwitchChange action:" + action + " obj:" + obj);
            // 通知对象为空时不处理
            if (obj == null) {
                return;
            }

            // Recorded before dispatch, so it changes even when no listener is registered.
            lastNetworkAction = action;
            // 通过克隆的方式，确保遍历的时候也能继续添加或删除监听，防止多线程中的同步异常
            @SuppressWarnings("unchecked")
            ArrayList<NetworkSwitchListener> listenerClone = (ArrayList<NetworkSwitchListener>) networkListener.clone();
            for (NetworkSwitchListener listener : listenerClone) {
                try {
                    VLog.v(TAG, "notifyNetworkSwitchChange listener:" + listener.getClass().getName());
                    // The object must match the action: a Boolean for disconnect and a Device for
                    // camera-connected, otherwise the cast throws and is caught per listener; any
                    // other action value calls nothing. The phoneMgr messages are sent inside the
                    // loop, once per listener, so with three listeners they go out three times and
                    // with none not at all.
                    if (ACTION_CAMERA_WIFI_DISCONNECTED == action) {
                        listener.onCameraWifiDisconnected((boolean) obj);
                    } else if (ACTION_CAMERA_WIFI_CONNECTED == action) {
                        listener.onCameraWifiConnected((Device) obj);
                        phoneMgr.notifyMessage(131842, false);
                    } else if (ACTION_INTERNET_CONNECTED == action) {
                        listener.onInternetConnected(wifiHandler);
                        phoneMgr.notifyMessage(131841, null);
                    }
                } catch (Exception e) {
                    // One listener's exception is logged and the remaining listeners still receive
                    // the event.
                    VLog.e(TAG, listener.getClass().getName() + " " + action + " " + obj, e);
                }
            }
        }
    }
    
    /** 当前wifi状态是否已连上当前摄像头的wifi */
    public boolean isCameraWifiConnected(Device dev) {
        // Returns false before init, while a null device counts as connected.
        if(wifiMgr == null || wifiHandler == null) {
            return false;
        }
        if(dev == null) {
            return true;
        }
        if(wifiHandler.isConnectedWifi2Camera(dev.bssid, dev.macAddr, dev.network)) {
            return true;
        }
        //孪生设备，检测是否关联设备连上wifi
        if(dev.associationdevList != null) {
            for (Device networkdev : dev.associationdevList) {
                if(wifiHandler.isConnectedWifi2Camera(networkdev.bssid, networkdev.macAddr, dev.network)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 是否已连上互联网（移动网络或可上网的Wifi） */
    public boolean isInternetConnected() {
        if(wifiHandler == null) {
            return false;
        }
        // Internet counts as up when either mobile data is connected or the current Wi-Fi reaches
        // the internet, as judged by the handler.
        return wifiHandler.isConnectedMobile() || wifiHandler.isConnectedWifi2Intenet();
    }
    
    
    /** 
     * 是否已经连接到移动网络
    */
    public boolean isMobileNetworkConnected(){
        if(wifiHandler == null) {
            return false;
        }
        return wifiHandler.isConnectedMobile();
    }
    
    /**
     * 当前wifi状态是否已经连接到互联网
    */
    public boolean isInternetWifiConnected(){
        if(wifiHandler == null) {
            return false;
        }
        return wifiHandler.isConnectedWifi2Intenet();
    }
    
    /**
    * 检查当前手机WIFI状态
    */
    public boolean isWifiEnabled() {
        // No null check: wifiMgr is only set in init.
        return wifiMgr.isWifiEnabled();
    }
    
    /**
     * 连接上摄像头的Wifi，则通知注册者可对摄像机进行后续的工作
     */
    public void notifyCameraNetworkOk(boolean connected, Device device){
        //原有已有摄像头连接成功
        if(!connected && lastNetworkAction == ACTION_CAMERA_WIFI_CONNECTED) {
            return;
        }
        notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_CONNECTED, device);
    }

    /**
     * 连接上摄像头的Wifi
     * 
     * @param dev
     */
    public void startNetworkConnectTask(final Device dev, final NetworkConnectListener connectListener) {
        // Uses CONNECT_TIME_OUT, 20000 ms, as the wait.
        startNetworkConnectTask(dev, CONNECT_TIME_OUT, connectListener);
    }

    /**
     * 连接上摄像头的Wifi
     * 
     * @param dev
     * @param timeout 超时时间,单位ms
     */
    public void startNetworkConnectTask(final Device dev, final long timeout,
                                        final NetworkConnectListener connectListener) {
        LogcatUtils.printStack(TAG, dev);
        // Without a listener nothing is attempted, because results and cancellation both go
        // through the listener.
        if (connectListener == null) {
            return;
        }

        // A null device is reported straight away through onException with code 196865.
        if (dev == null) {
            connectListener.onException(196865);
            return;
        }

        boolean isConnected;
        // Devices of type 2 are judged by mobile data rather than by a camera Wi-Fi network.
        if(dev.devType == 2){
            isConnected = wifiHandler.isConnectedMobile() || isMobileNetworkConnected();
        }else{
            isConnected = wifiHandler.isConnectedWifi2Camera(dev.bssid, dev.macAddr, dev.network);  //检测是否已经连接上wifi，Wifi是否准备好
        }
        
        // onPreConn sees whether the target is already reached and whether any Wi-Fi is connected;
        // returning true ends the request here, and if the target was already reached the
        // camera-connected event is still sent (subject to the duplicate check in
        // notifyCameraNetworkOk).
        if (connectListener.onPreConn(isConnected, wifiHandler.isConnectedWifi())) {
            VLog.i(TAG, "[startNetworkConnectTask] onPreConn  ipv4:" + getLocalIp(false));

            if (isConnected) {
                notifyCameraNetworkOk(false, dev);
            }
            return;
        }

        // vrun stores connectWifi's code in result, and afterRun posts handleConnectResult to the
        // app's global handler so listener callbacks run there rather than on this worker.
        new VRunnable("NetworkConnectTask") {
            int result;

            @Override
            protected void afterRun() {
                try {
                    AppLib.getInstance().globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectResult(result);
                        }
                    });
                } catch (Exception e) {
                    // If posting throws, one retry is made after 100 ms; a second failure is
                    // swallowed and the listener then never receives a result.
                    TimeUtils.sleep(100);
                    try {
                        AppLib.getInstance().globalHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleConnectResult(result);
                            }
                        });
                    } catch (Exception e2) {
                    }
                }
            }

            @Override
            public void vrun() {
                //首先判断Wifi网络是否是想要的
                result = connectWifi();
            }

            // Returns 65792 on success, which is the only code handleConnectResult treats as
            // success; 65801 whenever onConnecting() returns true (listener-side cancel), 65799
            // when Wi-Fi stays off, 65808 on any exception, and one of several failure codes
            // chosen after the timeout.
            int connectWifi() {
                try {
                    // The return value of openWifi is not used here; the isWifiEnabled check below
                    // decides whether to continue.
                    wifiHandler.openWifi(10000);
                    if ( connectListener.onConnecting()) {
                        return 65801;
                    }

                    if (!wifiMgr.isWifiEnabled()) {
                        VLog.v(TAG, "wait wifi enable failed.");
                        return 65799;
                    }

                    //wifi已连
                    if(dev.devType == 2){
                        if(wifiHandler.isConnectedMobile()){
                            return 65792;
                        }else{
                            restoreOriginalNetwork(true);
                        }
                    }else{
                        if (wifiHandler.isConnected(dev)) {
                            return 65792;
                        }else{
                            // For camera devices not yet joined, a connection to the device's SSID
                            // and password is requested and then polled below.
                            wifiHandler.connectToWifi(dev.ssid, dev.wifiPwd);
                        }
                    }

                    // 连接wifi超时
                    long beginTime = System.currentTimeMillis();
                    // 两种弱连接各只尝试一次
                    boolean isReconnected = true;
                    boolean isAutoConnected = true;
                    long logTime = beginTime;
                    // hicar模式下提前尝试连接的时间点
                    long hicarFreeTime = timeout - timeout / 3 * 2;
                    // The first 3500 ms only sleep in 50 ms steps and watch for cancellation,
                    // giving the network switch time; after that a check runs roughly every 1500
                    // ms, at about 3500, 5000, 6500, 8000 ms and so on until the timeout.
                    while (System.currentTimeMillis() - beginTime < timeout) {
                        //取消连接
                        if (connectListener.onConnecting()) {
                            return 65801;
                        }
                        //等待网络切换
                        if ((System.currentTimeMillis() - beginTime) < 3500) {
                            TimeUtils.sleep(50);
                            continue;
                        }
                        //定间隔执行任务
                        if(System.currentTimeMillis() - logTime < 1500){
                            TimeUtils.sleep(50);
                            continue;
                        }
                        logTime = System.currentTimeMillis();
                        VLog.v(TAG, "app wifi don't connected, wait "+(System.currentTimeMillis() - beginTime));

                        if(dev.devType == 2){
                            if(wifiHandler.isConnectedMobile()){
                                return 65792;
                            }
                        }else{
                            // 重复匹配已连接上的Wifi，Wifi可能是不准备好的状态
                            if (wifiHandler.isConnected(dev)) {
                                return 65792;
                            }
                            
                            // The first check after the grace period makes one weak connection
                            // attempt unless the SSID is marked as system-operated. With HiCar
                            // running, one more attempt is made at the first check past
                            // hicarFreeTime: for 20000 ms that is the check near 8000 ms, since
                            // 5000 and 6500 are below 6668.
                            if (isReconnected) {
                                if (!wifiHandler.isSystemOptSsid(dev.ssid)) {
                                    wifiHandler.weakConnToWifi(dev.ssid);
                                }
                                isReconnected = false;
                            } else if (HicarServiceMgr.isHicarRunning && isAutoConnected) {
                                if (System.currentTimeMillis() - beginTime > hicarFreeTime) {
                                    //尝试阻止系统连接别的wifi
                                    if (!wifiHandler.isSystemOptSsid(dev.ssid)) {
                                        wifiHandler.weakConnToWifi(dev.ssid);
                                    }
                                    isAutoConnected = false;
                                }
                            }
                        }
                    }
                    
                    // After the timeout the first matching condition picks the code: device not
                    // nearby gives 65797, last connection detail 3 gives 65794, a Wi-Fi state
                    // stuck obtaining an address gives 65795, authenticating gives 65793, and
                    // anything else gives 65796.
                    if (!wifiHandler.isNearby(dev.ssid, dev.bssid, dev.macAddr, dev.network)) {
                        return 65797;
                    }
                    
                    int wifiConfigDetails = wifiHandler.getWifiLastConnDetailsBySsid(dev.ssid);
                    if (3 == wifiConfigDetails) {
                        return 65794;
                    }
                    if (DetailedState.OBTAINING_IPADDR == curWifiState) {
                        return 65795;
                    }
                    if (DetailedState.AUTHENTICATING == curWifiState) {
                        return 65793;
                    }
                    
                    return 65796;
                } catch (Exception e) {
                    VLog.e(TAG, "connect wifi exception.", e);
                    return 65808;
                }
            }

            // Stores the code on the listener and reports onException for any non-success code.
            // For a type 2 device the outcome is then flipped to success if mobile data is up,
            // even though onException has already fired. The second onConnectResult argument is
            // true if connected or any Wi-Fi is connected. The finally block still sends the
            // camera-connected event on success if a listener callback threw.
            void handleConnectResult(int code) {
                boolean result = 65792 == code;
                try {
                    //通知结果
                    connectListener.setUCode(code);
                    if (!result) {
                        connectListener.onException(connectListener.getUCode());
                    }
                    
                    if (result == false &&
                            dev.devType == 2) {
                        if (wifiHandler.isConnectedMobile() || isMobileNetworkConnected()) {
                            result = true;
                        }
                    }
                    VLog.i(TAG, dev.ssid + " is connected?" + result + " errcode:" + code + " ipv4" + getLocalIp(false));
                    connectListener.onConnectResult(result, result || wifiHandler.isConnectedWifi());
                } catch (Exception e) {
                    VLog.e(TAG, "");
                } finally {
                    if (result) {
                        notifyCameraNetworkOk(true, dev);
                    }
                }
            }
            
        }.start();
    }
    
    /** 连接网络 */
    public void startInternetConnectTask(final NetworkConnectListener connectListener) {
        if(GlobalConfig.IS_PRINTF_VLOG_MODE) {
            LogcatUtils.printStack(TAG, null);
        }
        // A null listener means a background check only: if internet is already up there is
        // nothing to do. With a listener, onPreConn may end the request before any probing.
        if(connectListener == null && isInternetConnected()) {
            return;
        }
        if (connectListener != null) {
            VLog.i(TAG, "[startInternetConnectTask] onPreConn  ipv4:" + getLocalIp(false));
            if (connectListener.onPreConn(isInternetConnected(), isInternetWifiConnected())) {
                VLog.v(TAG, "pre conn, internet ok, return.");
                return;
            }
        }
        
        // The probe's verdict arrives on the main looper; only when the internet is unreachable
        // does the background task try to switch networks, otherwise a listener just gets the
        // positive result.
        isNetWorkAvailable(new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean o) {
                VLog.i(TAG, "[startInternetConnectTask] isNetWorkAvailable  ipv4:" + getLocalIp(false) + " available: " + o);
                if(!o) {
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Integer>() {
                        @Override
                        protected Integer doInBackground(Object... params) {
                            try {
                                // Wi-Fi that cannot be turned on within the handler's 10000 ms
                                // wait ends with 65799.
                                if (!wifiHandler.openWifi(10000)) {
                                    return 65799;
                                }
                                if (isInternetWifiConnected()) {
                                    return 65792;
                                }

                                if (connectListener != null && connectListener.onConnecting()) {
                                    return 65801;
                                }

                                // Forces a restore of the recorded network, then polls the Wi-Fi's
                                // internet state every 300 ms.
                                restoreOriginalNetwork(true);
                                int intervalTime = 0;
                                // intervalTime counts in 300 ms steps and is tested before each
                                // check: step 66 gives 19800 and still checks, step 67 gives 20100
                                // and returns 65796, so there are at most 66 checks over about
                                // 19.8 s, each followed by a cancellation check.
                                while (true) {
                                    intervalTime += 300;
                                    if (intervalTime >= 20000) {
                                        return 65796;
                                    }
                                    if (isInternetWifiConnected()) {
                                        return 65792;
                                    }

                                    Thread.sleep(300);
                                    if (connectListener != null && connectListener.onConnecting()) {
                                        return 65801;
                                    }
                                }
                            } catch (Exception e) {
                                VLog.e(TAG, "connect wifi exception.", e);
                                return 65808;
                            }
                        }

                        @Override
                        protected void onPostExecute(Integer errCode) {
                            VLog.i(TAG, "[startInternetConnectTask] onConnectResult  ipv4:" + getLocalIp(false) + " errCode: " + errCode);
                            // Without a listener the result is only logged.
                            if (connectListener == null) {
                                return;
                            }

                            connectListener.setUCode(errCode);
                            if (errCode != 65792) {
                                connectListener.onException(errCode);
                            }

                            // The reported outcome re-reads the live state rather than trusting
                            // errCode, so mobile data can make it true even after a 65796 timeout
                            // has been sent to onException.
                            boolean isInternetCon = isInternetConnected();
                            connectListener.onConnectResult(isInternetCon, isInternetCon && isInternetWifiConnected());
                        }
                    });
                } else if (connectListener != null) {
                    // When the probe succeeds and a listener exists, it is told about the success
                    // directly with no network switching; with no listener nothing more happens.
                    connectListener.onConnectResult(o, o && isInternetWifiConnected());
                }
                
                // isNetWorkAvailable ignores this return value.
                return 0;
            }
        });
    }
    
    /**
     * 中断当前的网络连接活动
     */
    private void interruptConnTask() {
        // Cancels whichever background camera reconnection task is current, so it stops competing
        // with a restore or a new reconnection.
        apDevConnTask.cancelTask();
    }

    /**
     * 标识当前任务是否取消。
     */
    public boolean isDevConnTaskRunning(){
        // True while the current background task has not been cancelled; the placeholder task
        // created with the field counts as well.
        return !apDevConnTask.isTaskCancel();
    }
    
    /**
     * 主动恢复连接摄像头Ap
     */
    public void reconnectApCameraNetwork() {
        // Skips when there is no current device, when it is a type 2 device, or when its Wi-Fi is
        // already joined.
        Device dev = phoneMgr.curConnectDev;
        //是否已连接上摄像头的Wifi
        if (dev == null || dev.devType == 2 || isCameraWifiConnected(dev)) {
            return;
        }

        // The old task is cancelled before the new one is made, and the new task serves both as
        // the tracked task and as the connection listener, with the 40000 ms background wait.
        interruptConnTask();
        dev = dev.getCurConnectDev();
        apDevConnTask = new BgConnApCameraTask(dev);
        startNetworkConnectTask(dev, BG_DEV_CONNECT_TIME_OUT, apDevConnTask);
    }

    /**
     * 恢复返回当前手机原有的网络连接状态：Wifi还是互联网
     */
    public void restoreOriginalNetwork() {
        restoreOriginalNetwork(false);
    }
    
    /**
     * 恢复返回当前手机原有的网络连接状态：Wifi还是互联网
     * @param force 强制恢复
     */
    public void restoreOriginalNetwork(final boolean force) {
        // A restore is skipped before init, in HiCar mode, and, unless forced, while the app is
        // not running in the background.
        if (!isInitOk) {
            return;
        }
        
        if (HicarServiceMgr.getRunHicarMode())  {
            return;
        }
        
        if(!force && !statusMgr.isBgRunning()) {
            return;
        }
        // Cancels the background camera reconnection first, so it does not rejoin the camera while
        // the original network is restored.
        interruptConnTask();
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The background check is repeated on the new thread, so a non-forced restore
                // stops if the app left the background before the thread ran.
                if(!force && !statusMgr.isBgRunning()) {
                    return;
                }
                // When the config says automatic Wi-Fi control is off nothing is changed; a
                // missing config manager does not block the restore.
                if (AppLib.getInstance().configMgr != null) {
                    if (!AppLib.getInstance().configMgr.config.autoWifiCtrl) {
                        return;
                    }
                }
                //移除摄像头Wifis
                wifiHandler.removeDeviceWifis();
                
                TimeUtils.sleep(2000);
                // If Wi-Fi was off at recording time it is turned off; if a network id was
                // recorded, any different current network is disabled (falling back to a plain
                // disconnect) and the recorded one is enabled. Wi-Fi that was on with no recorded
                // network gets no further change.
                if(!originalNet.isWifiEnable) {
                    wifiHandler.closeWifi();
                } else if(originalNet.wifiInfo != null &&
                        originalNet.wifiInfo.getNetworkId() != -1) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        if ((wifiInfo.getNetworkId() != -1) && (originalNet.wifiInfo.getNetworkId() != wifiInfo.getNetworkId())) {
                            boolean result = wifiMgr.disableNetwork(wifiInfo.getNetworkId());
                            VLog.i(TAG, "[restoreOriginalNetwork] disconnect 1, " + " getNetworkId" + wifiInfo.getNetworkId() + " result = " + result);
                            if (!result) {
                                result = wifiMgr.disconnect();
                                VLog.i(TAG, "[restoreOriginalNetwork] disconnect 2 result = " + result);
                            }
                        }
                    }

                    //激活之前激活的Wifi，看是否可以连接成功
                    wifiMgr.enableNetwork(originalNet.wifiInfo.getNetworkId(), true);
                }
            }
        }).start();
    }

    /**
     * 记录当前手机的网络状态：Wifi连接情况
     */
    public void recordOriginalNetwork() {
        // Overwrites any earlier snapshot; init must have created originalNet and wifiMgr first.
        originalNet.isWifiEnable = wifiMgr.isWifiEnabled();
        originalNet.wifiInfo = wifiMgr.getConnectionInfo();
        VLog.i(TAG, "recordOriginalNetwork " + originalNet.toString());
    }

    public DetailedState getCurrentWifiState() {
        return curWifiState;
    }

    /**
     * Negative ids, such as the -1 returned by getWifiNetworkIdByBssid, are ignored.
     */
    public void removeWifiConfigByNetworkId(int networkId) {
        if (networkId >= 0) {
            wifiMgr.removeNetwork(networkId);
        }
    }

    /**
     * Only looks at the current connection: returns its network id when its BSSID matches the
     * given one by WifiHandler.isBssidLikeMatch, otherwise -1, also -1 for an empty BSSID.
     */
    public int getWifiNetworkIdByBssid(String bssid) {
        if (StringUtils.isEmpty(bssid)) {
            return -1;
        }

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo == null || !WifiHandler.isBssidLikeMatch(bssid, wifiInfo.getBSSID())) {
            return -1;
        }

        return wifiInfo.getNetworkId();
    }
    
    @Override
    public void destroy() {
        // Unregisters the receiver registered in init and drops all listeners.
        context.unregisterReceiver(wifiStateRecv);
        networkListener.clear();
    }
    
    /**
     * Runs for the three actions registered in init and updates curWifiState, which connectWifi
     * reads from its worker.
     */
    private BroadcastReceiver wifiStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d(TAG, "BroadcastReceiver intent.getAction():" + intent.getAction());
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                //wifi热点发现
                VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:SCAN_RESULTS_AVAILABLE_ACTION");
                notifyDeviceNeary();
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                //wifi状态变化
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A state-change broadcast without network info is ignored entirely, including the
                // nearby notification.
                if (networkInfo == null) {
                    return;
                }
                
                notifyDeviceNeary();
                // Stored before the switch, so a connectWifi timeout sees the newest state.
                curWifiState = networkInfo.getDetailedState();
                VLog.i(TAG, "BroadcastReceiver wifiStateRecv action:NETWORK_STATE_CHANGED_ACTION: " + curWifiState+" isConnected():"+networkInfo.isConnected()+" name:"+networkInfo);
                
                switch (curWifiState) {
                case CONNECTED:
                    // On connect the handler re-checks internet reachability, then the joined
                    // SSID, with quotes stripped, is announced unless it is empty or contains
                    // "unknown".
                    wifiHandler.checkInteretNetwork();
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        String ssid = WifiHandler.removeDoubleQue(wifiInfo.getSSID());
                        if (!StringUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
                            phoneMgr.notifyMessage(132097, ssid);
                        }
                    }
                    break;
                // Any Wi-Fi disconnect is reported to listeners as a camera Wi-Fi disconnect with
                // false.
                case DISCONNECTED:
                    wifiHandler.checkInteretNetwork();
                    notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_DISCONNECTED, false);
                    phoneMgr.notifyMessage(131842, false);
                    break;
                default:
                    break;
                }
            } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                //网络状态变化
                NetworkInfo gprsNetInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                StringBuilder netStatus = new StringBuilder();
                netStatus.append("\n");
                netStatus.append("REASON:" + intent.getStringExtra(ConnectivityManager.EXTRA_REASON));
                netStatus.append(" INFO:" + intent.getStringExtra(
                                ConnectivityManager.EXTRA_EXTRA_INFO));
                netStatus.append("\n");
                if (gprsNetInfo != null) {
                    netStatus.append("gprs-Network: isConnected:"
                            + gprsNetInfo.isConnected() + " isAvailable:" + gprsNetInfo
                            .isAvailable() + " getExtraInfo:" + gprsNetInfo.getExtraInfo() + " getDetailedState:" + gprsNetInfo.getDetailedState());
                    netStatus.append("\n");
                }
                if (wifiNetInfo != null) {
                    netStatus.append("wifi-Network: isConnected:"
                            + wifiNetInfo.isConnected() + " isAvailable:" + wifiNetInfo.isAvailable() + " getExtraInfo:" + wifiNetInfo.getExtraInfo()+" getDetailedState:" + wifiNetInfo.getDetailedState());
                    netStatus.append("\n");
                }
                VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:CONNECTIVITY_ACTION "+netStatus);
                if (wifiNetInfo != null && gprsNetInfo != null
                        && gprsNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                    phoneMgr.notifyMessage(132098, false);
                }
                
            }

        }
    };

    /** 获取数据连接状态 */
    public boolean getMobileDataStatus() {
        // Reads mobile data state through the reflected getMobileDataEnabled method; any
        // reflection failure returns false.
        Boolean flag = false;
        try {
            Method method = netConnMgr.getClass().getMethod("getMobileDataEnabled", new Class<?>[]{});
            flag = (Boolean) method.invoke(netConnMgr, new Object[]{});
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 设置是否启用数据连接
     */
    public void setMobileDataStatus(boolean enable) {
        // Reaches the connectivity manager's mService field by reflection and calls its
        // setMobileDataEnabled; any failure is printed and the call has no effect.
        try {
            Class<?> c = Class.forName(netConnMgr.getClass().getName());
            Field f = c.getDeclaredField("mService");
            f.setAccessible(true);
            Object obj = f.get(netConnMgr);
            Method m = Class.forName(obj.getClass().getName()).getDeclaredMethod(
                    "setMobileDataEnabled", new Class[]{boolean.class});
            m.setAccessible(true);
            m.invoke(obj, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 查询摄像机基本信息，判断是否为目标摄像机
     * @param ip 摄像机IP
     * @param mac 摄像机UUID或MAC地址
     * @param cont 摄像机序列号
    */
    public boolean pingHostByQueryInfo(String ip, String mac, String cont){
        // Starts at -888881 so the logs show that value when no response code was read.
        int code = -888881;
        String record = null;
        try {
            String url = String.format("http://%s:%d/vcam/cmd.cgi?cmd=API_GetBaseInfo", ip, NetworkContast.HTTP_PORT);
            // 创建连接
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(); 
            conn.setConnectTimeout(3000); 
            // A 3000 ms connect and 1500 ms read timeout; a timeout lands in the
            // SocketTimeoutException branch and returns false.
            conn.setReadTimeout(1500);
            code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                VLog.i(TAG, "[pingHostByQueryInfo]\u3000request http failed: " + ip + " " + code);
                return false;
            }
            
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            record = new String(out.toByteArray());
            JSONObject jo = new JSONObject(record);
            // The "data" value is parsed again as its own JSON object, defaulting to empty; fewer
            // than three keys counts as not a camera.
            jo = new JSONObject(jo.optString("data", "{}"));
            if (jo.length() < 3) {
                return false;
            }
            
            VLog.v(TAG, "pingHostByQueryInfo:data:" + jo.toString());
            String sn = jo.optString("sn");
            String uinfo = jo.optString("uuid");
            // The camera identity comes from uuid, falling back to macaddr; with neither, or with
            // no model key, devMgr is notified with 264451 and false is returned.
            if (TextUtils.isEmpty(uinfo)) {
                uinfo = jo.optString("macaddr");
            }
            if (TextUtils.isEmpty(uinfo) || !jo.has("model")) {
                AppLib.getInstance().devMgr.notifyMessage(264451, null);
                VLog.e(TAG, "[pingHostByQueryInfo] response uuid or model is null: " + record);
                return false;
            }
            // If either a MAC or a serial is given, a match on any one non-empty value is enough:
            // mac "" and cont "ABC" with sn "ABC" gives true. With both empty, any valid camera
            // answer is accepted.
            if (!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(cont)) {
                if (!TextUtils.isEmpty(mac) && uinfo.equals(mac)
                        || !TextUtils.isEmpty(cont) && sn.equals(cont)) {
                    return true;
                }
                VLog.i(TAG, "[pingHostByQueryInfo] target camera error: " + "uuid:" + mac +" sn:" + cont + "  bodyStr:" + record);
                return false;
            }
            return true;
        } catch (SocketTimeoutException e) {
            VLog.i(TAG, "[pingHostByQueryInfo]\u3000catch\u3000Timeout: " + ip + " " + code);
            return false;
        } catch (Exception e) {
            VLog.e(TAG, "[pingHostByQueryInfo]\u3000catch\u3000Exception: " + ip + " " + code + "\u3000" + record, e);
            return false;
        }
    }
    
    /**
     * Only checks that the fixed default address answers with HTTP 200; the response body is not
     * read.
     */
    public boolean pingHostByMstar() {
        try {
            String url = String.format("http://%s/cgi-bin/Config.cgi?action=get&property=Net.WIFI_A/.SSID&property=Net/.WIFI_AP.CryptoKey", VYOU_MSTAR_DFT_IPADDR);
            // 创建连接
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(); 
            conn.setConnectTimeout(3000); 
            conn.setReadTimeout(1500);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (SocketTimeoutException e) {
            VLog.i(TAG, "[pingHostByMstar]\u3000catch\u3000Timeout: " + VYOU_MSTAR_DFT_IPADDR + " " + -888881);
        } catch (Exception e) {
            VLog.e(TAG, "[pingHostByMstar]\u3000catch\u3000Exception: " + VYOU_MSTAR_DFT_IPADDR + " " + -888881, e);
        }
        return false;
    }

    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order, or null if none is found or enumeration fails.
     */
    public String getLocalIp(boolean isIPv6) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface en_netInterface = en.nextElement();
                Enumeration<InetAddress> en_ip = en_netInterface.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    InetAddress ipAddress = en_ip.nextElement();
                    if (ipAddress.isLoopbackAddress()) continue;
                    if (isIPv6 && ipAddress instanceof Inet6Address) {
                        return ipAddress.getHostAddress();
                    }
                    if (!isIPv6 && ipAddress instanceof Inet4Address) {
                        return ipAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * The callback always runs exactly once, on the main looper, since the finally block always
     * sends the message; arg1 0 becomes true and anything else false.
     */
    public void isNetWorkAvailable(Comparable<Boolean> callback) {
        Handler handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(callback != null){
                    callback.compareTo(msg.arg1 == 0 ? true : false);
                }
            }
        };

        new Thread(new Runnable(){
            @Override
            public void run() {
                    Message msg = new Message();
                    try {
                        // The request runs on its own thread and the caller waits at most 2000 ms;
                        // if it has not finished, get() returns the 0 still stored, which counts
                        // as unavailable, and only a 200 counts as available.
                        Connection conn = new Connection("https://www.baidu.com");
                        Thread th = new Thread(conn);
                        th.start();
                        th.join(2000);
                        int res = conn.get();
                        msg.arg1 = res == 200 ? 0 : -1;
                    } catch (Exception e) {
                        msg.arg1 = -1;
                        e.printStackTrace();
                    } finally{
                        handler.sendMessage(msg);
                    }


            }
        }).start();
    }

    /**
     * A two-step task contract: background work returning an integer code, then a step that
     * receives that code.
     */
    interface SyncTask {
        Integer doInBackground();
        void onPostExecute(Integer result);
    }

    /**
     * Holds the response code from one HTTP request; set and get are synchronized because the
     * request thread writes it while the waiting thread reads it, and 0 means no response was
     * recorded.
     */
    private class Connection implements Runnable{
        private String urlStr = "";
        private int responseCode = 0;
        public Connection(String urlStr) {
            super();
            this.urlStr = urlStr;
        }

        @Override
        public void run() {
            VLog.v(TAG, "Connection start");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                // The 500 ms connect and read timeouts keep a normal request well inside the 2000
                // ms join used by isNetWorkAvailable.
                conn.setConnectTimeout(500);
                conn.setReadTimeout(500);
                // Only a request that completes reaches set(); on any exception the stored code
                // stays 0.
                int responseCode = conn.getResponseCode();
                set(responseCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            VLog.v(TAG, "Connection end");
        }

        public synchronized void  set(int response_code){
            VLog.v(TAG, "responseCode = " + response_code);
            this.responseCode = response_code;
        }

        public synchronized int get(){
            return  responseCode;
        }

    }
}
