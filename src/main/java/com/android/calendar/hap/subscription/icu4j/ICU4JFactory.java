/*
 * Translates between the string calendar IDs, the CalandarType enum and android.icu Calendar
 * objects for non-Gregorian calendars. getInstanceByCalendarId maps an ID to a type, and
 * getInstance builds the calendar for that type. getCalendarId maps a type back to an ID. The
 * three regional Persian IDs are built as Islamic calendars, and isCalendarIdEquals treats them as
 * matching the Islamic ID. Two static sets, filled once at class load, decide what isICUSupported
 * accepts.
 */
package com.android.calendar.hap.subscription.icu4j;

import android.icu.util.BuddhistCalendar;
import android.icu.util.Calendar;
import android.icu.util.HebrewCalendar;
import android.icu.util.IndianCalendar;
import android.icu.util.IslamicCalendar;
import android.icu.util.JapaneseCalendar;
import android.text.TextUtils;

import com.android.calendar.Utils;
import com.huawei.android.icu.util.PersianCalendarEx;

import java.util.HashSet;
import java.util.Locale;

public class ICU4JFactory {

    public static final String HEBREW_CALENDAR_ID = "0017";

    public static final String JAPANESE_CALENDAR_ID = "0016";

    public static final String BUDDHIST_CALENDAR_ID = "0013";

    public static final String PERSIAN_CALENDAR_ID = "0014";

    public static final String PERSIAN_CALENDAR_ID_IRAN = "0010";

    public static final String PERSIAN_CALENDAR_ID_IRAN_AFGHANISTAN = "0012";

    public static final String PERSIAN_CALENDAR_ID_AFGHANISTAN = "0011";

    public static final String ISLAMIC_CALENDAR_ID = "0019";

    private static final String INDIAN_CALENDAR_ID = "0018";

    /**
     * Together with NO_NEED_TO_DOWNLOAD_IDS this covers all nine ID constants, so isICUSupported
     * is true for each of them.
     */
    private static final HashSet<String> ICU_SUPPORTED_IDS = new HashSet<>(5);

    private static final HashSet<String> NO_NEED_TO_DOWNLOAD_IDS = new HashSet<>(4);

    static {
        NO_NEED_TO_DOWNLOAD_IDS.add(PERSIAN_CALENDAR_ID_IRAN);
        NO_NEED_TO_DOWNLOAD_IDS.add(PERSIAN_CALENDAR_ID_IRAN_AFGHANISTAN);
        NO_NEED_TO_DOWNLOAD_IDS.add(PERSIAN_CALENDAR_ID_AFGHANISTAN);

        NO_NEED_TO_DOWNLOAD_IDS.add(BUDDHIST_CALENDAR_ID);
        NO_NEED_TO_DOWNLOAD_IDS.add(PERSIAN_CALENDAR_ID);

        ICU_SUPPORTED_IDS.add(ISLAMIC_CALENDAR_ID);
        ICU_SUPPORTED_IDS.add(INDIAN_CALENDAR_ID);
        ICU_SUPPORTED_IDS.add(HEBREW_CALENDAR_ID);
        ICU_SUPPORTED_IDS.add(JAPANESE_CALENDAR_ID);
    }

    private ICU4JFactory() {
    }

    /**
     * Builds a new calendar for the type and locale. Persian is the only type that yields null,
     * when PersianCalendarEx is not found at run time, so callers must check. A null type throws
     * NullPointerException from the enum switch.
     */
    public static Calendar getInstance(CalandarType type, Locale locale) {
        switch (type) {
            case JAPANESE_CALENDAR:
                return new JapaneseCalendar(locale);
            case PERSIAN_CALENDAR:
                boolean isExistClass = Utils.isExistClass("com.huawei.android.icu.util.PersianCalendarEx");
                return isExistClass ? PersianCalendarEx.getPersianCalendar(locale) : null;
            case ISLAMIC_CALENDAR:
                return new IslamicCalendar(locale);
            case HEBREW_CALENDAR:
                return new HebrewCalendar(locale);
            case BUDDHIST_CALENDAR:
                return new BuddhistCalendar(locale);
            case INDIAN_CALENDAR:
                return new IndianCalendar(locale);
            default:
                return null;
        }
    }

