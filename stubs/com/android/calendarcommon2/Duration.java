// Stand-in for the calendar-common library's Duration: an RFC 5545 duration such as "P1D", "PT1H" or "-PT15M".
package com.android.calendarcommon2;

import java.util.Locale;

/**
 * A duration in the form [+|-]P[nW][nD][T[nH][nM][nS]]. The hour, minute and second parts are
 * also read without the "T" ("P3600S" is one hour). A day counts as 24 hours.
 */
public class Duration {
    private static final long SECOND_MILLIS = 1000L;
    private static final long MINUTE_SECONDS = 60L;
    private static final long HOUR_SECONDS = 60L * MINUTE_SECONDS;
    private static final long DAY_SECONDS = 24L * HOUR_SECONDS;
    private static final long WEEK_SECONDS = 7L * DAY_SECONDS;

    private int mSign = 1;
    private long mSeconds;

    /**
     * Reads the duration text, replacing any earlier value.
     *
     * @param str the duration text
     * @throws DateException when the text is not a duration
     */
    public void parse(String str) throws DateException {
        if (str == null) {
            throw new DateException("Duration is null");
        }
        String text = str.trim().toUpperCase(Locale.ROOT);
        int index = 0;
        int sign = 1;
        if (text.startsWith("+") || text.startsWith("-")) {
            sign = text.charAt(0) == '-' ? -1 : 1;
            index++;
        }
        if (index >= text.length() || text.charAt(index) != 'P') {
            throw new DateException("Duration must start with P: " + str);
        }
        index++;
        long seconds = 0;
        long number = -1;
        boolean hasPart = false;
        for (; index < text.length(); index++) {
            char c = text.charAt(index);
            if (c >= '0' && c <= '9') {
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                continue;
            }
            if (c == 'T' && number < 0) {
                continue;
            }
            if (number < 0) {
                throw new DateException("Missing number in duration: " + str);
            }
            seconds += number * unitSeconds(c, str);
            number = -1;
            hasPart = true;
        }
        if (number >= 0 || !hasPart) {
            throw new DateException("Incomplete duration: " + str);
        }
        mSign = sign;
        mSeconds = seconds;
    }

    private static long unitSeconds(char unit, String str) throws DateException {
        switch (unit) {
            case 'W':
                return WEEK_SECONDS;
            case 'D':
                return DAY_SECONDS;
            case 'H':
                return HOUR_SECONDS;
            case 'M':
                return MINUTE_SECONDS;
            case 'S':
                return 1L;
            default:
                throw new DateException("Unknown unit '" + unit + "' in duration: " + str);
        }
    }

    /**
     * The signed length in milliseconds.
     */
    public long getMillis() {
        return mSign * mSeconds * SECOND_MILLIS;
    }

    /**
     * The given time plus this duration.
     */
    public long addTo(long millis) {
        return millis + getMillis();
    }
}
