package com.android.calendar.util;

import android.content.Context;

/**
 * Customisation hook of the calendar launcher icon. This default keeps the weekday name;
 * HwCustHandleCalendarIconImpl overrides it.
 */
public class HwCustHandleCalendarIcon {
    /**
     * @param context a context
     * @return true to leave the weekday name out of the icon; false by default
     */
    public boolean isDisplayWeekNameInCalendarIcon(Context context) {
        return false;
    }
}
