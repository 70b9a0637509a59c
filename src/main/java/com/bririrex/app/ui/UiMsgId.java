package com.bririrex.app.ui;

/**
 * 界面之间传递的消息，what 为调用方使用的 int 消息id
 */
public interface UiMsgId {

    void onMsg(int what, Object arg1);
}
