/*
 * Builds week-day lists in an order taken from the week_index string-array resource, whose entries
 * are parsed as integers and used as positions. getCustomFirstDayOrder and
 * getCustomWeekEndOrderForSummary reorder values by those positions.
 * setCustomEntryValuesForFirstDayOfWeek installs the resource strings themselves as entry values,
 * and isCustomiseWeekOrder reports the week_day_order system property.
 */
package com.android.calendar;

import android.content.Context;
import android.preference.ListPreference;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustGeneralPreferencesImpl extends HwCustGeneralPreferences {
    private static final int INVALID_VALUE = -1;
    private static final String TAG = "HwCustGeneralPreferencesImpl";
    private static final int WEEK_ORDER_ARRAY_NUM = 8;
    private final boolean IS_CHANGE_WEEK_DAY_ORDER = SystemPropertiesEx.getBoolean("ro.config.week_day_order", false);

    @Override
    public CharSequence[] getCustomFirstDayOrder(Context context, CharSequence[] entryValues) {
        // The result always has eight slots; with a null argument it comes back as eight nulls.
        CharSequence[] firstDayEntries = new String[WEEK_ORDER_ARRAY_NUM];
        if (context == null || entryValues == null) {
            return firstDayEntries;
        }
        String[] weekIndexs = context.getResources().getStringArray(R.array.week_index);
        // index is not reset inside the loop, so an entry that fails to parse reuses the previous
        // entry's value, or -1 if no entry has parsed yet.
        int index = INVALID_VALUE;
        for (int j = 0; j < weekIndexs.length; j++) {
            try {
                index = Integer.parseInt(weekIndexs[j]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getCustomFirstDay occur NumberFormatException");
            }
            if (index == INVALID_VALUE) {
                firstDayEntries[0] = entryValues[0];
            } else {
                // Slot j receives the value at the parsed position; for example, entry "2" at j =
                // 0 puts entryValues[2] first. week_index may hold at most eight entries, and each
                // parsed position must lie inside entryValues.
                firstDayEntries[j] = entryValues[index];
            }
        }
        return firstDayEntries;
    }

    @Override
    public int[] getCustomWeekEndOrderForSummary(Context context, int[] selectedDays) {
        if (context == null) {
            return new int[0];
        }
        String[] weekIndexs = context.getResources().getStringArray(R.array.week_index);
        // One slot fewer than week_index has entries; only parsed values 1 to 7 are appended, in
        // resource order, so an eight-entry array with exactly one value outside that range fills
        // all seven slots.
        int[] selectedDay = new int[(weekIndexs.length - 1)];
        int index = INVALID_VALUE;
        int j = 0;
        for (int k = 0; k < weekIndexs.length; k++) {
            try {
                index = Integer.parseInt(weekIndexs[k]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getCustomWeek occur NumberFormatException");
            }
            int i;
            int next;
            // Each case stores its own value at j and advances j; any other value, including -1,
            // leaves the slot for the next entry.
            switch (index) {
                case 1:
                    i = j + 1;
                    selectedDay[j] = 1;
                    j = i;
                    break;
                case 2:
                    next = j + 1;
                    selectedDay[j] = 2;
                    j = next;
                    break;
                case 3:
                    next = j + 1;
                    selectedDay[j] = 3;
                    j = next;
                    break;
                case 4:
                    next = j + 1;
                    selectedDay[j] = 4;
                    j = next;
                    break;
                case 5:
                    next = j + 1;
                    selectedDay[j] = 5;
                    j = next;
                    break;
                case 6:
                    next = j + 1;
                    selectedDay[j] = 6;
                    j = next;
                    break;
                case 7:
                    next = j + 1;
                    selectedDay[j] = 7;
                    j = next;
                    break;
            }
        }
        return selectedDay;
    }

    @Override
    public void setCustomEntryValuesForFirstDayOfWeek(Context context, ListPreference firstDayOfWeek) {
        if (context != null) {
            // Nothing changes for a null context.
            firstDayOfWeek.setEntryValues(context.getResources().getStringArray(R.array.week_index));
        }
    }

    @Override
    public boolean isCustomiseWeekOrder() {
        return IS_CHANGE_WEEK_DAY_ORDER;
    }
}
