package com.bririrex.app.ui.widget.dialog;

/**
 * 等待框的结果回调
 */
public interface DlgCallBack {

    /**
     * 用户取消了等待
     */
    void isCancel();

    /**
     * 结果码及是否确认（未取消）
     */
    boolean numCallBack(Object object, boolean confirm);
}
