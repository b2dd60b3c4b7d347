package com.android.calendar.util;

/**
 * The grid of a month: 6 rows of 7 days, the first column being the first day of the week.
 * Cells before the 1st and after the last day hold days of the months around it.
 */
public class MonthDisplayHelper extends android.util.MonthDisplayHelper {
    /**
     * @param year the year
     * @param month the month, 0 to 11
     * @param weekStartDay the first day of the week, {@link java.util.Calendar#SUNDAY} to
     *         {@link java.util.Calendar#SATURDAY}
     */
    public MonthDisplayHelper(int year, int month, int weekStartDay) {
        super(year, month, weekStartDay);
    }

    /**
     * Moves to another month of the same year.
     *
     * @param month the month, 0 to 11
     */
    public void setMonth(int month) {
        while (getMonth() < month) {
            nextMonth();
        }
        while (getMonth() > month) {
            previousMonth();
        }
    }

    /**
     * @param firstDayJulianDay the Julian day of the month's 1st
     * @return the Julian day of the grid's first cell
     */
    public int getFirstJulianDayOffset(int firstDayJulianDay) {
        return firstDayJulianDay - getOffset();
    }
}
