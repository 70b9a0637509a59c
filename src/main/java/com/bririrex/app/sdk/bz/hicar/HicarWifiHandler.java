package com.bririrex.app.sdk.bz.hicar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The car side's Wi-Fi helper: which Wi-Fi the phone is on, which camera Wi-Fis (HiCar heads) are
 * nearby, and joining one of them. It works without the app's PhoneMgr (HiCar may start the app
 * in the background), so it keeps its own phone-side WifiHandler over the system's WifiManager
 * and does the Wi-Fi work through it. mContext must be set before init().
 * Result codes given to the connect listener are those of NetworkMgr's connect task.
 */
public class HicarWifiHandler {
    private static final String TAG = "HicarWifiHandler";
    public static final int CODE_CONNECTED = 65792;
    public static final int CODE_AUTH_FAILED = 65794;
    public static final int CODE_CONNECT_TIMEOUT = 65796;
    public static final int CODE_NOT_NEARBY = 65797;
    public static final int CODE_WIFI_DISABLED = 65799;
    public static final int CODE_CANCELED = 65801;
    public static final int CODE_EXCEPTION = 65808;
    public static final int CODE_NO_WIFI_INFO = 196865;
    private static final long OPEN_WIFI_TIMEOUT = 10 * 1000;
    private static final long POLL_TIME = 500;

    private static volatile HicarWifiHandler instance;
    public Context mContext;
    private WifiManager wifiMgr;
    private WifiHandler wifiHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HicarWifiHandler getInstance() {
        if (null == instance) {
            synchronized (HicarWifiHandler.class) {
                if (null == instance) {
                    instance = new HicarWifiHandler();
                }
            }
        }
        return instance;
    }

    private HicarWifiHandler() {
    }

    /** (Re)binds the helper to the system Wi-Fi services of mContext. */
    public synchronized void init() {
        if (mContext == null) {
            VLog.v(TAG, "init Context is null");
            return;
        }
        Context context = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
        wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkMgr is only needed to forget camera networks, which the car side never does.
        wifiHandler = new WifiHandler(null, wifiMgr, connMgr);
    }

    private boolean isReady() {
        if (wifiHandler == null || wifiMgr == null) {
            VLog.v(TAG, "not initialised");
            return false;
        }
        return true;
    }

    /** SSID with one of the HiCar camera heads (HicarWifiMgr.HICAR_WIFI_HEAD). */
    public static boolean isHicarWifi(String ssid) {
        if (StringUtils.isEmpty(ssid)) {
            return false;
        }
        String name = ssid.toLowerCase();
        for (String head : HicarWifiMgr.HICAR_WIFI_HEAD) {
            if (name.startsWith(head)) {
                return true;
            }
        }
        return false;
    }

    /** Takes password and mac from the saved entry of the same network, when there is one. */
    private HicarWifiInfo fillSaved(HicarWifiInfo info) {
        for (HicarWifiInfo saved : HicarWifiMgr.getInstance().getDataHicarWifiList()) {
            if (saved.equals(info)) {
                if (StringUtils.isEmpty(info.wifiPwd)) {
                    info.wifiPwd = saved.wifiPwd;
                }
                if (StringUtils.isEmpty(info.macAddr)) {
                    info.macAddr = saved.macAddr;
                }
                break;
            }
        }
        return info;
    }

