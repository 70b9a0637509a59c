/*
 * Process-wide singleton that holds the one binding to HiCar's remote card service and forwards
 * card and event calls over it. Callers pass PendingRequests to bindRemoteCardService. A request
 * runs at once when connected; otherwise it is queued behind a single bindService call, and
 * onServiceConnected drains the queue. The binding state and the queue are guarded by the
 * connector's monitor. Requests run and remote methods are called after that lock is released.
 * Each card or event method reads the service once and, when it is absent, returns a failure value
 * or does nothing.
 */
package com.huawei.hicarsdk.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hicarsdk.IHiCarCardService;
import com.huawei.hicarsdk.constant.ConstantEx;
import com.huawei.hicarsdk.job.PendingRequest;
import com.huawei.hicarsdk.listen.ListenCentre;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding to HiCar's remote card service. Requests made while unbound wait in a list and run once
 * the binding completes; if the bind cannot be made they get remoteServiceNotRunning.
 */
public class HiCarConnector {
    private static final String TAG = "HiCarConnector ";

    /**
     * Action of HiCar's remote card service, in the HiCar package.
     */
    public static final String ACTION_REMOTE_CARD_SERVICE = "com.huawei.hicar.ACTION_CARD_SERVICE";

    /**
     * Created lazily by getInstance and kept for the life of the process; peekInstance reads it
     * without creating it.
     */
    private static HiCarConnector sInstance;

    private final Context mContext;

    /**
     * Requests waiting for the bind; touched only under the monitor, and drained by
     * copy-then-clear on connect, bind failure or unbind.
     */
    private final List<PendingRequest> mPendingRequests = new ArrayList<>();

    /**
     * Non-null only from onServiceConnected until a disconnect or unbind; while it is set,
     * requests run immediately instead of queueing.
     */
    private IHiCarCardService mRemoteService;

    /**
     * True from a bindService call until connect, bind failure or unbind, so concurrent requests
     * wait behind one bind instead of starting more.
     */
    private boolean mIsBinding = false;

