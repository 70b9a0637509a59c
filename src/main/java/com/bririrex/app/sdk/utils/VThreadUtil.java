/*
 * Gives thread code a sleep call that hands the milliseconds on to TimeUtils.
 */
package com.bririrex.app.sdk.utils;

/**
 * Thread helpers.
 */
public class VThreadUtil {

    public static void sleep(long ms) {
        TimeUtils.sleep(ms);
    }
}
