// Stand-in for the calendar-common library's RecurrenceSet: the RRULE, RDATE, EXRULE and EXDATE of one event.
package com.android.calendarcommon2;

import android.text.TextUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The repeat parts of one event. Rules are separated by new lines. A date list is
 * "[zone;]date,date,..." per line, each date "yyyyMMdd" (midnight UTC), "yyyyMMdd'T'HHmmss"
 * (in the zone, else UTC) or the same with a trailing "Z" (UTC). An absent part stays null.
 */
public class RecurrenceSet {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    public EventRecurrence[] rrules;
    public long[] rdates;
    public EventRecurrence[] exrules;
    public long[] exdates;

    /**
     * @throws EventRecurrence.InvalidFormatException when a rule or a date can't be read
     */
    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr) {
        rrules = parseRules(rruleStr);
        rdates = parseDates(rdateStr);
        exrules = parseRules(exruleStr);
        exdates = parseDates(exdateStr);
    }

    private static EventRecurrence[] parseRules(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<EventRecurrence> rules = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                EventRecurrence rule = new EventRecurrence();
                rule.parse(line.trim());
                rules.add(rule);
            }
        }
        return rules.isEmpty() ? null : rules.toArray(new EventRecurrence[0]);
    }

    private static long[] parseDates(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<Long> dates = new ArrayList<>();
        for (String line : text.split("\n")) {
            String values = line.trim();
            ZoneId zone = ZoneOffset.UTC;
            int semicolon = values.indexOf(';');
            if (semicolon >= 0) {
                String zoneId = values.substring(0, semicolon).replaceFirst("^TZID=", "");
                zone = TimeZone.getTimeZone(zoneId).toZoneId();
                values = values.substring(semicolon + 1);
            }
            for (String value : values.split(",")) {
                if (!value.trim().isEmpty()) {
                    dates.add(parseDate(value.trim(), zone));
                }
            }
        }
        if (dates.isEmpty()) {
            return null;
        }
        long[] result = new long[dates.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = dates.get(i);
        }
        return result;
    }

    private static long parseDate(String value, ZoneId zone) {
        try {
            if (value.length() == 8) {
                return LocalDate.parse(value, DATE).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            }
            boolean utc = value.endsWith("Z");
            LocalDateTime time = LocalDateTime.parse(utc ? value.substring(0, value.length() - 1) : value, DATE_TIME);
            return time.atZone(utc ? ZoneOffset.UTC : zone).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new EventRecurrence.InvalidFormatException("Bad date '" + value + "'");
        }
    }
}
