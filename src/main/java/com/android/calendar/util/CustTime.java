package com.android.calendar.util;

import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendar.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Custtime.
 *
 */
public class CustTime {
    /**
     * Field numbers equal the java.util.Calendar ones (SECOND 13, DAY_OF_MONTH 5, DAY_OF_YEAR 6
     * and so on) and are passed straight to mCalendar. HOUR is the 12-hour field, so the hour
     * accessors use HOUR_OF_DAY instead.
     */
    public static final int SECOND = 13;
    public static final int MINUTE = 12;
    public static final int HOUR = 10;
    public static final int WEEK_DAY = 7;
    public static final int MONTH_DAY = 5;
    public static final int WEEK_OF_YEAR = 3;
    public static final int YEAR_DAY = 6;
    public static final int MONTH = 2;
    public static final int YEAR = 1;

    /**
     * Same numbering as Calendar.SUNDAY through Calendar.SATURDAY. These suit setWeekDay and
     * setFirstDayOfWeek but not getWeekDay, which is zero-based.
     */
    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUESDAY = 3;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 5;
    public static final int FRIDAY = 6;
    public static final int SATURDAY = 7;

    public static final int ONE_WEEK_DAYS = 7;
    /**
     * 86,400,000 fits in an int, but a product with more than 24 days does not (25 days is
     * 2,160,000,000), so widen to long before multiplying.
     */
    public static final int MONTH_DAY_MILLIS = 1000 * 60 * 60 * 24;
    public static final int HOUR_MILLIS = 1000 * 60 * 60;
    public static final int MINUTE_MILLIS = 1000 * 60;
    public static final int SECOND_MILLIS = 1000;
    /**
     * Julian day number of 1970-01-01; getJulianDay(1970, 1, 1) returns exactly this.
     */
    public static final int EPOCH_JULIAN_DAY = 2440588;
    /**
     * Holds the UTC zone's toString, not its ID, because format2445 compares whole toString output
     * against it.
     */
    public static final String TIMEZONE_UTC = TimeZone.getTimeZone("UTC").toString();
    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("UTC");

    /**
     * Character offsets in yyyyMMdd'T'HHmmss strings. Index 8 holds the 'T' and is skipped.
     */
    private static final int YEAR_START_INDEX = 0;
    private static final int YEAR_END_INDEX = 4;
    private static final int MONTH_END_INDEX = 6;
    private static final int DAY_END_INDEX = 8;
    private static final int HOUR_START_INDEX = 9;
    private static final int HOUR_END_INDEX = 11;
    private static final int MIN_END_INDEX = 13;
    private static final int SEC_END_INDEX = 15;
    private static final String TAG = "CustTime";
    /**
     * Upper bound reported for YEAR by getActualMaximum, in place of the Calendar's own maximum.
     */
    private static final int MAX_YEAR_VALUE = 5000;
    private static TimeZone defaultTimeZone = TimeZone.getDefault();

    /**
     * GregorianCalendar.
     */
    private GregorianCalendar mCalendar;
    /**
     * Day counts per zero-based month, used by setMonth to clamp the day.
     */
    private int[] monthArrayCommonYears = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int[] monthArrayLeapYears = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Instantiates a new cust time.
     * @param other is other
     */
    public CustTime(CustTime other) {
        // A copy keeps the source's zone, instant and week settings, and later changes to either
        // side stay separate. other must not be null.
        if (other.mCalendar.clone() instanceof GregorianCalendar) {
            mCalendar = (GregorianCalendar) other.mCalendar.clone();
        } else {
            mCalendar = new GregorianCalendar(TimeZone.getDefault());
        }
    }

    /**
     * Instantiates a new cust time.
     */
    public CustTime() {
        this(TimeZone.getDefault());
    }

    /**
     * Instantiates a new cust time.
     * @param id is id
     */
    public CustTime(String id) {
        mCalendar = new GregorianCalendar(TimeZone.getTimeZone(id));
    }