    /**
     * Returns null for an unknown ID. A null ID throws NullPointerException, as any string switch
     * does.
     */
    public static Calendar getInstanceByCalendarId(String calendarId, Locale locale) {
        switch (calendarId) {
            case JAPANESE_CALENDAR_ID:
                return getInstance(CalandarType.JAPANESE_CALENDAR, locale);
            case BUDDHIST_CALENDAR_ID:
                return getInstance(CalandarType.BUDDHIST_CALENDAR, locale);
            case PERSIAN_CALENDAR_ID:
                return getInstance(CalandarType.PERSIAN_CALENDAR, locale);
            case HEBREW_CALENDAR_ID:
                return getInstance(CalandarType.HEBREW_CALENDAR, locale);
            // The regional Persian IDs fall through to the Islamic case, so "0010" yields an
            // IslamicCalendar, not a Persian one.
            case PERSIAN_CALENDAR_ID_IRAN:
            case PERSIAN_CALENDAR_ID_IRAN_AFGHANISTAN:
            case PERSIAN_CALENDAR_ID_AFGHANISTAN:
            case ISLAMIC_CALENDAR_ID:
                return getInstance(CalandarType.ISLAMIC_CALENDAR, locale);
            case INDIAN_CALENDAR_ID:
                return getInstance(CalandarType.INDIAN_CALENDAR, locale);
            default:
                return null;
        }

    }

    /**
     * Never returns a regional Persian ID; "0014" is the only Persian ID it produces.
     */
    public static String getCalendarId(CalandarType type) {
        switch (type) {
            case JAPANESE_CALENDAR:
                return JAPANESE_CALENDAR_ID;
            case PERSIAN_CALENDAR:
                return PERSIAN_CALENDAR_ID;
            case ISLAMIC_CALENDAR:
                return ISLAMIC_CALENDAR_ID;
            case HEBREW_CALENDAR:
                return HEBREW_CALENDAR_ID;
            case BUDDHIST_CALENDAR:
                return BUDDHIST_CALENDAR_ID;
            case INDIAN_CALENDAR:
                return INDIAN_CALENDAR_ID;
            default:
                return null;
        }
    }

    /**
     * Returns every enum constant in declaration order, in a new array on each call.
     */
    public static CalandarType[] getAvailableCalendars() {
        return CalandarType.values();
    }

    public static boolean isICUSupported(String calendarId) {
        return ICU_SUPPORTED_IDS.contains(calendarId) || NO_NEED_TO_DOWNLOAD_IDS.contains(calendarId);
    }

    /**
     * True when both IDs are equal, including both null, or when id1 is a regional Persian ID and
     * id2 is the Islamic ID. This matches how getInstanceByCalendarId builds them. Only id1 is
     * checked for the regional codes: ("0010", "0019") gives true, while ("0019", "0010") gives
     * false.
     */
    public static boolean isCalendarIdEquals(String id1, String id2) {
        if (TextUtils.equals(id1, id2)) {
            return true;
        }
        if (PERSIAN_CALENDAR_ID_IRAN.equals(id1)
                || PERSIAN_CALENDAR_ID_IRAN_AFGHANISTAN.equals(id1)
                || PERSIAN_CALENDAR_ID_AFGHANISTAN.equals(id1)) {
            return ISLAMIC_CALENDAR_ID.equals(id2);
        } else {
            return false;
        }
    }

    public enum CalandarType {
        JAPANESE_CALENDAR,
        PERSIAN_CALENDAR,
        HEBREW_CALENDAR,
        ISLAMIC_CALENDAR,
        BUDDHIST_CALENDAR,
        INDIAN_CALENDAR,
    }
}
