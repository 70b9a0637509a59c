package com.huawei.hicarsdk.job;

/**
 * A request that needs the remote HiCar card service. It runs at once when the service is bound,
 * otherwise after the binding completes; remoteServiceNotRunning is called when binding fails.
 */
public interface PendingRequest {
    void execute();

    void remoteServiceNotRunning();
}
