package com.android.calendar.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.huawei.android.app.HwMultiWindowEx;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Caches the physical screen diagonal, in inches, in sDeviceSize for the whole process. It is
 * computed at most once, and the size predicates below read the cache without computing it.
 */
public class ScreenUtils {
    public static final double DEVICE_SIZE_55 = 5.5d;

    /**
     * The threshold is 6.7 inches. It is compared strictly (>) everywhere except
     * isSupportFullScreen, which uses >=.
     */
    public static final double DEVICE_SIZE_67 = 6.7d;

    public static final double DEVICE_SIZE_80 = 8.0d;

    private static final double DEVICE_SIZE_OFFSET_PC = 2.0d;

    private static final int DEVICE_SIZE_INITIALIZE = -1;

    private static final int LAND_PADDING_OF_WINDOW_WIDTH = 12;

    private static final String TAG = "ScreenUtils";

    private static final int HALF_NUMBER = 2;

    /**
     * DEVICE_SIZE_INITIALIZE (-1) means "not computed yet". Until getDeviceSize succeeds, -1 is
     * below every threshold, so the predicates return false (isPadScreenDevice can still be true
     * through sIsPadDevice).
     */
    private static double sDeviceSize = DEVICE_SIZE_INITIALIZE;

    /**
     * Is it a PAD screen device, true:Pad device, false:Other device
     * huawei custom product configuration  ro.build.characteristics
     */
    private static boolean sIsPadDevice = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", "default"));

    private ScreenUtils() {

    }

    /**
     * Once a value is cached it is always returned. A null context leaves the cache at -1, so a
     * later call with a context computes it.
     */
    private static double calculateDeviceSize(Context context) {
        if (sDeviceSize != DEVICE_SIZE_INITIALIZE) {
            return sDeviceSize;
        }

        if (context == null) {
            return sDeviceSize;
        }

        // A PC screen counts as 10.0 inches (8.0 + 2.0). That is above every threshold, so it
        // behaves like the largest pad.
        if (CalendarApplication.isInPCScreen(context)) {
            sDeviceSize = DEVICE_SIZE_80 + DEVICE_SIZE_OFFSET_PC;
            Log.info(TAG, "calculateDeviceSize in pc sDeviceSize:" + sDeviceSize);
            return sDeviceSize;
        }

        WindowManager windowManager = context.getSystemService(WindowManager.class);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics gets the real device resolution
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // Pixels divided by dpi give inches per side, and the diagonal follows by Pythagoras. For
        // example, 1080x2340 px at 400 dpi gives 2.7 and 5.85 inches, so sqrt(7.29 + 34.22) ≈
        // 6.44.
        sDeviceSize = Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, HALF_NUMBER)
                + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, HALF_NUMBER));
        Log.info(TAG, "calculateDeviceSize()" + " sDeviceSize:" + sDeviceSize);
        return sDeviceSize;
    }

    /**
     * get current device size
     * @param context return device scaled inches
     * @return sDeviceSize
     */
    public static double getDeviceSize(Context context) {
        if (sDeviceSize == DEVICE_SIZE_INITIALIZE) {
            // calculateDeviceSize has assigned value to sDeviceSize, just return
            return calculateDeviceSize(context);
        }
        return sDeviceSize;
    }

    /**
     * 判断此设备实际物理尺寸是否支持全屏幕显示
     * @param curView 当前视图模式
     * @return true代表当前屏幕尺寸支持全屏幕显示，
     */
    public static boolean isSupportFullScreen(int curView) {
        // Only view mode 4 qualifies, and only at 6.7 inches or more.
        if (curView != 4) {
            return false;
        }
        if (sDeviceSize >= DEVICE_SIZE_67) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前屏幕是否Pad屏幕
     * @return 如果是Pad屏幕返回true. 其他返回false
     */
    public static boolean isPadScreenDevice() {
        // True for devices whose build characteristics report "tablet", even before the size is
        // computed.
        return sDeviceSize > DEVICE_SIZE_67 || sIsPadDevice;
    }

    /**
     * 是否支持分栏
     */
    public static boolean isSupportColumn(int curView, boolean isLandscape, boolean isVertical) {
        if (curView != 1 && curView != 2) {
            return false;
        }
        // The checks run in order: multi-window wins over fold state, and fold state wins over
        // orientation and size. Pad PC screens skip the multi-window check.
        if (HwMultiWindowEx.isInMultiWindowMode() && !CalendarApplication.isPadPCScreen()) {
            // do not show side by side when mini multi-window
            return false;
        }
        if (FoldScreenUtil.isFoldScreen()) {
            // fold screen shows side by side only when fully unfolded
            return (FoldScreenUtil.isFullDisplay());
        }
        if (!isVertical) {
            return false;
        }
        // Landscape needs more than 8.0 inches; portrait needs more than 6.7.
        return isLandscape ? (sDeviceSize > DEVICE_SIZE_80) : (sDeviceSize > DEVICE_SIZE_67);
    }

    /**
     * to calculate id current views is side by side view,
     * in pad device, day view is also side by side view
     */
    public static boolean currentViewIsColumn(int curView, boolean isLandscape, boolean isVertical) {
        if (curView == 1 || curView == 2) {
            // Unlike isSupportColumn, multi-window returns false here even on a pad PC screen.
            if (HwMultiWindowEx.isInMultiWindowMode()) {
                // do not show side by side when mini multi-window
                return false;
            }
            if (FoldScreenUtil.isFoldScreen()) {
                // fold screen shows side by side only when fully unfolded
                return (FoldScreenUtil.isFullDisplay());
            }
            if (!isVertical) {
                return false;
            }
            return isLandscape ? (sDeviceSize > DEVICE_SIZE_80) : (sDeviceSize > DEVICE_SIZE_67);
        } else if (curView == 4) {
            // View 4 counts as a column only in portrait and vertical, with a size strictly
            // between 6.7 and 8.0 inches.
            return !isLandscape && sDeviceSize > DEVICE_SIZE_67 && sDeviceSize < DEVICE_SIZE_80 && isVertical;
        }
        return false;
    }

    public static Point getScreenSize(Context context) {
        if (context == null) {
            Log.error(TAG, "getScreenSize the context is null");
            return new Point();
        }
        Display display;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static int getLandScreenWidthPadding(Context context) {
        int width = 0;
        if (context == null) {
            Log.error(TAG, "getLandScreenWidthPadding context is null");
            return width;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            // Landscape padding is one twelfth of the display width, for example 2400 px gives
            // 200. It stays 0 when the context or display is missing.
            width = wm.getDefaultDisplay().getWidth() / LAND_PADDING_OF_WINDOW_WIDTH;
        }
        return width;
    }
}
