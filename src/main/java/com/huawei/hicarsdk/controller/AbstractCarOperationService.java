/*
 * Bound Android service that hands HiCar an ICarOperateMgr binder stub and routes each incoming
 * call to the abstract hooks inherited from the media, common and event callback interfaces. Each
 * binder call reads the calling uid, requires that uid to map to the HiCar package name and, on
 * first contact, to pass the signature check. Uids that pass are cached in a static synchronized
 * set, so later calls skip the signature step. callBack dispatches on the action string to
 * lifecycle hooks, card removal, app callbacks, ResultStore result delivery, ListenCentre event
 * changes, and media commands whose result is sent back to HiCar as a media response event.
 */
package com.huawei.hicarsdk.controller;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hicarsdk.ICarOperateMgr;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.hicarsdk.constant.ConstantEx;
import com.huawei.hicarsdk.event.EventMgr;
import com.huawei.hicarsdk.event.callback.MediaCallBack;
import com.huawei.hicarsdk.event.callback.ResultStore;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.listen.ListenCentre;
import com.huawei.hicarsdk.operater.event.CommonCallBack;
import com.huawei.hicarsdk.operater.onclick.EventCallBack;
import com.huawei.hicarsdk.sign.AuthSignUtil;
import com.huawei.hicarsdk.util.CommonUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * operation with car
 */
