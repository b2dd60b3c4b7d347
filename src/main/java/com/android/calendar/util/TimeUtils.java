/*
 * Date and time helpers for the calendar. Some work with the app's CustTime type: a GMT offset for
 * the app's time zone, Julian day numbers from milliseconds or from a fixed-width date string, a
 * Beirut-only repair for times that do not convert to milliseconds, and a same-year check. Others
 * use java.util.Calendar to get today's local midnight and the length of the current Gregorian
 * year. There are also theme tint helpers: they read a color resource from another package by name
 * and apply it to drawables, falling back to no tint or to a given tint.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.android.calendar.Log;
import com.android.calendar.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtils {
    private static final int INVALID_VALUE = -1;

    private static final int ONE_YEAR = 365;

    private static final int ONE_YEAR_LEAP = 366;

    private static final int LUNAR_ONE_YEAR_LEAP_MAX = 385;

    private static final int LUNAR_ONE_YEAR_MIN = 353;

    private static final String TIMEZONE_BEIRUT = "Asia/Beirut";

    private static final int SERVER_DATA_MONTH_OFFSET = 1;

    private static final int SERVER_DATA_YEAR_START_INDEX = 0;

    private static final int SERVER_DATA_MONTH_START_INDEX = 5;

    private static final int SERVER_DATA_DAY_START_INDEX = 8;

    private static final int SERVER_DATA_YEAR_END_INDEX = 4;

    private static final int SERVER_DATA_MONTH_END_INDEX = 7;

    private static final int SERVER_DATA_DAY_END_INDEX = 10;

    private static final int SERVER_DATA_MAX_LENGTH = 10;

    private static final String TAG = "TimeUtils";


    /**
     * The offset comes from a CustTime built in the app's time zone setting, which
     * Utils.getTimeZone resolves.
     */
    public static long getCurrentGMTOff(Context context) {
        return new CustTime(Utils.getTimeZone(context, null)).getGmtoff();
    }


    public static int getJulianDay(long startMillis, long gmtoff) {
        return CustTime.getJulianDay(startMillis, gmtoff);
    }

    /**
     * Obtain the system color in the current style
     *
     * @return Control color
     */
    public static int getControlColor(Context context) {
        if (null == context) {
            return 0;
        }
        try {
            // The resource is looked up by name at runtime in another package. An id of 0 means it
            // does not exist, and 0 is returned as "no color", which the tint helpers test for.
            int resourcesId = context.getResources().getIdentifier(
                    "colorful_emui", "color", "androidhwext");
            if (0 == resourcesId) {
                return 0;
            }
            return context.getResources().getColor(resourcesId);
        } catch (Resources.NotFoundException e) {
            Log.info(TAG, "get control color fail, NotFoundException.");
            return 0;
        }
    }

    /**
     * Obtain a colored graph in the current style
     *
     * @param drawableId Resource Graph Id
     */
    public static void getColorfulDrawable(Context context, int drawableId) {
        if (null == context) {
            return;
        }
        int controlColor = getControlColor(context);
        Drawable drawable = context.getDrawable(drawableId);
        if (0 != controlColor) {
            drawable.setTint(controlColor);
        }
    }

    /**
     * Returns a drawable tinted with the control color, or with the given tint
     * when no control color is available
     *
     * @param drawableId Drawing Resource Id
     * @param tints fallback tint color
     * @return drawable
     */
    public static Drawable getColorfulDrawable(Context context, int drawableId, int tints) {
        if (null == context) {
            return null;
        }
        int controlColor = getControlColor(context);
        Drawable drawable = context.getDrawable(drawableId);
        if (0 != controlColor) {
            drawable.setTint(controlColor);
        } else {
            drawable.setTint(tints);
        }
        return drawable;
    }

    public static void remkTime(CustTime time) {
        // Applies only to the Asia/Beirut zone; a null time is left unchanged.
        if (null != time && TIMEZONE_BEIRUT.equals(time.getTimeZone().getID())) {
            int shiftDay = 0;
            // Each pass moves the day back by one and counts the steps, until toMillis stops
            // returning -1. Then the count is added back as whole 24-hour days. With two steps,
            // the result is the first convertible time two days earlier plus 48 hours.
            while (-1 == time.toMillis(false)) {
                shiftDay++;
                //time is out of range
                time.setMonthDay(time.getMonthDay() - 1);
            }
            if (shiftDay > 0) {
                time.normalize(false);
                time.set(time.toMillis(false) + 24L * 60 * 60 * 1000 * shiftDay);
            }
        }
    }

    public static int getJulianDay(String dateString) {
        // Expects exactly 10 characters: year at 0..3, month at 5..6 and day at 8..9. Characters 4
        // and 7 are never read, so any separator is accepted.
        if (null == dateString || SERVER_DATA_MAX_LENGTH != dateString.length()) {
            return -1;
        }
        CustTime starTime = new CustTime();
        try {
            int year = Integer.parseInt(HwUtils.safeSubString(dateString, SERVER_DATA_YEAR_START_INDEX,
                    SERVER_DATA_YEAR_END_INDEX));
            // The month is stored zero-based, so text "03" becomes index 2.
            int month = Integer.parseInt(HwUtils.safeSubString(dateString, SERVER_DATA_MONTH_START_INDEX,
                    SERVER_DATA_MONTH_END_INDEX)) - SERVER_DATA_MONTH_OFFSET;
            int day = Integer.parseInt(HwUtils.safeSubString(dateString, SERVER_DATA_DAY_START_INDEX,
                    SERVER_DATA_DAY_END_INDEX));
            starTime.setYear(year);
            starTime.setMonth(month);
            starTime.setMonthDay(day);
            return starTime.getJulianDay();
        } catch (NumberFormatException e) {
            // Both the length check and a non-numeric field give -1.
            return INVALID_VALUE;
        }
    }

    public static boolean isCurrentYear(CustTime custTime) {
        if (null == custTime) {
            return false;
        }
        CustTime curTime = new CustTime();
        // Compares only the year field with that of a newly built CustTime.
        return custTime.getYear() == curTime.getYear();
    }

    public static long getCurrentDayEarlyMorningTime() {
        // Uses the default time zone, so the result is local midnight at the start of today in
        // epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }

    public static int lengthOfCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int currentYear = calendar.get(Calendar.YEAR);
        // Only the year is read from the default Calendar; the Gregorian leap rule then picks 366
        // or 365.
        return gregorianCalendar.isLeapYear(currentYear) ? ONE_YEAR_LEAP : ONE_YEAR;
    }

    /**
     * Upper bound on lunar year length in days.
     */
    public static int getLunarOneYearLeapMax() {
        return LUNAR_ONE_YEAR_LEAP_MAX;
    }

    /**
     * Lower bound on lunar year length in days.
     */
    public static int getLunarOneYearMin() {
        return LUNAR_ONE_YEAR_MIN;
    }

}
