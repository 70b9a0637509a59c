/*
 * Stand-in for the HiCar car host app (package com.huawei.hicar), which is not rebuilt here. It does
 * what the host does towards this app, from its own side of the two binders:
 *  - sets the host's global "hicar_running_status" setting (1 running, 0 not);
 *  - binds the app's car operation service (HicarConnectService) and sends it the host's actions
 *    through ICarOperateMgr: keepConnect, started, stopped, remove card, card button, media, event
 *    change, result;
 *  - serves the remote card service that the app's HiCarConnector binds (IHiCarCardService),
 *    recording the cards it is asked to create, update and destroy and the events it is sent.
 * The app checks that calls on its service come from the host package with the host's signing
 * certificate; this stand-in does nothing about that check: it passes only where the platform
 * (or a test, through Robolectric's package manager and calling uid) declares the caller that way.
 */
package com.bririrex.standin.hicar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.huawei.hicarsdk.ICarOperateMgr;
import com.huawei.hicarsdk.IHiCarCardService;
import com.huawei.hicarsdk.builder.ButtonBuilder;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.connect.HiCarConnector;
import com.huawei.hicarsdk.constant.ConstantEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HiCarHostStandIn {
    private static final String TAG = "HiCarHostStandIn";
    public static final String HOST_PACKAGE = ConstantEx.HICAR_PACKAGE_NAME;
    /** The component name under which the host serves its card service. */
    public static final ComponentName CARD_SERVICE_COMPONENT =
            new ComponentName(HOST_PACKAGE, "com.huawei.hicar.CardService");

    /** One event the app sent to the host. */
    public static class Event {
        public final int eventId;
        public final Bundle params;

        Event(int eventId, Bundle params) {
            this.eventId = eventId;
            this.params = params;
        }
    }

    private final Context context;
    private final Map<Integer, Bundle> cards = new LinkedHashMap<>();
    private final List<Integer> destroyedCards = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final Map<Integer, Bundle> eventValues = new LinkedHashMap<>();
    private int nextCardId = 1;
    private ICarOperateMgr appService;

    private final IHiCarCardService.Stub cardService = new IHiCarCardService.Stub() {
        @Override
        public int createCard(String pkgName, Bundle card) {
            synchronized (HiCarHostStandIn.this) {
                if (card == null) {
                    return ConstantEx.CARD_ID_FAILED;
                }
                int id = nextCardId++;
                cards.put(id, card);
                Log.i(TAG, "createCard " + id + " for " + pkgName);
                return id;
            }
        }

        @Override
        public void updateCard(int cardId, Bundle card) {
            synchronized (HiCarHostStandIn.this) {
                // A card the host does not show (destroyed or never made) is not brought back.
                if (card != null && cards.containsKey(cardId)) {
                    cards.put(cardId, card);
                }
            }
        }

        @Override
        public void destroyCard(int cardId) {
            synchronized (HiCarHostStandIn.this) {
                if (cards.remove(cardId) != null) {
                    destroyedCards.add(cardId);
                }
            }
        }

        @Override
        public void sendEvent(int eventId, Bundle params) {
            synchronized (HiCarHostStandIn.this) {
                events.add(new Event(eventId, params));
            }
        }

        @Override
        public Bundle getEvent(int eventId) {
            synchronized (HiCarHostStandIn.this) {
                Bundle value = eventValues.get(eventId);
                return value == null ? new Bundle() : new Bundle(value);
            }
        }
    };

    private final ServiceConnection appConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "app service connected: " + name);
            appService = ICarOperateMgr.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appService = null;
        }
    };

    public HiCarHostStandIn(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The intent with which the app binds the host's card service. */
    public static Intent cardServiceIntent() {
        return HiCarConnector.createRemoteServiceIntent();
    }

    /** The host's card service binder. */
    public IBinder getCardServiceBinder() {
        return cardService;
    }

    /** Sets the host's running flag, as the host does when a car connects or goes away. */
    public void setRunning(boolean running) {
        Settings.Global.putInt(context.getContentResolver(), ConstantEx.SETTING_KEY,
                running ? ConstantEx.HICAR_RUNNING : 0);
    }

    /** Binds the app's car operation service; the binder arrives through the platform. */
    public boolean bindAppService(ComponentName appServiceComponent) {
        Intent intent = new Intent();
        intent.setComponent(appServiceComponent);
        return context.bindService(intent, appConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindAppService() {
        if (appService != null) {
            context.unbindService(appConnection);
            appService = null;
        }
    }

    public boolean isAppServiceBound() {
        return appService != null;
    }

    private ICarOperateMgr app() {
        if (appService == null) {
            throw new IllegalStateException("app service not bound");
        }
        return appService;
    }

    public boolean keepConnect() throws RemoteException {
        return app().keepConnect();
    }

    public void sendStarted() throws RemoteException {
        app().callBack(ConstantEx.COMMONEVENT_HICAR_START, new Bundle());
    }

    public void sendStopped() throws RemoteException {
        app().callBack(ConstantEx.COMMONEVENT_HICAR_STOP, new Bundle());
    }

    /** The user removed the card on the car screen. */
    public void sendRemoveCard(int cardId) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("cardId", cardId);
        synchronized (this) {
            if (cards.remove(cardId) != null) {
                destroyedCards.add(cardId);
            }
        }
        app().callBack(ConstantEx.COMMONEVENT_HICAR_REMOVECARD, bundle);
    }

    /** The user pressed the button of a shown card: the host hands back the button's action. */
    public void pressCardButton(int cardId) throws RemoteException {
        Bundle card = getCard(cardId);
        Bundle button = card == null ? null : card.getBundle(CardBuilder.KEY_BUTTON);
        if (button == null) {
            throw new IllegalStateException("card " + cardId + " has no button");
        }
        Bundle action = button.getBundle(ButtonBuilder.KEY_ACTION);
        app().callBack(ConstantEx.HICAR_CALLBACK, action == null ? new Bundle() : action);
    }

    /** A media request; the app's reply comes back as event HICAR_MEDIA_EVENT_RESPONSE. */
    public void sendMedia(String mediaAction, String requestId) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putString(ConstantEx.HICAR_MEDIA_ACTION, mediaAction);
        bundle.putString(ConstantEx.HICAR_MEDIA_EVENT_REQUEST_ID, requestId);
        app().callBack(ConstantEx.HICAR_MEDIA_EVENT, bundle);
    }

    /** A change of a capability the app listens to. */
    public void sendEventChange(int eventType, Bundle data) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt(ConstantEx.EVENTTYPE, eventType);
        bundle.putBundle(ConstantEx.EVENTDATA, data);
        app().callBack(ConstantEx.HICAR_ON_EVENT_CHANGE, bundle);
    }

    /** The result of an event the app sent with a result id (serializedId). */
    public void sendResult(String serializedId, Bundle result) throws RemoteException {
        Bundle bundle = result == null ? new Bundle() : new Bundle(result);
        bundle.putString(ConstantEx.HICAR_EVENT_RESULT_ID, serializedId);
        app().callBack(ConstantEx.HICAR_ON_RESULT, bundle);
    }

    /** The value getEvent returns for an event id. */
    public synchronized void setEventValue(int eventId, Bundle value) {
        eventValues.put(eventId, value);
    }

    public synchronized Bundle getCard(int cardId) {
        return cards.get(cardId);
    }

    /** The ids of the cards shown now, oldest first. */
    public synchronized List<Integer> getCardIds() {
        return new ArrayList<>(cards.keySet());
    }

    public synchronized List<Integer> getDestroyedCards() {
        return Collections.unmodifiableList(new ArrayList<>(destroyedCards));
    }

    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
