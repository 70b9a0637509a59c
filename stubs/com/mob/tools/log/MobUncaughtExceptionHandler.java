/*
 * Stand-in for com.mob.tools.log.MobUncaughtExceptionHandler (Mob SDK). The stand-in SDK installs
 * no crash handler and writes no log of its own, so both calls have nothing to turn off.
 */
package com.mob.tools.log;

public class MobUncaughtExceptionHandler {
    public static void disable() {
    }

    public static void closeLog() {
    }
}