    /**
     * Instantiates a new cust time.
     * @param id is id
     */
    public CustTime(TimeZone id) {
        mCalendar = new GregorianCalendar(id);
    }

    /**
     * Instantiates a new cust time.
     * @param zone is zone
     * @param locale is locale
     */
    public CustTime(TimeZone zone, Locale locale) {
        mCalendar = new GregorianCalendar(zone, locale);
    }

    /**
     * toMillis.
     *
     * @param b b
     * @return the long
     */
    public long toMillis(boolean b) {
        // The flag is ignored. Reading the millis makes the Calendar resolve any pending field
        // changes.
        return mCalendar.getTimeInMillis();
    }

    /**
     * setDefaultTimeZone.
     *
     * @param defaulttimezone the defaulttimezone
     */
    public static void setDefaultTimeZone(TimeZone defaulttimezone) {
        // Stored for getDefaultTimeZone. The constructors here take TimeZone.getDefault(), not
        // this value.
        defaultTimeZone = defaulttimezone;
    }

    /**
     * getDefaultTimeZone.
     *
     * @return the defaultTimeZone
     */
    public static TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    /**
     * setFirstDayOfWeek.
     *
     * @param firstDayOfWeek the first day of week
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        mCalendar.setFirstDayOfWeek(firstDayOfWeek);
    }

    /**
     * setMinimalDaysInFirstWeek.
     *
     * @param minimalDays the minimal days
     */
    public void setMinimalDaysInFirstWeek(int minimalDays) {
        mCalendar.setMinimalDaysInFirstWeek(minimalDays);
    }

    /**
     * add.
     *
     * @param field  field
     * @param amount amount
     */
    public void add(int field, int amount) {
        mCalendar.add(field, amount);
    }

    /**
     * clear.
     *
     * @param timezone the timezone id
     */
    public void clear(String timezone) {
        // Every field is unset, so the Calendar falls back to its defaults until it is set again.
        mCalendar.clear();
        setTimeZone(timezone);
    }

    /**
     * set.
     *
     * @param milliseconds is milliseconds
     */
    public void set(long milliseconds) {
        // -1 means no time and leaves this value unchanged.
        if (milliseconds == -1) {
            return;
        }
        mCalendar.setTimeInMillis(milliseconds);
    }

    /**
     * set.
     *
     * @param other is cuttime
     */
    public void set(CustTime other) {
        // Takes a clone, so later changes to other do not reach this instance. If the clone is not
        // a GregorianCalendar, nothing changes.
        Object obj = other.mCalendar.clone();
        if (obj instanceof GregorianCalendar) {
            mCalendar = (GregorianCalendar) obj;
        }
    }

    /**
     * set.
     *
     * @param second is second
     * @param minute is minute
     * @param hour is hour
     * @param monthDay is day
     * @param month is month
     * @param year is year
     */
    public void set(int second, int minute, int hour, int monthDay, int month, int year) {
        // Month is zero-based. The millisecond field is not touched and keeps its previous value.
        // Out-of-range values roll over; for example, day 32 of month 0 gives February 1.
        mCalendar.set(year, month, monthDay, hour, minute, second);
    }

    /**
     * set.
     *
     * @param day is day
     * @param month is month
     * @param year is year
     */
    public void set(int day, int month, int year) {
        // Same rules as the six-argument set, and the time of day is kept.
        mCalendar.set(year, month, day);
    }

