/*
 * Turns an EventRecurrence into one display string. getRepeatString picks a plural phrase from the
 * frequency and interval, adds the weekdays for weekly rules through appendDays and dayToUtilDay,
 * then adds either an occurrence count or an end date produced by formatUntil. All members are
 * static and share no state, so calls can come in any order.
 */
package com.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.android.calendarcommon2.EventRecurrence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * Puts a repeat rule in words, e.g. "Every 2 weeks (Mon, Wed), For 5 times".
 */
public class EventRecurrenceFormatter {
    private static final String TAG = "EventRecurrenceFormatter";

    private static final int INITIAL_FORMATTER_SIZE = 50;

    private EventRecurrenceFormatter() {
    }

    /**
     * Describes the rule.
     *
     * @param context a context for the date format
     * @param res the resources of the words
     * @param recurrence the rule
     * @return the words, or null for a frequency that has none
     */
    public static String getRepeatString(Context context, Resources res, EventRecurrence recurrence) {
        // An interval of zero or below counts as 1, so a rule with no INTERVAL still gets a valid
        // plural. For example, -3 becomes 1.
        int interval = Math.max(recurrence.interval, 1);
        StringBuilder builder = new StringBuilder();
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                builder.append(res.getQuantityString(R.plurals.recurrence_interval_daily, interval,
                        interval));
                break;
            case EventRecurrence.WEEKLY:
                builder.append(res.getQuantityString(R.plurals.recurrence_interval_weekly, interval,
                        interval));
                // Only weekly rules list their days. The BYDAY of monthly or yearly rules is not
                // put into words.
                appendDays(builder, recurrence);
                break;
            case EventRecurrence.MONTHLY:
                builder.append(res.getQuantityString(R.plurals.recurrence_interval_monthly, interval,
                        interval));
                break;
            case EventRecurrence.YEARLY:
                builder.append(res.getQuantityString(R.plurals.recurrence_interval_yearly, interval,
                        interval));
                break;
            // Any other frequency returns null at once, with no count or end text.
            default:
                return null;
        }
        // A positive count wins over UNTIL. With count 5 and an UNTIL also set, only the count
        // phrase is appended.
        if (recurrence.count > 0) {
            builder.append(", ").append(res.getQuantityString(R.plurals.recurrence_end_count,
                    recurrence.count, recurrence.count));
        } else if (!TextUtils.isEmpty(recurrence.until)) {
            String endDate = formatUntil(context, recurrence.until);
            // If UNTIL cannot be parsed, the end part is dropped but the frequency text is still
            // returned.
            if (endDate != null) {
                builder.append(", ").append(res.getString(R.string.endByDate, endDate));
            }
        }
        return builder.toString();
    }

    private static void appendDays(StringBuilder builder, EventRecurrence recurrence) {
        if (recurrence.byday == null || recurrence.bydayCount <= 0) {
            return;
        }
        ArrayList<String> days = new ArrayList<>(recurrence.bydayCount);
        // The loop stops at whichever is smaller, bydayCount or the array length. A count of 4
        // with a 2-element array yields 2 days.
        for (int i = 0; i < recurrence.bydayCount && i < recurrence.byday.length; i++) {
            // A day value outside SU to SA makes dayToUtilDay throw IllegalArgumentException,
            // which escapes getRepeatString.
            days.add(DateUtils.getDayOfWeekString(dayToUtilDay(recurrence.byday[i]),
                    DateUtils.LENGTH_MEDIUM));
        }
        builder.append(" (").append(TextUtils.join(", ", days)).append(')');
    }

    /**
     * Formats an UNTIL date; a date without a time is a day of UTC.
     */
    private static String formatUntil(Context context, String until) {
        Time time = new Time();
        try {
            time.parse(until);
        } catch (TimeFormatException e) {
            Log.warning(TAG, "bad UNTIL " + until);
            return null;
        }
        long millis = time.toMillis(false);
        Formatter formatter = new Formatter(new StringBuilder(INITIAL_FORMATTER_SIZE), Locale.getDefault());
        // A date-only UNTIL is formatted in UTC so the local offset cannot move it to another day.
        // A timed UNTIL passes null and uses the default zone.
        String timeZone = time.allDay ? Time.TIMEZONE_UTC : null;
        // Start and end are the same instant, so formatDateRange prints a single date with its
        // year.
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, timeZone).toString();
    }

    /**
     * Converts a day of the rule (EventRecurrence.SU ... SA) to a java.util.Calendar day.
     *
     * @param day the day of the rule
     * @return Calendar.SUNDAY ... Calendar.SATURDAY
     */
    public static int dayToUtilDay(int day) {
        switch (day) {
            case EventRecurrence.SU:
                return Calendar.SUNDAY;
            case EventRecurrence.MO:
                return Calendar.MONDAY;
            case EventRecurrence.TU:
                return Calendar.TUESDAY;
            case EventRecurrence.WE:
                return Calendar.WEDNESDAY;
            case EventRecurrence.TH:
                return Calendar.THURSDAY;
            case EventRecurrence.FR:
                return Calendar.FRIDAY;
            case EventRecurrence.SA:
                return Calendar.SATURDAY;
            default:
                throw new IllegalArgumentException("bad day argument: " + day);
        }
    }
}
