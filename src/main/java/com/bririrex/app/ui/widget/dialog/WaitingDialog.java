/*
 * A spinner-and-text dialog that neither the back key nor an outside touch closes; it goes only
 * through dismiss, whether called directly, by timeout or by dismissAll. A single static
 * generalDialog slot, guarded by the class lock, lets any code replace, retitle or close one
 * shared instance without holding a reference to it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpplugin.R;

/**
 * 等待框：转圈加提示文字，返回键不关闭。
 * createGeneralDialog 创建的为全局通用等待框，可用静态方法更新文字或关闭。
 */
public class WaitingDialog extends VDialog {

    private static WaitingDialog generalDialog;

    private final TextView textView;

    public WaitingDialog(Context context, String text) {
        super(context, "waiting_dlg");
        View root = View.inflate(context, R.layout.ui_dialog_waiting, null);
        textView = (TextView) root.findViewById(R.id.ui_waiting_text);
        textView.setText(text);
        setContentView(root);
        setCancelable(false);
    }

    /**
     * 创建通用等待框；之前的通用等待框被关闭并替换
     */
    public static synchronized WaitingDialog createGeneralDialog(Context context, String text) {
        if (generalDialog != null) {
            // The old shared dialog is closed before the slot is overwritten, so it is not left
            // open with nothing referring to it.
            generalDialog.dismiss();
        }
        generalDialog = new WaitingDialog(context, text);
        return generalDialog;
    }

    public static synchronized void dismissGeneralDialog() {
        if (generalDialog != null) {
            generalDialog.dismiss();
            generalDialog = null;
        }
    }

    public static synchronized void updateGeneralDialogText(String text) {
        if (generalDialog != null) {
            generalDialog.updateText(text);
        }
    }

    /**
     * 更新提示文字（可在任意线程调用）
     */
    public void updateText(final String text) {
        // Posting through the view puts setText on the UI thread, so worker threads can call this.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