public abstract class AbstractCarOperationService extends Service implements MediaCallBack,
    CommonCallBack, EventCallBack {
    private static final String TAG = "AbstractCardBuilder ";

    private static final String HICAR_PACKAGE_NAME = "com.huawei.hicar";

    /**
     * Uids that have already passed checkSign, shared by every instance of the service; it is
     * sized for one entry because checkSign admits only uids whose name is the HiCar package.
     */
    private static final Set<Integer> AUTH_RESULTES = Collections.synchronizedSet(new HashSet<>(1));

    /**
     * Binder returned by onBind; its methods run on binder threads, so any state they share must
     * handle concurrent calls, which is why the uid cache is a synchronized set.
     */
    private ICarOperateMgr.Stub mCarOperateMgr = new ICarOperateMgr.Stub() {

        @Override
        public boolean keepConnect() throws RemoteException {
            // Read at the start of the transaction, since getCallingUid reports the remote caller
            // only while this binder call is being handled.
            int callingUid = Binder.getCallingUid();
            if (!checkSign(callingUid)) {
                return false;
            }
            // If two threads race past the contains check, the duplicate add is harmless because a
            // set ignores an element it already holds.
            if (!AUTH_RESULTES.contains(callingUid)) {
                AUTH_RESULTES.add(callingUid);
            }
            // The subclass's isKeepConnect decides the answer; a failed check returns false rather
            // than throwing.
            return isKeepConnect();
        }

        @Override
        public void callBack(String action, Bundle bundle) throws RemoteException {
            int callingUid = Binder.getCallingUid();
            // The empty-action check runs before checkSign, so an empty action is dropped without
            // any package lookup.
            if (TextUtils.isEmpty(action)) {
                Log.w(TAG, "action is empty!");
                return;
            }
            if (!checkSign(callingUid)) {
                return;
            }
            if (!AUTH_RESULTES.contains(callingUid)) {
                AUTH_RESULTES.add(callingUid);
            }
            Log.i(TAG, "callbcak action: " + action);

            switch (action) {
                case ConstantEx.COMMONEVENT_HICAR_START:
                    hiCarStarted(bundle);
                    break;
                case ConstantEx.COMMONEVENT_HICAR_STOP:
                    hiCarStopped(bundle);
                    // The subclass hook runs first, so hiCarStopped is always called before
                    // CardMgr.disconnect.
                    CardMgr.disconnect();
                    break;
                case ConstantEx.COMMONEVENT_HICAR_REMOVECARD:
                    if (bundle != null) {
                        // A bundle without cardId yields CARD_ID_FAILED (-1), and that value is
                        // still passed to removeCard; a null bundle skips the call entirely.
                        removeCard(bundle.getInt("cardId", ConstantEx.CARD_ID_FAILED));
                    }
                    break;
                case ConstantEx.HICAR_CALLBACK:
                    callBackApp(bundle);
                    break;
                // car result
                case ConstantEx.HICAR_ON_RESULT:
                    onResult(bundle);
                    break;
                case ConstantEx.HICAR_ON_EVENT_CHANGE:
                    onEventChanged(bundle);
                    break;
                case ConstantEx.HICAR_MEDIA_EVENT:
                    if (bundle != null) {
                        // media returns the subclass's result, or an empty Bundle for an unknown
                        // action; in both cases a response tagged with the request id is sent
                        // back.
                        Bundle resultBundle = media(bundle);
                        onMediaResult(bundle, resultBundle);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void onEventChanged(Bundle bundle) {
        ListenCentre.getInstance().eventChanged(bundle);
    }

    /**
     * on media response
     *
     * @param bundle input bundle
     * @param resultBundle task response
     */
    private void onMediaResult(Bundle bundle, Bundle resultBundle) {
        // media bundle
        resultBundle.putString(ConstantEx.HICAR_MEDIA_EVENT_REQUEST_ID,
            CommonUtils.getString(bundle, ConstantEx.HICAR_MEDIA_EVENT_REQUEST_ID));
        try {
            // No result callback is passed, so no reply to this response is tracked; if HiCar is
            // not running, the response is only logged and dropped.
            EventMgr.sendEvent(getApplicationContext(), ConstantEx.HICAR_MEDIA_EVENT_RESPONSE,
                resultBundle, null);
        } catch (RemoteServiceNotRunning remoteServicNotRunning) {
            Log.w(TAG, "onMediaResult, remoteServicNotRunning!");
        }
    }

    private Bundle media(Bundle bundle) {
        // For example, MediaAction "CallMediaRestart" routes to callMediaRestart; any unmatched
        // value yields an empty bundle.
        switch (CommonUtils.getString(bundle, ConstantEx.HICAR_MEDIA_ACTION)) {
            case ConstantEx.HICAR_MEDIA_ACTION_CALL_MEDIA_START:
                return callMediaStart(bundle);
            case ConstantEx.HICAR_MEDIA_ACTION_CALL_MEDIA_RESTART:
                return callMediaRestart(bundle);
            case ConstantEx.HICAR_MEDIA_ACTION_CALL_MEDIA_DESTROY:
                return callMediaDestroy(bundle);
            default:
                return new Bundle();

        }
    }

    private void onResult(Bundle bundle) {
        // serializedId is the UUID that EventMgr.sendEvent attached when the request was sent, so
        // it is the key of the pending callback in ResultStore.
        String id = CommonUtils.getString(bundle, ConstantEx.HICAR_EVENT_RESULT_ID);
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "cant find result id");
            return;
        }
        Log.i(TAG, "call back: " + id);
        ResultStore.getInstance().callBack(id, bundle);
    }

    private boolean checkSign(int callingUid) {
        PackageManager pm = getApplicationContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        // getNameForUid can return null, or a "name:uid" form for shared uids; either fails the
        // equality check below unless it is exactly the HiCar package name.
        final String currentPkg = pm.getNameForUid(callingUid);
        if (!TextUtils.equals(HICAR_PACKAGE_NAME, currentPkg)) {
            return false;
        }
        // AuthSignUtil.checkSign runs only for a uid that is not yet cached, and it receives this
        // app's context; after a pass, the uid is added to the cache by the binder methods.
        if (!AUTH_RESULTES.contains(callingUid)
            && !AuthSignUtil.checkSign(getApplicationContext())) {
            Log.w(TAG, "caller check digest failed!");
            return false;
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mCarOperateMgr;
    }
}
