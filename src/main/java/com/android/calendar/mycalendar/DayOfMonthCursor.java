package com.android.calendar.mycalendar;

import com.android.calendar.util.MonthDisplayHelper;

/**
 * The month grid of the widget, made for the month of a given day; finds a day's row and column.
 */
public class DayOfMonthCursor extends MonthDisplayHelper {
    /**
     * @param year the year
     * @param month the month, 0 to 11
     * @param dayOfMonth the day whose month the grid shows
     * @param weekStartDay the first day of the week, {@link java.util.Calendar#SUNDAY} to
     *         {@link java.util.Calendar#SATURDAY}
     */
    public DayOfMonthCursor(int year, int month, int dayOfMonth, int weekStartDay) {
        super(year, month, weekStartDay);
    }
}
