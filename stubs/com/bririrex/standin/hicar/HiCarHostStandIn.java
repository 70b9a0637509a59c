/*
 * Stand-in for the HiCar car host app (package com.huawei.hicar), which is not rebuilt here. It does
 * what the host does towards this app, from its own side of the two binders:
 *  - sets the host's global "hicar_running_status" setting (1 running, 0 not);
 *  - binds the app's car operation service (HicarConnectService) and sends it the host's actions
 *    through ICarOperateMgr: keepConnect, started, media;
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
            return new Bundle();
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

    /** A media request; the app's reply comes back as event HICAR_MEDIA_EVENT_RESPONSE. */
    public void sendMedia(String mediaAction, String requestId) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putString(ConstantEx.HICAR_MEDIA_ACTION, mediaAction);
        bundle.putString(ConstantEx.HICAR_MEDIA_EVENT_REQUEST_ID, requestId);
        app().callBack(ConstantEx.HICAR_MEDIA_EVENT, bundle);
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
