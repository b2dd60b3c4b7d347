/*
 * Shows toasts from any thread by posting them to the main looper. A lazily built singleton holds
 * the main-thread handler and a themed wrapper around the application context.
 */
package com.huawei.calendar.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.calendar.Log;
import com.android.calendar.Utils;

public class ToastHelper {
    private static final String TAG = "ToastHelper";
    private static volatile ToastHelper sInstance = null;
    private final Handler mMainHandler;
    private final ContextThemeWrapper mThemeWrapper;

    private ToastHelper() {
        Context context = Utils.getAppContext();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        // The theme is looked up by name at runtime; getIdentifier returns 0 when no such resource
        // exists.
        this.mThemeWrapper = new ContextThemeWrapper(context, context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null));
    }

    public static ToastHelper getInstance() {
        if (sInstance == null) {
            synchronized (ToastHelper.class) {
                if (sInstance == null) {
                    sInstance = new ToastHelper();
                }
            }
        }
        return sInstance;
    }

    public static void showToastShort(Context context, int stringId) {
        if (context == null) {
            Log.error(TAG, "showToastShort -> get invalid inputs");
            return;
        }
        // Duration 0 is Toast.LENGTH_SHORT.
        getInstance().showToast(context, context.getString(stringId), 0);
    }

    /**
     * The passed context is only null-checked. The toast itself is built from the themed
     * application context, so it does not depend on the caller's lifecycle.
     */
    public void showToast(Context context, CharSequence toastText, int toastDurationTime) {
        if (context == null || toastText == null) {
            Log.error(TAG, "showToast -> get invalid inputs");
        } else {
            this.mMainHandler.post(() -> Toast.makeText(this.mThemeWrapper, toastText, toastDurationTime).show());
        }
    }
}
