/*
 * Declares the card calls this app makes on the remote card service, with a receiving Stub and a
 * calling Proxy. Each call is one binder transaction whose code is FIRST_CALL_TRANSACTION plus its
 * place in the list. A request carries the interface token, then the int and string arguments,
 * then an optional bundle written by writeBundle as a presence flag followed by its contents.
 * Stub's onTransact checks the code range and the token once and then dispatches; Proxy builds
 * each request with start, sends it through call, reads any result and recycles the reply.
 */
package com.huawei.hicarsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of HiCar's remote card service, which HiCarConnector binds: cards are created,
 * updated and destroyed, and events are sent and read, through it. Hand-written in AIDL form.
 */
public interface IHiCarCardService extends IInterface {
    /**
     * @return the new card's id, or ConstantEx.CARD_ID_FAILED
     */
    int createCard(String pkgName, Bundle card) throws RemoteException;

    void updateCard(int cardId, Bundle card) throws RemoteException;

    void destroyCard(int cardId) throws RemoteException;

    void sendEvent(int eventId, Bundle params) throws RemoteException;

    Bundle getEvent(int eventId) throws RemoteException;

    abstract class Stub extends Binder implements IHiCarCardService {
        public static final String DESCRIPTOR = "com.huawei.hicarsdk.IHiCarCardService";
        /**
         * The five codes form one contiguous range, which onTransact relies on for its range check
         * and its default branch.
         */
        static final int TRANSACTION_CREATE_CARD = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UPDATE_CARD = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_DESTROY_CARD = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_SEND_EVENT = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GET_EVENT = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHiCarCardService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHiCarCardService) {
                return (IHiCarCardService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static Bundle readBundle(Parcel data) {
            // Flag 0 stands for null; any other value is followed by the bundle's contents, the
            // layout writeBundle produces.
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        private static void writeBundle(Parcel data, Bundle bundle) {
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the card range, system ones included, go to Binder before any token
            // check.
            if (code < TRANSACTION_CREATE_CARD || code > TRANSACTION_GET_EVENT) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every card call; a mismatch throws.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_CREATE_CARD: {
                    String pkgName = data.readString();
                    // Arguments are read in the order Proxy wrote them: package name first, then
                    // the bundle.
                    int id = createCard(pkgName, readBundle(data));
                    reply.writeNoException();
                    reply.writeInt(id);
                    return true;
                }
                case TRANSACTION_UPDATE_CARD: {
                    int id = data.readInt();
                    updateCard(id, readBundle(data));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_DESTROY_CARD:
                    destroyCard(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_SEND_EVENT: {
                    int eventId = data.readInt();
                    sendEvent(eventId, readBundle(data));
                    reply.writeNoException();
                    return true;
                }
                // Given the range check above, only TRANSACTION_GET_EVENT can reach this branch.
                default: {
                    Bundle result = getEvent(data.readInt());
                    reply.writeNoException();
                    // Exception header first, then the flagged bundle, matching readException
                    // followed by readBundle in Proxy.getEvent.
                    writeBundle(reply, result);
                    return true;
                }
            }
        }

        private static class Proxy implements IHiCarCardService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Takes ownership of data and always recycles it. On success the caller gets the reply
             * positioned after the exception header and must recycle it; on failure the reply is
             * recycled here and the error rethrown.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every request begins with the interface token that onTransact enforces.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int createCard(String pkgName, Bundle card) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                writeBundle(data, card);
                Parcel reply = call(TRANSACTION_CREATE_CARD, data);
                // The id is read before the reply is recycled and returned as the remote end sent
                // it.
                int id = reply.readInt();
                reply.recycle();
                return id;
            }

            @Override
            public void updateCard(int cardId, Bundle card) throws RemoteException {
                Parcel data = start();
                data.writeInt(cardId);
                writeBundle(data, card);
                // Calls without a result recycle the reply straight away.
                call(TRANSACTION_UPDATE_CARD, data).recycle();
            }

            @Override
            public void destroyCard(int cardId) throws RemoteException {
                Parcel data = start();
                data.writeInt(cardId);
                call(TRANSACTION_DESTROY_CARD, data).recycle();
            }

            @Override
            public void sendEvent(int eventId, Bundle params) throws RemoteException {
                Parcel data = start();
                data.writeInt(eventId);
                writeBundle(data, params);
                call(TRANSACTION_SEND_EVENT, data).recycle();
            }

            @Override
            public Bundle getEvent(int eventId) throws RemoteException {
                Parcel data = start();
                data.writeInt(eventId);
                Parcel reply = call(TRANSACTION_GET_EVENT, data);
                // Null when the remote end wrote a 0 flag.
                Bundle result = readBundle(reply);
                reply.recycle();
                return result;
            }
        }
    }
}
