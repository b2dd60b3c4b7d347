// Stand-in for the calendar-common library's EventRecurrence: an RFC 5545 RRULE read into fields and written back.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One repeat rule (RRULE) of an event, split into its parts. The parts FREQ, UNTIL, COUNT,
 * INTERVAL, WKST, BYDAY, BYMONTHDAY and BYMONTH are known; any other part is a format error.
 * A zero or null field means the part is absent, and the counts tell how many entries of each
 * BY array are in use.
 */
public class EventRecurrence {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    /** Day constants in Sunday-first order, so that the index is the android.text.format.Time weekday. */
    private static final int[] DAYS = {SU, MO, TU, WE, TH, FR, SA};
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private static final String[] FREQ_NAMES = {
        null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
    };
    private static final int MAX_MONTH_DAY = 31;
    private static final int MAX_MONTH = 12;

    public int freq;
    public String until;
    public int count;
    public int interval;
    public int wkst;

    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;

    public int[] bymonthday;
    public int bymonthdayCount;

    public int[] bymonth;
    public int bymonthCount;

    /** The start of the event the rule belongs to, when the caller gives it. */
    public Time startDate;

    /**
     * The rule text is not a valid RRULE.
     */
    public static class InvalidFormatException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        InvalidFormatException(String message) {
            super(message);
        }
    }

    /**
     * Sets the start of the event that the rule belongs to.
     *
     * @param start the event's start
     */
    public void setStartDate(Time start) {
        startDate = start;
    }

    /**
     * Reads an RRULE value such as "FREQ=WEEKLY;COUNT=4;BYDAY=MO,WE", replacing every field.
     * Empty parts (a trailing ";") are skipped.
     *
     * @param recur the rule text
     * @throws InvalidFormatException when the text is not a rule
     */
    public void parse(String recur) {
        clear();
        if (recur == null) {
            throw new InvalidFormatException("Rule is null");
        }
        for (String part : recur.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int equals = part.indexOf('=');
            if (equals <= 0) {
                throw new InvalidFormatException("Bad part '" + part + "' in " + recur);
            }
            String name = part.substring(0, equals).trim().toUpperCase(Locale.ROOT);
            String value = part.substring(equals + 1).trim().toUpperCase(Locale.ROOT);
            parsePart(name, value, recur);
        }
        if (freq == 0) {
            throw new InvalidFormatException("No FREQ in " + recur);
        }
    }

    private void parsePart(String name, String value, String recur) {
        switch (name) {
            case "FREQ":
                freq = indexOf(FREQ_NAMES, value, recur);
                break;
            case "UNTIL":
                until = value;
                break;
            case "COUNT":
                count = parseNumber(value, 0, Integer.MAX_VALUE, recur);
                break;
            case "INTERVAL":
                interval = parseNumber(value, 0, Integer.MAX_VALUE, recur);
                break;
            case "WKST":
                wkst = DAYS[indexOf(DAY_NAMES, value, recur)];
                break;
            case "BYDAY":
                parseByDay(value, recur);
                break;
            case "BYMONTHDAY":
                bymonthday = parseList(value, MAX_MONTH_DAY, true, recur);
                bymonthdayCount = bymonthday.length;
                break;
            case "BYMONTH":
                bymonth = parseList(value, MAX_MONTH, false, recur);
                bymonthCount = bymonth.length;
                break;
            default:
                throw new InvalidFormatException("Unsupported part " + name + " in " + recur);
        }
    }

    private void parseByDay(String value, String recur) {
        String[] items = value.split(",");
        byday = new int[items.length];
        bydayNum = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() < 2) {
                throw new InvalidFormatException("Bad BYDAY entry '" + item + "' in " + recur);
            }
            String number = item.substring(0, item.length() - 2);
            byday[i] = DAYS[indexOf(DAY_NAMES, item.substring(item.length() - 2), recur)];
            if (!number.isEmpty()) {
                int nth = parseNumber(number.startsWith("+") ? number.substring(1) : number,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, recur);
                if (nth == 0) {
                    throw new InvalidFormatException("Zero BYDAY position in " + recur);
                }
                bydayNum[i] = nth;
            }
        }
        bydayCount = items.length;
    }

    private static int[] parseList(String value, int max, boolean allowNegative, String recur) {
        String[] items = value.split(",");
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            int number = parseNumber(item.startsWith("+") ? item.substring(1) : item,
                    allowNegative ? -max : 1, max, recur);
            if (number == 0) {
                throw new InvalidFormatException("Zero entry in " + recur);
            }
            result[i] = number;
        }
        return result;
    }

    private static int parseNumber(String value, int min, int max, String recur) {
        try {
            int number = Integer.parseInt(value);
            if (number < min || number > max) {
                throw new InvalidFormatException("Number out of range '" + value + "' in " + recur);
            }
            return number;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Bad number '" + value + "' in " + recur);
        }
    }

    private static int indexOf(String[] names, String value, String recur) {
        for (int i = 0; i < names.length; i++) {
            if (value.equals(names[i])) {
                return i;
            }
        }
        throw new InvalidFormatException("Unknown value '" + value + "' in " + recur);
    }

    private void clear() {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        byday = null;
        bydayNum = null;
        bydayCount = 0;
        bymonthday = null;
        bymonthdayCount = 0;
        bymonth = null;
        bymonthCount = 0;
    }

    /**
     * The rule as RRULE text, written from the fields and the counts.
     */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (freq > 0 && freq < FREQ_NAMES.length) {
            parts.add("FREQ=" + FREQ_NAMES[freq]);
        }
        if (until != null) {
            parts.add("UNTIL=" + until);
        }
        if (count != 0) {
            parts.add("COUNT=" + count);
        }
        if (interval != 0) {
            parts.add("INTERVAL=" + interval);
        }
        if (wkst != 0) {
            parts.add("WKST=" + dayName(wkst));
        }
        if (bydayCount > 0) {
            StringBuilder days = new StringBuilder("BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    days.append(',');
                }
                if (bydayNum != null && bydayNum[i] != 0) {
                    days.append(bydayNum[i]);
                }
                days.append(dayName(byday[i]));
            }
            parts.add(days.toString());
        }
        if (bymonthdayCount > 0) {
            parts.add("BYMONTHDAY=" + join(bymonthday, bymonthdayCount));
        }
        if (bymonthCount > 0) {
            parts.add("BYMONTH=" + join(bymonth, bymonthCount));
        }
        return String.join(";", parts);
    }

    private static String join(int[] values, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    private static String dayName(int day) {
        int timeDay = day2TimeDay(day);
        return timeDay < 0 ? "" : DAY_NAMES[timeDay];
    }

    /**
     * Day constant (SU..SA) to the android.text.format.Time weekday (0 = Sunday .. 6 =
     * Saturday); -1 for anything else.
     */
    public static int day2TimeDay(int day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                return i;
            }
        }
        return -1;
    }

    /**
     * android.text.format.Time weekday (0 = Sunday .. 6 = Saturday) to the day constant.
     */
    public static int timeDay2Day(int day) {
        if (day < 0 || day >= DAYS.length) {
            throw new IllegalArgumentException("Bad weekday " + day);
        }
        return DAYS[day];
    }

    /**
     * java.util.Calendar weekday (SUNDAY = 1 .. SATURDAY = 7) to the day constant.
     */
    public static int calendarDay2Day(int day) {
        return timeDay2Day(day - 1);
    }
}
