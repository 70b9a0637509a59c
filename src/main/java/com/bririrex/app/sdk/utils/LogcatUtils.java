/*
 * Captures thread stacks as text, saves the current process's logcat to timestamped files in a
 * folder, and deletes files by age. saveLogcat2File runs logcat as a child process, copies its
 * output to the file, and destroys the started process in finally.
 */
package com.bririrex.app.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stack traces and saved logcat files.
 */
public class LogcatUtils {
    private static final String TAG = "LogcatUtils";
    /**
     * File names are this prefix, a local timestamp to the second and .txt, so two saves in the
     * same second overwrite one file.
     */
    static final String LOGCAT_PREFIX = "logcat_";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Logs msg with the stack of the calling thread. */
    public static void printStack(String tag, Object msg) {
        VLog.v(tag, msg + "\n" + getThreadTrace(Thread.currentThread()));
    }

    /** The stack of the thread, one "at ..." line per frame. */
    public static String getThreadTrace(Thread thread) {
        if (thread == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(thread.getName()).append(" (").append(thread.getState()).append(")\n");
        for (StackTraceElement element : thread.getStackTrace()) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }

    /**
     * Writes this process's logcat (logcat -d) to folder/logcat_yyyyMMdd_HHmmss.txt; returns the
     * file, or null when nothing could be written.
     */
    public static File saveLogcat2File(String folder) {
        if (StringUtils.isEmpty(folder) || !FileUtils.createIfNoExists(folder)) {
            return null;
        }
        String name = LOGCAT_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        File file = new File(folder, name);
        Process process = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // --pid limits output to this process, and -d dumps the buffer and exits so the read
            // loop ends. stderr is merged into the same stream.
            process = new ProcessBuilder("logcat", "-d", "-v", "time",
                    "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
            in = process.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            VLog.e(TAG, "saveLogcat2File: " + e);
            // A partial file is still returned when it holds any bytes.
            return file.exists() && file.length() > 0 ? file : null;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** Deletes the files in folder last changed more than keepDays days ago. */
    public static void cleanLogcatFile(String folder, int keepDays) {
        if (StringUtils.isEmpty(folder)) {
            return;
        }
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        // keepDays is widened by the long DAY_MS, so the product does not overflow int; keepDays 7
        // removes files older than 604,800,000 ms. Every regular file is checked, whatever its
        // name.
        long limit = System.currentTimeMillis() - keepDays * DAY_MS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < limit) {
                file.delete();
            }
        }
    }
}
