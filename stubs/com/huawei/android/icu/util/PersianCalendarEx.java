// Stand-in for the vendor framework's PersianCalendarEx: ICU's Persian (solar hijri) calendar.
package com.huawei.android.icu.util;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * Persian calendar factory.
 */
public class PersianCalendarEx {
    private PersianCalendarEx() {
    }

    /**
     * Returns a Persian calendar set to now, for the locale.
     */
    public static Calendar getPersianCalendar(Locale locale) {
        return Calendar.getInstance(ULocale.forLocale(locale).setKeywordValue("calendar", "persian"));
    }
}
