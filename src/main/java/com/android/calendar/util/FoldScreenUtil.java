/*
 * Decides whether the device is a fold-screen phone and tracks its current fold display mode in
 * static state shared by all callers. initFoldScreenFlag is the entry point. The first time it
 * runs, initFoldScreenParams reads the starting mode through reflection on HwFoldScreenManagerEx
 * and, if the permission is held, registers a listener. It then sets sIsFoldScreen from screen
 * geometry. The listener keeps sCurrentDisplayMode up to date and passes each change to the
 * DisplayModeObserver instances in sDisplayModeObservers. Until initialization, getDisplayMode
 * reports DISPLAY_MODE_UNKNOWN, and isFoldScreen still answers true whenever the hw_fold_disp
 * system property is non-empty.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.calendar.Log;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 折叠屏终端配套工具类
 *
 */
public class FoldScreenUtil {
    public static final int DISPLAY_MODE_FULL = 1;
    public static final int DISPLAY_MODE_MAIN = 2;
    public static final int DISPLAY_MODE_UNKNOWN = 0;
    private final static String TAG = "foldScreen";
    /**
     * Read once when the class loads; any non-empty value makes isFoldScreen return true whatever
     * the geometry check found.
     */
    private final static String IS_FOLD_SCREEN = SystemPropertiesEx.get("ro.config.hw_fold_disp", "");
    /**
     * A soft limit only: it sizes the list and triggers a warning, but registration never refuses
     * an observer.
     */
    private static final int MAX_COUNT_OF_OBSERVER = 10;

    /**
     * Starts at 0, the same value as DISPLAY_MODE_UNKNOWN, and changes only through the initial
     * reflective read or the mode-change listener.
     */
    private static int sCurrentDisplayMode = 0;
    private static boolean sIsFoldScreen = false;

    private static Method sGetDisplayModeMethod;
    private static Object sFoldManager;
    private static ArrayList<DisplayModeObserver> sDisplayModeObservers
            = new ArrayList<>(MAX_COUNT_OF_OBSERVER);
    /**
     * Volatile so a thread reading it sees the true written at the end of initFoldScreenParams;
     * once true, initFoldScreenFlag skips initialization.
     */
    private static volatile boolean sIsFoldScreenParamsInited = false;
    /**
     * The minimum width of the fold screen, unit dp
     */
    private static final int FOLD_SCREEN_MIN_WIDTH = 553;

    /**
     * The minimum aspect ratio of the fold screen
     */
    private static final double FOLD_SCREEN_MIN_ASPECT_RATIO = 1.0;

    /**
     * The maximum aspect ratio of the folding screen
     */
    private static final double FOLD_SCREEN_MAX_ASPECT_RATIO = 1.33;

    /**
     * EMUI_9.1
     */
    private static final int EMUI_9_1 = 19;
    /**
     * Added to the dp width before the minimum-width test, so a width just under 553 dp can still
     * pass (see getScreenWidthDp).
     */
    private static final float HALF_VALUE = 0.5f;

    /**
     * 非折叠屏手机
     */
    public static final int NORMAL_SCREEN_PHONE = 0;
    /**
     * 折叠屏手机
     */
    public static final int FOLD_SCREEN_PHONE = 1;

    private FoldScreenUtil() {
    }

