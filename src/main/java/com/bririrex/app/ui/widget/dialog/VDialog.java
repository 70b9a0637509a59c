/*
 * A Dialog base that keeps a static registry of showing dialogs, so they can be closed all at once
 * or per activity. show and dismiss move to the main looper when called from another thread. show
 * is skipped for a finishing or destroyed activity, and window exceptions are logged instead of
 * thrown. show(seconds) arms a timer whose expiry calls onShowTimeOut, and dismiss disarms it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框基类：无标题、透明底；show/dismiss 可在任意线程调用；记录正在显示的对话框，
 * 可按界面全部关闭；show(秒) 到时自动关闭。
 */
public class VDialog extends Dialog {
    private static final String TAG = "VDialog";

    /**
     * Guarded by its own monitor; a dialog is added after a successful show and removed by each
     * main-thread dismiss.
     */
    private static final List<VDialog> showingDialogs = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Whether the back key closes the dialog.
     */
    public boolean isBackCancel = false;

    protected final String tag;
    /**
     * One instance per dialog and the key for removeCallbacks, so rescheduling or dismissing
     * cancels the pending timeout.
     */
    private final Runnable timeoutDismiss = new Runnable() {
        @Override
        public void run() {
            VLog.v(TAG, tag + " show time out, dismiss");
            onShowTimeOut();
        }
    };

    public VDialog(Context context, String tag) {
        super(context);
        this.tag = tag;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        if (isBackCancel) {
            // Only this base path cancels; with isBackCancel false the key is swallowed.
            super.onBackPressed();
        }
    }

    /**
     * 显示，seconds 秒后自动关闭
     */
    public void show(int seconds) {
        show();
        // Removing first makes a second show(seconds) restart the countdown instead of stacking
        // two timeouts; the timer starts now even when show() was posted to the main thread.
        mainHandler.removeCallbacks(timeoutDismiss);
        mainHandler.postDelayed(timeoutDismiss, seconds * 1000L);
    }

    /**
     * What happens when show(seconds) runs out; closes the dialog.
     */
    protected void onShowTimeOut() {
        dismiss();
    }

    @Override
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        Activity activity = getActivity();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            VLog.v(TAG, tag + " activity finishing, not shown");
            return;
        }
        try {
            super.show();
            synchronized (showingDialogs) {
                // contains keeps a dialog from being listed twice when show is called while it is
                // already showing.
                if (!showingDialogs.contains(this)) {
                    showingDialogs.add(this);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        // Cancels a pending show(seconds) timeout so it cannot fire after a manual close.
        mainHandler.removeCallbacks(timeoutDismiss);
        synchronized (showingDialogs) {
            showingDialogs.remove(this);
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            // The window can already be gone with its activity.
            VLog.e(TAG, e);
        }
    }

    /**
     * 所在的界面，不在界面中时为 null
     */
    public Activity getActivity() {
        Context context = getContext();
        // Walks the wrapper chain, since a dialog's context is a theme wrapper around the one it
        // was given.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 关闭所有正在显示的对话框
     */
    public static void dismissAll() {
        for (VDialog dialog : copyShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭属于该界面的对话框
     */
    public static void dismissAll(Activity activity) {
        for (VDialog dialog : copyShowing()) {
            if (dialog.getActivity() == activity) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Iterating a copy lets dismiss remove entries from the live list during the loop.
     */
    private static List<VDialog> copyShowing() {
        synchronized (showingDialogs) {
            return new ArrayList<>(showingDialogs);
        }
    }
}
