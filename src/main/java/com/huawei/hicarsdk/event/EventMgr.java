/*
 * Static gateway to HiCar. sendEvent and getEventValue check that the remote service is alive and
 * throw RemoteServiceNotRunning if not. They then wrap the work in a PendingRequest, which
 * sendRequest either runs at once or hands to the connector to run after binding. The connector is
 * created lazily on first use and kept in a static field. When sendEvent has a callback, a fresh
 * UUID is stored under serializedId and the callback is registered in ResultStore under it, so a
 * reply carrying that id reaches the callback.
 */
package com.huawei.hicarsdk.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.connect.HiCarConnector;
import com.huawei.hicarsdk.constant.ConstantEx;
import com.huawei.hicarsdk.event.callback.EventCallBack;
import com.huawei.hicarsdk.event.callback.ResultStore;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.PendingRequest;
import com.huawei.hicarsdk.util.CommonUtils;

import java.util.UUID;

/**
 * hicar_event_manager，sends events to Hicar and reads event values from it
 */
public class EventMgr {
    private static final String TAG = "EventMgr ";

    /**
     * Assigned by sendRequest before it runs or queues any request, so the execute() bodies that
     * read this field see it set.
     */
    private static HiCarConnector sHiCarConnector;

    private EventMgr() {
    }

    /**
     * send event
     *
     * @param context context
     * @param eventId Event ID
     * @param params Parameters passed from application
     * @param callback callback
     * @throws RemoteServiceNotRunning not running
     */
    public static void sendEvent(Context context, int eventId, Bundle params, EventCallBack callback)
            throws RemoteServiceNotRunning {
        // A null context returns before the liveness check, so it neither sends nor throws.
        if (context == null) {
            return;
        }

        if (!CommonUtils.checkRemoteServiceAlive(context)) {
            Log.w(TAG, "hicar not running");
            throw new RemoteServiceNotRunning();
        }

        if (params == null) {
            Log.w(TAG, "params is null");
            return;
        }

        Log.i(TAG, "send event to hicar,event: " + eventId);

        // Without a callback, no id or pkgName is added and no reply is tracked; the caller's
        // params bundle itself gains these keys.
        if (callback != null) {
            String id = UUID.randomUUID().toString();
            params.putString(ConstantEx.HICAR_EVENT_RESULT_ID, id);
            params.putString("pkgName", context.getPackageName());
            ResultStore.getInstance().addCallBack(id, callback);
        }


        // The anonymous request captures eventId and this same params bundle, so if execution is
        // deferred until binding, later changes the caller makes to params are sent too.
        sendRequest(context, new PendingRequest() {
            @Override
            public void execute() {
                sHiCarConnector.sendEvent(eventId, params);
            }

            @Override
            public void remoteServiceNotRunning() {

            }
        });
    }

    /**
     * get event value
     *
     * @param context context
     * @param eventId Event ID
     * @param callback callback
     * @throws RemoteServiceNotRunning not running
     */
    public static void getEventValue(Context context, int eventId, EventCallBack callback)
            throws RemoteServiceNotRunning {
        if (context == null || callback == null) {
            Log.w(TAG, "get event value params is empty!");
            return;
        }
        if (!CommonUtils.checkRemoteServiceAlive(context)) {
            Log.w(TAG, "hicar not running");
            throw new RemoteServiceNotRunning();
        }
        sendRequest(context, new PendingRequest() {
            @Override
            public void execute() {
                Bundle bundle = sHiCarConnector.getEvent(eventId);
                callback.onResult(bundle);
            }

            @Override
            public void remoteServiceNotRunning() {

            }
        });
    }

    private static void sendRequest(Context context, PendingRequest request) {
        if (null == sHiCarConnector) {
            sHiCarConnector = HiCarConnector.getInstance(context);
        }
        // When not connected, the request goes to bindRemoteCardService instead of running now.
        if (!sHiCarConnector.isServiceConnected()) {
            sHiCarConnector.bindRemoteCardService(request);
        } else {
            request.execute();
        }
    }
}
