/*
 * Static entry points that turn a CardBuilder's bundle into create, update and destroy calls on
 * the shared HiCarConnector. Each call checks its arguments and returns quietly on a null or
 * CARD_ID_FAILED input. It then checks that HiCar is alive, builds the bundle on the caller's
 * thread and hands a PendingRequest to bindRemoteCardService. That request runs at once when the
 * connector is bound, or after the bind completes. disconnect releases the same connector, then
 * resets the listener centre and the result store.
 */
package com.huawei.hicarsdk.builder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.connect.HiCarConnector;
import com.huawei.hicarsdk.constant.ConstantEx;
import com.huawei.hicarsdk.event.callback.ResultStore;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.CreateCardBack;
import com.huawei.hicarsdk.job.PendingRequest;
import com.huawei.hicarsdk.listen.ListenCentre;
import com.huawei.hicarsdk.util.CommonUtils;

/**
 * Creates, updates and destroys the app's cards on the car screen through HiCarConnector. Each
 * call throws RemoteServiceNotRunning when HiCar is not running.
 */
public class CardMgr {
    private static final String TAG = "CardMgr ";

    /**
     * Private, so the class is used only through its static methods.
     */
    private CardMgr() {
    }

    /**
     * The card id arrives later in callback.callBack, once the remote card service answers.
     */
    public static void createCard(Context context, CardBuilder builder, final CreateCardBack callback)
            throws RemoteServiceNotRunning {
        // A missing context or builder is logged, not thrown, and the callback is never called in
        // that case.
        if (context == null || builder == null) {
            Log.w(TAG, "createCard params is null");
            return;
        }
        // Checked before any binding starts, so a stopped HiCar reaches the caller as a thrown
        // exception, not through the callback.
        checkAlive(context);
        // Built now, on the calling thread; the request keeps this bundle even if it runs later,
        // after the bind completes.
        final Bundle card = builder.build();
        final HiCarConnector connector = HiCarConnector.getInstance(context);
        connector.bindRemoteCardService(new PendingRequest() {
            @Override
            public void execute() {
                // connector.createCard returns CARD_ID_FAILED when the service is gone or the
                // binder call throws. That value is passed to the callback as not running, never
                // as an id.
                int cardId = connector.createCard(card);
                Log.i(TAG, "card created: " + cardId);
                // Without a callback the card is still created; only its id is dropped.
                if (callback == null) {
                    return;
                }
                if (cardId == ConstantEx.CARD_ID_FAILED) {
                    callback.remoteServiceNotRunning();
                } else {
                    callback.callBack(cardId);
                }
            }

            @Override
            public void remoteServiceNotRunning() {
                if (callback != null) {
                    callback.remoteServiceNotRunning();
                }
            }
        });
    }

    public static void updateCard(Context context, final int cardId, CardBuilder builder)
            throws RemoteServiceNotRunning {
        // CARD_ID_FAILED marks a card that was never created, so it is rejected before binding.
        if (context == null || builder == null || cardId == ConstantEx.CARD_ID_FAILED) {
            Log.w(TAG, "updateCard params is invalid");
            return;
        }
        checkAlive(context);
        final Bundle card = builder.build();
        final HiCarConnector connector = HiCarConnector.getInstance(context);
        connector.bindRemoteCardService(new PendingRequest() {
            @Override
            public void execute() {
                // A missing service or a failed binder call is only logged inside the connector;
                // the caller gets no result.
                connector.updateCard(cardId, card);
            }

            @Override
            public void remoteServiceNotRunning() {
                // Updates have no callback, so a failed bind can only be logged.
                Log.w(TAG, "updateCard, hicar not running");
            }
        });
    }

    public static void destoryCard(Context context, final int cardId) throws RemoteServiceNotRunning {
        if (context == null || cardId == ConstantEx.CARD_ID_FAILED) {
            Log.w(TAG, "destoryCard params is invalid");
            return;
        }
        checkAlive(context);
        final HiCarConnector connector = HiCarConnector.getInstance(context);
        connector.bindRemoteCardService(new PendingRequest() {
            @Override
            public void execute() {
                connector.destroyCard(cardId);
            }

            @Override
            public void remoteServiceNotRunning() {
                Log.w(TAG, "destoryCard, hicar not running");
            }
        });
    }

    /**
     * HiCar stopped: release the binding, tell the listeners, and drop callbacks that can no
     * longer be answered.
     */
    public static void disconnect() {
        Log.i(TAG, "disconnect");
        // peekInstance rather than getInstance, so disconnecting never creates a connector that
        // was never used.
        HiCarConnector connector = HiCarConnector.peekInstance();
        if (connector != null) {
            connector.unbindRemoteCardService();
        }
        ListenCentre.getInstance().disconnectToService();
        ResultStore.destroy();
    }

    private static void checkAlive(Context context) throws RemoteServiceNotRunning {
        // Runs on every create, update and destroy; the thrown exception is the only result the
        // caller gets synchronously.
        if (!CommonUtils.checkRemoteServiceAlive(context)) {
            Log.w(TAG, "hicar not running");
            throw new RemoteServiceNotRunning();
        }
    }
}
