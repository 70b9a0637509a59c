package com.bririrex.app.sdk.bz.phone.handler;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi work over Android's WifiManager and ConnectivityManager: turning Wi-Fi on and off,
 * joining a camera's network, scanning for cameras nearby, and telling whether the phone is on a
 * camera's Wi-Fi, on an internet Wi-Fi or on mobile data.
 */
public class WifiHandler {
    private static final String TAG = "WifiHandler";
    /** Last-connection details of a configured network (getWifiLastConnDetailsBySsid). */
    public static final int CONN_DETAIL_NONE = 0;
    public static final int CONN_DETAIL_ENABLED = 1;
    public static final int CONN_DETAIL_DISABLED = 2;
    /** The network was disabled by the system, typically for a wrong password. */
    public static final int CONN_DETAIL_AUTH_FAILED = 3;

    private NetworkMgr netMgr;
    private WifiManager wifiMgr;
    private ConnectivityManager connMgr;
    /** Whether the current Wi-Fi reached the internet at the last check. */
    private volatile boolean isWifiInternet = false;
    /** The latest scan, as the list returned by getNearbyWifis. */
    private List<VWifi> nearbyWifis = new ArrayList<VWifi>();

    public WifiHandler(NetworkMgr netMgr, WifiManager wifiMgr, ConnectivityManager connMgr) {
        this.netMgr = netMgr;
        this.wifiMgr = wifiMgr;
        this.connMgr = connMgr;
    }

    /** A Wi-Fi network as seen in a scan or as a camera's stored credentials. */
    public static class VWifi implements Comparable<VWifi> {
        public String SSID;
        public String BSSID;
        public String wifiPwd;
        /** Signal level in dBm (closer to 0 is stronger). */
        public int level = -100;
        public String capabilities;
        /** Other SSIDs seen with the same BSSID (a camera renamed while the scan ran). */
        public List<String> repeatSsidList;

        public VWifi() {
        }

        public VWifi(ScanResult result) {
            SSID = removeDoubleQue(result.SSID);
            BSSID = result.BSSID;
            level = result.level;
            capabilities = result.capabilities;
        }

        /** Stronger signal first, then by SSID. */
        @Override
        public int compareTo(VWifi o) {
            if (level != o.level) {
                return level > o.level ? -1 : 1;
            }
            String a = SSID == null ? "" : SSID;
            String b = o.SSID == null ? "" : o.SSID;
            return a.compareTo(b);
        }

