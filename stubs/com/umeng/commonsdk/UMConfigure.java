/*
 * Stand-in for com.umeng.commonsdk.UMConfigure (Umeng common SDK). No analytics service is
 * reached: init is only written to the log.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.v(TAG, "init deviceType=" + deviceType);
    }
}
