package com.android.calendar.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Formatter;

/**
 * This class contains various date-related utilities.
 *
 */
public class CustomDateUtils {
    static private final long DIFFFROMJULIANMILLIS = 62135596800000L;

    /**
     * format Date Range.
     *
     * @param context    Context
     * @param formatter  Formatter
     * @param startMills start time of millis
     * @param endMills   end time of millis
     * @param flags      flags
     * @param timeZone   timeZone
     * @return Formatter
     */
    public static Formatter formatDateRange(Context context, Formatter formatter,
            long startMills, long endMills, int flags, String timeZone) {
        // Formats in the named zone, while the overloads without a zone ID use the device's
        // default zone.
        return DateUtils.formatDateRange(context, formatter, startMills, endMills, flags, timeZone);
    }

    /**
     * format Date Range.
     *
     * @param context    Context
     * @param formatter  Formatter
     * @param mills start time of millis
     * @param endMills   end time of millis
     * @param flags      flags
     * @return Formatter
     */
    public static Formatter formatDateRange(Context context, Formatter formatter,
                                            long mills, long endMills, int flags) {
        // Passes straight through to DateUtils, formatting in the default zone.
        return DateUtils.formatDateRange(context, formatter, mills, endMills, flags);
    }

    /**
     * format Date Range.
     *
     * @param context    Context
     * @param startMills start time of millis
     * @param endMills   end time of millis
     * @param flags      flags
     * @return String
     */
    public static String formatDateRange(Context context, long startMills, long endMills, int flags) {
        // Returns the formatted text directly instead of appending to a Formatter.
        return DateUtils.formatDateRange(context, startMills, endMills, flags);
    }

    /**
     * format Date Time.
     *
     * @param context    Context
     * @param millis     millis time in UTC
     * @param flags      flags
     * @return String
     */
    public static String formatDateTime(Context context, long millis, int flags) {
        // millis is an instant. The output is in the default zone, shaped by the DateUtils flags.
        return DateUtils.formatDateTime(context, millis, flags);
    }

}
