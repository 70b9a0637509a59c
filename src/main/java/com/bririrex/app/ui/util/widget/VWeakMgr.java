/*
 * Keeps a lock-guarded list of tools, with no duplicates or nulls, and cancels them all in
 * destroy.
 */
package com.bririrex.app.ui.util.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存依附的异步工具，destroy 时全部取消
 */
public class VWeakMgr implements IWeakMgr {

    private final List<IWeakTool> tools = new ArrayList<>();

    @Override
    public void addWeakTool(IWeakTool tool) {
        if (tool == null) {
            return;
        }
        synchronized (tools) {
            if (!tools.contains(tool)) {
                tools.add(tool);
            }
        }
    }

    @Override
    public void removeWeakTool(IWeakTool tool) {
        synchronized (tools) {
            tools.remove(tool);
        }
    }

    /**
     * Cancels every tool still held and forgets them all.
     */
    public void destroy(boolean mayInterruptIfRunning) {
        // Copies and clears under the lock, then cancels outside it, so a tool that calls
        // removeWeakTool or addWeakTool from cancel cannot alter the list being walked.
        List<IWeakTool> copy;
        synchronized (tools) {
            copy = new ArrayList<>(tools);
            tools.clear();
        }
        for (IWeakTool tool : copy) {
            tool.cancel(mayInterruptIfRunning);
        }
    }
}