    /**
     * u set.
     *
     * @param julianDay julianDay
     * @return long
     */
    public long setJulianDay(int julianDay) {
        // Converts a Julian day number to a date, truncating at each step. Example: 2440588 gives
        // alpha 15, Z 2440601, B 2442125, C 6685, D 2441696, E 14, day 1, month 1, year 1970. The
        // result is midnight in this object's zone.
        int Z = julianDay;
        // From 2299161 on, the alpha correction is applied; smaller day numbers skip it.
        if (julianDay >= 2299161) {
            int alpha = (int) ((julianDay - 1867216.25) / 36524.25);
            Z = julianDay + 1 + alpha - alpha / 4;
        }
        int B = Z + 1524;
        int C = (int) ((B - 122.1) / 365.25);
        int D = (int) (365.25 * C);
        int E = (int) ((B - D) / 30.601);
        int day = B - D - (int) (30.601 * E);
        int F = E < 13.5 ? E - 1 : E - 13;
        int month = F;
        // January and February (F of 1 or 2) use C - 4715 instead of C - 4716.
        int G = F > 2.5 ? C - 4716 : C - 4715;
        int year = G;
        set(0, 0, 0, day, month - 1, year);
        return toMillis(false);
    }

    /**
     * u set.
     *
     * @param julianDay julianDay
     * @param time time of day to keep, or null for midnight
     * @return long
     */
    public long setJulianDay(int julianDay, CustTime time) {
        // Same conversion as setJulianDay(int), but the hour, minute and second come from time
        // when it is given. With null, the time is midnight.
        int Z = julianDay;
        if (julianDay >= 2299161) {
            int alpha = (int) ((julianDay - 1867216.25) / 36524.25);
            Z = julianDay + 1 + alpha - alpha / 4;
        }
        int B = Z + 1524;
        int C = (int) ((B - 122.1) / 365.25);
        int D = (int) (365.25 * C);
        int E = (int) ((B - D) / 30.601);
        int day = B - D - (int) (30.601 * E);
        int F = E < 13.5 ? E - 1 : E - 13;
        int month = F;
        int G = F > 2.5 ? C - 4716 : C - 4715;
        int year = G;
        if (time != null) {
            set(time.getSecond(), time.getMinute(), time.getHour(), day, month - 1, year);
        } else {
            set(0, 0, 0, day, month - 1, year);
        }
        return toMillis(false);
    }

    /**
     * normalize.
     *
     * @param b b
     * @return long
     */
    public long normalize(boolean b) {
        // The flag is ignored. There is no separate normalization step, only field resolution when
        // the millis are read.
        return mCalendar.getTimeInMillis();
    }

    /**
     * getActualMaximum.
     *
     * @param field field
     * @return int
     */
    public int getActualMaximum(int field) {
        // Any other field uses the Calendar's actual maximum for the current date, so DAY_OF_MONTH
        // gives 28 to 31.
        return field != YEAR ? mCalendar.getActualMaximum(field) : MAX_YEAR_VALUE;
    }

    /**
     * setToNow.
     */
    public void setToNow() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * getCurrentMillis.
     *
     * @return the current millis
     */
    public static long getCurrentMillis() {
        // Same instant as System.currentTimeMillis; the zone of the temporary calendar does not
        // affect it.
        return new GregorianCalendar().getTimeInMillis();
    }

    /**
     * getTimeZone.
     *
     * @return the timezone
     */
    public TimeZone getTimeZone() {
        return mCalendar.getTimeZone();
    }

    /**
     * set timezone.
     *
     * @param timezone timezone
     */
    public void setTimeZone(TimeZone timezone) {
        // Changes the zone of this calendar. Unlike switchTimezone, it does not set the instant
        // again afterwards.
        mCalendar.setTimeZone(timezone);
    }

    /**
     * set timezone.
     *
     * @param id set the timezone id
     */
    public void setTimeZone(String id) {
        setTimeZone(TimeZone.getTimeZone(id));
    }

    /**
     * getCurrentTimezone.
     *
     * @return the current timezone id
     */
    public static String getCurrentTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * getTimeInMillis.
     *
     * @return time in millis
     */
    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    /**
     * switchTimezone.
     *
     * @param timezone the timezone
     */
    public void switchTimezone(TimeZone timezone) {
        // The instant is read before the zone changes and set again after it, so the moment stays
        // the same and only the wall-clock fields change. Example: 12:00 UTC becomes 20:00 after
        // switching to a UTC+8 zone.
        long keepTime = mCalendar.getTimeInMillis();
        mCalendar.setTimeZone(timezone);
        mCalendar.setTimeInMillis(keepTime);
    }

