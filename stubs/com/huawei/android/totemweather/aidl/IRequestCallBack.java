// Stand-in for the weather app's IRequestCallBack AIDL interface: the answer to a weather request.
package com.huawei.android.totemweather.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the weather app's answers.
 */
public interface IRequestCallBack extends IInterface {
    /**
     * Called with the weather, as JSON, for the request.
     */
    void onRequestResult(String weather, RequestData requestData) throws RemoteException;

    /**
     * The receiving side of the callback.
     */
    abstract class Stub extends Binder implements IRequestCallBack {
        private static final String DESCRIPTOR = "com.huawei.android.totemweather.aidl.IRequestCallBack";

        private static final int TRANSACTION_ON_REQUEST_RESULT = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_ON_REQUEST_RESULT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onRequestResult(data.readString(), data.readTypedObject(RequestData.CREATOR));
            reply.writeNoException();
            return true;
        }
    }
}
