package com.bririrex.app.sdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the business services: the start-up steps AppLib runs (preInit, init, initData) and a
 * message centre. Observers register for an int message id with a priority (default 0); a message
 * reaches them from the highest priority down, in order of registration within one priority,
 * until one returns true from msgArrival.
 */
public abstract class AbsService {
    public static final int DFT_PRIORITY = 0;
    public String TAG = getClass().getSimpleName();
    protected Context mContext;

    private final Map<Integer, List<ObserverEntry>> observers = new HashMap<Integer, List<ObserverEntry>>();
    private static volatile Handler mainHandler;

    public AbsService(Context context) {
        this.mContext = context;
    }

    /** First step; AppLib runs some services' preInit on threads of their own. */
    public abstract void preInit();

    /** Second step, after every service has finished preInit. */
    public abstract void init();

    /** Last step, started on a worker thread about a second after init. */
    public abstract void initData();

    /** Drops every observer. */
    public void destroy() {
        synchronized (observers) {
            observers.clear();
        }
    }

    public void register(int msgId, IMsgObserver observer) {
        register(msgId, DFT_PRIORITY, observer);
    }

    /** Registering an observer again for the same id only changes its priority. */
    public void register(int msgId, int priority, IMsgObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            List<ObserverEntry> list = observers.get(msgId);
            if (list == null) {
                list = new ArrayList<ObserverEntry>();
                observers.put(msgId, list);
            }
            for (Iterator<ObserverEntry> it = list.iterator(); it.hasNext(); ) {
                if (it.next().observer == observer) {
                    it.remove();
                }
            }
            int index = 0;
            while (index < list.size() && list.get(index).priority >= priority) {
                index++;
            }
            list.add(index, new ObserverEntry(observer, priority));
        }
    }

    /** Removes the observer from every message id. */
    public void unRegister(IMsgObserver observer) {
        synchronized (observers) {
            for (Iterator<List<ObserverEntry>> lists = observers.values().iterator(); lists.hasNext(); ) {
                List<ObserverEntry> list = lists.next();
                removeFrom(list, observer);
                if (list.isEmpty()) {
                    lists.remove();
                }
            }
        }
    }

    public void unRegister(int msgId, IMsgObserver observer) {
        synchronized (observers) {
            List<ObserverEntry> list = observers.get(msgId);
            if (list != null) {
                removeFrom(list, observer);
                if (list.isEmpty()) {
                    observers.remove(msgId);
                }
            }
        }
    }

    private static void removeFrom(List<ObserverEntry> list, IMsgObserver observer) {
        for (Iterator<ObserverEntry> it = list.iterator(); it.hasNext(); ) {
            if (it.next().observer == observer) {
                it.remove();
            }
        }
    }

    /** Sends on the main thread: at once when called there, otherwise posted to it. */
    public void notifyMessage(int msgId, Object msgData) {
        dispatch(msgId, msgData, true);
    }

    /**
     * @param onMainThread true: delivered on the main thread (at once when called there,
     *                     otherwise posted); false: delivered at once on the calling thread
     */
    public void notifyMessage(int msgId, Object msgData, boolean onMainThread) {
        dispatch(msgId, msgData, onMainThread);
    }

    private void dispatch(final int msgId, final Object msgData, boolean onMainThread) {
        if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(msgId, msgData);
                }
            });
        } else {
            deliver(msgId, msgData);
        }
    }

    private void deliver(int msgId, Object msgData) {
        List<ObserverEntry> snapshot;
        synchronized (observers) {
            List<ObserverEntry> list = observers.get(msgId);
            if (list == null || list.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<ObserverEntry>(list);
        }
        for (ObserverEntry entry : snapshot) {
            try {
                if (entry.observer.msgArrival(msgId, msgData)) {
                    break;
                }
            } catch (Exception e) {
                // One failing observer does not keep the message from the others.
                VLog.e(TAG, "msgArrival " + msgId + " of " + entry.observer, e);
            }
        }
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (AbsService.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    private static final class ObserverEntry {
        final IMsgObserver observer;
        final int priority;

        ObserverEntry(IMsgObserver observer, int priority) {
            this.observer = observer;
            this.priority = priority;
        }
    }
}
