// Stand-in for libvlc's org.videolan.libvlc.Util (VLC for Android). Only the API-level checks and
// the navigation-bar check that DisplayUtils calls are here.
package org.videolan.libvlc;

import android.content.res.Resources;
import android.os.Build;

public class Util {

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJelly_Bean_Mr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Whether the system shows an on-screen navigation bar, read from the framework's
     * config_showNavigationBar flag.
     */
    public static boolean hasNavBar() {
        try {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            return id > 0 && res.getBoolean(id);
        } catch (Exception e) {
            return false;
        }
    }
}
