// Stand-in for the vendor framework's HwDateUtilsEx: date ranges formatted by android.text.format.DateUtils.
package com.huawei.android.text.format;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Formatter;

/**
 * Date formatting helpers.
 */
public class HwDateUtilsEx {
    private HwDateUtilsEx() {
    }

    /**
     * Formats the date range in the given time zone, as DateUtils.formatDateRange does.
     */
    public static String formatChinaDateRange(Context context, Formatter formatter, long startMillis,
            long endMillis, int flags, String timeZone) {
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, timeZone).toString();
    }
}
