package com.huawei.hicarsdk.north.response;

/**
 * Receives pushed events; CarStatusMgr.listenCarStatus uses it with T as CarStatus.
 */
public interface CarEventListener<T>
{
    /**
     * on listener.
     *
     * @param data event data
     */
    void onListener(T data);


    void onDisconnect();
}
