/*
 * Answers window-mode questions about an activity: whether it is in multi-window, split screen,
 * the EMUI11 new split screen or a floating window. It also changes the resource density when the
 * app runs in big mode. The base multi-window state comes from isInMultiWindowMode, which uses
 * CalendarActivity's own check when it can. The finer split-versus-floating split comes from the
 * vendor window mode, which getActivityWindowMode reads reflectively from ActivityManagerEx. Each
 * Context overload answers only for an Activity and returns false for anything else.
 * isUpdateResChangeMultiWindow reads density system properties, lowers or restores density in
 * multi-window big mode, resets it to the initial display density outside multi-window, and
 * applies the result through setDisplayDpi.
 */
package com.huawei.calendar.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.CalendarActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * a util class which encapsulates multi-window-related methods
 */
public class MultiWindowUtil {
    /**
     * 100为Emui11新分屏场景主屏
     */
    public static final int HW_MULTI_WINDOWING_MODE_PRIMARY = 100;
    /**
     * 101为Emui11新分屏场景副屏
     */
    public static final int HW_MULTI_WINDOWING_MODE_SECONDARY = 101;
    /**
     * 102为Emui11悬浮窗场景
     */
    public static final int HW_MULTI_WINDOWING_MODE_FREEDOM = 102;
    private static final String TAG = "MultiWindowUtil";
    private static final int BASE_DPI = 160;
    // API 23 (Android 6.0) 版本的sdk
    private static final int SDK_VERSION = 23;
    private static final int NUM_INVAILID = -1;
    /**
     * Read once when the class loads, and false when the property is unset. Only
     * isInSuspensionWindowMode depends on it.
     */
    private static final boolean IS_HW_MULTIWINDOW_SUPPORTED =
            SystemPropertiesEx.getBoolean("ro.config.hw_multiwindow_optimization", false);
    private static final String ACTIVITY_MANGER_EX_CLASS_NAME = "com.huawei.android.app.ActivityManagerEx";
    private static final String ACTIVITY_MANGER_EX_METHOD_NAME = "getActivityWindowMode";
    /**
     * Both static fields are reassigned on every getActivityWindowMode call, and they are only
     * used inside that method.
     */
    private static Class sActivityManagerClass;
    private static Object sActivityManagerObj;

    private MultiWindowUtil() {
    }

    /**
     * 刷新界面dpi
     *
     * @param context 上下文
     * @return 是否刷新
     */
    public static boolean isUpdateResChangeMultiWindow(Context context) {
        // The method returns false without touching resources for a null context, for PC screen
        // mode, or when resources or configuration are missing.
        boolean updateResChange = false;
        if (context == null) {
            return updateResChange;
        }
        if (CalendarApplication.isInPCScreen(context)) {
            return updateResChange;
        }
        // The fallback chain is the real LCD density, then ro.sf.lcd_density, then 0. The
        // persist.sys.dpi value defaults to whatever that chain yields.
        int lcdDensity = SystemPropertiesEx.getInt("ro.sf.real_lcd_density",
                SystemPropertiesEx.getInt("ro.sf.lcd_density", 0));
        int realDpi = SystemPropertiesEx.getInt("persist.sys.dpi", lcdDensity);
        int defaultDpi = lcdDensity;
        int dpi;
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        Configuration config;
        if (context.getResources() != null && context.getResources().getConfiguration() != null) {
            config = context.getResources().getConfiguration();
        } else {
            return updateResChange;
        }
        // The reduced dpi is the LCD density minus 160 when that stays positive, otherwise the LCD
        // density itself. For example, 480 gives 320 and 160 gives 160.
        dpi = defaultDpi - BASE_DPI <= 0 ? defaultDpi : defaultDpi - BASE_DPI;
        if (MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
            if (Utils.isBigMode()) {
                // If the current density is already below the LCD density, the reduced value is
                // used; otherwise the LCD density is applied. With an LCD density of 480, a
                // current 400 leads to 320, and a current 480 stays at 480. The method reports
                // true here even when the value is unchanged.
                dpi = config.densityDpi < defaultDpi ? dpi : defaultDpi;
                setDisplayDpi(context, dpi);
                updateResChange = true;
                Log.info(TAG, "densityDpi " + config.densityDpi + " defaultDpi " + defaultDpi
                        + " realDpi " + realDpi + " dpi " + dpi);
            }
        } else {
            // dpi如果调整过 并且不是悬浮窗屏 ， 并且是大屏模式 就重置
            if (Utils.isBigMode() && config.densityDpi >= defaultDpi
                    && config.densityDpi != realDpi) {
                // The reset uses the window manager's initial display density, not the LCD
                // property. A reflective failure returns -1, which leaves the density as it is and
                // the result false.
                int initialDpi = getDefaultDisplayDensity();
                if (initialDpi != NUM_INVAILID) {
                    setDisplayDpi(context, initialDpi);
                    updateResChange = true;
                }
                Log.info(TAG, " densityDpi " + config.densityDpi
                        + " defaultDpi " + defaultDpi + " realDpi " + realDpi);
            }
        }
        return updateResChange;
    }

