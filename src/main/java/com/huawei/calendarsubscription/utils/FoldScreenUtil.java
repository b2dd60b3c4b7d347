/*
 * Works out how the device's screen should be treated: whether it folds, whether it is unfolded
 * now, its diagonal in inches, whether it counts as a pad, and whether a window is in multi-window
 * or on a non-default (PC) display. initFoldScreenFlag loads the platform fold-screen manager by
 * reflection and reads the initial display mode. With the MANAGE_FOLD_SCREEN permission it also
 * registers a listener that keeps sCurrentDisplayMode current and forwards each change to the
 * observer list. It then sets isFoldScreen from the screen's aspect ratio and dp width.
 * isFullDisplay, isPadDevice and setIsPadDevice all read that shared static mode, which stays 0
 * until initialization has read it. getDeviceSize caches its first successful result in
 * sDeviceSize.
 */
package com.huawei.calendarsubscription.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.calendarsubscription.strategy.DeviceStrategyImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * ScreenUtils
 *
 */
public class FoldScreenUtil {
    private static final String TAG = "ScreenUtils";
    /**
     * Window mode that getActivityWindowMode must return for isInMultiWindow to report a freeform
     * window.
     */
    private static final int HW_MULTI_WINDOWING_MODE_FREEDOM = 102;
    private static final int HALF_NUMBER = 2;
    private static final float HALF_VALUE = 0.5f;
    // 当前系统是否是折叠屏
    private static final String IS_FOLD_SCREEN = SystemPropertiesEx.get("ro.config.hw_fold_disp", "");
    private static final String ACTIVITY_MANGER_EX_CLASS_NAME = "com.huawei.android.app.ActivityManagerEx";
    private static final String ACTIVITY_MANGER_EX_METHOD_NAME = "getActivityWindowMode";
    // 常量1  是折叠屏
    private static final int FOLD_SCREEN_PHONE = 1;
    // 常量0  不是折叠屏
    private static final int NORMAL_SCREEN_PHONE = 0;
    /**
     * Mode the fold manager reports for the unfolded full screen; isFullDisplay compares against
     * it, so 0 and any other value count as not full.
     */
    private static final int DISPLAY_MODE_FULL = 1;
    private static final int DISPLAY_MODE_UNKNOWN = 0;
    /**
     * Minimum BuildEx.VERSION.EMUI_SDK_INT for fold support; below it, initFoldScreenParams and
     * isFoldScreenPhone return early and the device is treated as a normal phone.
     */
    private static final int EMUI_9_1 = 19;
    /**
     * Only the initial capacity of the observer list; an ArrayList grows past it.
     */
    private static final int MAX_COUNT_OF_OBSERVER = 10;
    private static final String RO_PRODUCT_NAME = "ro.product.name";
    private static final String DEVICE_TXL_NAME = "TXL";
    /**
     * Sentinel for a size not yet computed; calculateDeviceSize also returns it for a null context
     * without caching it.
     */
    private static final int DEVICE_SIZE_INITIALIZE = -1;

    // 平板尺寸限定值
    private static final double DEVICE_SIZE_60 = 6.7;
    private static final double DEVICE_SIZE_80 = 8.0;
    /**
     * Added to DEVICE_SIZE_80 on a PC display, giving a fixed 10.0 inches.
     */
    private static final double DEVICE_SIZE_OFFSET_PC = 2.0;

    // 用于折叠屏展开状态识别
    private static final double FOLD_SCREEN_MAX_ASPECT_RATIO = 1.33d;
    private static final double FOLD_SCREEN_MIN_ASPECT_RATIO = 1.0d;

    // 用于折叠屏下平板和手机的识别
    private static final int FOLD_SCREEN_MIN_WIDTH = 553;

    // 管理折叠屏权限
    private static final String MANAGE_FOLD_SCREEN = "com.huawei.permission.MANAGE_FOLD_SCREEN";

    // 展开全屏：1，折叠或分屏：0，未知状态：0
    private static int sCurrentDisplayMode = 0;

    /**
     * Both reflection fields are reassigned on every getActivityWindowMode call rather than
     * reused.
     */
    private static Class sActivityManagerClass;
    private static Object sActivityManagerObj;

    // 当前设备是否是折叠屏
    private static boolean isFoldScreen = false;

    /**
     * Set together with sGetDisplayModeMethod in initFoldScreenParams; initCurrenDispalyMode
     * returns unknown while either is null.
     */
    private static Object sFoldManager;

