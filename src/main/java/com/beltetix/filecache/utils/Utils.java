package com.beltetix.filecache.utils;

import java.io.Closeable;

/**
 * Small helpers of the file cache.
 */
public class Utils {
    /** Closes c, ignoring null and any error. */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable e) {
            // nothing to do
        }
    }
}
