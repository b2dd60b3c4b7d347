package com.android.calendar;

import android.content.Context;
import android.preference.ListPreference;

/**
 * Customisation hooks of the settings screen: the order of the weekdays. By default the order
 * is the locale's; HwCustGeneralPreferencesImpl overrides them.
 */
public class HwCustGeneralPreferences {
    /**
     * Whether the weekdays come in a custom order.
     *
     * @return false by default
     */
    public boolean isCustomiseWeekOrder() {
        return false;
    }

    /**
     * Sets the custom entry values of the first-day-of-week list; by default they stay.
     *
     * @param context a context
     * @param firstDayOfWeek the list
     */
    public void setCustomEntryValuesForFirstDayOfWeek(Context context, ListPreference firstDayOfWeek) {
    }

    /**
     * Orders the days of the weekend summary.
     *
     * @param context a context
     * @param selectedDays the days, 1 for Sunday to 7 for Saturday
     * @return the days as given by default
     */
    public int[] getCustomWeekEndOrderForSummary(Context context, int[] selectedDays) {
        return selectedDays;
    }

    /**
     * Orders the entries of the first-day-of-week list.
     *
     * @param context a context
     * @param entryValues the entries
     * @return the entries as given by default
     */
    public CharSequence[] getCustomFirstDayOrder(Context context, CharSequence[] entryValues) {
        return entryValues;
    }
}
