package com.bririrex.app.ui.util.widget;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 弱引用所属对象的 AsyncTask。所属对象是 IWeakMgr 时任务登记在它那里，所属对象销毁时任务被取消，
 * 不再回调结果。
 */
public abstract class WAysnTask<T> extends AsyncTask<Object, Object, Object> implements IWeakTool {

    private final WeakReference<T> weakRef;

    public WAysnTask(T t) {
        weakRef = new WeakReference<T>(t);
        if (t instanceof IWeakMgr) {
            ((IWeakMgr) t).addWeakTool(this);
        }
    }

    /**
     * 所属对象，已被回收时为 null
     */
    public T getT() {
        return weakRef.get();
    }

    /**
     * The default hands the result to onResult while the owner is still there. Subclasses that
     * override this handle the result themselves.
     */
    @Override
    protected void onPostExecute(Object result) {
        T t = getT();
        if (t instanceof IWeakMgr) {
            ((IWeakMgr) t).removeWeakTool(this);
        }
        if (t != null) {
            onResult(result);
        }
    }

    /**
     * 在主线程收到后台结果
     */
    protected void onResult(Object result) {
    }
}
