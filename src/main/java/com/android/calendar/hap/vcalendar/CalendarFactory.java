/*
 * Chooses the 1.0 parser and builder only when the calendar info's version is exactly "1.0". A
 * null info, a null version or any other version gets the V20 classes, and the parser gets the
 * info only on that V20 path.
 */
package com.android.calendar.hap.vcalendar;

public class CalendarFactory {
    public static CalendarParser getCalendarParser(CalendarInfo calendarInfo) {
        final String version = (calendarInfo != null) ? calendarInfo.getVersion()
                : null;
        if ("1.0".equals(version)) {
            return new CalendarParserV10();
        } else {
            return new CalendarParserV20(calendarInfo);
        }
    }

    public static CalendarBuilder getCalendarBuilder(CalendarInfo calendarInfo) {
        final String version = (calendarInfo != null) ? calendarInfo.getVersion()
                : null;
        if ("1.0".equals(version)) {
            return new CalendarBuilder_V10(calendarInfo);
        } else {
            return new CalendarBuilderV20(calendarInfo);
        }
    }
}
