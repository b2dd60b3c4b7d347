package com.android.calendar.widget;

import com.android.calendar.mycalendar.Utils;

/**
 * Size modes of the agenda widget.
 */
public class HwWidgetEventItem {
    private HwWidgetEventItem() {
    }

    /**
     * The widget's mode from its width: narrower than the small-mode share of the screen is the
     * small mode, which shows the weekday under the date, else the middle mode.
     *
     * @param widthPercent the widget's width as a share of the screen's width, or of its height
     *         in landscape
     * @param isLandscape whether the screen is in landscape
     * @return {@link Utils#MIN_WIDGET_MODE} or {@link Utils#MID_WIDGET_MODE}
     */
    public static int getCurrentWidgetMode(float widthPercent, boolean isLandscape) {
        return Utils.isWidthSmallMode(widthPercent) ? Utils.MIN_WIDGET_MODE : Utils.MID_WIDGET_MODE;
    }
}
