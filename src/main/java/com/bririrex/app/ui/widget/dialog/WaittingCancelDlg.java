/*
 * A waiting dialog the user can cancel with its button, or with the back key while the button is
 * enabled. Either path goes through onCancel, which sets the flag and closes. Work running
 * elsewhere polls isCancel to stop.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpplugin.R;

/**
 * 可取消的等待框：取消按钮或返回键取消，isCancel 供后台任务查询
 */
public class WaittingCancelDlg extends VDialog {

    private final TextView contentText;
    private final TextView cancelBtn;
    /**
     * volatile so that a worker polling isCancel sees a cancel set on the UI thread.
     */
    private volatile boolean isCancel = false;

    public WaittingCancelDlg(Context context, String text) {
        super(context, "waiting_cancel_dlg");
        View root = View.inflate(context, R.layout.ui_dialog_waiting_cancel, null);
        contentText = (TextView) root.findViewById(R.id.ui_waiting_cancel_text);
        cancelBtn = (TextView) root.findViewById(R.id.ui_waiting_cancel_btn);
        contentText.setText(text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        setContentView(root);
        isBackCancel = true;
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // Back follows the button's enabled state, so disabling the button also blocks back.
        if (isBackCancel && cancelBtn.isEnabled()) {
            onCancel();
        }
    }

    /**
     * 用户取消：标记已取消并关闭。子类可在此追加取消动作
     */
    public void onCancel() {
        isCancel = true;
        dismiss();
    }

    /**
     * 由程序取消（非用户操作）：标记已取消并关闭
     */
    public void setManualCancel() {
        // Goes straight to dismiss without onCancel, so cancel steps a subclass adds there do not
        // run.
        isCancel = true;
        dismiss();
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * 更新提示文字（可在任意线程调用）
     */
    public void updateContentText(final String text) {
        contentText.post(new Runnable() {
            @Override
            public void run() {
                contentText.setText(text);
            }
        });
    }

    /**
     * 取消按钮（及返回键）是否可用（可在任意线程调用）
     */
    public void setCancelButtonEnable(final boolean enable) {
        cancelBtn.post(new Runnable() {
            @Override
            public void run() {
                cancelBtn.setEnabled(enable);
                // A disabled button is dimmed to 40% opacity.
                cancelBtn.setAlpha(enable ? 1f : 0.4f);
            }
        });
    }
}
