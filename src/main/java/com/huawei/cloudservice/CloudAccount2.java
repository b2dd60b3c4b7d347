/*
 * Defines a Binder IPC contract for an account service with six calls, plus a stub that decodes
 * incoming transactions and a proxy that encodes outgoing ones. A caller hands a binder to
 * asInterface and gets either an object registered locally under the descriptor or a proxy that
 * forwards every call through transact. The proxy writes the interface token, then the arguments
 * in a fixed order, and the stub reads them back in exactly that order, so both sides must agree
 * on codes, descriptor and field order. Each nullable Parcelable travels behind an int presence
 * flag, and the four void calls send an AccountCallback binder along instead of returning a value.
 */
package com.huawei.cloudservice;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CloudAccount2 extends IInterface {
    /**
     * Returns no value, so any result has to come back through the callback binder.
     */
    void queryAccount(String action, Bundle param, AccountCallback callback) throws RemoteException;

    /**
     * The int comes from the remote implementation and is carried back in the reply parcel after
     * the no-exception marker.
     */
    int startCloudService(Intent intent, int flags) throws RemoteException;

    void fetchAuthToken(String action, String account, String token,
        AccountCallback callback) throws RemoteException;

    void fetchAccountData(String action, String account, Bundle param,
        AccountCallback callback) throws RemoteException;

    void submitAccountData(String action, String appId, Bundle param,
        AccountCallback callback) throws RemoteException;

    int startCloudServiceWithId(Intent intent, int flags, int startId) throws RemoteException;

    /**
     * Concrete subclasses implement the six methods, and onTransact dispatches each incoming
     * transaction code to one of them.
     */
    abstract class CloudAccountStub extends Binder implements CloudAccount2 {
        /**
         * These codes are the wire identifiers that the proxy passes to transact and the stub
         * switches on, so the same number must mean the same call on both sides.
         */
        static final int TRANSACTION_QUERY_ACCOUNT = 1;
        static final int TRANSACTION_START_CLOUD_SERVICE = 2;
        static final int TRANSACTION_FETCH_AUTH_TOKEN = 3;
        static final int TRANSACTION_FETCH_ACCOUNT_DATA = 4;
        static final int TRANSACTION_SUBMIT_ACCOUNT_DATA = 5;
        static final int TRANSACTION_START_CLOUD_SERVICE_WITH_ID = 6;

        /**
         * A null binder yields null. If an object of this interface is registered for the
         * descriptor it is used directly, with no parcels, and any other binder is wrapped in a
         * proxy.
         */
        public static CloudAccount2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface =
                binder.queryLocalInterface("com.huawei.cloudservice.ICloudAccount");
            if (iInterface != null && iInterface instanceof CloudAccount2) {
                return (CloudAccount2) iInterface;
            } else {
                return new CloudAccountProxy(binder);
            }
        }

        /**
         * Every call case first runs enforceInterface, which throws a SecurityException when the
         * token the proxy wrote does not match the descriptor, before any argument is read.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                // The standard descriptor query is answered without enforcing a token, because the
                // caller is asking which interface this is.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.cloudservice.ICloudAccount");
                    return true;
                case TRANSACTION_QUERY_ACCOUNT: {
                    data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
                    String action = data.readString();
                    Bundle param = null;
                    // A nonzero flag means a Bundle follows in the parcel. The proxy writes 0 for
                    // a null param, so in that case the stub passes null and reads nothing extra.
                    if (data.readInt() != 0) {
                        param =
                            Bundle.CREATOR.createFromParcel(data);
                    }
                    // The callback arrives as a raw binder and is turned into an AccountCallback
                    // through its stub's asInterface.
                    AccountCallback callback =
                        AccountCallback.AccountCallbackStub.asInterface(
                            data.readStrongBinder());
                    queryAccount(action, param, callback);
                    // The no-exception marker is what the proxy's readException consumes, and void
                    // calls write nothing after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_START_CLOUD_SERVICE: {
                    data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
                    Intent intent = null;
                    if (data.readInt() != 0) {
                        intent =
                            Intent.CREATOR.createFromParcel(data);
                    }
                    // The flags int is read after the optional Intent, matching the order in which
                    // the proxy writes them.
                    int flag = data.readInt();
                    int result = startCloudService(intent, flag);
                    reply.writeNoException();
                    // The result is written after the no-exception marker, because the proxy reads
                    // it only after readException.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_FETCH_AUTH_TOKEN: {
                    data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
                    String action = data.readString();
                    String account = data.readString();
                    // The third string is passed as the third argument of fetchAuthToken, matching
                    // the order the proxy writes action, account and appId.
                    String appId = data.readString();
                    AccountCallback callback =
                        AccountCallback.AccountCallbackStub.asInterface(
                            data.readStrongBinder());
                    fetchAuthToken(action, account, appId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_FETCH_ACCOUNT_DATA: {
                    data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
                    String action = data.readString();
                    String account = data.readString();
                    Bundle param = null;
                    if (data.readInt() != 0) {
                        param =
                            Bundle.CREATOR.createFromParcel(data);
                    }
                    AccountCallback callback =
                        AccountCallback.AccountCallbackStub.asInterface(
                            data.readStrongBinder());
                    fetchAccountData(action, account, param, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SUBMIT_ACCOUNT_DATA: {
                    data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
                    String action = data.readString();
                    String appId = data.readString();
                    Bundle param = null;
                    if (data.readInt() != 0) {
                        param =
                            Bundle.CREATOR.createFromParcel(data);
                    }
                    AccountCallback callback =
                        AccountCallback.AccountCallbackStub.asInterface(
                            data.readStrongBinder());
                    submitAccountData(action, appId, param, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_START_CLOUD_SERVICE_WITH_ID: {
                    data.enforceInterface("com.huawei.cloudservice.ICloudAccount");
                    Intent intent = null;
                    if (data.readInt() != 0) {
                        intent =
                            Intent.CREATOR.createFromParcel(data);
                    }
                    int intentFlag = data.readInt();
                    // startId follows flags, so swapping the two writes in the proxy would
                    // silently exchange the values.
                    int startIdInt = data.readInt();
                    int result = startCloudServiceWithId(intent, intentFlag, startIdInt);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Client-side half of the contract: it keeps the remote binder and turns each method call
         * into a synchronous transaction.
         */
        private static class CloudAccountProxy implements CloudAccount2 {
            private IBinder remote;

            CloudAccountProxy(IBinder iBinder) {
                remote = iBinder;
            }

            /**
             * Returning the remote binder lets this proxy be written into another parcel or
             * compared by identity.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void queryAccount(String action, Bundle param, AccountCallback callback)
                throws RemoteException {
                // Each call takes two pooled parcels, one for arguments and one for the reply, and
                // the finally block returns both to the pool.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token is what the stub's enforceInterface checks, so it must be written
                    // first.
                    data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
                    data.writeString(action);
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than failing on the client
                    // side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes this a two-way call that blocks until the remote side has
                    // filled the reply.
                    remote.transact(TRANSACTION_QUERY_ACCOUNT, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; for void calls
                    // nothing else is read.
                    reply.readException();
                } finally {
                    // Recycling happens in finally so the parcels go back to the pool even when
                    // transact or readException throws; neither may be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startCloudService(Intent intent, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flags);
                    remote.transact(TRANSACTION_START_CLOUD_SERVICE, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException has consumed the status marker,
                    // mirroring the write order on the stub side.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void fetchAuthToken(String action, String account, String appId,
                AccountCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
                    data.writeString(action);
                    data.writeString(account);
                    data.writeString(appId);
                    // The callback is written last, after the three strings, which is where the
                    // stub's readStrongBinder expects it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_FETCH_AUTH_TOKEN, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void fetchAccountData(String action, String account, Bundle param,
                AccountCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
                    data.writeString(action);
                    data.writeString(account);
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_FETCH_ACCOUNT_DATA, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void submitAccountData(String action, String appId, Bundle param,
                AccountCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
                    data.writeString(action);
                    data.writeString(appId);
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_SUBMIT_ACCOUNT_DATA, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the presence flag, the optional Intent, then flags and startId, which is the
             * order the stub reads them in before replying with the result int.
             */
            @Override
            public int startCloudServiceWithId(Intent intent, int flags, int startId)
                throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.huawei.cloudservice.ICloudAccount");
                        if (intent != null) {
                            data.writeInt(1);
                            intent.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        data.writeInt(flags);
                        data.writeInt(startId);
                        remote.transact(TRANSACTION_START_CLOUD_SERVICE_WITH_ID, data, reply, 0);
                        reply.readException();
                        return reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
        }
    }
}
