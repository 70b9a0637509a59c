package com.huawei.hicarsdk.exception;

/**
 * Thrown when the HiCar service is not running (its hicar_running_status setting is not 1).
 */
public class RemoteServiceNotRunning extends Exception {
    private static final long serialVersionUID = 1L;

    public RemoteServiceNotRunning() {
        super("HiCar remote service not running");
    }
}
