/*
 * Sets the status bar on Android 5.0 and later either to a solid colour with content below it, or
 * to a bar the content draws under. Afterwards the activity's root view re-applies the window
 * insets.
 */
package com.bririrex.app.ui.util.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

/**
 * Android 5.0 及以上的状态栏设置
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarCompatLollipop {

    /**
     * 设置状态栏颜色，内容不延伸到状态栏下
     */
    static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // The translucent flag overrides any colour set by setStatusBarColor, and the bar
        // background is drawn only while DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags are
        // changed first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // Clears layout flags that an earlier translucentStatusBar call may have set, so content
        // is laid out below the bar again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        View rootView = getContentRoot(window);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
            ViewCompat.requestApplyInsets(rootView);
        }
    }

    /**
     * 内容延伸到状态栏下；hideStatusBarBackground 为 true 时状态栏完全透明，否则保留半透明底色
     */
    static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (hideStatusBarBackground) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(0x33000000);
        }
        // Lets content lay out under the status bar while keeping insets stable when system bars
        // show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        View rootView = getContentRoot(window);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
            ViewCompat.requestApplyInsets(rootView);
        }
    }

    private static View getContentRoot(Window window) {
        ViewGroup content = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        // The first child of the content frame is the activity's own layout; it is null while no
        // layout has been set.
        return content == null ? null : content.getChildAt(0);
    }
}
