// Stand-in for the car display SDK's AbstractCarOperationService: the service a car binds to.
package com.huawei.hicarsdk.controller;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hicarsdk.util.CommonUtils;

/**
 * The app's end of the car connection. Binding it means a car connected: the session starts with
 * the intent's extras. Unbinding it means the car left.
 */
public abstract class AbstractCarOperationService extends Service {
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        CommonUtils.setCarConnected(true);
        hiCarStarted(intent == null ? null : intent.getExtras());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        hiCarStopped(intent == null ? null : intent.getExtras());
        CommonUtils.setCarConnected(false);
        return false;
    }

    public abstract void removeCard(int screenId);

    public abstract Bundle callMediaStart(Bundle data);

    public abstract Bundle callMediaDestroy(Bundle data);

    public abstract Bundle callMediaRestart(Bundle data);

    public abstract boolean isKeepConnect();

    public abstract void callBackApp(Bundle callbackApp);

    public abstract void hiCarStarted(Bundle hiCarSession);

    public abstract void hiCarStopped(Bundle hiCarSession);
}
