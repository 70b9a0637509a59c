package com.bririrex.app.sdk.bz.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StatusMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The phone itself: its network (netMgr), battery/screen/foreground state (statusMgr) and
 * storage (storeMgr), its identity (IMEI, model, system version), and what it knows about the
 * cameras (device list, connected device, camera bssids seen).
 */
public class PhoneMgr extends AbsService {
    private static final String TAG = "PhoneMgr";
    /** Decode modes for supportHardDecode. */
    public static final int SF_DECODE = 0;
    public static final int HW_DECODE = 1;
    /** Set by the splash when the screen is 18.7:9 or longer. */
    public static boolean IS_FULL_SCREEN = false;
    /** The decoding the player may use; hardware unless a check turns it off. */
    public static int supportHardDecode = HW_DECODE;

    public NetworkMgr netMgr;
    public StatusMgr statusMgr;
    public StorageMgr storeMgr;
    /** The camera the app is connected to (null when none). */
    public Device curConnectDev;
    /** The known cameras; the same list instance the device service keeps. */
    public List<Device> deviceList = new ArrayList<Device>();
    /** Bssids/macs of every camera stored, used to tell camera networks apart. */
    public Set<String> deviceBssids = new HashSet<String>();
    /** A camera being added: its bssid and ssid until it is stored. */
    public String tempDeviceBssid;
    public String tempDeviceSsid;
    public VConfig config;

    public PhoneMgr(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        // statusMgr first: NetworkMgr reads it in its constructor.
        statusMgr = new StatusMgr(this, mContext);
        netMgr = new NetworkMgr(this, mContext);
        storeMgr = new StorageMgr(this, mContext);
    }

    @Override
    public void init() {
        statusMgr.init();
        netMgr.init();
        storeMgr.init();
    }

    @Override
    public void initData() {
        storeMgr.updateSDCardSpaceAlarm();
        netMgr.recordOriginalNetwork();
    }

    public void setConfig(VConfig config) {
        this.config = config;
        if (storeMgr != null) {
            storeMgr.setConfig(config);
        }
    }

    public void setDevcieList(List<Device> devs) {
        if (devs == null) {
            return;
        }
        deviceList = devs;
        synchronized (deviceBssids) {
            for (Device dev : devs) {
                addDeviceBssid(dev.bssid);
                addDeviceBssid(dev.macAddr);
            }
        }
    }

    public void setConnectDevice(Device dev) {
        curConnectDev = dev;
    }

    /** Remembers a camera bssid or mac (empty values are ignored). */
    public void addDeviceBssid(String bssid) {
        if (StringUtils.isEmpty(bssid)) {
            return;
        }
        synchronized (deviceBssids) {
            deviceBssids.add(bssid.toLowerCase());
        }
    }

    public boolean isDeviceBssid(String bssid) {
        if (StringUtils.isEmpty(bssid)) {
            return false;
        }
        synchronized (deviceBssids) {
            return deviceBssids.contains(bssid.toLowerCase())
                    || bssid.equalsIgnoreCase(tempDeviceBssid);
        }
    }

    /** The camera being added right now, so its Wi-Fi counts as a camera network. */
    public void setTempDeviceWifiInfo(String bssid, String ssid) {
        tempDeviceBssid = bssid;
        tempDeviceSsid = ssid;
        addDeviceBssid(bssid);
    }

    /**
     * An id of this phone: Android no longer gives apps the IMEI, so the ANDROID_ID stands in;
     * when that is missing too, the serial-like build fingerprint hash does.
     */
    public String getImei() {
        String id = null;
        try {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (StringUtils.isEmpty(id)) {
            id = Integer.toHexString(String.valueOf(Build.FINGERPRINT).hashCode());
        }
        return id;
    }

    public String getModelName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSystemVerInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** A tablet by Android's own screen-size classes (large or more). */
    public boolean isTablet() {
        int layout = mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Number of CPU cores (from /sys/devices/system/cpu/cpuN, else the runtime's count). */
    public static int getCpuNum() {
        try {
            File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return Pattern.matches("cpu[0-9]+", file.getName());
                }
            });
            if (cpus != null && cpus.length > 0) {
                return cpus.length;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }
}
