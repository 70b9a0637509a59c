/*
 * Base activity for the car screens: it clears a static flag shared by all of them on pause and
 * sets it on resume, and runs Umeng page tracking only when GlobalConfig allows it.
 */
package com.bririrex.app.ui.hicar.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.bririrex.app.sdk.GlobalConfig;

public class HicarAbsActivity extends AppCompatActivity {

    /**
     * adas相关记录
     */
    public static boolean isAlbeShowAdas = true;

    @Override
    protected void onPause() {
        super.onPause();
        // Because the flag is static, a pause in any screen clears it for every screen until the
        // next resume.
        isAlbeShowAdas = false;
        if (GlobalConfig.isSupportUMeng()) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlbeShowAdas = true;
        if (GlobalConfig.isSupportUMeng()) {
            MobclickAgent.onResume(this);
        }
    }
}
