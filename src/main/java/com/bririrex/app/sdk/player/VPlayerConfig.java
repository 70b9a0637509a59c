package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.utils.video.VideoLib;

/**
 * Process-wide player switches, set by GlobalConfig at start and by the players when one fails.
 */
public class VPlayerConfig {
    public static boolean IS_DEV_MOD = false;
    public static boolean IS_SHOW_DECODER_LOG = false;
    public static boolean IS_SHOW_VLC_LOG = false;
    public static boolean IS_SHOW_IJK_LOG = false;
    public static boolean isShowDropFrameNum = false;
    /** When set, the live player also writes the raw H.264 it receives to a file in the cache dir. */
    public static boolean isSavePriviewH264 = false;

    /** -1 not checked yet, 0 not supported (set after a failure), 1 supported. */
    public static int isSupportIJKPlay = -1;
    /** -1 not checked yet, 0 not supported, 1 supported (checked by NativeMediaPlayerLib). */
    public static int isSupportNativePlay = -1;

    public static void setVideoLibShowLog(boolean show) {
        VideoLib.setShowLog(show);
    }
}
