/*
 * Serializes runs of one job. start appends a MyRunnable to a pending queue, dropping the oldest
 * pending entry when the queue is long, and checkExeTask launches the head only when nothing is
 * running. Each run calls onPreExecute on the main thread or through the global handler, then
 * runInBackground through VThreadPool, then onPostExecute through the global handler. After that
 * it clears isTasking and launches the next run. destroy halts every later step and discards
 * pending runs.
 */
package com.bririrex.app.sdk.utils.bean;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.util.ArrayList;

/**
 * ClassName: VOmitTask Function: 省略执行最老的任务
 */
public abstract class VOmitTask<Params, Result> {
    private static final String TAG = "VOmitTask";
    private ArrayList<MyRunnable> queue       = new ArrayList<MyRunnable>();
    /**
     * A constructor value of 1 or less leaves this at 1.
     */
    private int                   queueSize   = 1;                                            //队列大小
    private boolean               isTasking   = false;
    private boolean               isDestroy   = false;

    public VOmitTask(int queueSize) {
        if (queueSize > 1) {
            this.queueSize = queueSize;
        }
    }

    public void destroy() {
        isDestroy = true;
        synchronized (queue) {
            queue.clear();
        }
    }

    protected void onPreExecute(Params params) {

    }

    protected abstract Result runInBackground(Params params);

    protected abstract void onPostExecute(Result result);

    public void start(Params params) {
        synchronized (queue) {
            if (isDestroy) {
                return;
            }
            // Checked before the add, so the oldest pending run is discarded once more than
            // queueSize runs already wait. The run in progress is not in the queue and is never
            // dropped.
            if (queue.size() > queueSize) {
                queue.remove(0);
            }
            MyRunnable runnable = new MyRunnable(params);
            queue.add(runnable);
            checkExeTask();
        }
    }

    private class MyRunnable extends VRunnable {
        private static final int STATUS_NEW      = 0;
        private static final int STATUS_PRE      = 1;
        private static final int STATUS_BG_ING   = 2;
        private static final int STATUS_POST_ING = 4;
        private static final int STATUS_FINISH   = 4;
        Params                   params;
        Result                   result;
        private int              status          = STATUS_NEW;

        private MyRunnable(Params params) {
            super(TAG);
            this.params = params;
        }

        private MyRunnable execute() {
            status = STATUS_PRE;
            // On the main thread the pre step runs at once; otherwise it is posted to the global
            // handler.
            if (SystemUtils.isInMainThread()) {
                run();
            } else {
                AppLib.getInstance().globalHandler.post(this);
            }
            return this;
        }

        public void run() {
            if (isDestroy) {
                return;
            }
            // Cleared only on the steps that hand the run to another thread. The queue therefore
            // advances once, after the post step or after a throw.
            boolean ended = true;
            try {
                switch (status) {
                    case STATUS_PRE:
                        VOmitTask.this.onPreExecute(params);
                        status = STATUS_BG_ING;
                        VThreadPool.start(this);
                        ended = false;
                        break;
                    case STATUS_BG_ING:
                        result = VOmitTask.this.runInBackground(params);
                        status = STATUS_POST_ING;
                        AppLib.getInstance().globalHandler.post(this);
                        ended = false;
                        break;
                    case STATUS_POST_ING:
                        VOmitTask.this.onPostExecute(result);
                        status = STATUS_FINISH;
                        break;
                }
            } catch (Throwable e) {
                VLog.e(TAG, e);
            } finally {
                // Runs once this run has ended, after the post-execute step or a throw, so the
                // next pending run begins only then.
                if (ended) {
                    synchronized (queue) {
                        isTasking = false;
                        checkExeTask();
                    }
                }
            }

        }

        /**
         * Left empty because run is overridden directly, so this class does not reach vrun.
         */
        @Override
        public void vrun() {
        }

    }

    private void checkExeTask() {
        synchronized (queue) {
            if (isDestroy) {
                return;
            }
            if (queue.isEmpty() || isTasking) {
                return;
            }
            // Set before execute, so a start arriving during this run only queues.
            isTasking = true;
            queue.remove(0).execute();
        }
    }
}
