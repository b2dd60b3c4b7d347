/*
 * Defines a Binder interface for calendar calculations (tithi, Hindu month, Vikram Samvat,
 * choghadiya, muhurat, moon drawable and the upcoming Islamic prayer), together with the code that
 * carries its calls between processes. A client obtains an implementation from Stub.asInterface.
 * Inside the service's own process this is the service object itself. Elsewhere it is a Proxy that
 * writes the interface token and the arguments into a Parcel and sends them under a numbered
 * transaction code. On the service side Stub.onTransact checks the token, reads the arguments back
 * in the same order, calls the abstract method, and writes a no-exception marker followed by any
 * string result.
 */
package com.android.calendar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, when reached through a Proxy, the call can fail
 * in transport rather than in the calculation itself.
 */
public interface IIndiaCalendarCalculation extends IInterface {

    void calculateThithi(int month, int year, int date) throws RemoteException;
    /**
     * Takes no arguments, so whatever it reports comes from the implementation itself rather than
     * from anything passed with the call.
     */
    String getTithiName() throws RemoteException;
    String getHinduMonth(int month, int year, int date) throws RemoteException;
    String getMoonDrawable(String phase) throws RemoteException;
    String getVikramSamvat(int month, int year, int date) throws RemoteException;
    String getChoghadiyaDetailsForGivenTime(int hour, int min, int month, int year, int date, int state) throws RemoteException;
    String getMuhuratTime(int hour, int min, int month, int year, int date, int tipe) throws RemoteException;
    String getUpcomingIslamPrayer(int hour, int min, int sec) throws RemoteException;

