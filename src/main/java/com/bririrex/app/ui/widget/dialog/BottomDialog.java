/*
 * Bottom-anchored popup that shows a caller-supplied view across the full width of the host
 * activity. It can optionally dim the activity window while shown and close on an outside tap or
 * the back key. Every show method, including the overridden PopupWindow ones, posts one message to
 * a handler that does the actual showing at the bottom of the activity's decor view. Dismiss
 * handling is routed through this class's own onDismiss, which restores the dim and notifies an
 * OnDisplayListener. That listener replaces the standard dismiss listener, whose setter is
 * disabled here.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 描述:底部dialog
 */
public class BottomDialog extends PopupWindow implements View.OnKeyListener, PopupWindow.OnDismissListener {

    private static final String TAG = "BottomDialog";

    protected Activity act;
    // 显示布局
    private View showView;
    /**
     * Also gates the dimming: the background is dimmed on show and restored on dismiss only when
     * this is true.
     */
    private boolean isOutsideTouchDismiss = false;
    private boolean isBackgroundAlphaEnable = true;// 显示的时候背景是否需要渐变，默认是需要的
    /**
     * Window alpha applied while showing. At 0.5 the activity window is set half transparent.
     */
    private float bgAlpha = 0.5f;
    private boolean isOnBackActionCancel = false;
    private int virtualBarHeigh;
    private static final int ID_HANDLER_SHOW = 6688;
    /**
     * Showing is posted through the handler, so every show entry point ends here. The isShowing
     * check drops repeated posts. onShow fires before the popup is shown. If showing fails, the
     * background is restored and onDismiss is reported.
     */
    private WeakHandler<BottomDialog> uiHandler = new WeakHandler<BottomDialog>(this) {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ID_HANDLER_SHOW: {
                        if (isShowing()) return;
                        // The decor view serves as the parent, so the popup is placed relative to
                        // the whole activity window rather than to any anchor a caller passed in.
                        View fatherView = act.getWindow().getDecorView();
                        if (isOutsideTouchDismiss) {
                            setBackgroundAlpha(bgAlpha);
                        }

                        if (listener != null) {
                            listener.onShow();
                        }
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        try {
                            // Calls the superclass directly, because this class's own
                            // showAtLocation just posts another show message and would never reach
                            // the real display.
                            BottomDialog.super.showAtLocation(fatherView, Gravity.BOTTOM, 0, 0);
                        } catch (Exception e) {
                            onDismiss();
                        }
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };
    private OnDisplayListener listener;
    
    /**
     * The popup fills the width and wraps the content height. The class registers itself as the
     * dismiss listener through super, because its own setOnDismissListener ignores its argument.
     */
    public BottomDialog(Activity act, View showView) {
        super();
        this.act = act;
        setAnimationStyle(R.style.widget_dialog_bottom_style);
        this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(showView);
        this.showView = showView;
        this.showView.setOnKeyListener(this);
        super.setOnDismissListener(this);
    }

    /**
     * needFullScreen makes the height MATCH_PARENT as well. Otherwise this matches the
     * two-argument constructor.
     */
    public BottomDialog(Activity act, View showView, boolean needFullScreen) {
        super();
        this.act = act;
        if(needFullScreen){
            setAnimationStyle(R.style.widget_dialog_bottom_style);
            this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setAnimationStyle(R.style.widget_dialog_bottom_style);
            this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(showView);
        this.showView = showView;
        this.showView.setOnKeyListener(this);
        super.setOnDismissListener(this);
    }

    /**
     * 在返回的时候是否取消对话框
     */
    public void setOnBackActionCancel(boolean l) {
        isOnBackActionCancel = l;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false when back handling is off or the popup is hidden, so the key event keeps
        // propagating. Only a back-key ACTION_DOWN dismisses the popup and consumes the event.
        if (!isOnBackActionCancel || !isShowing()) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    public int getMeasuredHeight() {
        try {
            // makeMeasureSpec(0, 0) is a zero size with UNSPECIFIED mode, so the content view
            // reports its natural height. If measuring throws, the popup's own height setting is
            // returned instead.
            showView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            return showView.getMeasuredHeight();
        } catch (Exception e) {
            return super.getHeight();
        }
    }

    /**
     * 获取对话框宽度
     */
    public int getMeasuredWidth() {
        try {
            // Same unconstrained measurement as getMeasuredHeight, returning the content's natural
            // width, or the popup's width setting if measuring throws.
            showView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            return showView.getMeasuredWidth();
        } catch (Exception e) {
            return super.getWidth();
        }
    }

    /**
     * 点击窗口外部区域是否消失
     */
    public void setOutsideTouchDismiss(boolean flag) {
        isOutsideTouchDismiss = flag;
        if (isOutsideTouchDismiss) {
            setOutsideTouchable(true);
            // A background is installed only when none exists, so a caller-supplied one is kept.
            // Turning the option off removes the background.
            if (getBackground() == null) setBackgroundDrawable(act.getResources().getDrawable(R.drawable.comm_empty_inexist));
        } else {
            setBackgroundDrawable(null);
        }
    }
    
    public void setVirtualBarHeigh(int virtualBarHeigh){
        this.virtualBarHeigh = virtualBarHeigh;
    }
    
    /**
     * 设置背景是否需要渐变
     */
    public void setBackgroundAlphaEnable(boolean flag) {
        isBackgroundAlphaEnable = flag;
    }

    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /**
     * 设置窗口显示 disappear 0.0 ~ 1.0显示
     */
    private void setBackgroundAlpha(float bgAlpha) {
        VLog.v(TAG, "setBackgroundAlpha bgAlpha = " + bgAlpha);
        // The log line runs even when dimming is disabled. After that point the call changes
        // nothing.
        if (!isBackgroundAlphaEnable) return;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // Adds FLAG_DIM_BEHIND and sets the alpha on the host activity's window, not on the popup
        // itself.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = bgAlpha;//0.0-1.0
        act.getWindow().setAttributes(lp);
    }

    public void show() {
        // Showing is asynchronous, so isShowing() is still false right after this returns.
        // Repeated calls before the message runs are absorbed by the isShowing check in the
        // handler.
        uiHandler.sendEmptyMessage(ID_HANDLER_SHOW);
    }

    @Override
    public void showAsDropDown(View anchor) {
        show();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        show();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @Deprecated
    public void setOnDismissListener(OnDismissListener listener) {

    }

    public void setOnDisplayListener(OnDisplayListener l) {
        listener = l;
    }

    @Override
    public void onDismiss() {
        if (isOutsideTouchDismiss) {
            setBackgroundAlpha(1.0f);
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * onShow is called just before the popup is displayed, and onDismiss after it closes or fails
     * to show.
     */
    public interface OnDisplayListener {
        void onShow();

        void onDismiss();
    }
}
