package com.huawei.calendarsubscription.strategy;

import android.app.UiModeManager;
import android.content.Context;

/**
 * The only mode checked is Configuration.UI_MODE_TYPE_TELEVISION, and DeviceStrategyImpl answers
 * false for a null context.
 */
public interface IDeviceStrategy {

    /**
     * 根据uimode，判断该设备是否TV设备
     * @param context context
     * @return 设备是否TV设备
     */
    boolean isTvDevice(Context context);

    /**
     * 根据uiMgr，判断该设备是否TV设备
     * @param context context
     * @param uiMgr UiModeManager
     * @return 设备是否TV设备
     */
    boolean isTvDevice(Context context, UiModeManager uiMgr);
}
