/*
 * Sends notification events through EventMgr. notify passes a CarNotification's Bundle, and cancel
 * builds a minimal Bundle with the cancel flag set. The singleton holds no state, so calls can
 * come in any order.
 */
package com.huawei.hicarsdk.north.notification;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.event.EventMgr;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;

public class CarNotificationManager
{
    private static final String TAG = "CarNotificationManager ";

    private static CarNotificationManager sInstance;

    private CarNotificationManager()
    {

    }

    public static synchronized CarNotificationManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new CarNotificationManager();
        }
        return sInstance;
    }

    public void notify(Context context, CarNotification notification) throws RemoteServiceNotRunning
    {
        Log.i(TAG, "notify CarNotification");
        // A null argument is logged and ignored rather than thrown, so the caller gets no signal
        // that nothing was sent.
        if (context == null || notification == null)
        {
            Log.w(TAG, "notify, param is null");
            return;
        }
        EventMgr.sendEvent(context, CarNotificationConstant.NOTIFY_EVENT_ID, notification.toBundle(), null);
    }

    public void cancel(Context context, int notificationId) throws RemoteServiceNotRunning
    {
        Log.i(TAG, "cancel CarNotification");
        if (context == null)
        {
            Log.w(TAG, "cancel, context is null");
            return;
        }
        // Only the cancel flag and the id are sent, with no channel or type, so the id alone
        // identifies what to cancel.
        Bundle params = new Bundle();
        params.putBoolean(CarNotificationConstant.CANCEL_KEY, true);
        params.putInt(CarNotificationConstant.NOTIFICATION_ID_KEY, notificationId);
        EventMgr.sendEvent(context, CarNotificationConstant.NOTIFY_EVENT_ID, params, null);
    }
}
