package com.bririrex.app.ui.util.widget;

/**
 * 依附于界面的异步工具（异步任务、定时任务），界面销毁时被取消
 */
public interface IWeakTool {

    /**
     * 取消；mayInterruptIfRunning 为 true 时可中断正在运行的工作
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
