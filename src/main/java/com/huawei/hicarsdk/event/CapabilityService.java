/*
 * Base class for capability clients. Each of the four request methods builds a Bundle from the
 * params object, tags it under the HiCarRequestMethod key as post, get, listen or unlisten, and
 * sends it through EventMgr under the capability's integer id, registering the callback for the
 * reply. When HiCar is not running, the callback is called at once with a shared bundle holding
 * errorCode 999 instead of the exception propagating. Listen and unlisten also add or remove a
 * ListenCentre listener under the same id, but only when the send does not throw.
 */
package com.huawei.hicarsdk.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.listen.AbstractListener;
import com.huawei.hicarsdk.listen.ListenCentre;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;

/**
 * sends capability requests to HiCar
 */
public abstract class CapabilityService {
    /**
     * A single static bundle is shared by every not-running reply; the static block below fills it
     * with errorCode 999.
     */
    private static final Bundle HICAR_NOT_RUNNING = new Bundle();

    private static final String TAG = "CapabilityService ";

    static {
        HICAR_NOT_RUNNING.putInt("errorCode", 999);
    }

    private static final String METHOD = "HiCarRequestMethod";

    private static final String POST = "post";

    private static final String GET = "get";

    private static final String UNLISTEN = "unlisten";

    private static final String LISTEN = "listen";

    /**
     * postRequest
     * 
     * @param context context
     * @param params param
     * @param sdkCallback callback
     * @param capabilityEnum call type
     */
    protected void postRequest(Context context, AbstractParams params,
        AbstractEventCallback sdkCallback, CapabilityEnum capabilityEnum) {
        // A null context, params or capability ends the call silently, with no request sent and no
        // callback made.
        if (context == null || params == null || capabilityEnum == null) {
            Log.w(TAG, "request params is empty");
            return;
        }
        try {
            // getParams is inside the try here but before it in the listen and unlisten methods;
            // those methods declare no checked exception, so getParams cannot throw
            // RemoteServiceNotRunning and the placement has no effect on that catch.
            Bundle paramsBundle = params.getParams(context);
            // add call type
            paramsBundle.putString(METHOD, POST);
            EventMgr.sendEvent(context, capabilityEnum.getValue(), paramsBundle, sdkCallback);
        } catch (RemoteServiceNotRunning ex) {
            Log.e(TAG, "HiCar not running");
            // With a CommonEventCallback, this becomes a Response with errorCode 999 and whatever
            // errorDes reads from a bundle that has no such key.
            sdkCallback.onResult(HICAR_NOT_RUNNING);
        }
    }

    /**
     * getRequest
     * 
     * @param context context
     * @param params param
     * @param sdkCallback callback
     * @param capabilityEnum call type
     */
    protected void getRequest(Context context, AbstractParams params,
        AbstractEventCallback sdkCallback, CapabilityEnum capabilityEnum) {
        if (context == null || params == null || capabilityEnum == null) {
            Log.w(TAG, "query params is empty");
            return;
        }
        try {
            Bundle paramsBundle = params.getParams(context);
            // add call type
            paramsBundle.putString(METHOD, GET);
            EventMgr.sendEvent(context, capabilityEnum.getValue(), paramsBundle, sdkCallback);
        } catch (RemoteServiceNotRunning ex) {
            Log.w(TAG, "HiCar not running");
            sdkCallback.onResult(HICAR_NOT_RUNNING);
        }
    }

    /**
     * listenRequest
     *
     * @param context context
     * @param params param
     * @param sdkCallback callback
     * @param sdkListener listener
     * @param capabilityEnum call type
     */
    protected void listenRequest(Context context, AbstractParams params,
        AbstractEventCallback sdkCallback, AbstractListener sdkListener,
        CapabilityEnum capabilityEnum) {
        if (context == null || params == null || capabilityEnum == null) {
            Log.w(TAG, "listen params is empty");
            return;
        }
        Bundle paramsBundle = params.getParams(context);
        // add call type
        paramsBundle.putString(METHOD, LISTEN);

        try {
            EventMgr.sendEvent(context, capabilityEnum.getValue(), paramsBundle, sdkCallback);
            // The listener is registered only after sendEvent returns without throwing, so a
            // not-running HiCar leaves no listener behind.
            ListenCentre.getInstance().registerListener(capabilityEnum.getValue(), sdkListener);
        } catch (RemoteServiceNotRunning ex) {
            sdkCallback.onResult(HICAR_NOT_RUNNING);
        }
    }

    /**
     * unlistenRequest
     *
     * @param context context
     * @param params param
     * @param sdkCallback callback
     * @param capabilityEnum call type
     */
    protected void unlistenRequest(Context context, AbstractParams params,
        AbstractEventCallback sdkCallback, CapabilityEnum capabilityEnum) {
        if (context == null || params == null || capabilityEnum == null) {
            Log.w(TAG, "cancel listen params is empty");
            return;
        }

        Bundle paramsBundle = params.getParams(context);
        // add call type
        paramsBundle.putString(METHOD, UNLISTEN);
        try {
            EventMgr.sendEvent(context, capabilityEnum.getValue(), paramsBundle, sdkCallback);
            // The listener is removed only when sendEvent does not throw; on a not-running error
            // it stays registered and the callback gets the 999 bundle.
            ListenCentre.getInstance().unregisterListener(capabilityEnum.getValue());
        } catch (RemoteServiceNotRunning ex) {
            sdkCallback.onResult(HICAR_NOT_RUNNING);
        }
    }
}
