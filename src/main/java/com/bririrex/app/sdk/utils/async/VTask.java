/*
 * Runs one job per start. start moves the status from idle (4) to 0, calls onPreExecute on the
 * calling thread and hands one shared VRunnable to VThreadPool. That runnable's first pass
 * computes runInBackground and posts itself to a main-looper handler. Its second pass delivers
 * onPostExecute and sets the status back to idle. The status field is the only coordination, so
 * start must wait until the post step has finished.
 */
package com.bririrex.app.sdk.utils.async;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * ClassName: VTask Function: 具有返回结果并可切换到主线程执行后续任务
 */
public abstract class VTask<Params, Result> {

    /**
     * Bound to the main looper, so the runnable's second pass, and with it onPostExecute, is
     * queued on the UI thread.
     */
    private static Handler      mainHandler = new Handler(Looper.getMainLooper());

    private Params              params      = null;
    private Result              result      = null;
    private int                 status      = 4;
    private VRunnable           runnable    = new VRunnable("VTask runnable") {

                                                @Override
                                                public void vrun() {
                                                    // Only statuses 0 and 2 do work; a pass that finds
                                                    // 1, 3 or 4 does nothing.
                                                    switch (status) {
                                                        case 0:
                                                            status = 1;
                                                            result = runInBackground(params);
                                                            status = 2;
                                                            // Posting the same object means its next pass finds
                                                            // status 2 and takes the delivery branch.
                                                            mainHandler.post(this);
                                                            break;

                                                        case 2:
                                                            status = 3;
                                                            onPostExecute(result);
                                                            status = 4;
                                                            break;
                                                    }
                                                }
                                            };

    public VTask() {
        this(false, null);
    }

    public VTask(Params params) {
        this(false, params);
    }

    public VTask(boolean autoStart, Params params) {
        this.params = params;
        if (autoStart) {
            start(params);
        }
    }

    // 执行任务前置
    protected void onPreExecute() {}

    // 后台执行任务
    protected abstract Result runInBackground(Params params);

    // 后续任务
    protected abstract void onPostExecute(Result result);

    public Params getParams() {
        return params;
    }

    public Result getResult() {
        return result;
    }

    public void start() {
        start(null);
    }

    public void start(Params params) {
        // Idle is 4, not 0. Any value from 0 to 3 means a run is in progress, and a restart
        // throws.
        if (status != 4) {
            throw new RuntimeException("last task is running, can not restart");
        }
        status = 0;
        // A null argument keeps the earlier params, so start() reruns with whatever the
        // constructor or the last start stored.
        if (params != null) {
            this.params = params;
        }
        onPreExecute();
        VThreadPool.start(runnable);
    }
}
