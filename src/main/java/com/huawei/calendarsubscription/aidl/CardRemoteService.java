package com.huawei.calendarsubscription.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the course card refresh service of the card host: it takes new card data
 * for a card.
 */
public interface CardRemoteService extends IInterface {
    /**
     * Interface descriptor of the binder
     */
    String DESCRIPTOR = "com.huawei.calendarsubscription.aidl.CardRemoteService";

    /**
     * Hand new data to a card
     *
     * @param json card data
     * @param formId card id
     * @throws RemoteException binder failure
     */
    void refreshCardData(String json, long formId) throws RemoteException;

    /**
     * Client side of the interface.
     */
    final class CardRemoteServiceStub {
        static final int TRANSACTION_REFRESH_CARD_DATA = IBinder.FIRST_CALL_TRANSACTION;

        private CardRemoteServiceStub() {
        }

        /**
         * The interface behind a binder: the local object, or a proxy that calls the remote one
         *
         * @param binder binder of the connected service
         * @return the interface, null for a null binder
         */
        public static CardRemoteService fromBinder(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CardRemoteService) {
                return (CardRemoteService) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements CardRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refreshCardData(String json, long formId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    data.writeLong(formId);
                    remote.transact(TRANSACTION_REFRESH_CARD_DATA, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
