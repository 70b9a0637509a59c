package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task of one list row: start(params) drops the row's earlier run, works on the shared pool and
 * hands the result to the main thread only when no later start or cancel came in between.
 * Tasks join a group by name; destroyTaskGroup cancels the whole group.
 * Subclasses override runInBackground/onPostExecute, or the older pair doInBackground/onResult,
 * which the first pair hands on to.
 */
public abstract class VItemTask<Params, Result> {
    private static final String TAG = "VItemTask";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final HashMap<String, HashSet<VItemTask>> GROUPS = new HashMap<String, HashSet<VItemTask>>();

    private final AtomicInteger runFlag = new AtomicInteger(0);

    public VItemTask(String groupName) {
        if (groupName != null) {
            synchronized (GROUPS) {
                HashSet<VItemTask> group = GROUPS.get(groupName);
                if (group == null) {
                    group = new HashSet<VItemTask>();
                    GROUPS.put(groupName, group);
                }
                group.add(this);
            }
        }
    }

    public static String obtainGroupName() {
        return StringUtils.getRandomString(7);
    }

    /** Cancels every task of the group and forgets the group. */
    public static void destroyTaskGroup(String groupName) {
        HashSet<VItemTask> group;
        synchronized (GROUPS) {
            group = GROUPS.remove(groupName);
        }
        if (group != null) {
            for (VItemTask task : group) {
                task.cancel();
            }
        }
    }

    protected void onPreExecute() {
    }

    protected Result runInBackground(Params params) {
        return doInBackground(params);
    }

    protected void onPostExecute(Result result) {
        onResult(result);
    }

    protected Result doInBackground(Params params) {
        return null;
    }

    protected void onResult(Result result) {
    }

    /** A run already under way finishes its background part but its result is dropped. */
    public void cancel() {
        runFlag.incrementAndGet();
    }

    public void start(final Params params) {
        final int flag = runFlag.incrementAndGet();
        onPreExecute();
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                if (flag != runFlag.get()) {
                    return;
                }
                final Result res;
                try {
                    res = runInBackground(params);
                } catch (Throwable e) {
                    VLog.e(TAG, e);
                    return;
                }
                if (flag != runFlag.get()) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (flag != runFlag.get()) {
                            return;
                        }
                        onPostExecute(res);
                    }
                });
            }
        });
    }
}
