/*
 * Static helpers for the PC-mode calendar screens: a desktop-build flag read once from a system
 * property, a read of the 12/24-hour system setting, and a per-key click throttle kept in a shared
 * map. updateSystemStatus wraps a boolean in a Bundle and passes it to setLayoutParams, which
 * resolves the PC manager class and its method through getClass and getMethod and invokes it
 * reflectively. Each failure along that path is logged and swallowed, so callers get no signal
 * beyond a null result.
 */
package com.huawei.calendar.pc;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.android.calendar.Log;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * For PC calendar activity Utils.
 *
 */
public final class PcCalendarActivityUtils {
    /**
     * Evaluated once when the class loads, so a later change to the property is not seen.
     */
    public static final boolean IS_DESKTOP = "desktop"
            .equals(SystemPropertiesEx.get("ro.build.hwcharacteristics"));

    /**
     * Suggested keys for isFastClick, giving each arrow its own throttle entry.
     */
    public static final String ARROW_LEFT = "arrow_left";
    public static final String ARROW_RIGHT = "arrow_right";
    // 防止快速点击
    public static final int TIME_SPACE = 700;
    private static final String TAG = "PcCalendarActivityUtils";
    /**
     * Last accepted click time per key, shared by every caller of isFastClick; the shown code adds
     * or overwrites entries but never removes them.
     */
    private static final Map<String, Long> LAST_CLICK_ARROW_MAP = new HashMap<>();
    private static final String CLASS_NAME = "com.huawei.android.pc.HwPCManagerEx";
    private static final String SET_METHOD_NAME = "setLayoutParams";
    private static final String KEY_PC_PRODUCTIVE_STATUS_BAR_MENU_STATUS = "status_bar_menu_status";
    private static final int PARAMS_TYPE_STATUS_BAR_SHOW_STATUS = 13;

    private PcCalendarActivityUtils() {
    }

    /**
     * 任务中心、截屏、录屏等窗口触发系统开关
     *
     * @param menuShowing 状态栏(PC系统控制)的任务中心、截屏、录屏等窗口是否显示
     */
    public static void updateSystemStatus(boolean menuShowing) {
        try {
            // The manager call reads the flag under KEY_PC_PRODUCTIVE_STATUS_BAR_MENU_STATUS with
            // type PARAMS_TYPE_STATUS_BAR_SHOW_STATUS; the returned Bundle is ignored.
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_PC_PRODUCTIVE_STATUS_BAR_MENU_STATUS, menuShowing);
            setLayoutParams(PARAMS_TYPE_STATUS_BAR_SHOW_STATUS, bundle);
            Log.info(TAG, "updateSystemStatus:" + menuShowing + " bundle:" + bundle);
        } catch (NoSuchMethodError e) {
            Log.error(TAG, "updateSystemStatus no such method!");
        } catch (Exception e) {
            Log.error(TAG, "updateSystemStatus error!");
        }
    }

    /**
     * Looks up setLayoutParams(int, Bundle) on the manager class and returns its result only if it
     * is a Bundle, else null. A missing class gives a null Class, which makes getMethod return
     * null, so nothing is invoked.
     */
    private static Bundle setLayoutParams(int type, Bundle bundle) {
        Bundle returnBundle = null;
        try {
            Class<?> manager = getClass(CLASS_NAME);
            Method setMethod = getMethod(manager, SET_METHOD_NAME, int.class, Bundle.class);
            if (setMethod != null) {
                  Object returnValue = setMethod.invoke(manager, type, bundle);
                  if (returnValue instanceof Bundle) {
                      returnBundle = (Bundle)returnValue;
                  }
            }
        } catch (InvocationTargetException e) {
            Log.error(TAG, "setLayoutParams InvocationTargetException error");
        } catch (IllegalAccessException ie) {
            Log.error(TAG, "setLayoutParams IllegalAccessException error");
        }
        return returnBundle;
    }

    /**
     * getMethod
     *
     * @param targetClass   calss
     * @param method        method
     * @param parameterType parameterType
     * @return method
     */
    public static Method getMethod(Class<?> targetClass, String method,
                                   Class<?>... parameterType) {
        // Null arguments return null rather than throwing, which lets setLayoutParams chain a
        // failed getClass straight into this call.
        if (targetClass == null || method == null) {
            return null;
        }

        try {
            // Class.getMethod finds only public methods, including inherited ones, matching the
            // exact parameter types.
            return targetClass.getMethod(method, parameterType);
        } catch (SecurityException e) {
            Log.error(TAG, "getMethod failed,SecurityException.");
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "not such method: " + method);
        }
        return null;
    }

    /**
     * getClass
     *
     * @param className className
     * @return class
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "className not found:" + className);
            return null;
        }
    }

    public static boolean isPc24HourFormat(Context context) {
        if (context == null) {
            Log.warning(TAG, "isPc24HourFormat() context is null");
            return false;
        }
        // A missing setting or any value other than "24" counts as 12-hour.
        String path = Settings.System.getString(context.getContentResolver(),
                "time_12_24");
        if (path != null && "24".equals(path)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the previous accepted click for the same key was less than msec ago. A
     * rejected click does not update the stored time, so the window counts from the last accepted
     * click. Example with msec 700: click at 1000 is accepted and stored, 1500 gives t=500 and is
     * rejected, 1800 gives t=800 and is accepted and stored.
     */
    public static boolean isFastClick(String str, long msec) {
        boolean isFastClick = true;
        long currentTime = System.currentTimeMillis();
        // 获取点击时间
        Long clickTime = LAST_CLICK_ARROW_MAP.get(str);
        if (clickTime == null) {
            // 点击时间不存在,存入点击时间
            LAST_CLICK_ARROW_MAP.put(str, currentTime);
            isFastClick = false;
        } else {
            long t = currentTime - clickTime;
            // t大于0 根据时间判断是否快速点击
            if (t <= 0 || t >= msec) {
                // 更新时间
                LAST_CLICK_ARROW_MAP.put(str, currentTime);
                isFastClick = false;
            }
        }
        return isFastClick;
    }
}
