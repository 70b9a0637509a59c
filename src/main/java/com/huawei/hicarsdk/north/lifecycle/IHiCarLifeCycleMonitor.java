package com.huawei.hicarsdk.north.lifecycle;

/**
 * The interface of hicar life cycle monitor.
 */
public interface IHiCarLifeCycleMonitor {
    /**
     * hicar started.
     */
    void onHiCarStarted();

    /**
     * hicar stopped.
     */
    void onHiCarStopped();
}
