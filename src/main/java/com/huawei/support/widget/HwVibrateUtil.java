/*
 * Triggers a vendor haptic effect for time scrolling through a vibrator class reached only by
 * reflection, so the code still loads where that class is absent. The static initializer resolves
 * the class once. vibrator() first asks isSupportHwVibrator whether the effect is supported, then
 * calls setHwVibrator on a shared instance that getVibratorEx creates lazily. Reflection failures
 * are logged and reported as false instead of being thrown.
 */
package com.huawei.support.widget;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HwVibrateUtil {
    private static final String TAG = "HwVibrateUtil";

    private static final String HAPTIC_TIME_SCROLL_VIBRATOR = "haptic.control.time_scroll";

    private static final String HUAWEI_VIBRATOR_EX = "com.huawei.android.os.VibratorEx";

    private static Class<?> sClazzVibratorEx;

    /**
     * Volatile, so the double-checked locking in getVibratorEx hands other threads a fully built
     * instance.
     */
    private static volatile Object sVibratorEx;

    HwVibrateUtil() {

    }

    static {
        try {
            // If the class is missing, this field stays null and every later call returns false or
            // null.
            sClazzVibratorEx = Class.forName(HUAWEI_VIBRATOR_EX);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, " VibratorEx init failed.");
        }
    }

    public boolean vibrator() {
        return vibrator(HAPTIC_TIME_SCROLL_VIBRATOR);
    }

    private static boolean isSupportHwVibrator(String effect) {
        boolean res = false;
        if (sClazzVibratorEx != null && getVibratorEx() != null) {
            try {
                Method method = sClazzVibratorEx.getMethod("isSupportHwVibrator", String.class);
                res = (boolean) method.invoke(getVibratorEx(), effect);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Log.e(TAG, " Call isSupportHwVibrator exception.");
            }
        }
        return res;
    }

    private static boolean vibrator(String vibrateType) {
        boolean success = false;
        // When the effect is unsupported, the method returns false without trying to vibrate.
        if (sClazzVibratorEx != null && isSupportHwVibrator(vibrateType)) {
            try {
                Method method = sClazzVibratorEx.getMethod("setHwVibrator", String.class);
                method.invoke(getVibratorEx(), vibrateType);
                // Set only after the invoke call returns without throwing.
                success = true;
                Log.i(TAG, " Invoke vibrate ex, type: " + vibrateType);
            } catch (NoSuchMethodException e1) {
                Log.e(TAG, " Call doVibrateEx NoSuchMethodException Exception.");
            } catch (IllegalAccessException e2) {
                Log.e(TAG, " Call doVibrateEx IllegalAccessException Exception.");
            } catch (InvocationTargetException e3) {
                Log.e(TAG, " Call doVibrateEx InvocationTargetException Exception.");
            }
        }
        return success;
    }

    private static Object getVibratorEx() {
        if (sClazzVibratorEx == null) {
            return null;
        }
        if (sVibratorEx == null) {
            synchronized (HwVibrateUtil.class) {
                // Checked again under the lock so two racing threads create only one instance. If
                // creation fails, the field stays null and the next call tries again.
                if (sVibratorEx == null) {
                    try {
                        sVibratorEx = sClazzVibratorEx.newInstance();
                    } catch (IllegalAccessException e1) {
                        Log.e(TAG, " VibratorEx not exist.");
                    } catch (InstantiationException e2) {
                        Log.e(TAG, " VibratorEx not exist.");
                    }
                }
            }
        }
        return sVibratorEx;
    }
}
