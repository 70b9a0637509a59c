package com.bririrex.app.sdk.utils.iovudp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Cameras reached through a car unit's hotspot (IOV: in-car networks). Such a Device keeps the
 * hotspot in one pair of fields (ssid/wifiPwd/bssid or thirdDevice*) and the camera's own Wi-Fi
 * in the other; behind the hotspot the camera's address is found by a UDP broadcast.
 */
public class IOVWifiUtils {
    private static final String TAG = "IOVWifiUtils";
    /** Hotspot name prefixes of the supported car units; [0] Banma car unit, [3] AMap car box. */
    public static final String[] isSpourtHot = {"banma_", "iov_", "zebra_", "amap_"};
    /** UDP port the camera answers the discovery on (system property iov.udp.port). */
    public static final int UDP_PORT = Integer.getInteger("iov.udp.port", 6789);
    /** Text of the discovery datagram. */
    public static final String DISCOVER_MSG = "vyou_discover";
    private static final int UDP_TIMEOUT_MS = 2000;

    public static boolean isSupportHotsport(String ssid) {
        String name = StringUtils.removeDoubleQue(ssid);
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String head : isSpourtHot) {
            if (lower.startsWith(head)) {
                return true;
            }
        }
        return false;
    }

    /** The device's main ssid is a car unit hotspot. */
    public static boolean isSsidStartsWithIOV(Device dev) {
        return dev != null && isSupportHotsport(dev.ssid);
    }

    /** The device's third ssid is a car unit hotspot. */
    public static boolean isThirdSsidStartsWithIOV(Device dev) {
        return dev != null && isSupportHotsport(dev.thirdDeviceSsid);
    }

    public static boolean isIOV(Device dev) {
        return isSsidStartsWithIOV(dev) || isThirdSsidStartsWithIOV(dev);
    }

    /** Exchanges the main Wi-Fi fields with the third-device ones. */
    public static void swap(Device dev) {
        if (dev == null) {
            return;
        }
        String ssid = dev.ssid;
        String pwd = dev.wifiPwd;
        String bssid = dev.bssid;
        dev.ssid = dev.thirdDeviceSsid;
        dev.wifiPwd = dev.thirdDevicePwd;
        dev.bssid = dev.thirdDeviceBssid;
        dev.thirdDeviceSsid = ssid;
        dev.thirdDevicePwd = pwd;
        dev.thirdDeviceBssid = bssid;
    }

    private static WifiManager wifiManager() {
        Context context = AppLib.getInstance().appContext;
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * For an IOV device whose main Wi-Fi is out of reach while the other one is in the last scan,
     * the pairs are swapped so the connection goes to the one nearby. true when the Wi-Fi the
     * device now names is nearby.
     */
    public static boolean wifiIsNearby(Device dev) {
        if (dev == null) {
            return false;
        }
        WifiManager wm = wifiManager();
        List<ScanResult> results = wm == null ? null : wm.getScanResults();
        if (results == null) {
            return false;
        }
        boolean mainNear = false;
        boolean thirdNear = false;
        for (ScanResult r : results) {
            String ssid = StringUtils.removeDoubleQue(r.SSID);
            if (ssid == null) {
                continue;
            }
            mainNear |= ssid.equals(dev.ssid);
            thirdNear |= ssid.equals(dev.thirdDeviceSsid);
        }
        if (!mainNear && thirdNear && isIOV(dev)) {
            VLog.v(TAG, "swap to nearby wifi " + dev.thirdDeviceSsid);
            swap(dev);
            return true;
        }
        return mainNear;
    }

    /** The broadcast address of the current Wi-Fi (ip | ~mask), "0.0.0.255" style when none. */
    public static String getBroadcastIpAddress() {
        WifiManager wm = wifiManager();
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        int ip = dhcp == null ? 0 : dhcp.ipAddress;
        int mask = dhcp == null || dhcp.netmask == 0 ? 0x00FFFFFF : dhcp.netmask;
        int broadcast = (ip & mask) | ~mask;
        // DhcpInfo ints are little-endian: the lowest byte is the first part.
        return (broadcast & 0xFF) + "." + ((broadcast >> 8) & 0xFF) + "." + ((broadcast >> 16) & 0xFF) + "."
                + ((broadcast >>> 24) & 0xFF);
    }

    /**
     * 0 for a device that is not behind a car unit. For one that is, sends the discovery datagram
     * to the broadcast address and takes the answering address as the camera's; 0 when one
     * answered, ErrCode.IOV_DEVICE_UDP_GET_IP_FAIL otherwise.
     */
    public static int getThirdPartyWifi(Device dev) {
        if (!isIOV(dev)) {
            return 0;
        }
        String ip = discoverByUdp(getBroadcastIpAddress());
        if (ip == null) {
            VLog.e(TAG, "no camera answered behind " + dev.ssid);
            return ErrCode.IOV_DEVICE_UDP_GET_IP_FAIL;
        }
        dev.setIpAddr(ip);
        return 0;
    }

    static String discoverByUdp(String broadcastAddr) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(UDP_TIMEOUT_MS);
            byte[] msg = DISCOVER_MSG.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(broadcastAddr), UDP_PORT));
            byte[] buf = new byte[512];
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            socket.receive(answer);
            return answer.getAddress().getHostAddress();
        } catch (SocketTimeoutException e) {
            return null;
        } catch (Exception e) {
            VLog.e(TAG, "udp discovery: " + e);
            return null;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