    private static Method sGetDisplayModeMethod;

    /**
     * Notified in index order by the fold listener registered in initFoldScreenParams.
     */
    private static final ArrayList<DisplayModeObserver> OBSERVER_ARRAY_LIST = new ArrayList<>(MAX_COUNT_OF_OBSERVER);

    /**
     * Lets initFoldScreenFlag skip the reflection setup and listener registration once they have
     * run.
     */
    private static volatile boolean isFoldScreenParamsInited = false;

    /**
     * Cached diagonal in inches; stays -1 until calculateDeviceSize succeeds, so isPadScreenDevice
     * reports false before then.
     */
    private static double sDeviceSize = DEVICE_SIZE_INITIALIZE;

    /**
     * Written only by setIsPadDevice and returned by isPadDevice on its last branch.
     */
    private static boolean isPadDeviceDef = false;

    /**
     * PC-display state captured by setIsPadDevice when it gets a context; isPadDevice reads this
     * snapshot rather than checking the display again.
     */
    private static boolean isInPCModelDef = false;

    /**
     * True when ro.build.characteristics is missing or equals "default"; on such builds pad status
     * follows the fold state rather than the caller's flag.
     */
    private static final boolean IS_LARGE_PHONE_DEF = "default".equals(
            SystemPropertiesEx.get("ro.build.characteristics", "default"));

    private FoldScreenUtil() {
    }

