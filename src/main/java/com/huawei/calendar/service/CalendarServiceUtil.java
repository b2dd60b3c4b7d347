package com.huawei.calendar.service;

import com.android.calendar.util.DisplayModeUtils;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * tool class of calendar service
 */
public class CalendarServiceUtil {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CalendarServiceUtil() {
    }

    /**
     * Adapting different display mode
     *
     * @param px The value in pixels
     * @return A adapted assigned value
     */
    public static int adaptingDisplayMode(int px) {
        return px * DisplayModeUtils.DEFAULT_DPI
                / SystemPropertiesEx.getInt("persist.sys.dpi", DisplayModeUtils.DEFAULT_DPI);
    }
}
