package com.huawei.hicarsdk.event;

import android.os.Bundle;

import com.huawei.hicarsdk.event.callback.EventCallBack;
import com.huawei.hicarsdk.north.response.RequestCallBack;

/**
 * capability abstract event callback
 * 
 * @param <T> sdk response
 */
public abstract class AbstractEventCallback<T> implements EventCallBack {
    /**
     * Must be non-null; onResult calls it without a check.
     */
    private RequestCallBack<T> mCallback;

    public AbstractEventCallback(RequestCallBack<T> callback) {
        this.mCallback = callback;
    }

    /**
     * Converts the raw result bundle to the typed response, then forwards it.
     */
    @Override
    public void onResult(Bundle bundle) {
        mCallback.onResult(conversionResponse(bundle));
    }

    /**
     * conversionResponse
     *
     * @param bundle callback info
     * @return T
     */
    public abstract T conversionResponse(Bundle bundle);
}
