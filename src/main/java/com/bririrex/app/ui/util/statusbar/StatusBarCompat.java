package com.bririrex.app.ui.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import java.lang.reflect.Method;

public class StatusBarCompat {

    /**
     * Set the status bar color of the current Activity, darkened by the given alpha.
     *
     * @param activity       Activity whose status bar color is set
     * @param color          the color to be used
     * @param statusBarAlpha darkening applied to the color (0-255)
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int color, int statusBarAlpha) {
        // Delegates with statusBarAlpha on a 0-255 scale; 0 keeps the color unchanged and 255
        // turns it black.
        setStatusBarColor(activity, darkenColor(color, statusBarAlpha));
    }

    /**
     * Set the status bar color of the current Activity.
     *
     * @param activity Activity whose status bar color is set
     * @param color    the color to be used
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        /** Check for full screen */
        if (isFullScreen(activity))
            return;

        // Below API 21 this does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarCompatLollipop.setStatusBarColor(activity, color);
        }
    }

    /**
     * Set the status bar of the current Activity to be transparent
     * @param activity
     */
    public static void translucentStatusBar(@NonNull Activity activity) {
    	translucentStatusBar(activity, false);
    }

    /**
     * Set the status bar of the current Activity to be transparent
     * @param activity
     * @param hideStatusBarBackground     Whether to hide the status bar background
     */
    public static void translucentStatusBar(@NonNull Activity activity, boolean hideStatusBarBackground) {
        if (Build.VERSION.SDK_INT >= 21) {
        	StatusBarCompatLollipop.translucentStatusBar(activity, hideStatusBarBackground);
        }
    }

    /**
     * Is it full screen mode?
     * @param activity
     * @return
     */
    public static boolean isFullScreen(Activity activity) {
        // FLAG_FULLSCREEN is 0x400 (1024), so the masked value equals 1024 only when the flag is
        // set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==1024;

    }

    /**
     * Set the background color of the status bar
     *
     * @param activity       Activity whose status bar color is set
     * @param color          the color to be used
     * @param lightStatusBar whether MIUI should use dark status bar fonts
     * @param statusBarAlpha darkening applied to the color when dark fonts are not supported
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int color, boolean lightStatusBar, @FloatRange(from = 0.0, to = 1.0) float statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // When dark fonts are available, the color is used as given. darkenColor with 0 only
            // forces it opaque.
            if (isSupportStatusBarDarkFont()) {
                window.setStatusBarColor(darkenColor(color, 0));
            } else {
                window.setStatusBarColor(darkenColor(color, statusBarAlpha * 255));
            }

            int st = 0;

            // On EMUI 3.1, st stays 0, so the light-status-bar flag is not requested.
            if (!OSUtils.isEMUI3_1()) {
                st= setStatusBarDarkFont(0);
            }

            // This replaces every system UI visibility flag on the decor view, not just the
            // light-status-bar bit.
            window.getDecorView().setSystemUiVisibility(st);

            // Only the first child of the content frame is changed. If no content view is set yet,
            // this step is skipped.
            ViewGroup contentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
            	ViewCompat.setFitsSystemWindows(rootView, false);
	            // Insets are dispatched again so the changed fitsSystemWindows takes effect on the
	            // current layout.
	            ViewCompat.requestApplyInsets(rootView);
            }

            if (OSUtils.isMIUI6Later()) {
                setMIUIStatusBarDarkFont(activity.getWindow(), lightStatusBar);
            }
        }

    }

    private static int setStatusBarDarkFont(int sys) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23. On older versions the flags
        // come back unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            return sys | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return sys;
    }

    private static void setMIUIStatusBarDarkFont(Window window, boolean isDarkFont) {

        if (window != null) {
            Class clazz = window.getClass();
            try {
                // These MIUI classes are reached by reflection, so this compiles and runs on every
                // ROM. On other ROMs the lookup throws and the failure is only logged.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkFont) {
                    // The flag is passed as both value and mask to turn dark mode on. Passing 0
                    // with the mask turns it off.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isSupportStatusBarDarkFont() {
        // True for MIUI 6+, Flyme 4+ or any ROM on API 23+.
        if (OSUtils.isMIUI6Later() || OSUtils.isFlymeOS4Later() || Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        return false;
    }

    /**
     * The input alpha channel is dropped, so the result is always fully opaque. Each channel is
     * scaled by 1 - statusBarAlpha/255 and rounded. For example, 0x??FF8040 with 51 gives factor
     * 0.8 and 0xFFCC6633.
     */
    static int darkenColor(int color, float statusBarAlpha) {
        float alpha = 1 - statusBarAlpha/ 255;
        int red = (int) ((color >> 16 & 0xFF) * alpha + .5);
        int green = (int) ((color >> 8 & 0xFF) * alpha + .5);
        int blue = (int) ((color & 0xFF) * alpha + .5);
        return 0xFF << 24 | red << 16 | green << 8 | blue;
    }
}
