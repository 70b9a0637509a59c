/*
 * Tells an app when HiCar starts and stops. A start is detected either by an ACTION_HICAR_STARTED
 * broadcast from a sender holding HICAR_PERMISSION, or at listen time by finding the remote
 * service already alive; each reported start calls onHiCarStarted and registers a
 * CAR_HICAR_LIFECYCLE listener. A stop is reported when that listener receives an event or is
 * disconnected, and it also unbinds the remote card service. Two first-call flags in the inner
 * monitor make starts and stops alternate, so a repeated signal is reported once. The singleton
 * holds one monitor at a time, replaced on each listen call and cleared on unlisten.
 */
package com.huawei.hicarsdk.north.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hicarsdk.connect.HiCarConnector;
import com.huawei.hicarsdk.event.CapabilityService;
import com.huawei.hicarsdk.event.CommonEventCallback;
import com.huawei.hicarsdk.listen.AbstractListener;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;
import com.huawei.hicarsdk.north.response.CarEventListener;
import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.CommonUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The manager of hicar life cycle.
 */
public class CarServiceLifeCycleMgr extends CapabilityService {
    private static final String TAG = "CarServiceLifeCycleMgr ";
    private static final String HICAR_PERMISSION = "com.huawei.hicar.HICAR_PERMISSION";
    private static final String ACTION_HICAR_STARTED = "com.huawei.hicar.ACTION_HICAR_STARTED";
    private static CarServiceLifeCycleMgr sInstance;
    /**
     * Keeps mReceiver registered at most once across repeated listen calls and lets unlisten
     * unregister it only when registered.
     */
    private boolean mIsInitRegister = false;
    /**
     * Replaced by each listenHiCarLifeCycle call and set to null by unListenHiCarLifeCycle; start
     * broadcasts arriving while it is null are dropped.
     */
    private HiCarLifeCycleMonitor mMonitor;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.w(TAG, "hicar life cycle broadcast intent is null");
                return;
            }
            boolean isHiCarStart = TextUtils.equals(intent.getAction(), ACTION_HICAR_STARTED);
            if (!isHiCarStart) {
                return;
            }
            if (mMonitor == null) {
                return;
            }
            Log.i(TAG, "hicar started! call monitor");
            mMonitor.notifyHiCarStarted();
        }
    };

    private CarServiceLifeCycleMgr() {
    }

    /**
     * get instance of CarServiceLifeCycleMgr.
     *
     * @return CarServiceLifeCycleMgr instance.
     */
    public static synchronized CarServiceLifeCycleMgr getInstance() {
        if (sInstance == null) {
            sInstance = new CarServiceLifeCycleMgr();
        }
        return sInstance;
    }

    /**
     * listen life cycle change of hicar.
     *
     * @param context  base context.
     * @param listener life change event.
     * @param callback register result.
     */
    public void listenHiCarLifeCycle(@NotNull Context context, @NotNull IHiCarLifeCycleMonitor listener,
                                     @NotNull RequestCallBack<Response> callback) {
        if (context == null || listener == null || callback == null) {
            Log.w(TAG, "monitor hicar life cycle changed failed! params is null");
            return;
        }
        // A new monitor starts with both flags true, so each listen call can report a start again
        // even if an earlier monitor already did.
        mMonitor = new HiCarLifeCycleMonitor(context, listener, callback);
        if (!mIsInitRegister) {
            IntentFilter intent = new IntentFilter();
            intent.addAction(ACTION_HICAR_STARTED);
            // With a null scheduler onReceive runs on the main thread; unregistering later goes
            // through the context passed to unListenHiCarLifeCycle.
            context.registerReceiver(mReceiver, intent, HICAR_PERMISSION, null);
            mIsInitRegister = true;
        }
        // Covers HiCar already running at listen time, when no start broadcast may arrive.
        boolean result = CommonUtils.checkRemoteServiceAlive(context);
        if (result) {
            mMonitor.notifyHiCarStarted();
        }
        // hicar disconnected listen in notifyHiCarStarted function
    }

    /**
     * unListen life change event of hicar.
     *
     * @param context  base context.
     * @param callback cancel register result.
     */
    public void unListenHiCarLifeCycle(@NotNull Context context, @NotNull RequestCallBack<Response> callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "cancel listen hicar life cycle failed! params is null");
            return;
        }
        if (mIsInitRegister) {
            context.unregisterReceiver(mReceiver);
            mIsInitRegister = false;
        }
        // Later start broadcasts are ignored once the monitor is null; the lifecycle listener
        // registered at start is cancelled by the unlisten request below.
        mMonitor = null;
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        };
        unlistenRequest(context, params, new CommonEventCallback(callback), CapabilityEnum.CAR_HICAR_LIFECYCLE);
    }


    /**
     * Bridges lifecycle signals to the app's IHiCarLifeCycleMonitor; its own mMonitor field is the
     * app listener, distinct from the outer mMonitor.
     */
    private class HiCarLifeCycleMonitor implements CarEventListener<Response> {
        /**
         * Flag trace: both start true; a start reports and sets started false, stopped true; a
         * second start is ignored; a stop reports and sets started true, stopped false; a second
         * stop is ignored.
         */
        private boolean mIsFirstCallHiCarStopped = true;
        private boolean mIsFirstCallHiCarStarted = true;
        private IHiCarLifeCycleMonitor mMonitor;
        private Context mContext;
        private RequestCallBack<Response> mCallback;

        HiCarLifeCycleMonitor(Context context, IHiCarLifeCycleMonitor monitor,
                              RequestCallBack<Response> callback) {
            mMonitor = monitor;
            mContext = context;
            mCallback = callback;
        }

        void notifyHiCarStarted() {
            if (!mIsFirstCallHiCarStarted) {
                Log.w(TAG, "not first hicar start broadcast");
                return;
            }
            if (mMonitor == null) {
                Log.w(TAG, "hicar life cycle monitor is null");
                return;
            }
            // The app hears of the start before the stop listener is registered, and the flags
            // flip only after the app callback returns.
            mMonitor.onHiCarStarted();
            mIsFirstCallHiCarStarted = false;
            mIsFirstCallHiCarStopped = true;
            AbstractParams params = new AbstractParams() {
                @Override
                public Bundle getData() {
                    return new Bundle();
                }
            };
            // Each reported start registers again, with this monitor as the CarEventListener and
            // mCallback receiving the registration result.
            listenRequest(mContext, params, new CommonEventCallback(mCallback),
                    new AbstractListener<Response>(this) {
                        @Override
                        public Response conversionCarEvent(Bundle data) {
                            // Any lifecycle event re-arms start reporting; the returned response
                            // carries only code 0 and an empty message.
                            mIsFirstCallHiCarStarted = true;
                            return new Response(0, "");
                        }
                    }, CapabilityEnum.CAR_HICAR_LIFECYCLE);
        }

        void notifyHiCarStopped() {
            if (!mIsFirstCallHiCarStopped) {
                Log.w(TAG, "not first hicar stop broadcast");
                return;
            }
            if (mMonitor == null) {
                Log.w(TAG, "hicar life cycle monitor is null");
                return;
            }
            mMonitor.onHiCarStopped();
            // Unbinding uses the HiCarConnector instance for the context given at listen time,
            // after the app has been told of the stop.
            HiCarConnector.getInstance(mContext).unbindRemoteCardService();
            mIsFirstCallHiCarStarted = true;
            mIsFirstCallHiCarStopped = false;
        }

        /**
         * Events and disconnects both end in notifyHiCarStopped, so an event followed by a
         * disconnect reports a single stop.
         */
        @Override
        public void onListener(Response response) {
            notifyHiCarStopped();
        }

        @Override
        public void onDisconnect() {
            notifyHiCarStopped();
        }
    }
}
