/*
 * Base for event listeners. A subclass turns the raw event Bundle into a Response type T,
 * dispatchEvent passes it to the wrapped CarEventListener, and dispatchDisconnect forwards a
 * disconnect.
 */
package com.huawei.hicarsdk.listen;

import android.os.Bundle;

import com.huawei.hicarsdk.north.response.CarEventListener;
import com.huawei.hicarsdk.north.response.Response;

public abstract class AbstractListener<T extends Response>
{
    private CarEventListener<T> mListener;

    public AbstractListener(CarEventListener<T> listener)
    {
        mListener = listener;
    }

    protected void dispatchEvent(Bundle bundle)
    {
        // The conversion runs even when no listener was given.
        T data = conversionCarEvent(bundle);
        if (mListener != null)
        {
            mListener.onListener(data);
        }
    }

    protected void dispatchDisconnect()
    {
        if (mListener != null)
        {
            mListener.onDisconnect();
        }
    }

    public abstract T conversionCarEvent(Bundle data);
}
