/*
 * Keeps one-shot result callbacks keyed by a string id. addCallBack stores a callback, and
 * callBack removes it under LOCK, then runs it outside the lock with the returned Bundle. The map
 * is static, so the singleton and the static destroy share it, and destroy drops all pending
 * callbacks without calling them.
 */
package com.huawei.hicarsdk.event.callback;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ResultStore
{
    private static final String TAG = "ResultStore ";

    private static final int DEFAULT_CALLBACK = 10;

    private static ResultStore sInstance;

    private static final Object LOCK = new Object();

    /**
     * Guarded by LOCK. A second addCallBack with the same key replaces the earlier callback.
     */
    private static Map<String, EventCallBack> sCbMap = new HashMap<>(DEFAULT_CALLBACK);

    private ResultStore()
    {

    }

    public static synchronized ResultStore getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ResultStore();
        }
        return sInstance;
    }

    public void addCallBack(String key, EventCallBack eventCallBack)
    {
        if (TextUtils.isEmpty(key) || eventCallBack == null)
        {
            return;
        }
        synchronized (LOCK)
        {
            sCbMap.put(key, eventCallBack);
        }
    }

    public void callBack(String key, Bundle bundle)
    {
        if (TextUtils.isEmpty(key))
        {
            Log.w(TAG, "result id is empty!");
            return;
        }
        EventCallBack eventCallBack = null;
        synchronized (LOCK)
        {
            // Removing instead of reading means each callback runs at most once, and an unknown or
            // repeated key is ignored.
            eventCallBack = sCbMap.remove(key);
        }
        if (eventCallBack != null)
        {
            eventCallBack.onResult(bundle);
        }

    }

    public static void destroy()
    {
        synchronized (LOCK)
        {
            sCbMap.clear();
        }
    }
}
