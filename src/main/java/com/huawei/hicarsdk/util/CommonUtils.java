package com.huawei.hicarsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * Common utils.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils ";

    private static final String HICAR_SUPPORT_METADATA_KEY =
            "com.huawei.hicar.supportCapability";

    private CommonUtils() {
    }

    /**
     * check whether remote service exsits.
     *
     * @param context context
     * @return true is success, or failed.
     */
    public static boolean checkRemoteServiceAlive(Context context) {
        if (context == null) {
            return false;
        }
        // get hicar service status identifier
        int hicarRunningState = 0;
        // If the setting is missing, the state stays 0 and the service reads as not running. Only
        // the exact value 1 counts as alive.
        try {
            hicarRunningState = Settings.Global.getInt(context.getContentResolver(),
                    "hicar_running_status");
        } catch (Settings.SettingNotFoundException exception) {
            Log.e(TAG, "get setting failed!");
        }
        // read hicar status, 1 means running
        return hicarRunningState == 1;
    }

    /**
     * whether hicar applicationInfo has HICAR_SUPPORT_METADATA_KEY.
     *
     * @param context context
     * @return true means hicar support this capability
     */
    public static boolean checkHiCarSupportNorthCapability(Context context) {
        // Support means a non-empty string under HICAR_SUPPORT_METADATA_KEY in the package's
        // manifest meta-data. Its content is not parsed. A missing package, meta-data or key all
        // give false.
        if (context == null) {
            Log.w(TAG, "context is null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.w(TAG, "cant get PackageManager");
            return false;
        }
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.huawei.hicar",
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null || applicationInfo.metaData == null) {
                return false;
            }
            String capability = applicationInfo.metaData.getString(HICAR_SUPPORT_METADATA_KEY);
            if (!TextUtils.isEmpty(capability)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "cant find hicar");
        }
        return false;
    }

    /**
     * get string from bundle.
     *
     * @param bundle   bundle
     * @param key key
     * @return String
     */
    public static String getString(Bundle bundle, String key) {
        // Unlike BundleUtils.getString, a missing key returns null here, not "". "" comes back
        // only for null input or a read failure.
        if (bundle == null || key == null) {
            Log.w(TAG, "getBoolean bundle is null");
            return "";
        }
        try {
            return bundle.getString(key);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getBoolean RuntimeException");
        }
        return "";
    }
}
