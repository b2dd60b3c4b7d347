package com.android.calendar.hap.vcalendar;

/**
 * Contract for turning parsed vCalendar components into event data. parseDayLight is expected to
 * feed the daylight rules into the CalendarInfo, which then uses them when it resolves event
 * times. The constants are the names matched against the content. Besides property names, they
 * include values such as status values (TENTATIVE, CONFIRMED, CANCELLED, COMPLETED, DECLINED) and
 * CLASS values (PRIVATE, CONFIDENTIAL).
 */
public interface CalendarParser {

    /**
     * From VEVENT component get property value.
     *
     * @param component VCalParser.Component parsered from the object and
     *            contains event value.
     * @param eventValue EventValue store event which parse from vcs.
     * @param calendarTimeZoneId Timezone of Calendar.
     * @return Return True if parse ok, else return false.
     */
    boolean parseEvent(VCalParser.Component component, EventInfo eventValue,
            CalendarInfo calendarTimeZoneId) throws VCalParser.FormatException;

    /**
     * From VTIMEZONE component get standard rrule and daylight rrule property
     * and modify CalendarInfo value.
     *
     * @param component VCalParser.Component parsered from the object and
     *            contains timezone value.
     * @param calendarTimeZoneId Timezone of Calendar.
     */
    void parseDayLight(VCalParser.Component component, CalendarInfo calendarTimeZoneId);

    /**
     * The property name.
     */
    public static final String SUMMARY = "SUMMARY";

    /**
     * The property name.
     */
    public static final String LOCATION = "LOCATION";

    /**
     * The property name.
     */
    public static final String STATUS = "STATUS";

    /**
     * The property name.
     */
    public static final String TENTATIVE = "TENTATIVE";

    /**
     * The property name.
     */
    public static final String CONFIRMED = "CONFIRMED";

    /**
     * The property name.
     */
    public static final String CANCELLED = "CANCELLED";

    /**
     * The property name.
     */
    public static final String CLASS = "CLASS";

    /**
     * The property name.
     */
    public static final String PRIVATE = "PRIVATE";

    /**
     * The property name.
     */
    public static final String CONFIDENTIAL = "CONFIDENTIAL";

    /**
     * The property name.
     */
    public static final String DTSTART = "DTSTART";

    /**
     * The property name.
     */
    public static final String DTEND = "DTEND";

    /**
     * The property name.
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * The property name.
     */
    public static final String LATITUDE = "LATITUDE";

    /**
     * The property name.
     */
    public static final String LONGITUDE = "LONGITUDE";

    /**
     * The property name.
     */
    public static final String AALARM = "AALARM";

    /**
     * The property name.
     */
    public static final String RRULE = "RRULE";

    /**
     * The property name.
     */
    public static final String DUE = "DUE";

    /**
     * The property name.
     */
    public static final String NORMALEVENTTYPE = "NORMALEVENTTYPE";

    /**
     * The property name.
     */
    public static final String UPIMPORTANTEVENTTYPE = "UPIMPORTANTEVENTTYPE";

    /**
     * The property name.
     */
    public static final String DOWNIMPORTANTEVENTTYPE = "DOWNIMPORTANTEVENTTYPE";

    /**
     * The property name.
     */
    public static final String EVENTALERTTYPE = "EVENTALERTTYPE";

    /**
     * The property name.
     */
    public static final String EVENTCALENDARTYPE = "EVENTCALENDARTYPE";

    /**
     * The property name.
     */
    public static final String EVENTTYPEEXT = "EVENTTYPEEXT";

    /**
     * The property name.
     */
    public static final String SOLAR = "SOLAR";

    /**
     * The property name.
     */
    public static final String NORMALALERT = "NORMALALERT";

    /**
     * The property name.
     */
    public static final String EVENTIMAGETYPE = "EVENTIMAGETYPE";

    /**
     * The property name.
     */
    public static final String COMPLETED = "COMPLETED";

    /**
     * The property name.
     */
    public static final String DECLINED = "DECLINED";

}