    /**
     * switchTimezone.
     *
     * @param id the timezone id
     */
    public void switchTimezone(String id) {
        switchTimezone(TimeZone.getTimeZone(id));
    }

    /**
     * getYear.
     *
     * @return the year
     */
    public int getYear() {
        // Field 0 is Calendar.ERA; any BC date gives year 0.
        if (mCalendar.get(0) == 0) {
            return 0;
        }
        return mCalendar.get(YEAR);
    }

    /**
     * getMonth.
     *
     * @return month
     */
    public int getMonth() {
        // Zero-based: January is 0.
        return mCalendar.get(MONTH);
    }

    /**
     * getMonthDay.
     *
     * @return getMonthDay
     */
    public int getMonthDay() {
        return mCalendar.get(MONTH_DAY);
    }

    /**
     * getWeekDay.
     *
     * @return getWeekDay
     */
    public int getWeekDay() {
        // 1-SUNDAY, 5-THURSDAY
        return mCalendar.get(WEEK_DAY) - 1;
    }

    /**
     * getYearday.
     *
     * @return yearday
     */
    public int getYearday() {
        // One-based, from 1 to 365 or 366.
        return mCalendar.get(YEAR_DAY);
    }

    /**
     * getGmtoff.
     *
     * @return gmtoff
     */
    public long getGmtoff() {
        // In milliseconds, including any current DST offset. A UTC+8 zone without DST gives
        // 28,800,000.
        return mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
    }

    /**
     * setTimeInMillis.
     *
     * @param millis millis
     */
    public void setTimeInMillis(long millis) {
        mCalendar.setTimeInMillis(millis);
    }

    /**
     * getJulianDay.
     *
     * @param millis     are millis
     * @param gmtoffsets are gmtoffsets
     * @return int
     */
    public static int getJulianDay(long millis, long gmtoffsets) {
        return getJulianDay(millis, gmtoffsets, new CustTime(TIMEZONE));
    }

    /**
     * getJulianDay.
     *
     * @param millis     are millis
     * @param gmtoffsets are gmtoffsets
     * @param time is CustTime
     * @return int
     */
    public static int getJulianDay(long millis, long gmtoffsets, CustTime time) {
        // Shifts the instant by the offset and reads the date in time's zone. With the UTC
        // default, 2015-09-25 20:00 UTC plus 28,800,000 gives the Julian day of 2015-09-26. time
        // is overwritten.
        long longDay = millis + gmtoffsets;
        time.setTimeInMillis(longDay);
        return getJulianDay(time.getYear(), time.getMonth() + 1, time.getMonthDay());
    }

