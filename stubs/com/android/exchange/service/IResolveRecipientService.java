// Stand-in for the mail app's AIDL interface IResolveRecipientService: asks for the free/busy state of recipients.
package com.android.exchange.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the mail app's recipient service. The service answers through the
 * ResultReceiver that came with the bind intent.
 */
public interface IResolveRecipientService extends IInterface {
    /**
     * Asks for the status of the recipients of the given account between the two UTC times.
     */
    void getRecipientStatus(String account, String[] recipients, String startTime, String endTime)
            throws RemoteException;

    /**
     * Binder side of the interface; {@link #asInterface} gives the client's view of a bound service.
     */
    abstract class Stub extends Binder implements IResolveRecipientService {
        private static final String DESCRIPTOR = "com.android.exchange.service.IResolveRecipientService";
        static final int TRANSACTION_GET_RECIPIENT_STATUS = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * The interface behind a binder: the local object in the same process, else a proxy.
         */
        public static IResolveRecipientService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IResolveRecipientService) {
                return (IResolveRecipientService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IResolveRecipientService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getRecipientStatus(String account, String[] recipients, String startTime, String endTime)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(account);
                    data.writeStringArray(recipients);
                    data.writeString(startTime);
                    data.writeString(endTime);
                    mRemote.transact(TRANSACTION_GET_RECIPIENT_STATUS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
