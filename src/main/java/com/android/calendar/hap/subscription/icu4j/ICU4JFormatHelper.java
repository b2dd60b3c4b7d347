/*
 * Static helpers that format an ICU calendar's date, move the calendar to a Gregorian day, and
 * read its local year, month and day. getLocalCalendarBySpecifiedGregorian ties these together: it
 * gets a calendar for an ID from ICU4JFactory, then sets it to the given Gregorian date so its
 * fields show that day in the local calendar.
 */
package com.android.calendar.hap.subscription.icu4j;

import android.icu.text.DateFormat;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * ICU4J Format Class
 */
public class ICU4JFormatHelper {
    private ICU4JFormatHelper() {
    }

    public static String formatDate(Calendar calendar) {
        if (calendar == null) {
            return null;
        }

        // A time style of -1 is DateFormat.NONE in ICU, so only the long date is formatted, in the
        // default locale as trimmed by getULocale.
        DateFormat dateFormat = calendar.getDateTimeFormat(DateFormat.LONG, -1,
                getULocale(Locale.getDefault()));
        return dateFormat.format(calendar);
    }

    public static void setGregorian(Calendar calendar, int year, int month, int day) {
        if (calendar == null) {
            return;
        }
        // A US-locale calendar is Gregorian. set changes only the year, the month (zero-based) and
        // the day, so the current time of day stays in the instant.
        Calendar localeCalendar = Calendar.getInstance(Locale.US);
        localeCalendar.set(year, month, day);
        setGregorian(calendar, localeCalendar.getTimeInMillis());
    }

    public static void setGregorian(Calendar calendar, long gregorianTimeInMillis) {
        if (calendar == null) {
            return;
        }
        calendar.setTimeInMillis(gregorianTimeInMillis);
    }

    public static int[] getLocalDayMonthYear(Calendar calendar) {
        // Order is year, month, day; all three stay zero when calendar is null.
        int[] calendarFields = new int[3];
        if (calendar == null) {
            return calendarFields;
        }
        calendarFields[0] = calendar.get(Calendar.YEAR);
        calendarFields[1] = calendar.get(Calendar.MONTH);
        calendarFields[2] = calendar.get(Calendar.DAY_OF_MONTH);
        return calendarFields;
    }

    public static Calendar getLocalCalendarBySpecifiedGregorian(String calendarId,
            int year, int month, int day, Locale locale) {
        Calendar localCalendar = ICU4JFactory.getInstanceByCalendarId(calendarId, locale);
        // Null for an unknown ID or when the Persian class is missing.
        if (localCalendar == null) {
            return localCalendar;
        }
        setGregorian(localCalendar, year, month, day);
        return localCalendar;
    }

    /**
     * Locales with no variant and no keywords pass through unchanged. Any other locale is rebuilt
     * from its language, script, country and calendar keyword only, so en_US with variant POSIX
     * becomes en_US.
     */
    private static ULocale getULocale(Locale locale) {
        ULocale uLocale = ULocale.forLocale(locale);
        if (!(uLocale.getVariant().length() == 0 && uLocale.getKeywords() == null)) {
            StringBuilder builder = new StringBuilder();
            builder.append(uLocale.getLanguage());
            String script = uLocale.getScript();
            if (script.length() > 0) {
                builder.append("_").append(script);
            }
            String country = uLocale.getCountry();
            if (country.length() > 0) {
                builder.append("_").append(country);
            }
            String caltype = uLocale.getKeywordValue("calendar");
            if (caltype != null) {
                builder.append("@calendar=").append(caltype);
            }
            uLocale = new ULocale(builder.toString());
        }
        return uLocale;
    }
}
