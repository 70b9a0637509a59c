/*
 * Defines the two calls the car side makes on this app, plus the binder code for both ends. Stub
 * is the receiving end: onTransact reads each call's arguments from the parcel and calls the
 * implemented method. Proxy is the calling end and writes the same arguments in the same order.
 * Both ends must agree on the transaction codes and the parcel layout: interface token first, then
 * the arguments, with a bundle preceded by a 1 or 0 presence flag; each reply starts with the
 * exception header.
 */
package com.huawei.hicarsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that the app's car operation service hands to HiCar: HiCar asks whether to keep
 * the connection and delivers actions (lifecycle, card buttons, results, media) through callBack.
 * Written by hand in the form an AIDL compiler gives.
 */
public interface ICarOperateMgr extends IInterface {
    boolean keepConnect() throws RemoteException;

    void callBack(String action, Bundle bundle) throws RemoteException;

    /**
     * Local side: the service extends this and implements the two methods.
     */
    abstract class Stub extends Binder implements ICarOperateMgr {
        public static final String DESCRIPTOR = "com.huawei.hicarsdk.ICarOperateMgr";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and must carry the same numbers on both ends of
         * the connection.
         */
        static final int TRANSACTION_KEEP_CONNECT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_CALL_BACK = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object within its
            // own process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy.
         */
        public static ICarOperateMgr asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process this finds the Stub itself, so calls skip parceling
            // altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICarOperateMgr) {
                return (ICarOperateMgr) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_KEEP_CONNECT: {
                    // Throws when the parcel's interface token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = keepConnect();
                    reply.writeNoException();
                    // The boolean travels as int 1 or 0; Proxy reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_CALL_BACK: {
                    data.enforceInterface(DESCRIPTOR);
                    String action = data.readString();
                    Bundle bundle = null;
                    // Flag 0 means the caller passed a null bundle, which callBack then receives.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    callBack(action, bundle);
                    // The reply carries only the exception header, since callBack returns nothing.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Remote side: writes each call into a transaction on the binder.
         */
        private static class Proxy implements ICarOperateMgr {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean keepConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_KEEP_CONNECT, data, reply, 0);
                    // Rethrows on this side any exception the remote end wrote into the reply
                    // header.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled on every path, a failed transact included.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callBack(String action, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    // Flag first, then the bundle, matching the read order in onTransact.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_CALL_BACK, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
