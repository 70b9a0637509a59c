// Stand-in for libvlc's org.videolan.libvlc.LibVlcUtil (VLC for Android). Only the API-level
// check the project calls is here.
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
