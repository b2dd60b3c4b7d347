package com.android.calendar.util;

import android.content.Context;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Picks one of four resource ids based on where the user-set density falls within the persist_dpi
 * array.
 */
public class DisplayModeUtils {
    // The device lcd density.
    public static final int DEV_DPI;
    /**
     * The real display dpi.
     */
    public static final int REAL_DPI;
    /**
     * The default density.
     */
    public static final int DEFAULT_DPI;
    public static final String DEFAULT_LCD_DENSITY = "ro.sf.real_lcd_density";
    public static final String PERSIST_DENSITY = "persist.sys.dpi";
    public static final String RO_DENSITY = "ro.sf.lcd_density";

    // The index adjust from dpi to dpiarray.
    private static final int DPI_INDEX_ADJUST = 2;

    // the invalid index
    private static final int INVALID_DPI_INDEX = -1;

    // the support display modes
    private enum DisplayMode {
        NORMAL, SMALL, MEDIUM, LARGE
    };

    private static DisplayMode sMode = null;

    static {
        // Without the property class, the device density is 160 and the real density equals it, so
        // getDisplayMode returns NORMAL.
        DEV_DPI = Utils.isExistClass("com.huawei.android.os.SystemPropertiesEx")
                ? SystemPropertiesEx.getInt(RO_DENSITY, 160) : 160;
        REAL_DPI = Utils.isExistClass("com.huawei.android.os.SystemPropertiesEx")
                ? SystemPropertiesEx.getInt(PERSIST_DENSITY, DEV_DPI) : DEV_DPI;
        // The fallback order is the real lcd density, then ro.sf.lcd_density, then REAL_DPI.
        DEFAULT_DPI = Utils.isExistClass("com.huawei.android.os.SystemPropertiesEx")
                ? SystemPropertiesEx.getInt(DEFAULT_LCD_DENSITY,
                SystemPropertiesEx.getInt(RO_DENSITY, REAL_DPI)) : REAL_DPI;
    }

    private DisplayModeUtils() {
    }

    /**
     * Retrun the corresponding DisplayMode.
     *
     * @param context
     *            the given Context.
     * @return DisplayMode the corresponding DisplayMode.
     */
    private static DisplayMode getDisplayMode(Context context) {
        // Equal densities mean the user has not changed display size, so NORMAL is returned
        // without reading resources.
        if (context == null || DEV_DPI == REAL_DPI) {
            return DisplayMode.NORMAL;
        }

        int index = -1;
        int[] dpiValues = context.getResources().getIntArray(R.array.persist_dpi);
        // The array is treated as ascending. Values at or below the first entry give index 0, and
        // values at or above the last give the last index. Values in between must match an entry
        // exactly, or the result is NORMAL.
        if (dpiValues.length > 0) {
            if (dpiValues[0] >= REAL_DPI) {
                index = 0;
            } else if (dpiValues[dpiValues.length - 1] <= REAL_DPI) {
                index = dpiValues.length - 1;
            } else {
                index = getDpiIndex(dpiValues);
            }
        }

        if (index < 0) {
            return DisplayMode.NORMAL;
        }
        DisplayMode[] displays = DisplayMode.values();
        // Index i maps to values()[i + 1], which skips NORMAL. Larger indexes clamp to LARGE. For
        // example, with five entries, index 4 becomes 2 and yields LARGE.
        if (index >= displays.length - 1) {
            index = displays.length - 2;
        }
        return displays[index + 1];
    }

    /**
     * Only interior entries are scanned, because the caller already handled both ends.
     */
    private static int getDpiIndex(int[] dpiValues) {
        for (int i = 1; i < dpiValues.length - 1; i++) {
            if (dpiValues[i] == REAL_DPI) {
                return i;
            }
        }

        return INVALID_DPI_INDEX;
    }

    /**
     * Return the corresponding resource id according to the display mode.
     *
     * @param context
     *            the given context
     * @param defId
     *            the default resID , that is REAL_DPI of the resource
     * @param smallId
     *            the small DISPLAY_MODE id
     * @param mediumId
     *            the medium DISPLAY_MODE id
     * @param largeId
     *            the large DISPLAY_MODE id
     * @return int the corresponding resource id about the real DPI
     */
    public static int getResId(Context context, int defId, int smallId, int mediumId, int largeId) {
        int resId = defId;
        if (defId <= 0) {
            Log.error("DisplayModeUtils", "getResId : the default resid must be > 0.");
        }

        // The mode is computed once and cached for the process. Later density changes and later
        // contexts are ignored.
        if (sMode == null) {
            sMode = getDisplayMode(context);
        }

        switch (sMode) {
        case SMALL:
            // A non-positive id for the active mode falls back to defId.
            resId = smallId > 0 ? smallId : defId;
            break;
        case MEDIUM:
            resId = mediumId > 0 ? mediumId : defId;
            break;
        case LARGE:
            resId = largeId > 0 ? largeId : defId;
            break;
        default:
            resId = defId;
            break;
        }

        return resId;
    }
}
