/*
 * Shared string constants for writing and reading calendar text: the line terminator, the
 * name-value separator, component delimiters, version values, time-zone property names, and two
 * custom account property keys.
 */
package com.android.calendar.hap.vcalendar;

public class VCalendarConstants {

    /**
     * Private so this constants holder is never instantiated.
     */
    private VCalendarConstants() {

    }

    /**
     * CRLF, the line ending calendar content lines use.
     */
    public static final String NEW_LINE = "\r\n";

    public static final String V_SPLIT = ":";

    public static final String BEGIN_VCALENDAR = "BEGIN:VCALENDAR";

    public static final String END_VCALENDAR = "END:VCALENDAR";

    public static final String BEGIN_VEVENT = "BEGIN:VEVENT";

    public static final String END_VEVENT = "END:VEVENT";

    public static final String VEVENT_COUNT = "EVENTSCOUNT";

    public static final String VERSION = "VERSION";

    public static final String VERSION_10 = "1.0";

    public static final String VERSION_20 = "2.0";

    public static final String TIMEZONE_ID = "TZID";

    public static final String TIMEZONE = "TZ";

    public static final String TIMEZONE_TZSTANDARD = "STANDARD";

    public static final String TIMEZONE_TZDAYLIGHT = "DAYLIGHT";

    public static final String TIMEZONE_TZOFFSETTO = "TZOFFSETTO";

    public static final String VACCOUNT_COLOR = "HWCALENDARCOLOR";

    public static final String VACCOUNT_DISPLAYNAME = "HWCALENDARDISPLAYNAME";

}
