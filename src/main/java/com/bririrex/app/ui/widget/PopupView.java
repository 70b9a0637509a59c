package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 在标题栏下方弹出的菜单窗口
 */
public class PopupView {
    private static final String TAG = "PopupView";

    /**
     * Shows contentView below anchor, sized by lp. offset gives the x and y shift from the
     * anchor's bottom-left corner; a negative x (such as a MATCH_PARENT width passed through)
     * counts as 0. Touching outside or pressing back closes the window.
     *
     * @return the window shown, or null when the activity is already finishing
     */
    public PopupWindow showActionWindow(Activity activity, View anchor, View contentView, Point offset,
                                        ViewGroup.LayoutParams lp, PopupWindow.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            VLog.v(TAG, "activity is finishing, no popup");
            return null;
        }
        int width = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow window = new PopupWindow(contentView, width, height, true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        if (dismissListener != null) {
            window.setOnDismissListener(dismissListener);
        }
        int x = offset == null ? 0 : Math.max(0, offset.x);
        int y = offset == null ? 0 : offset.y;
        window.showAsDropDown(anchor, x, y);
        return window;
    }
}
