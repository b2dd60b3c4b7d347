package com.huawei.calendarsubscription.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wraps a GregorianCalendar. Months are 0-based in set and get, except getJulianDay(int, int,
 * int), which takes a 1-based month.
 */
public class CustTime {
    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("UTC");
    private static final String TAG = "CustTime";
    private static final int MAX_YEAR_VALUE = 5000;
    private final int[] monthArrayCommonYears = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private final int[] monthArrayLeapYears = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private GregorianCalendar mCalendar = null;

    /**
     * orig must not be null. Its calendar is cloned, so later changes to either object leave the
     * other unchanged.
     */
    public CustTime(CustTime orig) {
        Object tmp = orig.mCalendar.clone();
        if (tmp instanceof GregorianCalendar) {
            mCalendar = (GregorianCalendar) orig.mCalendar.clone();
        }
    }

    /**
     * TimeZone.getTimeZone maps an unknown ID to GMT rather than failing.
     */
    public CustTime(String timezome) {
        mCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezome));
    }

    public CustTime(TimeZone tz) {
        mCalendar = new GregorianCalendar(tz);
    }

    public CustTime(TimeZone tz, Locale locale) {
        mCalendar = new GregorianCalendar(tz, locale);
    }

    public CustTime() {
        this(TimeZone.getDefault());
    }

    /**
     * The flag is ignored; this is the calendar's current instant.
     */
    public long toMillis(boolean ignoreDstField) {
        return mCalendar.getTimeInMillis();
    }

    /**
     * -1 means "no value" and leaves the time unchanged, so the instant one millisecond before the
     * epoch cannot be set here. setTimeInMillis accepts it.
     */
    public void set(long millis) {
        if (millis == -1) {
            return;
        }
        mCalendar.setTimeInMillis(millis);
    }

    public void set(CustTime other) {
        Object tmp = other.mCalendar.clone();
        if (tmp instanceof GregorianCalendar) {
            mCalendar = (GregorianCalendar) tmp;
        }
    }

    /**
     * month is 0-based. Calendar.set leaves MILLISECOND as it was, and out-of-range fields roll
     * over, e.g. day 32 of January becomes February 1.
     */
    public void set(int second, int minute, int hour, int monthDay, int month, int year) {
        mCalendar.set(year, month, monthDay, hour, minute, second);
    }

    public void set(int day, int month, int year) {
        mCalendar.set(year, month, day);
    }

    /**
     * Turns a Julian day number into a date at 00:00:00 in this object's zone and returns its
     * millis. Example: 2440588 gives x=15, day=2440601, b=2442125, c=6685, d=2441696, y=14, day 1,
     * month 1, year 1970, which is January 1, 1970.
     */
    public long setJulianDay(int julianDay) {
        // this is gregorian calender
        int janFour = 2299161;
        int day;
        int x;
        int y;
        int month;
        // From day 2299161 on, the Gregorian century correction is added. Earlier days are read as
        // Julian-calendar dates.
        if (julianDay >= janFour) {
            x = (int) ((julianDay - 1867216.25) / 36524.25);
            day = julianDay + 1 + x - (int) (x / 4.);
        } else {
            day = julianDay;
        }
        int b = day + 1524;
        int c = (int) ((b - 122.1) / 365.25);
        int d = (int) (365.25 * c);
        y = (int) ((b - d) / 30.601);
        day = b - d - (int) (30.601 * y);
        // y counts from March as month 4, so values 14 and 15 are January and February of the next
        // year.
        if (y > 13) {
            month = y - 13;
            y = c - 4715;
        } else {
            month = y - 1;
            y = c - 4716;
        }
        set(0, 0, 0, day, month - 1, y);
        return toMillis(false);
    }

    /**
     * Same conversion as setJulianDay(int), but keeps the hour, minute and second of time when it
     * is not null.
     */
    public long setJulianDay(int julianDay, CustTime time) {
        // this is gregorian calender
        int janFour = 2299161;
        int day;
        int x;
        int y;
        int month;
        if (julianDay >= janFour) {
            x = (int) ((julianDay - 1867216.25) / 36524.25);
            day = julianDay + 1 + x - (int) (x / 4.);
        } else {
            day = julianDay;
        }
        int b = day + 1524;
        int c = (int) ((b - 122.1) / 365.25);
        int d = (int) (365.25 * c);
        y = (int) ((b - d) / 30.601);
        day = b - d - (int) (30.601 * y);
        if (y > 13) {
            month = y - 13;
            y = c - 4715;
        } else {
            month = y - 1;
            y = c - 4716;
        }
        if (time != null) {
            set(time.getSecond(), time.getMinute(), time.getHour(), day, month - 1, y);
        } else {
            set(0, 0, 0, day, month - 1, y);
        }
        return toMillis(false);
    }

    public long normalize(boolean dummy) {
        return mCalendar.getTimeInMillis();
    }

    /**
     * The year maximum is fixed at 5000 instead of the calendar's own value.
     */
    public int getActualMaximum(int field) {
        if (field != Calendar.YEAR) {
            return mCalendar.getActualMaximum(field);
        }
        return MAX_YEAR_VALUE;
    }

    public void setToNow() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    public static long getCurrentMillis() {
        return new GregorianCalendar().getTimeInMillis();
    }

    public TimeZone getTimeZone() {
        return mCalendar.getTimeZone();
    }

    public void setTimeZone(TimeZone timezone) {
        mCalendar.setTimeZone(timezone);
    }

    /**
     * Get default time zone ID.
     *
     * @return the time zone
     */
    public static String getCurrentTimezone() {
        return TimeZone.getDefault().getID();
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    /**
     * keeps millis, but change timezone.
     *
     * @param tz new time zone
     */
    public void switchTimezone(TimeZone tz) {
        // The instant is read before the zone changes, so only the displayed fields move. For
        // example, 12:00 UTC reads as 20:00 after switching to a zone eight hours ahead.
        long l = mCalendar.getTimeInMillis();
        mCalendar.setTimeZone(tz);
        mCalendar.setTimeInMillis(l);
    }

    public int getYear() {
        // Every BC date reports year 0.
        return mCalendar.get(Calendar.ERA) == GregorianCalendar.BC ? 0 : mCalendar.get(Calendar.YEAR);
    }

    /**
     * The range of the month values is from 0 to 11, where 0 is  Calendar.JANUARY.
     *
     * @return the month
     */
    public int getMonth() {
        return mCalendar.get(Calendar.MONTH);
    }

    public int getMonthDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The range of the week day values is from 0 to 6, where 0 is SUNDAY.
     *
     * @return the week day
     */
    public int getWeekDay() {
        // Calendar numbers SUNDAY as 1, so subtracting one gives the 0-based value.
        return mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * The range of the dayOfYear values is from 1 to 366, where 1 is the first day of Jan.
     *
     * @return the year day
     */
    public int getYearday() {
        return (mCalendar.get(Calendar.DAY_OF_YEAR));
    }

    public long getGmtoff() {
        // The total offset for the current instant, DST included. For example, a zone one hour
        // ahead that is in DST gives 3600000 + 3600000 = 7200000.
        return mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
    }

    public void setTimeInMillis(long millis) {
        mCalendar.setTimeInMillis(millis);
    }

    /**
     * Get the julian day of timestamp.
     *
     * @param timestamp time in millis
     * @param gmtoff offset in millis
     * @return julian day
     */
    public static int getJulianDay(long timestamp, long gmtoff) {
        return getJulianDay(timestamp, gmtoff, new CustTime(TIMEZONE));
    }

    /**
     * Get the julian day of timestamp.
     *
     * @param timestamp time in millis
     * @param gmtoff offset in millis
     * @param time time object used for the calculation
     * @return julian day
     */
    public static int getJulianDay(long timestamp, long gmtoff, CustTime time) {
        // Overwrites time's instant. The shifted instant is then read in time's zone. Example:
        // timestamp 0 with gmtoff 28800000 in UTC reads as 1970-01-01 and gives 2440588.
        time.setTimeInMillis(timestamp + gmtoff);
        return getJulianDay(time.getYear(), time.getMonth() + 1, time.getMonthDay());
    }

    /**
     * get julian day of date.
     *
     * @param year year
     * @param month month, 1 based
     * @param day day of month
     * @return julian day
     */
    public static int getJulianDay(int year, int month, int day) {
        int year2 = year;
        int month2 = month;
        int day2 = day;
        // January and February count as months 13 and 14 of the year before, so the leap day comes
        // at the end of the counted year.
        if (month2 <= 2) {
            year2--;
            month2 += 12;

        }
        // beginOfGregorain -> 15/10/1582
        int beginOfGregorain = 588829;

        // year*372 + month*31 + day only orders dates, since 372 = 12 * 31. 1582-10-15 gives
        // 588504 + 310 + 15 = 588829. From that date on, the correction 2 - century + century/4
        // applies, e.g. -13 for 1969.
        int flag = year2 * 372 + month2 * 31 + day2 >= beginOfGregorain ? 2 - year2 / 100 + year2 / 400 :
            0;

        year2 += 4716;
        month2++;
        // Example: 1970-01-01 gives year2 6685 and month2 14, so 2441696 + 428 + 1 - 13 - 1524.5
        // plus the small fraction truncates to 2440588.
        return (int) ((int) (365.25 * year2 + 0.01) + (int) (30.60001 * month2) + day2 + 0.5000115740
            + flag - 1524.5);
    }

    public int getJulianDay() {
        return getJulianDay(getYear(), getMonth() + 1, getMonthDay());
    }

    public void setYear(int year) {
        mCalendar.set(Calendar.YEAR, year);
    }

    /**
     * The 1st month's value is 0.
     *
     * @param month month
     */
    public void setMonth(int month) {
        int[] monthArray;
        // Leap years are judged by the current year, so set the year before the month.
        if (mCalendar.isLeapYear(getYear())) {
            monthArray = monthArrayLeapYears;
        } else {
            monthArray = monthArrayCommonYears;
        }
        // Before the month changes, the day is clamped to the target month's length, so January 31
        // moved to month 1 becomes February 28 (29 in leap years) instead of rolling into March.
        // Months outside 0..11 skip the clamp.
        if (month >= 0 && month <= 11 && getMonthDay() > monthArray[month]) {
            setMonthDay(monthArray[month]);
        }
        mCalendar.set(Calendar.MONTH, month);
    }

    /**
     * The 1st day of month's value is 1.
     *
     * @param dayOfMonth day of month
     */
    public void setMonthDay(int dayOfMonth) {
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    public int getHour() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return mCalendar.get(Calendar.SECOND);
    }

    @Override
    public String toString() {
        return ((" year:" + getYear())
            + " month:" + getMonth()
            + " monthDay:" + getMonthDay())
            + " hour:" + getHour() + " minute:" + getMinute() + " second:" + getSecond();
    }
}
