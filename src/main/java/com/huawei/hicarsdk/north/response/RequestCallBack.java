package com.huawei.hicarsdk.north.response;

/**
 * CarStatusMgr uses it with CarStatus for queries and with Response for listen acknowledgements.
 */
public interface RequestCallBack<T>
{
    /**
     * on result.
     *
     * @param data result data
     */
    void onResult(T data);
}
