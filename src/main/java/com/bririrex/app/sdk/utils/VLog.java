package com.bririrex.app.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * App log: prints through android.util.Log and, once an executor is set, appends each printed
 * line to a daily file under FolderPath on that executor.
 */
public class VLog {
    /** Folder of the log files (the runtime's temp folder, which is the app cache on Android). */
    public static String FolderPath = new File(System.getProperty("java.io.tmpdir", "/tmp"), "vlog").getPath()
            + File.separator;

    /** false: only warnings and errors are printed. */
    private static volatile boolean printAll = true;
    private static volatile Executor executor;
    private static final Object FILE_LOCK = new Object();

    public static void updateLevel(boolean printAllLevels) {
        printAll = printAllLevels;
    }

    public static void setExecutor(Executor logExecutor) {
        executor = logExecutor;
    }

    public static void v(String tag, String msg) {
        if (printAll) {
            print(Log.VERBOSE, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (printAll) {
            print(Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (printAll) {
            print(Log.INFO, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void w(String tag, Throwable e) {
        print(Log.WARN, tag, stackOf(e));
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable e) {
        print(Log.ERROR, tag, stackOf(e));
    }

    public static void e(String tag, String msg, Throwable e) {
        print(Log.ERROR, tag, msg + "\n" + stackOf(e));
    }

    static String stackOf(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static void print(int level, String tag, String msg) {
        final String t = tag == null ? "VLog" : tag;
        final String m = msg == null ? "null" : msg;
        Log.println(level, t, m);
        Executor exe = executor;
        if (exe == null) {
            return;
        }
        final String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VDIWE".charAt(Math.max(0, Math.min(4, level - Log.VERBOSE))) + "/" + t + ": " + m + "\n";
        try {
            exe.execute(new Runnable() {
                @Override
                public void run() {
                    appendToFile(line);
                }
            });
        } catch (Exception ignore) {
            // A full or shut-down pool drops the file copy; the line was printed already.
        }
    }

    private static void appendToFile(String line) {
        synchronized (FILE_LOCK) {
            File folder = new File(FolderPath);
            if (!folder.exists() && !folder.mkdirs()) {
                return;
            }
            String name = "vlog_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(folder, name), true);
                writer.write(line);
            } catch (IOException ignore) {
            } finally {
                IoUtils.closeSilently(writer);
            }
        }
    }
}
