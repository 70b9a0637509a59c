package com.bririrex.app.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool. init sets its sizes (SplashActivity does so at start); a task refused by a
 * full pool runs on a thread of its own, so no task is lost.
 */
public class VThreadPool {
    private static final String TAG = "VThreadPool";
    private static final int DFT_CORE = 12;
    private static final int DFT_MAX = 45;
    private static final int DFT_QUEUE = 2;
    private static volatile VThreadPool instance;

    private final int corePoolSize;
    private final int maximumPoolSize;
    private final int queueSize;
    private volatile ThreadPoolExecutor threadPool;

    private VThreadPool(int corePoolSize, int maximumPoolSize, int queueSize) {
        this.corePoolSize = Math.max(1, corePoolSize);
        this.maximumPoolSize = Math.max(this.corePoolSize, maximumPoolSize);
        this.queueSize = Math.max(1, queueSize);
        this.threadPool = createPool();
    }

    private ThreadPoolExecutor createPool() {
        final AtomicInteger count = new AtomicInteger(1);
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "VThreadPool #" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
        RejectedExecutionHandler overflow = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // not VLog: its file copy goes to this pool too, and would be refused again
                android.util.Log.w(TAG, "pool full, running on an own thread");
                Thread t = new Thread(r, "VThreadPool overflow");
                t.setDaemon(true);
                t.start();
            }
        };
        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize), factory, overflow);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /** Builds the pool with these sizes; an existing pool is replaced and finishes its tasks. */
    public static synchronized void init(int corePoolSize, int maximumPoolSize, int queueSize) {
        VThreadPool old = instance;
        instance = new VThreadPool(corePoolSize, maximumPoolSize, queueSize);
        if (old != null) {
            old.threadPool.shutdown();
        }
    }

    public static VThreadPool getInstance() {
        if (instance == null) {
            synchronized (VThreadPool.class) {
                if (instance == null) {
                    instance = new VThreadPool(DFT_CORE, DFT_MAX, DFT_QUEUE);
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /**
     * Drops the queued tasks and interrupts the running ones, then takes a fresh pool of the same
     * sizes for new tasks.
     */
    public synchronized void reset() {
        ThreadPoolExecutor old = threadPool;
        threadPool = createPool();
        old.shutdownNow();
    }

    public static void start(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getInstance().threadPool.execute(runnable);
    }
}
