// Stand-in for the calendar-common library's DateException: a checked error about a date or duration.
package com.android.calendarcommon2;

/**
 * Thrown when a duration or a recurrence date can't be read or expanded.
 */
public class DateException extends Exception {
    private static final long serialVersionUID = 1L;

    public DateException(String message) {
        super(message);
    }
}
