package com.huawei.hvi.foundation.utils;

import android.content.Context;

import com.huawei.hvi.foundation.utils.log.Log;

/**
 * The application context of the process, taken from the running ActivityThread.
 */
public final class AppContext {
    private static final String TAG = "AppContext";

    private static volatile Context sContext;

    private AppContext() {
    }

    /**
     * Application context of the process
     *
     * @return the context, or null when no application runs yet
     */
    public static Context getContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "get current application failed");
            }
        }
        return sContext;
    }
}
