/*
 * Picks one of four drawable resources by comparing the device's built-in screen density with the
 * density currently set in system properties. The mode is NORMAL when the two densities are equal,
 * when no context is given or when no match is found. Otherwise the current density's position in
 * a resource array of densities selects SMALL, MEDIUM or LARGE. The mode is worked out on the
 * first getResId call and kept from then on.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendarsubscription.R;

public class DisplayModeUtils {
    public static final String RO_DENSITY = "ro.sf.lcd_density";

    public static final String PERSIST_DENSITY = "persist.sys.dpi";

    /**
     * Both densities fall back to 160 when the SystemPropertiesEx class is absent, and REAL_DPI
     * falls back to DEV_DPI when its property is unset, so in those cases the two match and the
     * mode is NORMAL.
     */
    public static final int DEV_DPI = Utils.isExistClass("com.huawei.android.os.SystemPropertiesEx")
            ? SystemPropertiesEx.getInt(RO_DENSITY, 160) : 160;

    public static final int REAL_DPI = Utils.isExistClass("com.huawei.android.os.SystemPropertiesEx")
            ? SystemPropertiesEx.getInt(PERSIST_DENSITY, DEV_DPI) : DEV_DPI;

    private static final int INVALID_DPI_INDEX = -1;
    private static final int DPI_INDEX_ADJUST = 2;
    private static final String TAG = "DisplayModeUtils";
    private static DisplayMode sMode = null;

    private DisplayModeUtils() {
    }

    /**
     * Get current display mode.
     *
     * @param context context
     * @return DisplayMode
     */
    private static DisplayMode getDisplayMode(Context context) {
        if (context == null || DEV_DPI == REAL_DPI) {
            return DisplayMode.NORMAL;
        }

        int curDpiIndex = INVALID_DPI_INDEX;
        int[] dpiArray = context.getResources().getIntArray(R.array.persist_dpi);
        // A density at or below the first entry maps to position 0, and one at or above the last
        // entry maps to the final position; only values in between need an exact match.
        if (dpiArray.length > 0) {
            if (dpiArray[0] >= REAL_DPI) {
                curDpiIndex = 0;
            } else if (dpiArray[dpiArray.length - 1] <= REAL_DPI) {
                curDpiIndex = dpiArray.length - 1;
            } else {
                curDpiIndex = getDpiIndex(dpiArray);
            }
        }

        if (curDpiIndex < 0) {
            return DisplayMode.NORMAL;
        } else {
            DisplayMode[] displayModes = DisplayMode.values();
            // Positions are shifted by one to skip NORMAL and capped at LARGE: position 0 gives
            // SMALL, 1 gives MEDIUM, and 2 or more gives LARGE, since 4 - 2 + 1 = 3.
            int index = (curDpiIndex >= displayModes.length - 1) ? (displayModes.length - DPI_INDEX_ADJUST) : curDpiIndex;
            return displayModes[index + 1];
        }
    }

    private static int getDpiIndex(int[] dpiArray) {
        int index = 1;
        // Only the interior entries are scanned, because the caller has already handled the first
        // and last entries.
        while (index < dpiArray.length - 1) {
            if (dpiArray[index] == REAL_DPI) {
                return index;
            }
            index++;
        }
        return INVALID_DPI_INDEX;
    }

    /**
     * Get display resource according to display mode.
     *
     * @param context          context
     * @param defaultDrawable  default mode drawable
     * @param smallDrawable    small mode drawable
     * @param mediumDrawable   medium mode drawable
     * @param largeDrawable    large mode drawable
     * @return drawable
     */
    public static int getResId(Context context, int defaultDrawable, int smallDrawable, int mediumDrawable,
                               int largeDrawable) {

        if (defaultDrawable <= 0) {
            HwLog.error(TAG, "getResId : the default resid must be > 0.");
        }

        if (sMode == null) {
            sMode = getDisplayMode(context);
        }

        // If the id for the chosen mode is zero or negative, the default drawable is returned
        // instead.
        switch (sMode) {
            case SMALL:
                return smallDrawable > 0 ? smallDrawable : defaultDrawable;
            case MEDIUM:
                return mediumDrawable > 0 ? mediumDrawable : defaultDrawable;
            case LARGE:
                return largeDrawable > 0 ? largeDrawable : defaultDrawable;
            default:
                return defaultDrawable;
        }
    }

    public static boolean isSystemModeNight(Context context) {
        return (Configuration.UI_MODE_NIGHT_YES == (
            context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK));
    }

    enum DisplayMode {
        NORMAL,

        SMALL,

        MEDIUM,

        LARGE
    }
}
