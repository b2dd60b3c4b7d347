package com.android.calendar;

import android.content.Context;

/**
 * Customisation hooks of the weekend settings: the order of the weekdays. By default the order
 * is the locale's; HwCustWeekendSettingsImpl overrides them.
 */
public class HwCustWeekendSettings {
    /**
     * Whether the weekdays come in a custom order.
     *
     * @return false by default
     */
    public boolean isCustomiseWeekOrder() {
        return false;
    }

    /**
     * Orders the keys of the weekday check boxes.
     *
     * @param context a context
     * @param weekEndEntryValues the keys
     * @return the keys as given by default
     */
    public String[] getCustomWeekEndEntryValues(Context context, String[] weekEndEntryValues) {
        return weekEndEntryValues;
    }

    /**
     * Orders the titles of the weekday check boxes.
     *
     * @param context a context
     * @param weekEndEntries the titles
     * @param arrayLength the number of titles
     * @return the titles as given by default
     */
    public String[] getCustomWeekEndOrder(Context context, String[] weekEndEntries, int arrayLength) {
        return weekEndEntries;
    }
}
