/*
 * Runs a background job on a thread pool and delivers its result on a handler thread, with
 * cancellation by generation number. Each start or cancel draws a new value from taskFlagUtil into
 * currentTaskRunFlag, and a MyRunnable proceeds only while its own stored flag still matches.
 * Tasks are also registered by group name in a shared static map, so destroyTaskGroup can cancel
 * every task created with that name. When no executor or handler is given, the task uses a shared
 * pool and the main-looper handler.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ClassName: VNetTask 
 * Function: 该任务需要连接网络才能完成
 */
public abstract class VNetTask <Params, Result> extends AbsNetworkConnectListener{
    private static final Handler dftHandler= new Handler(Looper.getMainLooper());
    /**
     * Each call hands out a value one higher than the last, so an older MyRunnable's flag does not
     * match the current one again.
     */
    private final AtomicInteger taskFlagUtil = new AtomicInteger(1);
    private int currentTaskRunFlag;
    private Params params;
    private Result result;
    private ThreadPoolExecutor executor;
    private Handler handler;
    private VNetTask<Params, Result>.MyRunnable runnable;
    
    //组名，每组任务可以一起取消，属于内部维护施用。
    private String groupName;
    private HashSet<VNetTask> groupTask;
    private final static HashMap<String, HashSet<VNetTask>> taskGroupMap =new HashMap<String, HashSet<VNetTask>>();

    private static ThreadPoolExecutor commExecutor;

    public VNetTask(String groupName){
        this(null, null, groupName);
    }

    public VNetTask(ThreadPoolExecutor executor, Handler handler, String groupName) {
        // The constructor takes flag 1 here. The first start then cancels and runs under flag 2.
        currentTaskRunFlag = taskFlagUtil.getAndIncrement();
        this.executor = executor;
        this.handler = handler;
        this.groupName = groupName;
        if(this.executor == null)
            this.executor = getCommExecutor();
        if(this.handler == null)
            this.handler = dftHandler;
        // Registration happens only with a non-null group name, and the map holds the task until
        // destroyTaskGroup removes its set.
        createAndBindGroup(this.groupName, this);
    }

    protected void onPreExecute() {
    }

    protected abstract Result runInBackground(Params params);

    protected abstract void onPostExecute(Result result);

    public void startInternet() {
    }

    public void startDevice() {
    }

    public Params getParams() {
        return this.params;
    }

    public Result getResult() {
        return this.result;
    }

    public void start(Params params) {
        // Cancelling first makes any run left from an earlier start fail its next flag check, so
        // only the newest run reaches onPostExecute.
        cancel();
        this.params = params;
        this.result = null;
        this.runnable = new MyRunnable(currentTaskRunFlag, params);
        this.onPreExecute();
        this.runnable.start();
    }

    /**
     * Does not interrupt a runInBackground call already in progress. It only makes the next flag
     * check in MyRunnable.run fail, which skips the handler post or onPostExecute.
     */
    public void cancel() {
        this.currentTaskRunFlag = taskFlagUtil.getAndIncrement();
    }

    public static final String obtainGroupName() {
        return StringUtils.getRandomString(7);
    }

    //将任务加入指定的组
    private static void createAndBindGroup( String groupName, VNetTask task) {
        if (groupName == null || task == null) {
            return;
        }
        synchronized (taskGroupMap) {
            HashSet<VNetTask> groupTask = taskGroupMap.get(groupName);
            if(groupTask==null){
                groupTask = new HashSet<VNetTask> ();
                taskGroupMap.put(groupName,groupTask);
            }
            groupTask.add(task);
        }
    }

    //取消指定组的任务
    public static void destroyTaskGroup(String groupName) {
        synchronized (taskGroupMap) {
            // The set is removed before cancelling, so tasks created later under the same name
            // start a fresh set.
            HashSet<VNetTask> taskSet = taskGroupMap.remove(groupName);
            if (taskSet != null) {
                for (VNetTask task : taskSet) {
                    task.cancel();
                }
            }
        }
    }
    
    /**
     * 没有特别要求使用独立线程池的thread可以复用这个。
     */
    private static ThreadPoolExecutor getCommExecutor() {
            if (commExecutor == null) {
                synchronized (VNetTask.class) {
                    if (commExecutor == null) {
                        // With 4 processors: 5 core threads, up to 9 threads, and extra threads
                        // end after 1 idle second.
                        int availableProcessors = Runtime.getRuntime().availableProcessors();
                        int corePoolSize = availableProcessors + 1;
                        int maximumPoolSize = availableProcessors * 2 + 1;
                        long keepAliveTime = 1L;
                        int workQueueSize = 128;
                        // With this queue bounded at 128, ThreadPoolExecutor adds threads beyond
                        // the core count only once the queue is full.
                        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(workQueueSize);
                        ThreadFactory threadFactory = new ThreadFactory() {
                            private final AtomicInteger mCount = new AtomicInteger(1);

                            public Thread newThread(Runnable runnable) {
                                return new Thread(runnable, "VItemTask #" + this.mCount.getAndIncrement());
                            }
                        };
                        commExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);
                        // When the queue is full and the pool is at its maximum, the oldest queued
                        // job is dropped to make room, and that task never reaches onPostExecute.
                        commExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
                    }
                }
            }
        
        return commExecutor;
    }

    /**
     * One run of the task, advanced by repeated run calls that each move the status on. The flag
     * check at the top repeats on every step, on both the pool thread and the handler thread.
     */
    private class MyRunnable implements Runnable {
        int runFlag;
        Params params;
        Result result;
        private static final int STATUS_NEW = 0;
        private static final int STATUS_BG_ING = 1;
        private static final int STATUS_BG_OK = 2;
        private static final int STATUS_POST_ING = 3;
        private static final int STATUS_IDLE = 4;
        private int status;

        private MyRunnable(int runFlag, Params params) {
            this.status = 4;
            this.runFlag = runFlag;
            this.params = params;
        }

        private void start() {
            this.status = 0;
            // The runnable field was set to this object just before, so this queues this run on
            // the executor.
            executor.execute(runnable);
        }

        public  void run() {
            if (this.runFlag != currentTaskRunFlag) {
                return;
            }

            switch (this.status) {
                case STATUS_NEW:
                    this.status = STATUS_BG_ING;
                    try {
                        // Stored on both the run and the task, so getResult reflects the latest
                        // finished background pass.
                        this.result = VNetTask.this.result = runInBackground(params);
                    } catch (Throwable e) {
                        // A throw is logged and the result stays null, so onPostExecute still runs.
                        VLog.e("VNetTask", e);
                    }
                    this.status = STATUS_BG_OK;
                    // 再次检查任务是否已取消，未取消则切换到handler线程
                    run();
                    return;

                case STATUS_BG_OK:
                    this.status = STATUS_POST_ING;
                    // The status becomes 3 before posting, so the handler's pass calls
                    // onPostExecute instead of posting again.
                    handler.post(this);
                    return;

                case STATUS_POST_ING:
                    onPostExecute(result);
                    this.status = STATUS_IDLE;
                    return;

                default:
                    return;
            }
        }
    }
}
