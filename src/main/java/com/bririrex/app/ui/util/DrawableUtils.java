/*
 * Puts one compound icon on a TextView from a resource id; each call replaces all four sides, so
 * any icon already on another side is cleared.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 设置 TextView 四周的图标（只保留指定一边）
 */
public class DrawableUtils {

    public static void updateLeftDrawable(Context context, TextView textView, int resId) {
        textView.setCompoundDrawables(getDrawable(context, resId), null, null, null);
    }

    public static void updateTopDrawable(Context context, TextView textView, int resId) {
        textView.setCompoundDrawables(null, getDrawable(context, resId), null, null);
    }

    public static void updateBottomDrawable(Context context, TextView textView, int resId) {
        textView.setCompoundDrawables(null, null, null, getDrawable(context, resId));
    }

    /**
     * 去掉所有图标
     */
    public static void updateNonDrawable(Context context, TextView textView) {
        // Unlike the other helpers this loads no resource, so the context goes unused.
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * A null drawable is passed through as it is, so that side is left empty instead of failing.
     */
    private static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables needs explicit bounds; the drawable keeps its own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
