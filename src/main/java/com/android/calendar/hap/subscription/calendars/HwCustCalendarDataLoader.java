package com.android.calendar.hap.subscription.calendars;

import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;

import java.util.ArrayList;

/**
 * Customization hook of CalendarDataLoader. This base hides no calendar and keeps the list as it
 * is; HwCustCalendarDataLoaderImpl overrides it.
 */
public class HwCustCalendarDataLoader {
    public HwCustCalendarDataLoader(CalendarDataLoader calendarDataLoader) {
    }

    /**
     * @param calendarRowInfos the rows built so far
     * @return the rows to show
     */
    public ArrayList<CalendarRowInfo> refineCalendarSubscriptionList(
            ArrayList<CalendarRowInfo> calendarRowInfos) {
        return calendarRowInfos;
    }

    public boolean isHideHebrew(ICU4JFactory.CalandarType type) {
        return false;
    }

    public boolean isHideJapanese(ICU4JFactory.CalandarType type) {
        return false;
    }
}
