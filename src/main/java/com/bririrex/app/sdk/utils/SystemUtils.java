package com.bririrex.app.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;

/**
 * System helpers.
 */
public class SystemUtils {

    /** Runs the task on the parallel AsyncTask pool rather than the serial default. */
    @SuppressWarnings("unchecked")
    public static void asyncTaskExec(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isInteractive();
    }
}
