/*
 * A two-button message dialog inflated from its own layout. Its width is fixed when it is built,
 * and the button labels can be replaced afterwards.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpplugin.R;

/**
 * 提示框：一段文字加取消、确认两个按钮。取消按钮关闭对话框；确认按钮未设置监听时也只关闭对话框。
 */
public class InfoSimpleDlg extends VDialog {

    private final TextView cancelBtn;
    private final TextView confirmBtn;
    /**
     * Read at click time, so it can be set or changed after the dialog is shown; null brings back
     * the plain close.
     */
    private View.OnClickListener confirmListener;

    public InfoSimpleDlg(Context context, String content) {
        // The tag names this dialog in VDialog's log lines.
        super(context, "info_simple_dlg");
        View root = View.inflate(context, R.layout.ui_dialog_info_simple, null);
        TextView contentText = (TextView) root.findViewById(R.id.ui_info_dlg_content);
        cancelBtn = (TextView) root.findViewById(R.id.ui_info_dlg_cancel);
        confirmBtn = (TextView) root.findViewById(R.id.ui_info_dlg_confirm);
        contentText.setText(content);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never calls the confirm listener; it only closes.
                dismiss();
            }
        });
        // 80% of the shorter screen side, as the other dialogs of the app.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // e.g. 1080x1920 gives 864 px; the height wraps the content.
        int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setConfirmBtnText(String text) {
        confirmBtn.setText(text);
    }

    public void setCancelBtnText(String text) {
        cancelBtn.setText(text);
    }

    /**
     * The listener replaces the default close; it dismisses the dialog itself when it should.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
