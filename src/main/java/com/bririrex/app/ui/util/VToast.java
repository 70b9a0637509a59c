/*
 * Shows toasts from any thread. The text is resolved and checked on the caller's thread, then the
 * show step runs on the main thread and cancels the toast still on screen before showing the new
 * one.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 全局提示：可在任意线程调用，显示在主线程完成；新提示替换还在显示的旧提示
 */
public class VToast {
    private static final String TAG = "VToast";

    private static Handler mainHandler;
    /**
     * Read and written only inside the task that runs on the main thread, so it needs no lock.
     */
    private static Toast curToast;

    /**
     * 在主线程调用，准备主线程的 Handler
     */
    public static synchronized void init() {
        if (mainHandler == null) {
            // The handler is bound to the main looper explicitly, so init works from any thread;
            // show calls it before posting from a background thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void makeShort(int resId) {
        show(getText(resId), Toast.LENGTH_SHORT);
    }

    public static void makeShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void makeLong(int resId) {
        show(getText(resId), Toast.LENGTH_LONG);
    }

    public static void makeLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static String getText(int resId) {
        Context context = VApplication.getContext();
        return context == null ? null : context.getString(resId);
    }

    private static void show(final String text, final int duration) {
        final Context context = VApplication.getContext();
        if (context == null || text == null) {
            VLog.v(TAG, "no context or text, toast dropped: " + text);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (curToast != null) {
                    curToast.cancel();
                }
                curToast = Toast.makeText(context, text, duration);
                curToast.show();
            }
        };
        // On the main thread the toast is shown at once rather than posted, which keeps it in
        // order with the caller's other UI work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            init();
            mainHandler.post(task);
        }
    }
}
