package com.bririrex.app.sdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly: once the owner is collected or destroy() is
 * called, pending and later messages and runnables are dropped.
 */
public class WeakHandler<T> extends Handler {
    protected final WeakReference<T> weakRef;
    private volatile boolean destroyed;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.weakRef = new WeakReference<T>(owner);
    }

    public void destroy() {
        destroyed = true;
        removeCallbacksAndMessages(null);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (destroyed || weakRef.get() == null) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
