/*
 * Builds an InfoSimpleDlg for the text with back-key closing on; the caller shows it and sets its
 * confirm action.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;

/**
 * 常用对话框的创建
 */
public class DialogUitls {

    /**
     * 带取消、确认按钮的提示框，返回键可关闭
     */
    public static InfoSimpleDlg createConfirmDlg(Context context, String content) {
        InfoSimpleDlg dlg = new InfoSimpleDlg(context, content);
        dlg.isBackCancel = true;
        return dlg;
    }
}
