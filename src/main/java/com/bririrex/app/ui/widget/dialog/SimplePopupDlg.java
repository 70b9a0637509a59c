/*
 * Wraps a PopupWindow around a caller's view, dimming the owning activity's window while it shows
 * and restoring full opacity when it closes. Each public show method first runs the private show
 * helper, which applies the dim and the soft-input mode, then calls the PopupWindow method. The
 * popup registers itself as PopupWindow's dismiss listener. The overridden setOnDismissListener
 * therefore only stores the caller's listener, and onDismiss calls it after undoing the dim.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 类介绍:提示弹框
 */
public class SimplePopupDlg extends PopupWindow implements View.OnKeyListener, PopupWindow.OnDismissListener{

    private static final String TAG = "SimplePopupDlg";              //日志TAG

    private OnDismissListener onDismissListener;
    private Activity activity;
    private View showView;

    private boolean isOnBackActionCancel = true;              //是否监听点击返回键
    private boolean backgroundAlphaEnable = true;                        //背景灰度是否开启
    private float bgAlpha = 0.7f;                                  //背景灰度亮度

    public SimplePopupDlg(Activity activity, View showView, int width, int height) {
        super();
        this.activity = activity;
        setAnimationStyle(android.R.style.Animation_Dialog);
        // The WRAP_CONTENT constants from the two-argument constructor reach the window through
        // this call.
        setWindowLayoutMode(width,height);
        setContentView(showView);
        this.showView = showView;

        // The popup is made focusable below, so key events reach the content view, where onKey
        // handles the back key.
        this.showView.setOnKeyListener(this);
        // Calls the super version because the override below only stores the caller's listener.
        super.setOnDismissListener(this);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
    }

    public SimplePopupDlg(Activity activity, View showView) {
        this(activity,showView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnBackActionCancel(boolean onBackActionCancel) {
        isOnBackActionCancel = onBackActionCancel;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // setOnBackActionCancel(false) turns off back-key dismissal. Only the back key's
        // ACTION_DOWN is consumed, so the matching up event passes through.
        if(!isOnBackActionCancel || !isShowing()){
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    public void setBackgroundAlphaEnable(boolean backgroundAlphaEnable) {
        this.backgroundAlphaEnable = backgroundAlphaEnable;
    }

    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    private void setBackgroundAlpha(float alpha) {
        VLog.v(TAG,"setBackgroundAlpha bgAlpha = " + alpha);
        if (!backgroundAlphaEnable) {
            return;
        }
        // Changes the alpha of the whole activity window, not the popup: bgAlpha (0.7 by default)
        // while shown, and 1.0 after onDismiss.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private void show() {
        // A popup that is already showing skips re-dimming.
        if (isShowing()) {
            return;
        }
        
        if (backgroundAlphaEnable) {
            setBackgroundAlpha(bgAlpha);
        }
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void showAsDropDown(View anchor) {
        show();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        show();
        super.showAsDropDown(anchor, xOffset, yOffset);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss() {
        if (backgroundAlphaEnable) {
            setBackgroundAlpha(1.f);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

}
