package com.huawei.calendar.utils;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import com.android.calendar.util.CustTime;

/**
 * One day as both a Gregorian (solar) and a Chinese lunar date. Setting either side fills in the
 * other. Lunar years are numbered as the Gregorian year in which they begin; months are 1 to 12.
 */
public class LunarDate {
    /**
     * Julian day number of 1 January 1970, the start of the epoch millis.
     */
    private static final int EPOCH_JULIAN_DAY = 2440588;

    private static final long DAY_MILLIS = 86400000L;

    /**
     * ICU counts Chinese years from 2637 BCE: its extended year is the Gregorian year in which
     * the lunar year begins plus this offset.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public int solarYear;

    public int solarMonth;

    public int solarDay;

    public int lunarYear;

    public int lunarMonth;

    public int lunarDay;

    public boolean lunarLeapMonth;

    /**
     * Whether the lunar year has a leap month with this number.
     *
     * @param lunarYear the lunar year
     * @param month the month, 1 to 12
     * @return true if the year has that leap month
     */
    public static boolean isLeapOfLunarMonth(int lunarYear, int month) {
        ChineseCalendar calendar = toChineseCalendar(lunarYear, month, 1, true);
        return calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1
                && calendar.get(Calendar.MONTH) == month - 1;
    }

    /**
     * Sets the date from the solar date of the time.
     */
    public void set(CustTime solarTime) {
        set(solarTime.getYear(), solarTime.getMonth() + 1, solarTime.getMonthDay(), false);
    }

    /**
     * Sets the date from a solar date, or from a lunar date in an ordinary (not leap) month.
     *
     * @param year the year
     * @param month the month, 1 to 12
     * @param day the day of the month
     * @param isLunar whether year, month and day are a lunar date
     */
    public void set(int year, int month, int day, boolean isLunar) {
        set(year, month, day, false, !isLunar);
    }

    /**
     * Sets the date from a lunar or a solar date.
     *
     * @param year the year
     * @param month the month, 1 to 12
     * @param day the day of the month
     * @param isLeapMonth whether a lunar month is the leap month of that number
     * @param isSolar whether year, month and day are a solar date (isLeapMonth is then ignored)
     */
    public void set(int year, int month, int day, boolean isLeapMonth, boolean isSolar) {
        ChineseCalendar calendar = new ChineseCalendar(TimeZone.GMT_ZONE);
        if (isSolar) {
            java.util.Calendar solar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
            solar.clear();
            solar.set(year, month - 1, day);
            calendar.setTimeInMillis(solar.getTimeInMillis());
        } else {
            calendar = toChineseCalendar(year, month, day, isLeapMonth);
        }
        setFrom(calendar);
    }

    /**
     * @return whether the lunar year, month, leap flag and day name a day that exists
     */
    public boolean validateLunarDate() {
        ChineseCalendar calendar = toChineseCalendar(lunarYear, lunarMonth, lunarDay, lunarLeapMonth);
        return calendar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET == lunarYear
                && calendar.get(Calendar.MONTH) == lunarMonth - 1
                && (calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) == lunarLeapMonth
                && calendar.get(Calendar.DAY_OF_MONTH) == lunarDay;
    }

    /**
     * A calendar set to the lunar date; a day that does not exist rolls over to a later one.
     */
    private static ChineseCalendar toChineseCalendar(int lunarYear, int month, int day, boolean isLeapMonth) {
        ChineseCalendar calendar = new ChineseCalendar(TimeZone.GMT_ZONE);
        calendar.clear();
        calendar.set(Calendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(ChineseCalendar.IS_LEAP_MONTH, isLeapMonth ? 1 : 0);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    private void setFrom(ChineseCalendar calendar) {
        lunarYear = calendar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        lunarMonth = calendar.get(Calendar.MONTH) + 1;
        lunarDay = calendar.get(Calendar.DAY_OF_MONTH);
        lunarLeapMonth = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        java.util.Calendar solar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        solar.setTimeInMillis((calendar.get(Calendar.JULIAN_DAY) - EPOCH_JULIAN_DAY) * DAY_MILLIS);
        solarYear = solar.get(java.util.Calendar.YEAR);
        solarMonth = solar.get(java.util.Calendar.MONTH) + 1;
        solarDay = solar.get(java.util.Calendar.DAY_OF_MONTH);
    }
}
