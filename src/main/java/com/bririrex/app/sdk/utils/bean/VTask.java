/*
 * A small background task. It runs runInBackground through VThreadPool and then onPostExecute
 * through a main-looper handler, using one shared VRunnable whose status steps from new to idle.
 * The no-argument and one-argument constructors start at once; only the three-argument one can
 * defer.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * ClassName: VTask 
 * Function: 是Asytask的精简版（忽略了进度、取消等功能）
 */
public abstract class VTask<Params, Result> {
    private static final int        STATUS_NEW      = 0;
    private static final int        STATUS_BG_ING   = 1;
    private static final int        STATUS_BG_OK    = 2;
    private static final int        STATUS_POST_ING = 3;
    private static final int        STATUS_IDLE     = 4;
    private static final Handler    handler         = new Handler(Looper.getMainLooper());
    private Params params;
    private Result result;
    /**
     * Field initializers run before the constructor body, so the status is already idle (4) when a
     * constructor calls start.
     */
    private int status=4;
 
    //最简单的初始化方式,内部开启线程
    public VTask(){
        // start runs here before any subclass constructor body. onPreExecute and the background
        // step can therefore see subclass fields still unset.
        start(null);
    }

    public VTask(Params params) {
        start(params);
    }
    
    //autoStart为true时立即启动
    public VTask(boolean autoStart, Params params) {
        if (autoStart) {
            start(params);
        }
    }

    protected void onPreExecute() {

    }

    protected abstract Result runInBackground(Params params);

    protected abstract void onPostExecute(Result result);

    public Params getParams() {
        return this.params;
    }

    public Result getResult() {
        return this.result;
    }

    private VRunnable runnable = new VRunnable("VTask runnable") {
        public void vrun() {
            switch (VTask.this.status) {
                case STATUS_NEW:
                    VTask.this.status = STATUS_BG_ING;
                    VTask.this.result = VTask.this.runInBackground(params);
                    VTask.this.status = STATUS_BG_OK;
                    VTask.handler.post(this);
                    return;

                case STATUS_BG_OK:
                    VTask.this.status = STATUS_POST_ING;
                    VTask.this.onPostExecute(result);
                    VTask.this.status = STATUS_IDLE;
                    return;

                default:
                    return;
            }
        }
    };

    public void start(Params params) {
        if(this.status != STATUS_IDLE){
            throw new RuntimeException("last task is running, can not restart");
        }
        this.status = STATUS_NEW;
        // Unlike the async VTask, a null argument replaces the previous params.
        this.params = params;
        this.onPreExecute();
        VThreadPool.start(this.runnable);
    }

}
