package com.bririrex.app.sdk.framework.language;

import android.content.Context;

import com.bririrex.app.sdk.sharedata.VParams;

/**
 * The time pattern the user chose (e.g. "yyyy/MM/dd HH:mm:ss"), kept in VParams under
 * TIME_FORMAT_CURRENT. "" while none is chosen; callers then use their own default.
 */
public class VTimeFormat {
    private static volatile String userFull = "";

    /** Reads the stored pattern; VParams must be initialised. */
    public static void init(Context context) {
        VParams.init(context);
        Object saved = VParams.getParam(VParams.TIME_FORMAT_CURRENT, "");
        userFull = saved == null ? "" : (String) saved;
    }

    public static String getUserFull() {
        return userFull;
    }
}
