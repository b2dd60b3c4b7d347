/*
 * Decides whether the app runs on a television by checking the UI mode type reported by a
 * UiModeManager, and hands out one shared instance. The two-argument check lets callers pass their
 * own manager; the one-argument form passes null, so the manager is then looked up from the
 * context.
 */
package com.huawei.calendarsubscription.strategy;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.huawei.calendarsubscription.utils.HwLog;

public class DeviceStrategyImpl implements IDeviceStrategy {
    private static final String TAG = "DeviceStrategyImpl";
    private static IDeviceStrategy sDeviceStrategyInstance;

    private DeviceStrategyImpl() {
    }

    public static IDeviceStrategy getInstance() {
        // Creation and return both happen inside the class lock, so concurrent first calls get the
        // same instance.
        synchronized (DeviceStrategyImpl.class) {
            if (sDeviceStrategyInstance == null) {
                sDeviceStrategyInstance = new DeviceStrategyImpl();
            }
            return sDeviceStrategyInstance;
        }
    }

    @Override
    public boolean isTvDevice(Context context) {
        return isTvDevice(context, null);
    }

    @Override
    public boolean isTvDevice(Context context, UiModeManager uiMgr) {
        if (context == null) {
            return false;
        }
        UiModeManager uiModeManager = uiMgr;
        if (uiModeManager == null) {
            uiModeManager = context.getSystemService(UiModeManager.class);
        }
        // A missing manager counts as not a TV, and every call writes a log line with the result.
        boolean isTv = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        if (isTv) {
            HwLog.info(TAG, "Running on a TV Device");
        } else {
            HwLog.info(TAG, "Running on a non-TV Device");
        }
        return isTv;
    }
}