        /** Same network: same SSID and same BSSID (letter case of the BSSID aside). */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof VWifi)) {
                return false;
            }
            VWifi w = (VWifi) o;
            boolean sameSsid = SSID == null ? w.SSID == null : SSID.equals(w.SSID);
            return sameSsid && (BSSID == null ? w.BSSID == null : BSSID.equalsIgnoreCase(w.BSSID));
        }

        @Override
        public int hashCode() {
            return (SSID == null ? 0 : SSID.hashCode()) * 31
                    + (BSSID == null ? 0 : BSSID.toLowerCase().hashCode());
        }

        @Override
        public String toString() {
            return "VWifi{SSID=" + SSID + ", BSSID=" + BSSID + ", level=" + level + "}";
        }
    }

    /** Strips the quotes Android puts around SSIDs. */
    public static String removeDoubleQue(String ssid) {
        if (ssid == null) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Two BSSIDs name the same access point when they are equal apart from letter case, or when
     * they differ only in the last byte (cameras often put their AP on the mac plus or minus one).
     */
    public static boolean isBssidLikeMatch(String bssid1, String bssid2) {
        if (StringUtils.isEmpty(bssid1) || StringUtils.isEmpty(bssid2)) {
            return false;
        }
        String a = bssid1.toLowerCase();
        String b = bssid2.toLowerCase();
        if (a.equals(b)) {
            return true;
        }
        int ia = a.lastIndexOf(':');
        int ib = b.lastIndexOf(':');
        if (ia <= 0 || ia != ib || !a.substring(0, ia).equals(b.substring(0, ib))) {
            return false;
        }
        try {
            int la = Integer.parseInt(a.substring(ia + 1), 16);
            int lb = Integer.parseInt(b.substring(ib + 1), 16);
            return Math.abs(la - lb) <= 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String quote(String ssid) {
        return "\"" + ssid + "\"";
    }

    private NetworkInfo getNetworkInfo(int type) {
        if (connMgr == null) {
            return null;
        }
        try {
            return connMgr.getNetworkInfo(type);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    public boolean isConnectedMobile() {
        NetworkInfo info = getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public boolean isConnectedWifi() {
        NetworkInfo info = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** On a Wi-Fi that is not a camera's and that reaches the internet. */
    public boolean isConnectedWifi2Intenet() {
        if (!isConnectedWifi()) {
            return false;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null && isCameraBssid(info.getBSSID(), removeDoubleQue(info.getSSID()))) {
            return false;
        }
        return isWifiInternet || hasValidatedInternet();
    }

    private boolean hasValidatedInternet() {
        try {
            Network network = connMgr.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities caps = connMgr.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Exception e) {
            return false;
        }
    }

    /** Refreshes the internet flag of the current Wi-Fi (called on each Wi-Fi state change). */
    public void checkInteretNetwork() {
        isWifiInternet = isConnectedWifi() && hasValidatedInternet();
        VLog.v(TAG, "checkInteretNetwork isWifiInternet:" + isWifiInternet);
    }

    private boolean isCameraBssid(String bssid, String ssid) {
        if (AppLib.getInstance().phoneMgr != null && AppLib.getInstance().phoneMgr.isDeviceBssid(bssid)) {
            return true;
        }
        return !StringUtils.isEmpty(ssid) && VerConstant.isCameraWifi(ssid);
    }

    /**
     * The phone is on the Wi-Fi of the camera with this bssid or mac. When the camera's network
     * object is known (an android.net.Network) it must be connected too.
     */
    public boolean isConnectedWifi2Camera(String bssid, String mac, Object network) {
        if (!isConnectedWifi()) {
            return false;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null) {
            return false;
        }
        String cur = info.getBSSID();
        if (!isBssidLikeMatch(bssid, cur) && !isBssidLikeMatch(mac, cur)) {
            return false;
        }
        if (network instanceof Network) {
            try {
                NetworkInfo ni = connMgr.getNetworkInfo((Network) network);
                return ni != null && ni.isConnected();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    public boolean isConnected(Device dev) {
        if (dev == null) {
            return false;
        }
        return isConnectedWifi2Camera(dev.bssid, dev.macAddr, dev.network);
    }

    /** Turns Wi-Fi on and waits up to timeout ms for it; true when it is on. */
    public boolean openWifi(long timeout) {
        if (wifiMgr.isWifiEnabled()) {
            return true;
        }
        try {
            wifiMgr.setWifiEnabled(true);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        long begin = System.currentTimeMillis();
        while (!wifiMgr.isWifiEnabled() && System.currentTimeMillis() - begin < timeout) {
            TimeUtils.sleep(100);
        }
        return wifiMgr.isWifiEnabled();
    }

    public void closeWifi() {
        try {
            wifiMgr.setWifiEnabled(false);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    public void startScan() {
        try {
            wifiMgr.startScan();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private WifiConfiguration findConfig(String ssid) {
        if (StringUtils.isEmpty(ssid)) {
            return null;
        }
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiMgr.getConfiguredNetworks();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (ssid.equals(removeDoubleQue(config.SSID))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Joins the network: an open one when pwd is empty, WPA otherwise. An existing configuration
     * of the SSID is replaced, so a changed password takes effect.
     */
    public boolean connectToWifi(String ssid, String pwd) {
        if (StringUtils.isEmpty(ssid)) {
            return false;
        }
        WifiConfiguration old = findConfig(ssid);
        if (old != null) {
            wifiMgr.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        if (StringUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quote(pwd);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = wifiMgr.addNetwork(config);
        if (networkId == -1) {
            VLog.i(TAG, "connectToWifi addNetwork failed:" + ssid);
            return false;
        }
        boolean result = wifiMgr.enableNetwork(networkId, true);
        wifiMgr.reconnect();
        VLog.v(TAG, "connectToWifi " + ssid + " id:" + networkId + " result:" + result);
        return result;
    }

    /** Asks again for an already configured network, without touching its credentials. */
    public boolean weakConnToWifi(String ssid) {
        WifiConfiguration config = findConfig(ssid);
        if (config == null) {
            return false;
        }
        boolean result = wifiMgr.enableNetwork(config.networkId, true);
        wifiMgr.reconnect();
        return result;
    }

    /** The system is joining (or has joined) this SSID by itself. */
    public boolean isSystemOptSsid(String ssid) {
        if (StringUtils.isEmpty(ssid)) {
            return false;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        return info != null && ssid.equals(removeDoubleQue(info.getSSID()))
                && info.getNetworkId() != -1;
    }

    /**
     * What is known of the last attempt to join the SSID: CONN_DETAIL_NONE when not configured,
     * CONN_DETAIL_AUTH_FAILED when the system disabled it, else enabled or disabled.
     */
    public int getWifiLastConnDetailsBySsid(String ssid) {
        WifiConfiguration config = findConfig(ssid);
        if (config == null) {
            return CONN_DETAIL_NONE;
        }
        if (config.status == WifiConfiguration.Status.DISABLED) {
            try {
                // The platform keeps the reason in a hidden field; 3 is its authentication failure.
                Object status = WifiConfiguration.class.getMethod("getNetworkSelectionStatus").invoke(config);
                Object reason = status.getClass().getMethod("getNetworkSelectionDisableReason").invoke(status);
                if (reason instanceof Integer && (Integer) reason == 3) {
                    return CONN_DETAIL_AUTH_FAILED;
                }
            } catch (Exception e) {
                // Not readable on this platform: only "disabled" is known.
            }
            return CONN_DETAIL_DISABLED;
        }
        return CONN_DETAIL_ENABLED;
    }

    /** The last scan results, one entry per network, with renamed SSIDs collected. */
    public List<VWifi> getNearbyWifis() {
        List<ScanResult> results = null;
        try {
            results = wifiMgr.getScanResults();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        Map<String, VWifi> byBssid = new HashMap<String, VWifi>();
        List<VWifi> list = new ArrayList<VWifi>();
        if (results != null) {
            for (ScanResult result : results) {
                if (StringUtils.isEmpty(result.SSID)) {
                    continue;
                }
                String key = result.BSSID == null ? result.SSID : result.BSSID.toLowerCase();
                VWifi known = byBssid.get(key);
                if (known != null) {
                    String ssid = removeDoubleQue(result.SSID);
                    if (!ssid.equals(known.SSID)) {
                        if (known.repeatSsidList == null) {
                            known.repeatSsidList = new ArrayList<String>();
                        }
                        known.repeatSsidList.add(ssid);
                    }
                    continue;
                }
                VWifi wifi = new VWifi(result);
                byBssid.put(key, wifi);
                list.add(wifi);
            }
        }
        synchronized (this) {
            nearbyWifis = list;
        }
        return list;
    }

    /** Cameras nearby: the scanned networks whose name or bssid is a camera's. */
    public List<VWifi> getCameraWifiList() {
        return getCameraWifiList(true);
    }

    /**
     * @param onlyKnown true: only cameras already stored (by bssid); false: every network whose
     *                  name looks like a camera's, too
     */
    public List<VWifi> getCameraWifiList(boolean onlyKnown) {
        List<VWifi> cameras = new ArrayList<VWifi>();
        for (VWifi wifi : getNearbyWifis()) {
            boolean known = AppLib.getInstance().phoneMgr != null
                    && AppLib.getInstance().phoneMgr.isDeviceBssid(wifi.BSSID);
            if (known || (!onlyKnown && VerConstant.isCameraWifi(wifi.SSID))) {
                cameras.add(wifi);
            }
        }
        return cameras;
    }

    /** The camera is in the last scan, by bssid or mac, or by SSID when neither is known. */
    public boolean isNearby(String ssid, String bssid, String mac, Object network) {
        if (network instanceof Network && isConnectedWifi2Camera(bssid, mac, network)) {
            return true;
        }
        for (VWifi wifi : getNearbyWifis()) {
            if (isBssidLikeMatch(bssid, wifi.BSSID) || isBssidLikeMatch(mac, wifi.BSSID)) {
                return true;
            }
            if (StringUtils.isEmpty(bssid) && StringUtils.isEmpty(mac) && !StringUtils.isEmpty(ssid)
                    && ssid.equals(wifi.SSID)) {
                return true;
            }
        }
        return false;
    }

    /** Forgets every configured network that belongs to a camera. */
    public void removeDeviceWifis() {
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiMgr.getConfiguredNetworks();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (isCameraBssid(config.BSSID, removeDoubleQue(config.SSID))) {
                netMgr.removeWifiConfigByNetworkId(config.networkId);
            }
        }
    }
}
