/*
 * Registers and unregisters cancelable tools tied to an owner's lifetime.
 */
package com.bririrex.app.ui.util.widget;

/**
 * 管理依附于自己的异步工具
 */
public interface IWeakMgr {

    void addWeakTool(IWeakTool tool);

    void removeWeakTool(IWeakTool tool);
}
