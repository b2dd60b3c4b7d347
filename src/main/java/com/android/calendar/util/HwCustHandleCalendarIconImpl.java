/*
 * Customization that returns true only when the system setting "hw_not_dispaly_week" holds exactly
 * "true"; a null context gives false.
 */
package com.android.calendar.util;

import android.content.Context;

import com.huawei.android.provider.SettingsEx;

/**
 * hwcust HwCustHandleCalendarIconImpl
 */
public class HwCustHandleCalendarIconImpl extends HwCustHandleCalendarIcon {
    @Override
    public boolean isDisplayWeekNameInCalendarIcon(Context context) {
        if (context == null) {
            return false;
        }
        return "true".equals(SettingsEx.Systemex.getString(context.getContentResolver(),
                "hw_not_dispaly_week"));
    }
}
