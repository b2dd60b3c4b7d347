package com.huawei.ohos.localability;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Callbacks from the form manager service to a form client.
 */
interface IFormClient extends IInterface {
    /**
     * a form was acquired
     *
     * @param form Form
     */
    void onAcquired(Form form);

    /**
     * a form was updated
     *
     * @param form Form
     */
    void onUpdate(Form form);

    /**
     * forms were uninstalled
     *
     * @param formIds form ids
     */
    void onUninstalled(List<Long> formIds);

    /**
     * the state of a form provider is known
     *
     * @param intent request intent
     * @param state state value
     */
    void onAcquiredState(Intent intent, int state);

    /**
     * Local binder of a form client, passed to the service with each request.
     */
    abstract class Stub extends Binder implements IFormClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