    /**
     * True after a successful bindService, so unbindRemoteCardService knows whether unbindService
     * is needed. onServiceDisconnected leaves it set, because the binding itself remains.
     */
    private boolean mIsBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "remote card service connected: " + name);
            IHiCarCardService remote = IHiCarCardService.Stub.asInterface(service);
            List<PendingRequest> requests;
            synchronized (HiCarConnector.this) {
                mIsBinding = false;
                mRemoteService = remote;
                // The queue is copied and cleared under the lock and run outside it. A request
                // that calls back into the connector therefore finds mRemoteService already set
                // and runs at once.
                requests = new ArrayList<>(mPendingRequests);
                mPendingRequests.clear();
            }
            for (PendingRequest request : requests) {
                // asInterface yields null for a null binder; the drained requests are then failed
                // instead of executed.
                if (remote == null) {
                    request.remoteServiceNotRunning();
                } else {
                    request.execute();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "remote card service disconnected: " + name);
            synchronized (HiCarConnector.this) {
                // Only the service reference is dropped. mIsBinding is already false, so the next
                // bindRemoteCardService calls bindService again.
                mRemoteService = null;
            }
            ListenCentre.getInstance().disconnectToService();
        }
    };

    private HiCarConnector(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity; a null
        // application context falls back to the given one.
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static synchronized HiCarConnector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiCarConnector(context);
        }
        return sInstance;
    }

    /**
     * The connector if one was created, else null; for callers without a context.
     */
    public static synchronized HiCarConnector peekInstance() {
        return sInstance;
    }

    /**
     * The intent that binds HiCar's remote card service.
     */
    public static Intent createRemoteServiceIntent() {
        Intent intent = new Intent(ACTION_REMOTE_CARD_SERVICE);
        // Setting the package makes the intent explicit, so only HiCar's service can answer it.
        intent.setPackage(ConstantEx.HICAR_PACKAGE_NAME);
        return intent;
    }

    public synchronized boolean isServiceConnected() {
        return mRemoteService != null;
    }

    /**
     * Runs the request at once when bound; otherwise queues it and starts the bind if none is in
     * progress.
     */
    public void bindRemoteCardService(PendingRequest request) {
        // Decisions are made under the lock and acted on after it, so execute and
        // remoteServiceNotRunning never run while the monitor is held.
        boolean runNow = false;
        boolean failed = false;
        List<PendingRequest> failedRequests = null;
        synchronized (this) {
            if (mRemoteService != null) {
                runNow = true;
            } else {
                if (request != null) {
                    // A null request still starts a bind, but nothing is queued for it.
                    mPendingRequests.add(request);
                }
                // Only the first request while unbound calls bindService; later ones just wait in
                // the list.
                if (!mIsBinding) {
                    mIsBinding = true;
                    boolean bound;
                    try {
                        bound = mContext.bindService(createRemoteServiceIntent(), mConnection,
                                Context.BIND_AUTO_CREATE);
                    } catch (SecurityException e) {
                        Log.e(TAG, "bind remote card service refused");
                        bound = false;
                    }
                    if (bound) {
                        mIsBound = true;
                    } else {
                        Log.w(TAG, "bind remote card service failed");
                        mIsBinding = false;
                        failed = true;
                        // Every queued request is failed, not only this one, since they all waited
                        // on this bind.
                        failedRequests = new ArrayList<>(mPendingRequests);
                        mPendingRequests.clear();
                    }
                }
            }
        }
        // Runs on the caller's thread; queued requests instead run on the thread that delivers
        // onServiceConnected.
        if (runNow && request != null) {
            request.execute();
        }
        if (failed) {
            for (PendingRequest pending : failedRequests) {
                pending.remoteServiceNotRunning();
            }
        }
    }

    /**
     * Drops the binding and any waiting requests. Safe to call when not bound.
     */
    public void unbindRemoteCardService() {
        synchronized (this) {
            // Queued requests are dropped without any callback.
            mPendingRequests.clear();
            mRemoteService = null;
            mIsBinding = false;
            // Without a successful bindService there is nothing to unbind, but the state above is
            // still reset.
            if (!mIsBound) {
                return;
            }
            mIsBound = false;
        }
        try {
            // Outside the lock; unbindService throws IllegalArgumentException for a connection
            // that is not registered, which is only logged.
            mContext.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "remote card service was not bound");
        }
    }

    /**
     * Callers use the returned reference without the lock, so a concurrent disconnect cannot null
     * it in the middle of a call.
     */
    private synchronized IHiCarCardService remote() {
        return mRemoteService;
    }

    /**
     * When not connected, or when the binder call fails, the event is dropped with only a log
     * line.
     */
    public void sendEvent(int eventId, Bundle params) {
        IHiCarCardService remote = remote();
        if (remote == null) {
            Log.w(TAG, "sendEvent, remote card service not connected");
            return;
        }
        try {
            remote.sendEvent(eventId, params);
        } catch (RemoteException e) {
            Log.e(TAG, "sendEvent failed: " + eventId);
        }
    }

    /**
     * The event value from HiCar, or null when not connected or the call fails.
     */
    public Bundle getEvent(int eventId) {
        IHiCarCardService remote = remote();
        if (remote == null) {
            Log.w(TAG, "getEvent, remote card service not connected");
            return null;
        }
        try {
            return remote.getEvent(eventId);
        } catch (RemoteException e) {
            Log.e(TAG, "getEvent failed: " + eventId);
            return null;
        }
    }

    /**
     * @return the new card id, or ConstantEx.CARD_ID_FAILED
     */
    public int createCard(Bundle card) {
        IHiCarCardService remote = remote();
        if (remote == null) {
            return ConstantEx.CARD_ID_FAILED;
        }
        try {
            // The package name tells HiCar which app owns the card; the returned id is what
            // updateCard and destroyCard take.
            return remote.createCard(mContext.getPackageName(), card);
        } catch (RemoteException e) {
            Log.e(TAG, "createCard failed");
            return ConstantEx.CARD_ID_FAILED;
        }
    }

    /**
     * Does nothing when not connected; a failed binder call is only logged.
     */
    public void updateCard(int cardId, Bundle card) {
        IHiCarCardService remote = remote();
        if (remote == null) {
            return;
        }
        try {
            remote.updateCard(cardId, card);
        } catch (RemoteException e) {
            Log.e(TAG, "updateCard failed: " + cardId);
        }
    }

    public void destroyCard(int cardId) {
        IHiCarCardService remote = remote();
        if (remote == null) {
            return;
        }
        try {
            remote.destroyCard(cardId);
        } catch (RemoteException e) {
            Log.e(TAG, "destroyCard failed: " + cardId);
        }
    }
}