    /**
     * The service subclasses this; the constructor registers the object under DESCRIPTOR so
     * queryLocalInterface finds it in-process and asInterface can skip marshalling.
     */
    public static abstract class Stub extends Binder implements IIndiaCalendarCalculation {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface in
         * onTransact; several Proxy methods repeat the same literal instead of using this
         * constant, so the two must be kept equal.
         */
        private static final String DESCRIPTOR = "com.android.calendar.IIndiaCalendarCalculation";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION; a proxy and a stub must
         * agree on every number, or a call is dispatched to the wrong method or to none.
         */
        static final int TRANSACTION_calculateThithi = 1;
        static final int TRANSACTION_getTithiName = 2;
        static final int TRANSACTION_getHinduMonth = 3;
        static final int TRANSACTION_getMoonDrawable = 4;
        static final int TRANSACTION_getVikramSamvat = 5;
        static final int TRANSACTION_getChoghadiyaDetailsForGivenTime = 6;
        static final int TRANSACTION_getMuhuratTime = 7;
        static final int TRANSACTION_getUpcomingIslamPrayer = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IIndiaCalendarCalculation {
           /**
            * Static, so one fallback is shared by all proxies; it is set only through
            * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
            */
           public static IIndiaCalendarCalculation sDefaultImpl;
            /**
             * Handle of the remote object; asBinder hands it out so callers can compare identity
             * or register death notifications.
             */
            private IBinder mRemote;
            Proxy(IBinder remote) { this.mRemote = remote; }
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
            /**
             * Not part of the interface; it returns the same token that every call writes first.
             */
            public String getInterfaceDescriptor() { return Stub.DESCRIPTOR; }
            @Override
            public void calculateThithi(int month, int year, int date) throws RemoteException {
                // Both parcels come from the framework's pool and are returned in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(month);
                    _data.writeInt(year);
                    _data.writeInt(date);
                    // Flag 0 makes a blocking two-way call. transact returns false when the remote
                    // side did not handle the code; only then, and only if a fallback is set, is
                    // the call served locally. Without a fallback, _reply is read even after a
                    // false return.
                    if (!this.mRemote.transact(Stub.TRANSACTION_calculateThithi, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().calculateThithi(month, year, date);
                        return;
                    }
                    // Rethrows any exception the service wrote in place of the no-exception
                    // marker; with no result to read, this is the only sign of failure a caller
                    // gets.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getTithiName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getTithiName, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTithiName();
                    }
                    _reply.readException();
                    // The string follows the exception marker, matching onTransact's order of
                    // writeNoException then writeString; it is null if the service returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getHinduMonth(final int month, final int year, final int date) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Same text as Stub.DESCRIPTOR, so enforceInterface on the service side
                    // accepts it.
                    _data.writeInterfaceToken("com.android.calendar.IIndiaCalendarCalculation");
                    // Order month, year, date must match the three readInt calls in onTransact,
                    // which pass them positionally.
                    _data.writeInt(month);
                    _data.writeInt(year);
                    _data.writeInt(date);
                    if (!mRemote.transact(TRANSACTION_getHinduMonth, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getHinduMonth(month,year,date);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMoonDrawable(final String phase) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.calendar.IIndiaCalendarCalculation");
                    // writeString accepts null, and the service's readString then yields null for
                    // phase.
                    _data.writeString(phase);
                    if (!mRemote.transact(TRANSACTION_getMoonDrawable, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMoonDrawable(phase);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVikramSamvat(final int month, final int year, final int date) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.calendar.IIndiaCalendarCalculation");
                    _data.writeInt(month);
                    _data.writeInt(year);
                    _data.writeInt(date);
                    if (!mRemote.transact(TRANSACTION_getVikramSamvat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVikramSamvat(month,year,date);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getChoghadiyaDetailsForGivenTime(final int hour, final int min, final int month, final int year, final int date, final int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.calendar.IIndiaCalendarCalculation");
                    // Six ints in the order hour, min, month, year, date, state; for example, hour
                    // 9 and min 30 arrive as the first two parameters of the service method.
                    _data.writeInt(hour);
                    _data.writeInt(min);
                    _data.writeInt(month);
                    _data.writeInt(year);
                    _data.writeInt(date);
                    _data.writeInt(state);
                    if (!mRemote.transact(TRANSACTION_getChoghadiyaDetailsForGivenTime, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getChoghadiyaDetailsForGivenTime(hour, min, month, year, date, state);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMuhuratTime(final int hour, final int min, final int month, final int year, final int date, final int tipe) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.calendar.IIndiaCalendarCalculation");
                    _data.writeInt(hour);
                    _data.writeInt(min);
                    _data.writeInt(month);
                    _data.writeInt(year);
                    _data.writeInt(date);
                    // tipe is written last and read last, becoming the sixth argument on the
                    // service side.
                    _data.writeInt(tipe);
                    if (!mRemote.transact(TRANSACTION_getMuhuratTime, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMuhuratTime(hour, min, month, year, date, tipe);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUpcomingIslamPrayer(final int hour, final int minute, final int sec) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.calendar.IIndiaCalendarCalculation");
                    // For example, hour 9, minute 30 and sec 0 travel as three ints and are read
                    // back as 9, 30 and 0.
                    _data.writeInt(hour);
                    _data.writeInt(minute);
                    _data.writeInt(sec);
                    if (!mRemote.transact(TRANSACTION_getUpcomingIslamPrayer, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUpcomingIslamPrayer(hour,minute,sec);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Accepts only the first non-null implementation. A later call, or a null argument,
         * returns false and leaves the existing fallback in place, and nothing here clears it once
         * it is set.
         */
        public static boolean setDefaultImpl(IIndiaCalendarCalculation impl) {
            if (Stub.Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Stub.Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IIndiaCalendarCalculation getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * A null binder gives null. A binder from this process that carries this descriptor yields
         * the local object, so calls become plain method calls. Any other binder, including one
         * whose local interface is of another type, is wrapped in a new Proxy on each call.
         */
        public static IIndiaCalendarCalculation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IIndiaCalendarCalculation)) {
                return new Proxy(obj);
            }
            return (IIndiaCalendarCalculation) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it skips the switch and
            // is answered at the end by writing DESCRIPTOR.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_calculateThithi:
                        // Throws SecurityException before any argument is read if the parcel's
                        // token is not DESCRIPTOR.
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the three readInt calls yield
                        // month, year and date in the order the proxy wrote them.
                        calculateThithi(data.readInt(), data.readInt(), data.readInt());
                        // Written even for a void method so that the proxy's readException has a
                        // marker to consume.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getTithiName:
                        data.enforceInterface(DESCRIPTOR);
                        String tithiName = getTithiName();
                        reply.writeNoException();
                        reply.writeString(tithiName);
                        return true;
                    case TRANSACTION_getHinduMonth:
                        data.enforceInterface(DESCRIPTOR);
                        // Relies on the same left-to-right evaluation to keep month, year and date
                        // in place.
                        final String hinduMonth = getHinduMonth(data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(hinduMonth);
                        return true;
                    case TRANSACTION_getMoonDrawable:
                        data.enforceInterface(DESCRIPTOR);
                        final String moonDrawable = getMoonDrawable(data.readString());
                        reply.writeNoException();
                        reply.writeString(moonDrawable);
                        return true;
                    case TRANSACTION_getVikramSamvat:
                        data.enforceInterface(DESCRIPTOR);
                        final String vikramSamvat = getVikramSamvat(data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(vikramSamvat);
                        return true;
                    case TRANSACTION_getChoghadiyaDetailsForGivenTime:
                        data.enforceInterface(DESCRIPTOR);
                        // The six reads map positionally to hour, min, month, year, date and
                        // state; swapping any two would silently change the meaning of the call.
                        final String choghadiyaDetails = getChoghadiyaDetailsForGivenTime(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(choghadiyaDetails);
                        return true;
                    case TRANSACTION_getMuhuratTime:
                        data.enforceInterface(DESCRIPTOR);
                        final String muhuratTime = getMuhuratTime(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(muhuratTime);
                        return true;
                    case TRANSACTION_getUpcomingIslamPrayer:
                        data.enforceInterface(DESCRIPTOR);
                        final String upcomingIslamPrayer = getUpcomingIslamPrayer(data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(upcomingIslamPrayer);
                        return true;
                    default:
                        // Unknown codes go to Binder's default handling, which returns false. The
                        // client's transact then reports false, and the proxy falls back to the
                        // default implementation if one is set.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Reached only for the descriptor query, which has no exception marker, only the
            // descriptor string.
            reply.writeString(Stub.DESCRIPTOR);
            return true;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so passing it to another process passes this object.
            return this;
        }
    }

    /**
     * Every method does nothing or returns null, so a caller that receives it as the fallback gets
     * null strings rather than an exception.
     */
    class Default implements IIndiaCalendarCalculation {
        @Override
        public void calculateThithi(int month, int year, int date) throws RemoteException {

        }

        @Override
        public String getTithiName() throws RemoteException {
            return null;
        }

        @Override
        public String getHinduMonth(final int month, final int year, final int date) throws RemoteException {
            return null;
        }

        @Override
        public String getMoonDrawable(final String phase) throws RemoteException {
            return null;
        }

        @Override
        public String getVikramSamvat(final int month, final int year, final int date) throws RemoteException {
            return null;
        }

        @Override
        public String getChoghadiyaDetailsForGivenTime(final int hour, final int min, final int month, final int year, final int date, final int state) throws RemoteException {
            return null;
        }

        @Override
        public String getMuhuratTime(final int hour, final int min, final int month, final int year, final int date, final int tipe) throws RemoteException {
            return null;
        }

        @Override
        public String getUpcomingIslamPrayer(final int hour, int min, int sec) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // Null means this object has no binder and cannot be passed to another process.
            return null;
        }
    }
}