    private static void setDisplayDpi(Context context, int dpi) {
        // On API 23 and below the configuration is left unchanged.
        if (Build.VERSION.SDK_INT > SDK_VERSION) {
            Configuration config = context.getResources().getConfiguration();
            // The Configuration from getResources is modified in place and then pushed back with
            // the current display metrics.
            config.densityDpi = dpi;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    private static int getDefaultDisplayDensity() {
        try {
            // WindowManagerGlobal.getWindowManagerService is static, so the receiver passed to
            // invoke is ignored. The returned service is then asked for the initial density of the
            // default display.
            Class windowManagerGlobalClazz = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClazz.getMethod(
                    "getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);
            Object wm = getWindowManagerServiceMethod.invoke(windowManagerGlobalClazz);
            Method getInitialDisplayDensityMethod = wm.getClass().getMethod(
                    "getInitialDisplayDensity", Integer.TYPE);
            getInitialDisplayDensityMethod.setAccessible(true);
            Object res = getInitialDisplayDensityMethod.invoke(wm, Display.DEFAULT_DISPLAY);
            // The reflective result is unboxed as an Integer. Each listed failure falls through
            // and returns -1 instead.
            return (Integer) res;
        } catch (ClassNotFoundException exception) {
            Log.error(TAG, "get default display density class not found occur");
        } catch (NoSuchMethodException exception) {
            Log.error(TAG, "get default display density no such method occur");
        } catch (IllegalAccessException exception) {
            Log.error(TAG, "get default display density illegal access occur");
        } catch (InvocationTargetException exception) {
            Log.error(TAG, "get default display density invocation target occur");
        }
        return NUM_INVAILID;
    }

    /**
     * 是否在多窗口模式下
     */
    public static boolean isInMultiWindowOrSplit(Activity activity) {
        boolean isInMultiWindow = false;
        if (activity == null) {
            return isInMultiWindow;
        }

        isInMultiWindow = MultiWindowUtil.isInMultiWindowMode(activity);
        // Multi-window on a PC screen does not count. For example, a multi-window activity on the
        // PC screen yields false.
        if (isInMultiWindow && !CalendarApplication.isInPCScreen(activity)) {
            return true;
        }
        isInMultiWindow = false;
        return isInMultiWindow;
    }

    /**
     * 是否在多窗口模式下
     */
    public static boolean isInMultiWindowOrSplit(Context context) {
        if (context instanceof Activity) {
            return MultiWindowUtil.isInMultiWindowOrSplit((Activity) context);
        }
        return false;
    }

    /**
     * 是否在悬浮窗模式下
     */
    public static boolean isInMultiWindow(Activity activity) {
        boolean isInMultiWindow = false;
        if (activity == null) {
            return isInMultiWindow;
        }
        // 通过 com.huawei.android.app.ActivityManagerEx 获取mode，mode == 102 即为悬浮窗
        isInMultiWindow = MultiWindowUtil.getActivityWindowMode(activity)
                == HW_MULTI_WINDOWING_MODE_FREEDOM;
        return isInMultiWindow;
    }

    /**
     * 是否在悬浮窗模式下
     */
    public static boolean isInMultiWindow(Context context) {
        if (context instanceof Activity) {
            return isInMultiWindow((Activity) context);
        }
        return false;
    }

    /**
     * isInSplitWindow
     *
     * @param activity 当前activity
     * @return boolean
     */
    // 判断分屏(分屏和悬浮窗都在多窗口模式中)
    public static boolean isInSplitWindow(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!isInMultiWindowMode(activity)){
            return false;
        }
        //使用getActivityWindowMode判断分屏和悬浮窗
        return getActivityWindowMode(activity) != HW_MULTI_WINDOWING_MODE_FREEDOM;
    }
    //判断真实多窗口
    private static boolean isInMultiWindowMode(Activity activity){
        if(activity == null){
            return false;
        }
        //CalendarActivity使用自身的判断方法，其他activity使用系统方法
        if(activity instanceof CalendarActivity){
            // For a CalendarActivity, its own isInMultiWindow answer is used instead of the
            // system's isInMultiWindowMode.
            return ((CalendarActivity) activity).isInMultiWindow();
        }
        return activity.isInMultiWindowMode();
    }

    /**
     * isInSplitWindow
     *
     * @param context 当前activity
     * @return boolean
     */
    // 判断分屏(分屏和悬浮窗都在多窗口模式中)
    public static boolean isInSplitWindow(Context context) {
        if (context instanceof Activity) {
            return isInSplitWindow((Activity) context);
        }
        return false;
    }

    /**
     * EMUI11 新分屏 判断是否处于主屏或副屏
     * @param activity activity
     * @return true 是
     */
    public static boolean isInNewSplitWindow(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!isInMultiWindowMode(activity)){
            return false;
        }
        // 使用getActivityWindowMode判断分屏和悬浮窗
        int activitySplitMode = getActivityWindowMode(activity);
        // Only 100 and 101 qualify, so a multi-window activity in any other mode yields false.
        return activitySplitMode == HW_MULTI_WINDOWING_MODE_PRIMARY
                || activitySplitMode == HW_MULTI_WINDOWING_MODE_SECONDARY;
    }

    /**
     * EMUI11新分屏 判断是否处于主屏或副屏
     * @param context context
     * @return boolean
     */
    public static boolean isInNewSplitWindow(Context context) {
        if (context instanceof Activity) {
            return isInNewSplitWindow((Activity) context);
        }
        return false;
    }

    /**
     * get activitywindowmode
     *
     * @param activity 当前activity
     * @return int 当前模式id
     */
    private static int getActivityWindowMode(Activity activity) {
        // 0 is returned when any reflective step fails or the result is not an Integer. That value
        // matches none of the modes 100 to 102.
        int modeResult = 0;
        try {
            sActivityManagerClass = Class.forName(ACTIVITY_MANGER_EX_CLASS_NAME);
            // Each call creates a new ActivityManagerEx instance and then looks up
            // getActivityWindowMode(Activity) to call on it.
            sActivityManagerObj = sActivityManagerClass.newInstance();
            if (sActivityManagerClass != null && sActivityManagerObj != null) {
                Method method = sActivityManagerClass.getDeclaredMethod(ACTIVITY_MANGER_EX_METHOD_NAME,
                        Activity.class);
                Object obj = method.invoke(sActivityManagerObj, activity);
                if (obj instanceof Integer) {
                    modeResult = (Integer) obj;
                }
            }
        } catch (NoSuchMethodException exception) {
            Log.error(TAG, "invoke ActivityManagerEx NoSuchMethodException");
        } catch (ClassNotFoundException exception) {
            Log.error(TAG, "invoke ActivityManagerEx Exception ClassNotFoundException");
        } catch (IllegalAccessException exception) {
            Log.error(TAG, "invoke ActivityManagerEx Exception IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Log.error(TAG, "invoke ActivityManagerEx Exception InvocationTargetException");
        } catch (InstantiationException exception) {
            Log.error(TAG, "invoke ActivityManagerEx does not found!");
        }
        return modeResult;
    }

    /**
     * 判断当前activity是否处于悬浮窗模式
     *
     * @param context Context
     * @return boolean 是否是悬浮窗
     */
    public static boolean isInSuspensionWindowMode(Context context) {
        if (context instanceof Activity) {
            return isInSuspensionWindowMode((Activity) context);
        }
        return false;
    }

    /**
     * 支持华为多窗口优化时，判断activity是否处于悬浮窗模式
     *
     * @param activity activity
     * @return boolean 是否是悬浮窗
     */
    public static boolean isInSuspensionWindowMode(Activity activity) {
        if (IS_HW_MULTIWINDOW_SUPPORTED) {
            // Unlike isInMultiWindow, this calls ActivityManagerEx directly instead of
            // reflectively, and only when the system property enables the optimization.
            return ActivityManagerEx.getActivityWindowMode(activity) == HW_MULTI_WINDOWING_MODE_FREEDOM;
        }
        return false;
    }
}
