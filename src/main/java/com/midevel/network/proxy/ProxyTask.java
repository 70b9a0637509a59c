package com.midevel.network.proxy;

import java.util.ArrayList;

/**
 * One proxied resource: its real URL, the local proxy URL the player is given, and the cache
 * file (ProxyFile) that fills from parallel range downloads as the player reads.
 */
public class ProxyTask implements Comparable<ProxyTask> {
    /** Parallel range downloads of one task when no fixed number is set. */
    public static final int DEFAULT_THREAD_NUM = 3;

    public final String url;
    public final String proxyName;
    public final String proxyUrl;
    public final String proxyFilePath;

    private volatile boolean enable = true;
    private volatile boolean valid = true;
    private int fixedThreadNum;
    private long priorityThreshold = 2 * 1024 * 1024;
    private volatile long lastAccessTime = System.currentTimeMillis();
    private ProxyCallback callback = new ProxyCallback() {
        @Override
        public void onTaskInvalid(ProxyTask task) {
        }
    };
    private final ProxyFile proxyFile;

    ProxyTask(String url, String proxyName, String proxyUrl, String proxyFilePath) {
        this.url = url;
        this.proxyName = proxyName;
        this.proxyUrl = proxyUrl;
        this.proxyFilePath = proxyFilePath;
        this.proxyFile = new ProxyFile(this, proxyFilePath);
    }

    /** The task of url in the running proxy (made on first use), or null without a proxy. */
    public static ProxyTask obtain(String url) {
        return HttpProxyServer.obtainProxyTask(url);
    }

    public static ProxyTask obtainByProxyname(String proxyName) {
        return HttpProxyServer.getTaskByProxyname(proxyName);
    }

    public ProxyFile getProxyFile() {
        touch();
        return proxyFile;
    }

    void touch() {
        lastAccessTime = System.currentTimeMillis();
    }

    /** A disabled task fetches nothing more; obtaining it again enables it. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            touch();
        }
    }

    public boolean isEnable() {
        return enable && valid;
    }

    /** An invalid task is finished with: its downloads stop and the callback is told. */
    public void setValid(boolean valid) {
        boolean wasValid = this.valid;
        this.valid = valid;
        if (wasValid && !valid) {
            proxyFile.close();
            callback.onTaskInvalid(this);
        }
    }

    public boolean isValid() {
        return valid;
    }

    /** Most parallel downloads; 0 gives DEFAULT_THREAD_NUM. */
    public void setFixedThreadNum(int num) {
        this.fixedThreadNum = Math.max(0, num);
    }

    public int getThreadNum() {
        return fixedThreadNum > 0 ? fixedThreadNum : DEFAULT_THREAD_NUM;
    }

    /**
     * A read that is more than this many bytes ahead of every running download starts its own
     * download at the read position instead of waiting.
     */
    public void setPriorityThreshold(long threshold) {
        this.priorityThreshold = threshold;
    }

    public long getPriorityThreshold() {
        return priorityThreshold;
    }

    public void setCallback(ProxyCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }

    public ProxyCallback getCallback() {
        return callback;
    }

    /** Prefetches the resource from its start, in the background. */
    public void startTask() {
        setEnable(true);
        HttpProxyServer.executor.execute(new Runnable() {
            @Override
            public void run() {
                proxyFile.prefetch();
            }
        });
    }

    ArrayList<ProxyPart> getParts() {
        return proxyFile.getParts();
    }

    /** The most recently used tasks sort first. */
    @Override
    public int compareTo(ProxyTask o) {
        return Long.compare(o.lastAccessTime, lastAccessTime);
    }

    @Override
    public String toString() {
        return "ProxyTask{" + proxyName + " <- " + url + "}";
    }
}
