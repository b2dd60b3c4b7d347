// Stand-in for the weather app's IRequestCityWeather AIDL interface: weather requests to the weather app's service.
package com.huawei.android.totemweather.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The weather app's service: callers register a callback, then ask for the weather of a place.
 */
public interface IRequestCityWeather extends IInterface {
    void registerCallBack(IRequestCallBack callBack, String packageName) throws RemoteException;

    void unregisterCallBack(IRequestCallBack callBack, String packageName) throws RemoteException;

    /**
     * Asks for the weather at the request's location.
     */
    void requestWeatherByLocation(RequestData requestData) throws RemoteException;

    /**
     * Asks for the weather of the city of the request's city type.
     */
    void getWeatherByType(RequestData requestData) throws RemoteException;

    /**
     * Binder side of the interface; {@link #asInterface} gives the app's view of the bound service.
     */
    abstract class Stub extends Binder implements IRequestCityWeather {
        private static final String DESCRIPTOR = "com.huawei.android.totemweather.aidl.IRequestCityWeather";

        private static final int TRANSACTION_REGISTER_CALL_BACK = FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_UNREGISTER_CALL_BACK = FIRST_CALL_TRANSACTION + 1;

        private static final int TRANSACTION_REQUEST_WEATHER_BY_LOCATION = FIRST_CALL_TRANSACTION + 2;

        private static final int TRANSACTION_GET_WEATHER_BY_TYPE = FIRST_CALL_TRANSACTION + 3;

        /**
         * The service's side, which callers in the same process reach directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IRequestCityWeather asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRequestCityWeather ? (IRequestCityWeather) local : new Proxy(binder);
        }

        /**
         * The calling side, in the app's process.
         */
        private static class Proxy implements IRequestCityWeather {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallBack(IRequestCallBack callBack, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongInterface(callBack);
                data.writeString(packageName);
                call(TRANSACTION_REGISTER_CALL_BACK, data);
            }

            @Override
            public void unregisterCallBack(IRequestCallBack callBack, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongInterface(callBack);
                data.writeString(packageName);
                call(TRANSACTION_UNREGISTER_CALL_BACK, data);
            }

            @Override
            public void requestWeatherByLocation(RequestData requestData) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedObject(requestData, 0);
                call(TRANSACTION_REQUEST_WEATHER_BY_LOCATION, data);
            }

            @Override
            public void getWeatherByType(RequestData requestData) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedObject(requestData, 0);
                call(TRANSACTION_GET_WEATHER_BY_TYPE, data);
            }

            /**
             * Sends the call and recycles the parcels.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
