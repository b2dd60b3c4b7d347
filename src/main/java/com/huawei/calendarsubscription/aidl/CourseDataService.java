package com.huawei.calendarsubscription.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the course card data: today's courses, and the ids of the course cards
 * placed by the card host.
 */
public interface CourseDataService extends IInterface {
    /**
     * Interface descriptor of the binder
     */
    String DESCRIPTOR = "com.huawei.calendarsubscription.aidl.CourseDataService";

    /**
     * Course data of today as JSON
     *
     * @return JSON text
     * @throws RemoteException binder failure
     */
    String getCourseData() throws RemoteException;

    /**
     * Record a course card
     *
     * @param formId card id
     * @return 0
     * @throws RemoteException binder failure
     */
    long addCardFormId(long formId) throws RemoteException;

    /**
     * Forget a course card
     *
     * @param formId card id
     * @throws RemoteException binder failure
     */
    void deleteCardFormId(long formId) throws RemoteException;

    /**
     * Service side: unpacks each call and hands it to the implementation.
     */
    abstract class CourseDataStub extends Binder implements CourseDataService {
        static final int TRANSACTION_GET_COURSE_DATA = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_ADD_CARD_FORM_ID = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_DELETE_CARD_FORM_ID = IBinder.FIRST_CALL_TRANSACTION + 2;

        public CourseDataStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_GET_COURSE_DATA:
                    data.enforceInterface(DESCRIPTOR);
                    String courseData = getCourseData();
                    reply.writeNoException();
                    reply.writeString(courseData);
                    return true;
                case TRANSACTION_ADD_CARD_FORM_ID:
                    data.enforceInterface(DESCRIPTOR);
                    long result = addCardFormId(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                case TRANSACTION_DELETE_CARD_FORM_ID:
                    data.enforceInterface(DESCRIPTOR);
                    deleteCardFormId(data.readLong());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