    /**
     * getJulianDay.
     *
     * @param year  year
     * @param month month
     * @param day   day
     * @return JulianDay
     */
    public static int getJulianDay(int year, int month, int day) {
        // month is one-based here, unlike getMonth.
        int newYear = year;
        int newMonth;
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            newYear = newYear - 1;
            newMonth = month + 12;
        } else {
            newMonth = month;
        }
        // Sortable date key (year*372 + month*31 + day), used only to pick the correction below.
        final int newDate = (newYear * 372) + (newMonth * 31) + day;
        int ib;
        final int changeDay = 588829;
        // Keys at or above 588829 get the Gregorian century correction ib; earlier dates use none.
        // For 1970-01-01 (year 1969, month 13), ib is 2 - 19 + 4 = -13.
        if (newDate >= changeDay) {
            ib = 2 - (newYear / 100) + (newYear / 400);
        } else {
            ib = 0;
        }
        newYear = newYear + 4716;
        final double centuryChangeYear = 0.01;
        final int firstExchangeYear = (int) ((365.25 * newYear) + centuryChangeYear);
        int secondExchangeYear = (int) (30.60001 * (newMonth + 1));
        // Adds half a day plus a small margin, so floating-point error cannot make the truncation
        // fall one day short.
        final double exchangeDay = 0.500011574;
        final double secondStandardYear = 1524.5;
        // Example for 1970-01-01: 2441696 + 428 + 1.500011574 - 13 - 1524.5 truncates to 2440588.
        return (int) ((firstExchangeYear + secondExchangeYear + (day + exchangeDay)
                + ib - secondStandardYear));
    }

    /**
     * getJulianDay.
     *
     * @return int
     */
    public int getJulianDay() {
        // getMonth is zero-based, hence the +1.
        return getJulianDay(getYear(), getMonth() + 1, getMonthDay());
    }

    /**
     * setYear.
     *
     * @param year year
     */
    public void setYear(int year) {
        mCalendar.set(YEAR, year);
    }

    /**
     * setMonth.
     *
     * @param month the month
     */
    public void setMonth(int month) {
        int[] tempArrayAboutMonth;
        // Uses the currently stored year, so set the year before the month when changing both.
        if (mCalendar.isLeapYear(getYear())) {
            tempArrayAboutMonth = monthArrayLeapYears;
        } else {
            tempArrayAboutMonth = monthArrayCommonYears;
        }
        if (month >= 0 && month <= 11) {
            // Clamps the day first, so a day past the end of the target month does not roll over.
            // January 31 with setMonth(1) in 2015 gives February 28, not March 3. Months outside 0
            // to 11 are passed on unclamped.
            if (getMonthDay() > tempArrayAboutMonth[month]) {
                setMonthDay(tempArrayAboutMonth[month]);
            }
        }
        mCalendar.set(MONTH, month);
    }

    /**
     * setMonthDay.
     *
     * @param monthDay the day
     */
    public void setMonthDay(int monthDay) {
        mCalendar.set(MONTH_DAY, monthDay);
    }

    /**
     * setHour.
     *
     * @param hour the hour
     */
    public void setHour(int hour) {
        // HOUR_OF_DAY takes 0 to 23, whereas the HOUR constant here is the 12-hour field.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    /**
     * setMinute.
     *
     * @param minute the minute
     */
    public void setMinute(int minute) {
        mCalendar.set(MINUTE, minute);
    }

    /**
     * setSecond.
     *
     * @param second the second
     */
    public void setSecond(int second) {
        mCalendar.set(SECOND, second);
    }

    /**
     * setMillsecond.
     *
     * @param millsecond the millsecond
     */
    public void setMillsecond(int millsecond) {
        mCalendar.set(Calendar.MILLISECOND, millsecond);
    }

    /**
     * getHour.
     *
     * @return the hour
     */
    public int getHour() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * getMinute.
     *
     * @return the minute
     */
    public int getMinute() {
        return mCalendar.get(MINUTE);
    }

    /**
     * getSecond.
     *
     * @return the second
     */
    public int getSecond() {
        return mCalendar.get(SECOND);
    }

    /**
     * getMillsecond.
     *
     * @return the millsecond
     */
    public int getMillsecond() {
        return mCalendar.get(Calendar.MILLISECOND);
    }

    /**
     * setAllday.
     *
     * @param isAllday the isAllday
     */
    public void setAllDay(boolean isAllday) {
        // false leaves the time as it is, and milliseconds are never cleared.
        if (isAllday) {
            this.setHour(0);
            this.setMinute(0);
            this.setSecond(0);
        }
    }

    /**
     * getAllDat.
     *
     * @return the boolean
     */
    public boolean getAllDay() {
        // Any time at exactly 00:00:00 counts, however it was set; milliseconds are not checked.
        return this.getHour() == 0 && this.getMinute() == 0 && getSecond() == 0;
    }

    /**
     * compare.
     *
     * @param other other
     * @param another another
     * @return int
     */
    public static int compare(CustTime other, CustTime another) {
        // Compares instants, not wall-clock fields, so equal instants in different zones give 0.
        return other.mCalendar.compareTo(another.mCalendar);
    }

    /**
     * before.
     *
     * @param other the CutTime
     * @return boolean
     */
    public boolean before(CustTime other) {
        return mCalendar.before(other.mCalendar);
    }

    /**
     * after.
     *
     * @param other the CutTime
     * @return boolean
     */
    public boolean after(CustTime other) {
        return mCalendar.after(other.mCalendar);
    }

    /**
     * format.
     *
     * @param fString format
     * @return String
     */
    public String format(String fString) {
        if (TextUtils.isEmpty(fString)) {
            return "";
        }

        final String fTime = "%H:%M:%S";
        // Only this pattern is supported, without zero padding: 09:05:03 comes out as "9:5:3". Any
        // other pattern gives an empty string.
        if (fTime.equals(fString)) {
            return getHour() + ":" + getMinute() + ":" + getSecond();
        }

        return "";
    }

    /**
     * formatRFC2445.
     *
     *@param timeAsZone is on
     * @return String
     */
    public String format2445(boolean timeAsZone) {
        // date only needs 8 chars; date-time needs 15 (for example, 20080516T132316) plus an optional 'Z'
        char[] data = new char[timeAsZone ? 16 : 8];
        // Each field is written digit by digit. A digit outside 0 to 9, as from a negative value
        // or a five-digit year, becomes a space. Example: 2008-05-16 13:23:16 gives
        // "20080516T132316".
        int value = getYear();
        data[0] = toChar(value / 1000);
        value %= 1000;
        data[1] = toChar(value / 100);
        value %= 100;
        data[2] = toChar(value / 10);
        value %= 10;
        data[3] = toChar(value);
        value = getMonth() + 1;
        data[4] = toChar(value / 10);
        value %= 10;
        data[5] = toChar(value);
        value = getMonthDay();
        data[6] = toChar(value / 10);
        value %= 10;
        data[7] = toChar(value);
        if (!timeAsZone) {
            return new String(data, 0, 8);
        }
        data[8] = 'T';
        value = getHour();
        data[9] = toChar(value / 10);
        value %= 10;
        data[10] = toChar(value);
        value = getMinute();
        data[11] = toChar(value / 10);
        value %= 10;
        data[12] = toChar(value);
        value = getSecond();
        data[13] = toChar(value / 10);
        value %= 10;
        data[14] = toChar(value);
        // Compares the zone's whole toString, so only a zone that prints the same as UTC gets the
        // 'Z'.
        if (TIMEZONE_UTC.equals(getTimeZone().toString())) {
            data[15] = 'Z';
            return new String(data, 0, 16);
        }
        return new String(data, 0, 15);
    }

    /**
     * format2445
     *
     * @return String
     */
    public String format2445() {
        return format2445(true);
    }

    /**
     * toTime
     *
     * @return Time
     */
    public Time toTime() {
        // Builds an android.text.format.Time with the same zone ID and instant.
        Time time = new Time(mCalendar.getTimeZone().getID());
        time.set(mCalendar.getTimeInMillis());
        return time;
    }

    /**
     * Returns the week number of this time within the current year.
     *
     * @return the result
     */
    public int getWeekNumber() {
        return mCalendar.get(WEEK_OF_YEAR);
    }

    /**
     * Is dst.
     *
     * @return true, if successful
     */
    public boolean isDst() {
        // True when a daylight-saving offset applies at the current instant.
        return mCalendar.get(Calendar.DST_OFFSET) != 0;
    }

    /**
     * parse.
     *
     * @param s is String
     * @return true if the string is a UTC time
     */
    public boolean parse(String s) {
        boolean isUtc = false;
        Objects.requireNonNull(s, "time string is null");
        Log.debug(TAG, "parse string:" + s);
        // matches() requires the whole string to fit, so the three patterns exclude one another.
        Pattern patternUtc = Pattern.compile("\\d{8}[T]\\d{6}[Z]");
        Pattern patternLocal = Pattern.compile("\\d{8}[T]\\d{6}");
        Pattern patternAllDay = Pattern.compile("\\d{8}");
        if (patternUtc.matcher(s).matches()) {
            // DAY_UTC
            // format 20150925T145128Z
            switchTimezone("UTC");
            // The zone has just become UTC with the instant kept, and the parsed fields now
            // overwrite the wall-clock time in UTC.
            setValue(s);
            isUtc = true;
        } else if (patternLocal.matcher(s).matches()) {
            // DAY_LOCAL
            // format 20150925T145128
            setValue(s);
        } else if (patternAllDay.matcher(s).matches()) {
            // DAY_ALL
            // format 20150925: that day at 00:00 UTC, where all-day events are stored
            try {
                clear("UTC");
                set(Integer.parseInt(HwUtils.safeSubString(s, 6, DAY_END_INDEX)),
                        Integer.parseInt(HwUtils.safeSubString(s, YEAR_END_INDEX, MONTH_END_INDEX)) - 1,
                        Integer.parseInt(HwUtils.safeSubString(s, YEAR_START_INDEX, YEAR_END_INDEX)));
            } catch (NumberFormatException nfe) {
                Log.error(TAG, "parse s cannot transform Integer");
            }
        } else {
            // Anything other than yyyyMMdd, yyyyMMdd'T'HHmmss, or the latter with a trailing 'Z'
            // is rejected.
            throw new IllegalArgumentException();
        }
        return isUtc;
    }

    /**
     * Reads the yyyyMMdd'T'HHmmss fields in the current zone. If any field fails to parse, nothing
     * is set.
     */
    private void setValue(String s) {
        try {
            int setYear = Integer.parseInt(HwUtils.safeSubString(s, YEAR_START_INDEX, YEAR_END_INDEX));
            int setMonth = Integer.parseInt(HwUtils.safeSubString(s, YEAR_END_INDEX, MONTH_END_INDEX)) - 1;
            int setMonthday = Integer.parseInt(HwUtils.safeSubString(s, MONTH_END_INDEX, DAY_END_INDEX));
            int setHour = Integer.parseInt(HwUtils.safeSubString(s, HOUR_START_INDEX, HOUR_END_INDEX));
            int setMin = Integer.parseInt(HwUtils.safeSubString(s, HOUR_END_INDEX, MIN_END_INDEX));
            int setSec = Integer.parseInt(HwUtils.safeSubString(s, MIN_END_INDEX, SEC_END_INDEX));
            set(setSec, setMin, setHour, setMonthday, setMonth, setYear);
        } catch (NumberFormatException nfe) {
            Log.error(TAG, "parse fail");
        }
    }

    /**
     * Sets the year day.
     *
     * @param yearDay the year day
     */
    public void setYearDay(int yearDay) {
        // Day of year is one-based.
        mCalendar.set(Calendar.DAY_OF_YEAR, yearDay);
    }

    /**
     * Sets the week day.
     *
     * @param weekDay the week day
     */
    public void setWeekDay(int weekDay) {
        // Takes Calendar values, from Sunday 1 to Saturday 7, while getWeekDay returns Sunday as
        // 0.
        mCalendar.set(Calendar.DAY_OF_WEEK, weekDay);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" year:" + getYear());
        // Month is printed zero-based.
        builder.append(" month:" + getMonth());
        builder.append(" monthDay:" + getMonthDay());
        builder.append(" hour:" + getHour());
        builder.append(" minute:" + getMinute());
        builder.append(" second:" + getSecond());
        return builder.toString();
    }

    public int getMaxYearday() {
        // 365 or 366 for the current year.
        return mCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    private char toChar(int n) {
        // Anything but a single digit becomes a space, which keeps format2445's output length
        // fixed.
        return (n < 0 || n > 9) ? ' ' : (char) (n + '0');
    }
}
