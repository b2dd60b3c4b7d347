/*
 * Base class for calendar exporters that write events as text to an output stream. The constructor
 * decides how timed values are formatted. A valid calendar zone is used as is, and otherwise UTC
 * is used with a trailing Z. All-day dates are always formatted in UTC. Subclasses supply the
 * header, event and footer writers, and can use the shared helpers for timezone labels, blank
 * checks and line folding.
 */
package com.android.calendar.hap.vcalendar;

import com.huawei.calendar.share.CalendarAccount;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CalendarBuilder {
    private static final int TEN_DIGITS = 10;
    private static final int MINUTES_OF_HOUR = 60;
    private static final int MILLISECOND_OF_MINUTE = 60000;
    protected SimpleDateFormat iso8601Format;
    protected SimpleDateFormat mAllDayEventFormatter;

    public abstract void setEncoding(String str);

    public abstract void setOutputStream(OutputStream outputStream);

    public abstract void writeEvent(EventInfo eventInfo) throws IOException;

    public abstract void writeFooter() throws IOException;

    public abstract void writeHeader(String str) throws IOException;

    /**
     * A null calendar, or a zone that isVaildTimezone rejects, falls back to UTC, and only that
     * case adds the literal Z that marks UTC time.
     */
    protected CalendarBuilder(CalendarInfo calendarInfo) {
        TimeZone timezone;
        if (calendarInfo == null || !CalendarInfo.isVaildTimezone(calendarInfo.getTimezone())) {
            timezone = TimeZone.getTimeZone("UTC");
            this.iso8601Format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        } else {
            timezone = TimeZone.getTimeZone(calendarInfo.getTimezone());
            this.iso8601Format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
        }
        this.iso8601Format.setTimeZone(timezone);
        // All-day events are stored at midnight UTC, so their dates are formatted in UTC.
        this.mAllDayEventFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        this.mAllDayEventFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Empty by default; subclasses that write account details or counts override this hook and
     * writeEventsCount.
     */
    public void writeCalendarAccount(CalendarAccount calendarAccount) throws IOException {
    }

    public void writeEventsCount(int eventsCount) throws IOException {
    }

    /**
     * Builds a sign, two-digit hours and two-digit minutes (held in offsetHours) from the zone's
     * raw offset, so daylight saving is ignored. For example, 19800000 ms gives hours 5 and
     * offsetHours 30, so "+05:30"; -18000000 gives "-05:00", and zero gives "+00:00".
     */
    protected String getTimezoneLabel(String timezoneString) {
        TimeZone timezone = TimeZone.getTimeZone(timezoneString);
        String labelPrefix = "";
        int timeOffset = timezone.getRawOffset();

        if (timeOffset < 0) {
            labelPrefix = labelPrefix + "-";
            timeOffset = -timeOffset;
        } else {
            labelPrefix = labelPrefix + "+";
        }

        int hours = timeOffset / (MINUTES_OF_HOUR * MILLISECOND_OF_MINUTE);
        int offsetHours = (timeOffset % (MINUTES_OF_HOUR * MILLISECOND_OF_MINUTE)) / MILLISECOND_OF_MINUTE;

        if (hours < TEN_DIGITS) {
            labelPrefix = labelPrefix + "0";
            labelPrefix = labelPrefix + hours;
        } else {
            labelPrefix = labelPrefix + hours;
        }
        labelPrefix = labelPrefix + ":";
        if (offsetHours < TEN_DIGITS) {
            labelPrefix = labelPrefix + "0";
            labelPrefix = labelPrefix + offsetHours;
        } else {
            labelPrefix = labelPrefix + offsetHours;
        }

        return labelPrefix;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    protected boolean isNull(String str) {
        return str == null || str.trim().length() < 1;
    }

    /**
     * Line breaks are first unified to LF so that a CRLF does not become CR CR LF. Each LF then
     * becomes CRLF plus a space, which marks a continuation line; "a\r\nb" becomes "a\r\n b".
     */
    protected String foldString(String input) {
        return input.replaceAll("\r\n", "\n").replaceAll("\n", "\r\n ");
    }
}