    /**
     * 初始化折叠屏相关参数,该方法只能在初始化页面使用,子页面需要调用isFoldScreen方法才是正确的值
     *
     * @param context 上下文对象
     */
    private static void initFoldScreenParams(Context context) {
        try {
            // On an SDK level below EMUI_9_1 (19), the flag is marked initialized so later calls
            // don't retry, and the mode stays unknown.
            if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_9_1) {
                Log.info(TAG, "current emui sdk Version,not support foldScreen");
                sIsFoldScreenParamsInited = true;
                return;
            }
            Class<?> foldScreenManagerExcClass = Class.forName(
                    "com.huawei.android.fsm.HwFoldScreenManagerEx");
            // 初始化必要的静态变量
            sFoldManager = foldScreenManagerExcClass.newInstance();
            // Both reflective fields must be set before initCurrenDispalyMode runs; if either is
            // null, that method returns DISPLAY_MODE_UNKNOWN.
            sGetDisplayModeMethod = foldScreenManagerExcClass.getDeclaredMethod(
                    "getDisplayMode");
            // Reads the mode once up front, because the listener only reports later changes.
            sCurrentDisplayMode = initCurrenDispalyMode();

            // A null context falls into the permission-missing branch, so no listener is
            // registered.
            if (context != null
                    && context.checkSelfPermission("com.huawei.permission.MANAGE_FOLD_SCREEN")
                    == PackageManager.PERMISSION_GRANTED) {

                HwFoldScreenManagerEx.registerFoldDisplayMode(
                        new HwFoldScreenManagerEx.FoldDisplayModeListener() {
                            @Override
                            public void onScreenDisplayModeChange(int displayMode) {
                                Log.info(TAG, "onScreenDisplayModeChange from " + sCurrentDisplayMode
                                        + " to " + displayMode
                                        + ",current observer size " + sDisplayModeObservers.size());
                                // The mode is stored before observers are called, so an observer
                                // that calls getDisplayMode inside its callback sees the new
                                // value. Any callback also sets the fold flag to true.
                                sCurrentDisplayMode = displayMode;
                                sIsFoldScreen = true;

                                // Observers are called in the order they were registered.
                                int observerCount = sDisplayModeObservers.size();
                                for (int i = 0; i < observerCount; i++) {
                                    DisplayModeObserver observer = sDisplayModeObservers.get(i);
                                    observer.onDisplayModeChanged(sCurrentDisplayMode);
                                }
                            }
                        });
            } else {
                Log.error(TAG, "not have MANAGE_FOLD_SCREEN permission.");
                // without the permission the params stay uninitialized so a later call retries
                return;
            }
        } catch (ClassNotFoundException e) {
            // After any reflection failure, execution falls through to mark the params
            // initialized, so the failure is not retried and the mode keeps its last value.
            Log.error(TAG, "HwFoldScreenManagerEx not found");
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "getDisplayMode method not found");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "init class<?> error : IllegalAccessException");
        } catch (InstantiationException e) {
            Log.error(TAG, "init class<?> error : InstantiationException");
        }
        sIsFoldScreenParamsInited = true;
    }


    /**
     * whether fold screen phone. 该方法可以在任意onCreate方法中表示当前屏幕尺寸的正确性
     *
     * @return true为折叠屏
     */
    public static boolean isFoldScreen() {
        // True if either the geometry-based flag or the system property says the device folds.
        return sIsFoldScreen || !TextUtils.isEmpty(IS_FOLD_SCREEN);
    }

    /**
     * 在应用调查的主页面上使用如下方法,以初始化屏幕宽高等参数
     *
     * @param context 上下文对象
     */
    public static void initFoldScreenFlag(Context context) {
        if (!sIsFoldScreenParamsInited) {
            initFoldScreenParams(context);
        }
        // Recomputed from the current geometry on every call, so it can reset to false a flag that
        // the mode listener set to true.
        sIsFoldScreen = isFoldScreenPhone(context) == FOLD_SCREEN_PHONE;
    }

    /**
     * 获取折叠屏当前displayMode
     *
     * @return displayMode
     */
    public static int getDisplayMode() {
        return sCurrentDisplayMode;
    }


    /**
     * 初始化当前展示形态,当注册监听前使用该方法
     *
     * @return 当前displayMode
     */
    private static int initCurrenDispalyMode() {
        if (sGetDisplayModeMethod != null && sFoldManager != null) {
            int result = 0;
            try {
                // The reflective call returns a boxed Integer, which the cast unboxes. If the
                // invoke fails, the result stays 0, which reports as DISPLAY_MODE_UNKNOWN.
                result = (int) sGetDisplayModeMethod.invoke(sFoldManager);
            } catch (IllegalAccessException e) {
                Log.error(TAG, "invoke error : IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.error(TAG, "invoke error : InvocationTargetException");
            }
            Log.info(TAG, "initCurrentDispalyMode result = " + result);
            return result;
        } else {
            Log.info(TAG, "sGetDisplayModeMethod or sFoldManager is null");
        }
        return DISPLAY_MODE_UNKNOWN;
    }

    public static boolean isFullDisplay() {
        // False while the mode is still unknown (0) or main (2).
        return getDisplayMode() == DISPLAY_MODE_FULL;
    }

    /**
     * 判断当前手机是否为折叠屏
     *
     * @param context 上下文对象
     * @return 手机是否为折叠屏
     */
    private static int isFoldScreenPhone(Context context) {
        if (context == null) {
            Log.warning(TAG, "check FoldScreenPhone, but context is null");
            return NORMAL_SCREEN_PHONE;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_9_1) {
            Log.info(TAG, "current emui sdk Version,not support foldScreen");
            return NORMAL_SCREEN_PHONE;
        }
        double aspectRatio = getScreenAspectRatio(context);
        // The ratio must lie between 1.0 and 1.33. Example: a 2200x2480 px screen gives 2480/2200
        // ≈ 1.13, which passes, while a 1080x2340 px phone gives about 2.17 and counts as a normal
        // screen.
        if (aspectRatio > FOLD_SCREEN_MAX_ASPECT_RATIO
                || aspectRatio < FOLD_SCREEN_MIN_ASPECT_RATIO) {
            Log.info(TAG, "aspectRatio is error aspectRatio = " + aspectRatio);
            return NORMAL_SCREEN_PHONE;
        }
        float screenWidth = getScreenWidthDp(context);
        // The screen must also be at least 553 dp wide, so a small, nearly square display is not
        // treated as a fold screen.
        if (screenWidth < FOLD_SCREEN_MIN_WIDTH) {
            Log.info(TAG, "screenWidth is error screenWidth = " + screenWidth);
            return NORMAL_SCREEN_PHONE;
        }
        Log.info(TAG, "current screen is foldable");
        return FOLD_SCREEN_PHONE;
    }

    /**
     * 获取当前屏幕的宽长比
     *
     * @param context 上下文对象
     * @return 宽长比
     */
    private static double getScreenAspectRatio(Context context) {
        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        if (systemService instanceof WindowManager) {
            final WindowManager wm = (WindowManager) systemService;
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            double aspectRatio = 0;
            // The long side is always divided by the short side, so the result does not depend on
            // orientation and is at least 1 for a non-empty display.
            if (metrics.heightPixels > metrics.widthPixels) {
                aspectRatio = ((double) metrics.heightPixels) / metrics.widthPixels;
            } else {
                aspectRatio = ((double) metrics.widthPixels) / metrics.heightPixels;
            }
            return aspectRatio;
        }
        // With no WindowManager the ratio is 0, which is below the minimum and leads to
        // NORMAL_SCREEN_PHONE.
        return 0;
    }

    /**
     * 获取当前屏幕宽度
     *
     * @param context 上下文对象
     * @return 宽度（dp）
     */
    private static float getScreenWidthDp(Context context) {
        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        if (systemService instanceof WindowManager) {
            final WindowManager wm = (WindowManager) systemService;
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            float density = context.getResources().getDisplayMetrics().density;
            // Example: 1658 px at density 3.0 gives 552.67 + 0.5 = 553.17, which meets the 553 dp
            // minimum; without the half it would fail.
            return metrics.widthPixels / density + HALF_VALUE;
        }
        return 0;
    }

    /**
     * register DisplayModeObserver.
     *
     * @param observer DisplayModeObserver
     */
    public static void registerDisplayModeObserver(DisplayModeObserver observer) {
        if (observer == null) {
            Log.warning(TAG, "register DisplayModeObserver, but observer is null");
            return;
        }
        // Warns only when more than 10 observers are already registered; the add below still
        // happens, and duplicates are not checked.
        if (sDisplayModeObservers.size() > MAX_COUNT_OF_OBSERVER) {
            Log.warning(TAG, "register DisplayModeObserver to much,count = "
                    + sDisplayModeObservers.size());
        }
        sDisplayModeObservers.add(observer);
    }

    /**
     * unregister DisplayModeObserver.
     *
     * @param observer DisplayModeObserver
     */
    public static void unregisterDisplayModeObserver(DisplayModeObserver observer) {
        if (observer == null) {
            Log.warning(TAG, "unregister DisplayModeObserver, but observer is null");
            return;
        }
        // ArrayList.remove(Object) removes only the first equal entry, so an observer registered
        // twice needs two calls to unregister.
        sDisplayModeObservers.remove(observer);
    }

    /**
     * Callback for fold changes. It runs from the registered fold listener with the new mode value
     * (for example DISPLAY_MODE_FULL or DISPLAY_MODE_MAIN).
     */
    public interface DisplayModeObserver {
        /**
         * 折叠屏监听接口,折叠展开的回调接口
         *
         * @param displayMode 当前displayMode
         */
        void onDisplayModeChanged(int displayMode);
    }
}
