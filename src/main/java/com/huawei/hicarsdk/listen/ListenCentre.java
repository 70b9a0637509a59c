/*
 * Routes incoming car events to one registered listener per event code, with all map access
 * synchronized on the singleton. eventChanged reads "eventType" from the Bundle, looks up the
 * listener and hands it the nested "eventChangeData" Bundle. disconnectToService tells every
 * listener of the disconnect and then empties the map, so listeners must be registered again
 * afterwards.
 */
package com.huawei.hicarsdk.listen;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.util.BundleUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ListenCentre
{
    private static final String TAG = "ListenCentre ";

    private static final int DEFAULT_SIZE = 12;

    private static ListenCentre sInstance;

    /**
     * Holds one listener per event code. Registering again for the same code replaces the earlier
     * listener, and a null listener is ignored.
     */
    private Map<Integer, AbstractListener> mListenerMap = new HashMap<>(DEFAULT_SIZE);

    private ListenCentre()
    {

    }

    public static synchronized ListenCentre getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ListenCentre();
        }
        return sInstance;
    }

    public void registerListener(int event, AbstractListener listener)
    {
        synchronized (this)
        {
            if (listener != null)
            {
                mListenerMap.put(event, listener);
            }
        }
    }

    public void disconnectToService()
    {
        //hicar 服务断开
        Log.i(TAG, "hicar stopped!");
        synchronized (this)
        {
            Collection<AbstractListener> eventValue = mListenerMap.values();
            for (AbstractListener eventListener : eventValue)
            {
                if (eventListener != null)
                {
                    eventListener.dispatchDisconnect();
                }
            }
            mListenerMap.clear();
        }
    }


    public void unregisterListener(int event)
    {
        synchronized (this)
        {
            mListenerMap.remove(event);
        }
    }

    public void eventChanged(Bundle bundle)
    {
        if (bundle == null || bundle.isEmpty())
        {
            Log.w(TAG, "event change params is empty");
            return;
        }
        // 0 is passed as the default, and a type of 0 is rejected below.
        int eventType = BundleUtils.getInt(bundle, "eventType", 0);
        if (eventType == 0)
        {
            Log.w(TAG, "event type not find!");
            return;
        }
        AbstractListener listener = null;
        synchronized (this)
        {
            // Only the lookup holds the lock. Dispatch runs outside it, so a listener unregistered
            // in the meantime may still get this event.
            listener = mListenerMap.get(eventType);
        }
        if (listener == null)
        {
            Log.w(TAG, "not find ");
            return;
        }
        Bundle data = BundleUtils.getBundle(bundle, "eventChangeData");
        if (data == null || data.isEmpty())
        {
            Log.w(TAG, "event data is empty!");
            return;
        }
        listener.dispatchEvent(data);
        Log.i(TAG, "event: " + eventType + " data is change");
    }
}
