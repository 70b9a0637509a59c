/*
 * Handles uncaught exceptions for the whole process. When an ApplicationBootException is found
 * anywhere in the cause chain, it starts RebootService and returns without reporting or exiting.
 * Any other throwable becomes a text report of app version, device, thread and stack trace; the
 * report goes to the CrashHandleAble callback, and then the callback's exit runs. getInstance
 * keeps a single handler, and a later call swaps its context and callback, so the last caller's
 * values are the ones used.
 */
package com.bririrex.app.ui.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.service.RebootService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理：
 * ApplicationBootException（应用未经启动页初始化）时重启应用；其他异常整理出错信息交给回调上报，然后退出。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Created and updated only inside the synchronized getInstance; uncaughtException reads
     * context and handleAble without locking.
     */
    private static CrashHandler instance;

    private Context context;
    private CrashHandleAble handleAble;

    /**
     * 由应用提供的异常处理动作
     */
    public interface CrashHandleAble {
        /**
         * 上报（记录）出错信息
         */
        void sendErrorToServer(String errInfo);

        /**
         * 结束应用
         */
        void exit();
    }

    private CrashHandler(Context context, CrashHandleAble handleAble) {
        // The application context is kept so that a handler living as long as the process does not
        // hold an Activity; the given context is used only when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handleAble = handleAble;
    }

    /**
     * The handler is one per process; a later call replaces the context and callback it uses.
     */
    public static synchronized CrashHandler getInstance(Context context, CrashHandleAble handleAble) {
        if (instance == null) {
            instance = new CrashHandler(context, handleAble);
        } else {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.handleAble = handleAble;
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        VLog.e(TAG, "uncaughtException in thread " + (thread == null ? "" : thread.getName()));
        VLog.e(TAG, ex);
        if (isBootException(ex)) {
            // A screen was restored without the splash having initialised the app: start again
            // from the launcher instead of reporting a crash.
            VLog.v(TAG, "application not booted, reboot");
            RebootService.startRebootService(context);
            return;
        }
        // Any throwable from building or sending the report is caught and logged, so exit still
        // runs afterwards.
        try {
            if (handleAble != null) {
                handleAble.sendErrorToServer(collectErrorInfo(thread, ex));
            }
        } catch (Throwable e) {
            VLog.e(TAG, e);
        }
        // With no callback, nothing is reported and the method returns without exiting.
        if (handleAble != null) {
            handleAble.exit();
        }
    }

    /**
     * The exception and each of its causes are checked in turn. A boot exception wrapped in
     * another exception, for example a RuntimeException around it, is still found.
     */
    private static boolean isBootException(Throwable ex) {
        while (ex != null) {
            if (ex instanceof ApplicationBootException) {
                return true;
            }
            ex = ex.getCause();
        }
        return false;
    }

    /**
     * 出错信息：应用版本、设备信息、线程名及完整的异常栈
     */
    private String collectErrorInfo(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        try {
            // When package info cannot be read, the two version lines are left out and the rest of
            // the report is still built.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
            sb.append("versionCode=").append(pi.versionCode).append('\n');
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        if (ex != null) {
            ex.printStackTrace(printWriter);
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is appended.
        printWriter.close();
        sb.append(writer.toString());
        return sb.toString();
    }
}
