/*
 * Timer task that holds its owner weakly: each run passes the owner to onTimer, or cancels the
 * task once the owner has been collected.
 */
package com.bririrex.app.ui.util.widget;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * 弱引用所属对象的定时任务：所属对象被回收后自行取消；所属对象是 IWeakMgr 时在其销毁时被取消
 */
public abstract class WeakTimerTask<T> extends TimerTask implements IWeakTool {

    private final WeakReference<T> weakRef;

    public WeakTimerTask(T t) {
        weakRef = new WeakReference<T>(t);
        if (t instanceof IWeakMgr) {
            ((IWeakMgr) t).addWeakTool(this);
        }
    }

    @Override
    public final void run() {
        T t = weakRef.get();
        if (t == null) {
            cancel();
            return;
        }
        onTimer(t);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is ignored; TimerTask.cancel only stops future runs and never interrupts one in
        // progress.
        return cancel();
    }

    /**
     * 在定时器线程上执行
     */
    protected abstract void onTimer(T t);
}
