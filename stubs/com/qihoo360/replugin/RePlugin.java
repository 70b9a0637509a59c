/*
 * Stand-in for the RePlugin host framework (com.qihoo360.replugin). In the real product the app runs
 * as a plug-in and RePlugin hands out the plug-in's context. Here the app runs on its own, so the
 * "plug-in context" is simply the running Application, found through ActivityThread.
 */
package com.qihoo360.replugin;

import android.content.Context;

import java.lang.reflect.Method;

public class RePlugin {
    private static volatile Context sContext;

    /**
     * Lets the host (or a test) name the context explicitly; otherwise the current Application
     * is used.
     */
    public static void setPluginContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getPluginContext() {
        Context context = sContext;
        if (context != null) {
            return context;
        }
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method m = at.getMethod("currentApplication");
            return (Context) m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
