/*
 * Shows a short text tip at half the screen width, and can close itself after a delay in seconds
 * using a java.util.Timer. showTimeOut hands mShowTimeOut to the base class's show overload.
 * dismissTimeOut starts a fresh DismissTimer that calls dismiss when it fires. createTimer,
 * destroyTimer and the task's check all lock the dialog, so only the timer held in mTimer
 * dismisses it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cam.ddpplugin.R;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleTipDialog extends VDialog {

    private View mRootView;
    private TextView mTvSimpleTipText;

    protected Context mContext;
    /**
     * Seconds passed to the base show overload by showTimeOut; the default is 90.
     */
    private int mShowTimeOut = 90;
    /**
     * Seconds before dismissTimeOut closes the dialog; the default is 1.
     */
    private int mDismissTimeOut = 1;
    private DismissTimer mTimer;

    public SimpleTipDialog(Context context) {
        super(context, "Simple_Tip_Dialog");

        mContext = context;

        mRootView = View.inflate(context, R.layout.dialog_simple_tip_layout,null);

        mTvSimpleTipText= (TextView) mRootView.findViewById(R.id.tv_simple_tip_text);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = (int)(metrics.widthPixels * 0.5);
        setViewLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setViewLayoutParams(int width, int height) {
        setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
    }

    public void setSimpleTipText(@StringRes int resId) {
        setSimpleTipText(mContext.getString(resId));
    }

    public void setSimpleTipText(@NonNull String simpleTitle) {
        mTvSimpleTipText.setText(simpleTitle);
    }

    public void setShowTimeOut(int seconds){
        mShowTimeOut = seconds;
    }

    public void setDismissTimeOut(int seconds){
        mDismissTimeOut = seconds;
    }

    public void showTimeOut() {
        super.show(mShowTimeOut);
    }

    @Override
    public void show() {
        super.show();
    }

    public void dismissTimeOut() {
        createTimer(mDismissTimeOut);
    }

    /**
     * Cancels any pending timer first, so calling dismissTimeOut again restarts the countdown
     * rather than adding a second one.
     */
    private synchronized void createTimer(int delay){
        destroyTimer();
        mTimer = new DismissTimer("dismiss_timer");
        mTimer.schedule(delay);
    }

    private synchronized void destroyTimer(){
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private final class DismissTimer extends Timer {

        DismissTimer(String name) {
            super(name);
        }

        private void schedule(int delay) {
            // The delay is converted from seconds to milliseconds, so the default 1 gives 1000 ms.
            // A negative delay makes Timer.schedule throw IllegalArgumentException.
            schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SimpleTipDialog.this) {
                        // A task whose timer has since been replaced returns without dismissing.
                        // The current one clears mTimer and cancels its own Timer before
                        // dismissing.
                        if (mTimer != DismissTimer.this) {
                            return;
                        }
                        destroyTimer();
                    }
                    // dismiss runs on the timer's thread, outside the lock.
                    dismiss();
                }
            }, delay * 1000);
        }
    }
}
