/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK). No analytics service is
 * reached: page resumes and pauses are only written to the log, so the screens that report them
 * run as they would.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.v(TAG, "onResume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.v(TAG, "onPause " + (context == null ? null : context.getClass().getSimpleName()));
    }
}
