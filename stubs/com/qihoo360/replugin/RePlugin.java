/*
 * Stand-in for the RePlugin host framework (com.qihoo360.replugin). In the real product the app runs
 * as a plug-in and RePlugin hands out the plug-in's context. Here the app runs on its own, so the
 * "plug-in context" is simply the running Application, found through ActivityThread.
 */
package com.qihoo360.replugin;

import android.content.Context;

import java.lang.reflect.Method;

public class RePlugin {
    public static Context getPluginContext() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method m = at.getMethod("currentApplication");
            return (Context) m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
