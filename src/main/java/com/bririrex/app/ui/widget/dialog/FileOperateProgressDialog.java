/*
 * A VDialog for long file jobs whose views the caller updates as the job runs. setMax and
 * setProgress move the bar and show the title; changeViewsWhenFinish fills the bar and swaps in
 * the closing text. dismissTimeOut then schedules the close on the main thread. The close button,
 * when shown, calls the close callback before dismissing, so the caller can stop the job. The
 * setters touch views directly and so belong on the UI thread.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.VCallBack;
import com.cam.ddpplugin.R;

/**
 * 文件操作（下载、删除、格式化）进度框：标题（百分比）、进度条、说明文字，可选关闭按钮。
 * 完成后可换成完成说明，并在 dismissTimeOut 设定的秒数后自动关闭。
 */
public class FileOperateProgressDialog extends VDialog {

    /**
     * Kept to resolve string resources in the two resId overloads.
     */
    protected Context activity;

    private final ImageView closeBtn;
    private final TextView titleText;
    private final ProgressBar progressBar;
    private final TextView desText;
    /**
     * Main-looper handler used only for the delayed close.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VCallBack closeCallback;
    /**
     * Seconds before dismissTimeOut closes the dialog.
     */
    private int dismissTimeOut = 1;

    public FileOperateProgressDialog(Context context) {
        this(context, false);
    }

    /**
     * @param isBackCancel whether the back key closes the dialog
     */
    public FileOperateProgressDialog(Context context, boolean isBackCancel) {
        super(context, "file_operate_progress_dlg");
        this.activity = context;
        this.isBackCancel = isBackCancel;
        View root = View.inflate(context, R.layout.ui_dialog_file_operate_progress, null);
        closeBtn = (ImageView) root.findViewById(R.id.ui_file_operate_close);
        titleText = (TextView) root.findViewById(R.id.ui_file_operate_title);
        progressBar = (ProgressBar) root.findViewById(R.id.ui_file_operate_progress);
        desText = (TextView) root.findViewById(R.id.ui_file_operate_des);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback (usually cancelling the operation) runs before the dialog closes.
                if (closeCallback != null) {
                    closeCallback.callBack(null);
                }
                dismiss();
            }
        });
        // The title starts hidden and appears on the first setProgressTitle or setProgress call.
        titleText.setVisibility(View.GONE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 80% of the shorter screen side, e.g. 864 px on a 1080x1920 screen, so the width is the
        // same in either orientation.
        int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCloseVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it is hidden.
        closeBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCloseCallback(VCallBack callback) {
        this.closeCallback = callback;
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgressTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    public void setProgressTitleVisible(boolean visible) {
        titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressDes(int resId) {
        setProgressDes(activity.getString(resId));
    }

    public void setProgressDes(String des) {
        desText.setText(des);
    }

    public void setProgressDesGravity(int gravity) {
        desText.setGravity(gravity);
    }

    /**
     * 更新进度及标题
     */
    public void setProgress(int progress, String title) {
        progressBar.setProgress(progress);
        setProgressTitle(title);
    }

    public void changeViewsWhenFinish(int resId) {
        changeViewsWhenFinish(activity.getString(resId));
    }

    /**
     * 完成：进度满格，关闭按钮隐藏，说明换成完成文字
     */
    public void changeViewsWhenFinish(String des) {
        // Jumps the bar to whatever max was set, regardless of the last reported progress.
        progressBar.setProgress(progressBar.getMax());
        closeBtn.setVisibility(View.INVISIBLE);
        desText.setText(des);
    }

    public void setDismissTimeOut(int seconds) {
        this.dismissTimeOut = seconds;
    }

    public void dismissTimeOut() {
        dismissTimeOut(null);
    }

    /**
     * Closes the dialog after the dismiss timeout, then calls the callback.
     */
    public void dismissTimeOut(final VCallBack callBack) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (callBack != null) {
                    callBack.callBack(null);
                }
            }
        }, dismissTimeOut * 1000L);
    }
}