    /**
     * The reflective lookups run before the permission check, so the initial display mode is read
     * even without permission; only the change listener needs it. Any reflection failure is logged
     * and initialization is still marked done.
     */
    private static void initFoldScreenParams(Context context) {
        try {
            if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_9_1) {
                HwLog.info(TAG, "current emui sdk Version,not support foldScreen");
                isFoldScreenParamsInited = true;
                return;
            }
            Class<?> foldManagerClass = Class.forName("com.huawei.android.fsm.HwFoldScreenManagerEx");
            sFoldManager = foldManagerClass.newInstance();
            sGetDisplayModeMethod = foldManagerClass.getDeclaredMethod("getDisplayMode");
            sCurrentDisplayMode = initCurrenDispalyMode();
            // Returning here skips the flag assignment at the end of the method, so a later
            // initFoldScreenFlag call repeats this setup.
            if (context == null || context.checkSelfPermission(MANAGE_FOLD_SCREEN) != PackageManager.PERMISSION_GRANTED) {
                HwLog.error(TAG, "not have MANAGE_FOLD_SCREEN permission.");
                return;
            }
            HwFoldScreenManagerEx.registerFoldDisplayMode(new HwFoldScreenManagerEx.FoldDisplayModeListener() {
                // new listener when framework screen fold/unfold happened
                @Override
                public void onScreenDisplayModeChange(int displayMode) {
                    HwLog.info(TAG, "onScreenDisplayModeChange from " + sCurrentDisplayMode + " to " + displayMode
                            + ",current observer size " + OBSERVER_ARRAY_LIST.size());
                    // The mode is stored before observers run, so an observer calling
                    // getDisplayMode or isFullDisplay sees the new value; any change event also
                    // marks the device as foldable.
                    sCurrentDisplayMode = displayMode;
                    isFoldScreen = true;
                    // Size is read once, so observers added during the loop are not called for
                    // this event.
                    int size = OBSERVER_ARRAY_LIST.size();
                    for (int i = 0; i < size; i++) {
                        DisplayModeObserver displayModeObserver = OBSERVER_ARRAY_LIST.get(i);
                        displayModeObserver.onDisplayModeChanged(displayMode);
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            HwLog.error(TAG, "HwFoldScreenManagerEx not found " + HwLog.printException(e));
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "getDisplayMode method not found " + HwLog.printException(e));
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, "init IllegalAccessException error : " + HwLog.printException(e));
        } catch (InstantiationException e) {
            HwLog.error(TAG, "init InstantiationException error : " + HwLog.printException(e));
        }
        isFoldScreenParamsInited = true;
    }

    /**
     * Asks the fold manager for the current mode by reflection; a failed invoke is logged and
     * gives 0 (unknown), which isFullDisplay treats as not unfolded.
     */
    private static int initCurrenDispalyMode() {
        int ret = DISPLAY_MODE_UNKNOWN;
        if (sGetDisplayModeMethod != null && sFoldManager != null) {
            try {
                ret = (int) sGetDisplayModeMethod.invoke(sFoldManager);
            } catch (IllegalAccessException e) {
                HwLog.error(TAG, "invoke IllegalAccessException error : " + HwLog.printException(e));
            } catch (InvocationTargetException e) {
                HwLog.error(TAG, "invoke InvocationTargetException error : " + HwLog.printException(e));
            }
            HwLog.info(TAG, "initCurrentDispalyMode result = " + ret);
            return ret;
        }
        HwLog.info(TAG, "sGetDisplayModeMethod or sFoldManager is null");
        return DISPLAY_MODE_UNKNOWN;
    }

    /**
     * 当前点是否是折叠屏幕
     *
     * @return true 表示当前设备是折叠屏
     */

    public static boolean isFoldScreen() {
        // True once the listener has fired or initFoldScreenFlag saw an unfolded-looking screen,
        // or whenever the fold system property is non-empty.
        return isFoldScreen || (!TextUtils.isEmpty(IS_FOLD_SCREEN));
    }

    /**
     * 当前设备是否是TXL折叠屏设备
     *
     * @return true 表示产品名包含TXL
     */
    public static boolean isTetonFoldScreen() {
        // Substring match, so any product name containing "TXL" counts.
        String deviceName = SystemPropertiesEx.get(RO_PRODUCT_NAME, "");
        return !TextUtils.isEmpty(deviceName) && deviceName.contains(DEVICE_TXL_NAME);
    }
    /**
     * 根据设备类型、折叠屏展开状态和PC模式，判断是否按平板处理
     *
     * @return true 表示当前设备按平板处理， false：当前设备不按平板处理
     */
    public static boolean isPadDevice() {
        // On a "default" build that folds and is not on a PC display, the result follows the live
        // mode and is a pad only while the mode is 1. A "default" build that does not fold is
        // never a pad. Other builds, or a PC display, return the value stored by setIsPadDevice.
        if (IS_LARGE_PHONE_DEF && isFoldScreen() && !isInPCModelDef) {
            return isFullDisplay();
        } else if (IS_LARGE_PHONE_DEF && !isInPCModelDef) {
            return false;
        } else {
            return isPadDeviceDef;
        }
    }

    /**
     * Get device size
     *
     * @param context Context
     * @return device inch size
     */
    public static double getDeviceSize(Context context) {
        // While the size is unknown it is computed; with a null context -1 comes back and the next
        // call tries again.
        if (sDeviceSize == DEVICE_SIZE_INITIALIZE) {
            return calculateDeviceSize(context);
        }
        return sDeviceSize;
    }

    /**
     * Check screen is pad device
     *
     * @return true if screen is pad, false otherwise
     */
    public static boolean isPadScreenDevice() {
        // Reads only the cache and never computes it; the threshold is 6.7 inches.
        return sDeviceSize > DEVICE_SIZE_60;
    }

    // 计算终端屏幕尺寸
    private static double calculateDeviceSize(Context context) {
        if (sDeviceSize != DEVICE_SIZE_INITIALIZE) {
            return sDeviceSize;
        }
        if (context == null) {
            return DEVICE_SIZE_INITIALIZE;
        }
        // In PC screen mode the device size is fixed
        if (isInPCScreen(context)) {
            // A PC display gets the fixed size and skips the metrics entirely.
            sDeviceSize = DEVICE_SIZE_80 + DEVICE_SIZE_OFFSET_PC;
            HwLog.info(TAG, "calculateDeviceSize in pc sDeviceSize:" + sDeviceSize);
            return sDeviceSize;
        }
        // If the service is not a WindowManager, sDeviceSize stays -1 and that is returned.
        if (context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            // Each side in inches is pixels divided by that axis's dpi (float division), then
            // Pythagoras. Example: 1080 x 2340 px at 440 dpi gives 2.45 and 5.32 inches, squares
            // 6.02 and 28.28, diagonal about 5.86.
            double x = Math.pow(dm.widthPixels / dm.xdpi, HALF_NUMBER);
            double y = Math.pow(dm.heightPixels / dm.ydpi, HALF_NUMBER);
            sDeviceSize = Math.sqrt(x + y);
        }

        HwLog.info(TAG, "calculateDeviceSize() sDeviceSize:" + sDeviceSize);
        return sDeviceSize;
    }

    /**
     * Set is pad device
     *
     * @param isPadDevice pad device
     * @param context Context
     */
    public static void setIsPadDevice(boolean isPadDevice, Context context) {
        // A null context keeps the previous PC-mode snapshot.
        if (context != null) {
            isInPCModelDef = isInPCScreen(context);
        }
        // The TV check comes first, so a TV is never stored as a pad whatever flag is passed.
        if (DeviceStrategyImpl.getInstance().isTvDevice(context)) {
            isPadDeviceDef = false;
            return;
        }
        // Same branching as isPadDevice. The caller's value is stored only for non-default builds
        // or on a PC display; otherwise the fold state at this moment is stored.
        if (IS_LARGE_PHONE_DEF && isFoldScreen() && !isInPCModelDef) {
            isPadDeviceDef = isFullDisplay();
        } else if (IS_LARGE_PHONE_DEF && !isInPCModelDef) {
            isPadDeviceDef = false;
        } else {
            isPadDeviceDef = isPadDevice;
        }
    }

    /**
     * 注册监听折叠屏变化广播
     * 初始化是否为折叠屏标记
     *
     * @param context 上下文
     */
    public static void initFoldScreenFlag(Context context) {
        // Setup runs once, but the foldable flag is recomputed from the current metrics on every
        // call.
        if (!isFoldScreenParamsInited) {
            initFoldScreenParams(context);
        }
        // Overwrites isFoldScreen, so a true set earlier by the listener becomes false if the
        // screen now looks folded.
        isFoldScreen = isFoldScreenPhone(context) == FOLD_SCREEN_PHONE;
    }

    /**
     * 获取DisplayMode
     *
     * @return 当前显示模式
     */
    public static int getDisplayMode() {
        return sCurrentDisplayMode;
    }

    /**
     * 是否展开
     *
     * @return 是否展开
     */
    public static boolean isFullDisplay() {
        // Before initialization, or after an unknown result, the mode is 0 and this is false.
        return getDisplayMode() == DISPLAY_MODE_FULL;
    }

    /**
     * 通过分辨率信息判断是否展开状态
     *
     * @param context 上下文
     * @return 1:是展开          0:不是展开
     */
    private static int isFoldScreenPhone(Context context) {
        // Returns 1 only when the long/short ratio is between 1.0 and 1.33 and the width is at
        // least 553 dp. Example: 2200 x 2480 px at density 2.75 gives ratio 1.127, which passes,
        // and width 2200 / 2.75 + 0.5 = 800.5 dp, which also passes. A 1080 x 2340 screen has
        // ratio 2.17 and fails the first check.
        if (context == null) {
            HwLog.warn(TAG, "check FoldScreenPhone, but context is null");
            return NORMAL_SCREEN_PHONE;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_9_1) {
            HwLog.info(TAG, "current emui sdk Version,not support foldScreen");
            return NORMAL_SCREEN_PHONE;
        }
        // 屏幕宽高比调整
        double aspectRatio = getScreenAspectRatio(context);
        // 如果是展开状态 aspectRatio在 1:1~4:3之间
        if (aspectRatio > FOLD_SCREEN_MAX_ASPECT_RATIO || aspectRatio < FOLD_SCREEN_MIN_ASPECT_RATIO) {
            HwLog.info(TAG, "aspectRatio is error aspectRatio = " + aspectRatio);
            return NORMAL_SCREEN_PHONE;
        }
        // 如果屏幕宽度小于553dp则认为不是展开状态
        float screenWidth = getScreenWidthDp(context);
        if (screenWidth < FOLD_SCREEN_MIN_WIDTH) {
            HwLog.info(TAG, "screenWidth is error screenWidth = " + screenWidth);
            return NORMAL_SCREEN_PHONE;
        }
        HwLog.info(TAG, "current screen is foldable");
        return FOLD_SCREEN_PHONE;
    }

    /* 获取屏幕长边与短边之比 */
    private static double getScreenAspectRatio(Context context) {
        // Uses getMetrics, the app-visible area, not the real metrics used by calculateDeviceSize.
        // The swap keeps the ratio at or above 1 in either orientation. Without a WindowManager it
        // returns 0, which fails the minimum-ratio check.
        Object windowManagerService = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManagerService instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) windowManagerService;
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            //  屏幕宽高比调整
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            if (height > width) {
                int q = height;
                height = width;
                width = q;
            }
            return ((double) width / height);
        }
        return 0;
    }

    /* 获取dp单位宽度 设备宽度单位  dpi/px */
    private static float getScreenWidthDp(Context context) {
        // Uses the current horizontal pixel count, so the value changes with rotation. The 0.5 is
        // added without rounding. A 0 result without a WindowManager fails the 553 check.
        Object windowManagerService = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManagerService instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) windowManagerService;
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            float density = context.getResources().getDisplayMetrics().density;
            return (dm.widthPixels / density) + HALF_VALUE;
        }
        return 0;
    }

    /**
     * is in MultiWindow or Split
     *
     * @param context Context
     * @return true if in multiwindow or split, false otherwise
     */
    public static boolean isInMultiWindowOrSplit(Context context) {
        // Only an Activity can be checked; any other context reports false.
        if (context instanceof Activity) {
            return isInMultiWindowOrSplit((Activity) context);
        }
        return false;
    }

    /**
     * 当前activity是否在多窗口模式
     *
     * @param activity 当前页面
     * @return true 标识正在多窗口展示
     */
    public static boolean isInMultiWindow(Activity activity) {
        if (activity == null) {
            return false;
        }
        return getActivityWindowMode(activity) == HW_MULTI_WINDOWING_MODE_FREEDOM;
    }

    /**
     * Loads ActivityManagerEx and makes a fresh instance on each call, then invokes
     * getActivityWindowMode(Activity). A non-Integer result or any caught reflection exception
     * gives 0, which never equals 102.
     */
    private static int getActivityWindowMode(Activity activity) {
        int result = 0;
        try {
            sActivityManagerClass = Class.forName(ACTIVITY_MANGER_EX_CLASS_NAME);
            sActivityManagerObj = sActivityManagerClass.newInstance();
            if (sActivityManagerClass == null || sActivityManagerObj == null) {
                return result;
            }
            final Class<?>[] paramTypes = {Activity.class};
            Method getActivityWindowModeFun = sActivityManagerClass
                    .getDeclaredMethod(ACTIVITY_MANGER_EX_METHOD_NAME,
                            paramTypes);
            Object ret = getActivityWindowModeFun.invoke(sActivityManagerObj, activity);
            if (ret instanceof Integer) {
                result = (int) ret;
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getActivityWindowMode NoSuchMethodException " + HwLog.printException(e));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getActivityWindowMode ClassNotFoundException " + HwLog.printException(e));
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getActivityWindowMode IllegalAccessException "
                    + HwLog.printException(e));
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getActivityWindowMode InvocationTargetException "
                    + HwLog.printException(e));
        } catch (InstantiationException e) {
            Log.e(TAG, "getActivityWindowMode " + HwLog.printException(e));
        }
        return result;
    }

    /**
     * is in MultiWindow or Split
     *
     * @param activity Activity
     * @return true if in MultiWindow or Split, false otherwise
     */
    public static boolean isInMultiWindowOrSplit(Activity activity) {
        if (activity == null) {
            return false;
        }
        // A multi-window activity on a PC display is not counted as split.
        return activity.isInMultiWindowMode() && !isInPCScreen(activity);
    }

    /**
     * the device is in MobileDex Screen or PC Screen
     * @param context context
     * @return true if the device is in MobileDex Screen or PC Screen
     */
    public static boolean isInPCScreen(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.WINDOW_SERVICE);
        if (!(service instanceof WindowManager)) {
            return false;
        }
        WindowManager manger = (WindowManager) service;
        Display display = manger.getDefaultDisplay();
        // True only when the default display's id is neither Display.DEFAULT_DISPLAY (0) nor -1,
        // meaning the app is shown on a secondary display.
        return display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY && display.getDisplayId() != -1;
    }

    /**
     * 观察对象：DisplayMode改变,进行观察者模式处理
     */
    public interface DisplayModeObserver {
        /**
         * 当DisplayMode改变
         *
         * @param displayMode 改变后的DisplayMode
         */
        void onDisplayModeChanged(int displayMode);
    }

    /**
     * 在窗口加载完后调用方法，考虑边界、圆角场景
     *
     * @param window 要调整的窗口
     */
    public static void setCurvedScreenWindowFlags(Window window) {
        if (window == null) {
            HwLog.error(TAG, "setCurvedScreenWindowFlags window is null");
            return;
        }
        // Both extension calls receive this same attributes object; side mode 1 is passed as
        // given.
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(params);
        WindowManagerEx.LayoutParamsEx layoutParams = new WindowManagerEx.LayoutParamsEx(params);
        layoutParams.setDisplaySideMode(1);
    }

}
