/*
 * Customises the calendar data loader through a read-only system property and system settings.
 * When the property is set, the subscription list comes back as a copy without the row whose id is
 * "0001"; otherwise the list passes through unchanged. Two checks report whether the Hebrew or
 * Japanese calendar type should be hidden, and each reads its setting on every call.
 */
package com.android.calendar.hap.subscription.calendars;

import android.provider.Settings;

import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Iterator;

public class HwCustCalendarDataLoaderImpl extends
        HwCustCalendarDataLoader {

    /**The value is for Remove LunarCalendar*/
    private static final boolean REMOVE_LUNARCALENDAR = SystemPropertiesEx
            .getBoolean("ro.config.remove_lunarcalendar", false);

    public HwCustCalendarDataLoaderImpl(
            CalendarDataLoader calendarDataLoader) {
        super(calendarDataLoader);
    }

    @Override
    public ArrayList<CalendarRowInfo> refineCalendarSubscriptionList(
            ArrayList<CalendarRowInfo> calendarRowInfos) {
        if (REMOVE_LUNARCALENDAR) {
            // Filters a copy, so the caller's list keeps all its rows.
            ArrayList<CalendarRowInfo> calendarList =
                    new ArrayList<CalendarRowInfo>(calendarRowInfos);
            Iterator<CalendarRowInfo> iterator = calendarList.iterator();
            while (iterator.hasNext()) {
                CalendarRowInfo calendarRowInfo = iterator.next();
                // Null entries are skipped, and only the first row with id "0001" is removed.
                if (null != calendarRowInfo && "0001".equals(calendarRowInfo.getId())) {
                    iterator.remove();
                    break;
                }
            }
            return calendarList;
        } else {
            return calendarRowInfos;
        }
    }

    @Override
    public boolean isHideHebrew(ICU4JFactory.CalandarType type) {
        // True only when the setting holds exactly the string "true" and the type is the Hebrew
        // calendar; a missing setting gives false.
        return ("true".equals(Settings.System.getString(Utils.getAppContext()
                .getContentResolver(), "hw_hide_hebrew")) && type == ICU4JFactory.CalandarType.HEBREW_CALENDAR);
    }

    @Override
    public boolean isHideJapanese(ICU4JFactory.CalandarType type) {
        // The same rule as the Hebrew check, with its own setting and the Japanese calendar type.
        return ("true".equals(Settings.System.getString(Utils.getAppContext()
                .getContentResolver(), "hw_hide_japanese")) && type == ICU4JFactory.CalandarType.JAPANESE_CALENDAR);
    }
}
