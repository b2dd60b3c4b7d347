// Stand-in for the calendar-common library's RecurrenceProcessor: expands a RecurrenceSet into instance start times.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Expands the rules and dates of a {@link RecurrenceSet} after RFC 5545: the start always
 * counts as the first instance (also for COUNT), rule days keep the start's wall-clock time in
 * the start's zone, and days that don't exist (30 February) are skipped. Daily, weekly, monthly
 * and yearly rules are expanded; shorter frequencies are refused.
 */
public class RecurrenceProcessor {
    /** A rule that yields nothing for this many periods in a row is taken as ended. */
    private static final int MAX_EMPTY_PERIODS = 1000;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Start times of the instances that begin in [rangeStartMillis, rangeEndMillis), sorted.
     *
     * @param dtstart the first instance, with the zone of its rules
     * @param recur the rules and dates
     * @param rangeStartMillis first start time to return
     * @param rangeEndMillis end of the range (excluded), or -1 for no end
     * @return the start times
     * @throws DateException for an UNTIL that can't be read, an unsupported frequency, or an
     *         endless rule without a range end
     */
    public long[] expand(Time dtstart, RecurrenceSet recur, long rangeStartMillis, long rangeEndMillis)
            throws DateException {
        ZoneId zone = TimeZone.getTimeZone(dtstart.timezone == null ? "UTC" : dtstart.timezone).toZoneId();
        long startMillis = dtstart.toMillis(false);
        ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startMillis), zone);
        TreeSet<Long> dates = new TreeSet<>();
        addInRange(dates, startMillis, rangeStartMillis, rangeEndMillis);
        if (recur.rrules != null) {
            for (EventRecurrence rule : recur.rrules) {
                expandRule(rule, start, rangeStartMillis, rangeEndMillis, true, dates);
            }
        }
        if (recur.rdates != null) {
            for (long date : recur.rdates) {
                addInRange(dates, date, rangeStartMillis, rangeEndMillis);
            }
        }
        if (recur.exrules != null) {
            TreeSet<Long> excluded = new TreeSet<>();
            for (EventRecurrence rule : recur.exrules) {
                expandRule(rule, start, rangeStartMillis, rangeEndMillis, false, excluded);
            }
            dates.removeAll(excluded);
        }
        if (recur.exdates != null) {
            for (long date : recur.exdates) {
                dates.remove(date);
            }
        }
        long[] result = new long[dates.size()];
        int i = 0;
        for (long date : dates) {
            result[i++] = date;
        }
        return result;
    }

    /**
     * The start time of the last instance, or -1 when a rule never ends.
     *
     * @throws DateException as {@link #expand}
     */
    public long getLastOccurence(Time dtstart, RecurrenceSet recur) throws DateException {
        if (recur.rrules != null) {
            for (EventRecurrence rule : recur.rrules) {
                if (rule.count == 0 && rule.until == null) {
                    return -1;
                }
            }
        }
        long[] dates = expand(dtstart, recur, Long.MIN_VALUE, -1);
        return dates.length == 0 ? dtstart.toMillis(false) : dates[dates.length - 1];
    }

    private static void addInRange(TreeSet<Long> dates, long date, long rangeStart, long rangeEnd) {
        if (date >= rangeStart && (rangeEnd == -1 || date < rangeEnd)) {
            dates.add(date);
        }
    }

    /**
     * Adds the rule's instances in the range. For an RRULE (countsStart) the start itself is
     * the first instance and is not added again; an EXRULE counts only its own matches.
     */
    private static void expandRule(EventRecurrence rule, ZonedDateTime start, long rangeStart, long rangeEnd,
            boolean countsStart, TreeSet<Long> out) throws DateException {
        if (rule.freq < EventRecurrence.DAILY || rule.freq > EventRecurrence.YEARLY) {
            throw new DateException("Unsupported frequency " + rule.freq);
        }
        if (rule.count == 0 && rule.until == null && rangeEnd == -1) {
            throw new DateException("Endless rule needs a range end");
        }
        long startMillis = start.toInstant().toEpochMilli();
        long until = rule.until == null ? Long.MAX_VALUE : parseUntil(rule.until, start.getZone());
        int interval = rule.interval > 0 ? rule.interval : 1;
        int produced = countsStart ? 1 : 0;
        int emptyPeriods = 0;
        for (int period = 0; emptyPeriods < MAX_EMPTY_PERIODS; period++) {
            TreeSet<LocalDate> days = daysInPeriod(rule, start.toLocalDate(), (long) period * interval);
            emptyPeriods = days.isEmpty() ? emptyPeriods + 1 : 0;
            for (LocalDate day : days) {
                long date = ZonedDateTime.of(day, start.toLocalTime(), start.getZone()).toInstant().toEpochMilli();
                if (date < startMillis || (countsStart && date == startMillis)) {
                    continue;
                }
                if (date > until || (rule.count > 0 && produced >= rule.count)
                        || (rangeEnd != -1 && date >= rangeEnd)) {
                    return;
                }
                produced++;
                addInRange(out, date, rangeStart, rangeEnd);
            }
        }
    }

    /**
     * The last time an UNTIL allows: a date-only value takes in its whole day in the zone.
     */
    private static long parseUntil(String until, ZoneId zone) throws DateException {
        try {
            if (until.length() == 8) {
                return LocalDate.parse(until, DATE).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
            }
            boolean utc = until.endsWith("Z");
            LocalDateTime time = LocalDateTime.parse(utc ? until.substring(0, until.length() - 1) : until, DATE_TIME);
            return time.atZone(utc ? ZoneOffset.UTC : zone).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new DateException("Bad UNTIL " + until);
        }
    }

    /**
     * The days of the rule in the given period (counted in the rule's frequency from the start).
     */
    private static TreeSet<LocalDate> daysInPeriod(EventRecurrence rule, LocalDate start, long offset) {
        TreeSet<LocalDate> days = new TreeSet<>();
        switch (rule.freq) {
            case EventRecurrence.YEARLY:
                addYearDays(rule, start, start.getYear() + (int) offset, days);
                break;
            case EventRecurrence.MONTHLY:
                YearMonth month = YearMonth.from(start).plusMonths(offset);
                if (inList(rule.bymonth, rule.bymonthCount, month.getMonthValue())) {
                    addMonthDays(rule, start, month, days);
                }
                break;
            case EventRecurrence.WEEKLY:
                DayOfWeek weekStart = rule.wkst == 0 ? DayOfWeek.MONDAY : dayOfWeek(rule.wkst);
                LocalDate first = start.with(TemporalAdjusters.previousOrSame(weekStart)).plusWeeks(offset);
                for (int i = 0; i < 7; i++) {
                    LocalDate day = first.plusDays(i);
                    boolean onDay = rule.bydayCount > 0 ? hasWeekday(rule, day.getDayOfWeek())
                            : day.getDayOfWeek() == start.getDayOfWeek();
                    if (onDay && matchesMonthAndMonthDay(rule, day)) {
                        days.add(day);
                    }
                }
                break;
            default:
                LocalDate day = start.plusDays(offset);
                if (matchesMonthAndMonthDay(rule, day)
                        && (rule.bydayCount == 0 || hasWeekday(rule, day.getDayOfWeek()))) {
                    days.add(day);
                }
                break;
        }
        return days;
    }

    private static void addYearDays(EventRecurrence rule, LocalDate start, int year, TreeSet<LocalDate> days) {
        if (rule.bymonthCount == 0 && rule.bymonthdayCount == 0 && rule.bydayCount > 0) {
            // BYDAY alone: the weekdays of the whole year, a position counting in the year.
            addWeekdays(rule, LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31), days);
        } else if (rule.bymonthCount == 0 && rule.bymonthdayCount == 0) {
            addMonthDays(rule, start, YearMonth.of(year, start.getMonthValue()), days);
        } else {
            for (int month = 1; month <= 12; month++) {
                if (inList(rule.bymonth, rule.bymonthCount, month)) {
                    addMonthDays(rule, start, YearMonth.of(year, month), days);
                }
            }
        }
    }

    private static void addMonthDays(EventRecurrence rule, LocalDate start, YearMonth month, TreeSet<LocalDate> days) {
        if (rule.bymonthdayCount > 0) {
            for (int i = 0; i < rule.bymonthdayCount; i++) {
                int day = monthDay(rule.bymonthday[i], month.lengthOfMonth());
                if (day > 0 && (rule.bydayCount == 0 || hasWeekday(rule, month.atDay(day).getDayOfWeek()))) {
                    days.add(month.atDay(day));
                }
            }
        } else if (rule.bydayCount > 0) {
            addWeekdays(rule, month.atDay(1), month.atEndOfMonth(), days);
        } else if (start.getDayOfMonth() <= month.lengthOfMonth()) {
            days.add(month.atDay(start.getDayOfMonth()));
        }
    }

    /**
     * Adds the BYDAY days between first and last: every such weekday, or with a position the
     * nth one from the start (positive) or from the end (negative).
     */
    private static void addWeekdays(EventRecurrence rule, LocalDate first, LocalDate last, TreeSet<LocalDate> days) {
        for (int i = 0; i < rule.bydayCount; i++) {
            DayOfWeek weekday = dayOfWeek(rule.byday[i]);
            int nth = rule.bydayNum == null ? 0 : rule.bydayNum[i];
            LocalDate firstMatch = first.with(TemporalAdjusters.nextOrSame(weekday));
            LocalDate lastMatch = last.with(TemporalAdjusters.previousOrSame(weekday));
            if (nth == 0) {
                for (LocalDate day = firstMatch; !day.isAfter(last); day = day.plusWeeks(1)) {
                    days.add(day);
                }
            } else {
                LocalDate day = nth > 0 ? firstMatch.plusWeeks(nth - 1) : lastMatch.plusWeeks(nth + 1);
                if (!day.isBefore(first) && !day.isAfter(last)) {
                    days.add(day);
                }
            }
        }
    }

    private static boolean matchesMonthAndMonthDay(EventRecurrence rule, LocalDate day) {
        if (!inList(rule.bymonth, rule.bymonthCount, day.getMonthValue())) {
            return false;
        }
        if (rule.bymonthdayCount == 0) {
            return true;
        }
        for (int i = 0; i < rule.bymonthdayCount; i++) {
            if (monthDay(rule.bymonthday[i], day.lengthOfMonth()) == day.getDayOfMonth()) {
                return true;
            }
        }
        return false;
    }

    /** A BYMONTHDAY entry as a day of a month of the given length (negative counts from the end); 0 if none. */
    private static int monthDay(int entry, int length) {
        int day = entry > 0 ? entry : length + 1 + entry;
        return day >= 1 && day <= length ? day : 0;
    }

    private static boolean inList(int[] values, int count, int value) {
        if (count == 0) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWeekday(EventRecurrence rule, DayOfWeek weekday) {
        for (int i = 0; i < rule.bydayCount; i++) {
            if (dayOfWeek(rule.byday[i]) == weekday) {
                return true;
            }
        }
        return false;
    }

    private static DayOfWeek dayOfWeek(int day) {
        int timeDay = EventRecurrence.day2TimeDay(day);
        // Time weekday 0 is Sunday; DayOfWeek counts Monday as 1 and Sunday as 7.
        return DayOfWeek.of(timeDay == 0 ? 7 : timeDay);
    }
}
