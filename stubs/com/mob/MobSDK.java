/*
 * Stand-in for com.mob.MobSDK (Mob SDK, the base of ShareSDK). Nothing is registered with Mob's
 * servers; the share stand-ins (cn.sharesdk) hand shares on to Android's own ACTION_SEND and need
 * no set-up, so init is only written to the log.
 */
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    private static final String TAG = "MobSDK";

    public static void init(Context context) {
        Log.v(TAG, "init");
    }
}