    /**
     * The Wi-Fi the phone is on now, or null when it is on none. isConnected stays false:
     * HicarWifiMgr sets it once a connect task has reported.
     */
    public HicarWifiInfo getCurConnectWifi() {
        if (!isReady() || !wifiHandler.isConnectedWifi()) {
            return null;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = WifiHandler.removeDoubleQue(info.getSSID());
        String bssid = info.getBSSID();
        if (StringUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || StringUtils.isEmpty(bssid)) {
            return null;
        }
        return fillSaved(new HicarWifiInfo(ssid, bssid));
    }

    /** The HiCar camera Wi-Fis of the last scan, strongest first. */
    private List<HicarWifiInfo> readCameraWifis() {
        List<WifiHandler.VWifi> nearby = new ArrayList<WifiHandler.VWifi>(wifiHandler.getNearbyWifis());
        Collections.sort(nearby);
        List<HicarWifiInfo> list = new ArrayList<HicarWifiInfo>();
        for (WifiHandler.VWifi wifi : nearby) {
            if (isHicarWifi(wifi.SSID)) {
                list.add(fillSaved(new HicarWifiInfo(wifi.SSID, wifi.BSSID)));
            }
        }
        return list;
    }

    /**
     * The HiCar camera Wi-Fis nearby, strongest first. With needScan, Wi-Fi is turned on and a
     * scan started; this waits (blocking, so not on the main thread) until a camera Wi-Fi shows,
     * the scan finishes, or timeout ms pass. Without it, the last scan is read.
     */
    public List<HicarWifiInfo> getCameraWifiList(long timeout, boolean needScan) {
        if (!isReady()) {
            return new ArrayList<HicarWifiInfo>();
        }
        if (!needScan) {
            return readCameraWifis();
        }
        long begin = System.currentTimeMillis();
        wifiHandler.openWifi(Math.min(timeout, OPEN_WIFI_TIMEOUT));
        final CountDownLatch scanDone = new CountDownLatch(1);
        BroadcastReceiver scanRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanDone.countDown();
            }
        };
        boolean registered = false;
        if (mContext != null) {
            try {
                mContext.registerReceiver(scanRecv, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                registered = true;
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        List<HicarWifiInfo> list;
        try {
            wifiHandler.startScan();
            while (true) {
                list = readCameraWifis();
                long left = timeout - (System.currentTimeMillis() - begin);
                if (!list.isEmpty() || scanDone.getCount() == 0 || left <= 0) {
                    break;
                }
                try {
                    scanDone.await(Math.min(POLL_TIME, left), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    list = readCameraWifis();
                    break;
                }
            }
        } finally {
            if (registered) {
                try {
                    mContext.unregisterReceiver(scanRecv);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }
        VLog.v(TAG, "getCameraWifiList:" + list);
        return list;
    }

    /** The phone is on this camera Wi-Fi: same SSID, and the bssid (or the camera's mac) matches. */
    private boolean isConnected(HicarWifiInfo info) {
        if (!wifiHandler.isConnectedWifi()) {
            return false;
        }
        WifiInfo cur = wifiMgr.getConnectionInfo();
        if (cur == null || info.ssid == null || !info.ssid.equals(WifiHandler.removeDoubleQue(cur.getSSID()))) {
            return false;
        }
        return wifiHandler.isConnectedWifi2Camera(info.bssid, info.macAddr, null);
    }

    /**
     * Joins the camera Wi-Fi in the background, within timeout ms. The listener hears, on the
     * main thread, onException(code) on failure and then onConnectResult; onConnecting returning
     * true cancels; onPreConn returning true skips the task.
     */
    public void startNetworkConnectTask(final HicarWifiInfo wifiInfo, final long timeout,
                                        final NetworkConnectListener listener) {
        if (listener == null) {
            return;
        }
        if (wifiInfo == null || StringUtils.isEmpty(wifiInfo.ssid) || !isReady()) {
            VLog.v(TAG, "startNetworkConnectTask no wifi info:" + wifiInfo);
            listener.onException(CODE_NO_WIFI_INFO);
            return;
        }
        if (listener.onPreConn(isConnected(wifiInfo), wifiHandler.isConnectedWifi())) {
            return;
        }
        new VRunnable("HicarNetworkConnectTask") {
            int code = CODE_EXCEPTION;

            @Override
            public void vrun() {
                code = connectWifi();
            }

            @Override
            protected void afterRun() {
                final int result = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleConnectResult(result);
                    }
                });
            }

            int connectWifi() {
                try {
                    wifiHandler.openWifi(OPEN_WIFI_TIMEOUT);
                    if (listener.onConnecting()) {
                        return CODE_CANCELED;
                    }
                    if (!wifiMgr.isWifiEnabled()) {
                        return CODE_WIFI_DISABLED;
                    }
                    if (isConnected(wifiInfo)) {
                        return CODE_CONNECTED;
                    }
                    fillSaved(wifiInfo);
                    wifiHandler.connectToWifi(wifiInfo.ssid, wifiInfo.wifiPwd);
                    long begin = System.currentTimeMillis();
                    boolean weakConnected = false;
                    while (System.currentTimeMillis() - begin < timeout) {
                        if (listener.onConnecting()) {
                            return CODE_CANCELED;
                        }
                        TimeUtils.sleep(POLL_TIME);
                        if (isConnected(wifiInfo)) {
                            return CODE_CONNECTED;
                        }
                        // Once, after a third of the time: ask again, in case the system went
                        // back to another network.
                        if (!weakConnected && System.currentTimeMillis() - begin > timeout / 3) {
                            if (!wifiHandler.isSystemOptSsid(wifiInfo.ssid)) {
                                wifiHandler.weakConnToWifi(wifiInfo.ssid);
                            }
                            weakConnected = true;
                        }
                    }
                    if (!wifiHandler.isNearby(wifiInfo.ssid, wifiInfo.bssid, wifiInfo.macAddr, null)) {
                        return CODE_NOT_NEARBY;
                    }
                    if (WifiHandler.CONN_DETAIL_AUTH_FAILED == wifiHandler.getWifiLastConnDetailsBySsid(wifiInfo.ssid)) {
                        return CODE_AUTH_FAILED;
                    }
                    return CODE_CONNECT_TIMEOUT;
                } catch (Exception e) {
                    VLog.e(TAG, "connect wifi exception.", e);
                    return CODE_EXCEPTION;
                }
            }

            void handleConnectResult(int code) {
                boolean ok = CODE_CONNECTED == code;
                VLog.i(TAG, wifiInfo.ssid + " is connected?" + ok + " errcode:" + code);
                listener.setUCode(code);
                if (!ok) {
                    listener.onException(code);
                }
                listener.onConnectResult(ok, ok || wifiHandler.isConnectedWifi());
            }
        }.start();
    }
}
