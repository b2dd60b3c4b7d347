/*
 * Reorders weekend-setting entries by positions parsed from the week_index string-array resource,
 * returns that resource as the entry values, and reports the week_day_order system property
 * through isCustomiseWeekOrder.
 */
package com.android.calendar;

import android.content.Context;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustWeekendSettingsImpl extends HwCustWeekendSettings {
    private static final String TAG = "HwCustWeekendSettingsImpl";
    private final boolean IS_CHANGE_WEEK_DAY_ORDER = SystemPropertiesEx.getBoolean("ro.config.week_day_order", false);

    @Override
    public String[] getCustomWeekEndOrder(Context context, String[] weekEndEntries, int arrayLength) {
        // Sized by the caller; a null context returns arrayLength nulls.
        String[] firstDayEntries = new String[arrayLength];
        if (context == null) {
            return firstDayEntries;
        }
        String[] weekIndexs = context.getResources().getStringArray(R.array.week_index);
        // Not reset per entry, so a parse failure reuses the previous position, or keeps -1 before
        // any success, which writes slot 0 from weekEndEntries[0].
        int index = -1;
        for (int j = 0; j < weekIndexs.length; j++) {
            try {
                index = Integer.parseInt(weekIndexs[j]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getCustomWeekEnd occur NumberFormatException");
            }
            if (index == -1) {
                firstDayEntries[0] = weekEndEntries[0];
            } else {
                // week_index must have no more than arrayLength entries, and every parsed position
                // must fall inside weekEndEntries.
                firstDayEntries[j] = weekEndEntries[index];
            }
        }
        return firstDayEntries;
    }

    @Override
    public boolean isCustomiseWeekOrder() {
        return IS_CHANGE_WEEK_DAY_ORDER;
    }

    @Override
    public String[] getCustomWeekEndEntryValues(Context context, String[] weekEndEntryValues) {
        if (context != null) {
            // A null context gives an empty array instead.
            return context.getResources().getStringArray(R.array.week_index);
        }
        return new String[0];
    }
}
