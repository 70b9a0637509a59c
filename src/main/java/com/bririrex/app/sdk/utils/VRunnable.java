package com.bririrex.app.sdk.utils;

/**
 * A named task: run() names the running thread after the task, calls vrun, then afterRun whatever
 * vrun did, and restores the thread name. start() hands it to VThreadPool.
 */
public abstract class VRunnable implements Runnable {
    private static final String TAG = "VRunnable";
    protected String name;

    public VRunnable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void vrun();

    /** Runs after vrun, also when vrun threw. */
    protected void afterRun() {
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        if (name != null) {
            thread.setName(name);
        }
        try {
            vrun();
        } catch (Throwable e) {
            VLog.e(TAG, "task " + name + " failed", e);
        } finally {
            try {
                afterRun();
            } catch (Throwable e) {
                VLog.e(TAG, "afterRun of " + name + " failed", e);
            }
            thread.setName(oldName);
        }
    }

    public void start() {
        VThreadPool.start(this);
    }
}
