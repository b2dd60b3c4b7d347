package com.android.calendar.hap.vcalendar;

import android.os.Environment;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.TimeZone;

public class Utils {

    public static final String DEFAULT_REMINDER = String.valueOf(10);
    public static final String DEFAULT_DAY_REMINDER = String.valueOf(0);
    private static final String LOG_TAG = "Utils";
    private static final String TAG = "VCalUtils";
    private static final int TIME_MILLI_SECONDS = 1000;
    private static final int TIME_DAY_HOURS = 24;
    private static final int DECIMAL_VALUE = 10;
    private static final int INT_DEFAULT_VALUE = -1;
    /**
     * Cumulative days before each zero-based month in a common year; index 2 (March) is 31 + 28 =
     * 59.
     */
    private static final int[] DAYS_IN_YEAR_PRECEDING_MONTH = {
        0,
        31,
        59,
        90,
        120,
        151,
        181,
        212,
        243,
        273,
        304,
        334
    };
    public static final int HOUR_IN_MIN = 60;
    public static final int DAY_IN_MINITES = 24 * 60;

    /**
     * This method makes out the dtend value from (dtstart, duration) value pair
     * adding up the dtstart and duration value is resulting to dtend
     *
     * @param startTime event start datetime
     * @param durationValue event duration
     * @return event end time
     *
     * @exception DateException duration parse error
     */
    public static long getDtendFromDuration(long startTime, String durationValue)
            throws DateException {
        long eventDtend = -1;
        Duration durFromParser = new Duration();
        durFromParser.parse(durationValue);
        // The result is startTime plus the parsed duration; parse errors propagate as
        // DateException.
        eventDtend = durFromParser.addTo(startTime);
        return eventDtend;
    }

    /**
     * This method returns the time zone Id from the calculated offset
     *
     * @param offset the given offset
     * @return timezoneID A valid time zone Id
     */
    public static String getTzIdFromOffset(int offset) {
        // The offset is a raw offset in milliseconds. Among zones sharing it, whichever the
        // platform lists first is picked, so its daylight rules may differ from the sender's. If
        // no zone has this offset, the device's default time zone is used instead.
        String[] tzIDs = TimeZone.getAvailableIDs(offset);
        if (tzIDs.length == 0) {
            return TimeZone.getDefault().getID();
        }
        // selecting the first time zone ID from the available ID list
        return tzIDs[0];
    }

    /**
     * This method calculates and retuns the offset value based on the given
     * time zone
     *
     * @param timezone the given time zone
     * @return offset time offset
     */
    public static int getOffsetFromTzValue(String timezone) {
        int offset = 0;
        int hrsValue = 0;
        int hour = INT_DEFAULT_VALUE;
        int mmValue = 0;
        int mm = INT_DEFAULT_VALUE;
        int hhHhCount = 0;
        int mmCount = 0;
        char prevSign = '+';
        int length = timezone.length();

        for (int i = 0; i < length; i++) {
            char timezoneValue = timezone.charAt(i);
            switch (timezoneValue) {
                case 'G':
                case 'M':
                case 'T':
                    break;
                case ':':
                    // ':' jumps straight to minutes, so "-8:00" reads 8 hours with no second hour
                    // digit.
                    hhHhCount = 2;
                    break;
                case '-':
                case '+':
                    prevSign = timezoneValue;
                    break;

                default:
                    if ('0' <= timezoneValue && '9' >= timezoneValue) {
                        if (hhHhCount < 2) {
                            if (hhHhCount == 0) {
                                hrsValue = timezoneValue - '0';
                            } else {
                                hour = timezoneValue - '0';
                            }
                            hhHhCount++;

                        } else if (mmCount < 2) {
                            if (mmCount == 0) {
                                mmValue = timezoneValue - '0';
                            } else {
                                mm = timezoneValue - '0';
                            }
                            mmCount++;
                        } else {
                            Log.debug(TAG, "no else case");
                        }
                    } else {
                        Log.error(LOG_TAG, "Invalid char in tz");

                        return 0;
                    }
                    break;
            }
        }

        // a second digit makes the first one the tens digit
        if (hour != INT_DEFAULT_VALUE) {
            hrsValue = hrsValue * DECIMAL_VALUE + hour;
        }

        if (mm != INT_DEFAULT_VALUE) {
            mmValue = mmValue * DECIMAL_VALUE + mm;
        }

        if (('+' == prevSign)) {
            offset += ((hrsValue * HOUR_IN_MIN * HOUR_IN_MIN * TIME_MILLI_SECONDS)
                    + (mmValue * HOUR_IN_MIN * TIME_MILLI_SECONDS));
        } else {
            offset += ((hrsValue * HOUR_IN_MIN * HOUR_IN_MIN * TIME_MILLI_SECONDS)
                    + (mmValue * HOUR_IN_MIN * TIME_MILLI_SECONDS));
            offset *= -1;
        }

        return offset;
    }

    /**
     * This method returns the boolean information about a local timezone In a
     * vCalendar stored in UTC time, time entries in the vCalendar are suffixed
     * with a Z character. This method interrogates that character to decide
     * whether the time specified is a local time
     *
     * @param value Datetime string from the vCalendar
     * @return boolean True if the value is not a UTC one
     */
    public static boolean isLocalTime(String value) {
        // Null returns false, the same as a UTC value.
        boolean bLocalTime = false;

        if (null != value) {
            value = value.trim();
            if (value.endsWith("Z")) {
                bLocalTime = false;
            } else {
                bLocalTime = true;
            }
        }

        return bLocalTime;
    }

    /**
     * This method is used for changing the timezone of the vcalendar
     * information to any given timezone info from the current timezone
     *
     * @param datetimeStr time to be converted
     * @param tzTo time zone the time string is parsed in
     * @param sourceTzId time zone to switch to
     * @return millis time in millisecond
     */
    public static long changeTimezone(String datetimeStr, String tzTo, String sourceTzId) {
        CustTime custTime = new CustTime(tzTo);
        custTime.parse(datetimeStr);
        custTime.switchTimezone(sourceTzId);
        // Milliseconds are cleared so the result falls on a whole second.
        custTime.setMillsecond(0);
        return (custTime.toMillis(false));
    }

    /**
     * This method is used to change the time zone of the vCal event info from
     * one timezone to other timezone
     *
     * @param millis time in millisecond
     * @param tzTo time zone the time is set in
     * @param sourceTzId time zone to switch to
     * @return long time in millisecond
     */
    public static long changeTimezone(long millis, String tzTo, String sourceTzId) {
        CustTime eventCval = new CustTime(tzTo);
        eventCval.set(millis);
        eventCval.switchTimezone(sourceTzId);
        return eventCval.toMillis(false);
    }

    /**
     * This method is used to check if the date string doesn't have time
     * parameter.
     *
     * @param dateTime Date time string from vCalendar
     * @return true if date time string is not equal to null and if the string
     *         doesn't contain 'T' otherwise false.
     */
    public static boolean isTimeParamMissing(String dateTime) {
        // Date-only values of the form yyyyMMdd have no 'T'; null returns false.
        return null != dateTime && -1 == dateTime.indexOf('T');
    }

    /**
     * This method is used to append time parameter of 000000 to the date of vCalendar
     *
     * @param dateTime Date time string from vCalendar
     * @return Date time string with time parameter appended to it
     */
    public static String appendTimeParameter(String dateTime) {
        // The 'Z' suffix marks the appended midnight as UTC.
        return dateTime + "T000000Z";
    }

    /**
     * This method is used to get the timeStamp from given valid date and time
     *
     * @param dateTime a string date & time to be converted
     * @param tzImport from timezone
     * @return long time in millsecond
     */
    public static long getTimeInMillis(String dateTime, String tzImport) {

        String dateTimeNew = dateTime;
        if (Utils.isTimeParamMissing(dateTime)) {
            dateTimeNew = Utils.appendTimeParameter(dateTime);
        }
        CustTime custTime = new CustTime(tzImport);
        custTime.parse(dateTimeNew);

        return custTime.toMillis(false);
    }

    /**
     * get the duration expression, according to the start and end time(milliseconds)
     *
     * @param dtstart start DTSTART
     * @param dtend end DTEND
     * @return string duration expression in seconds, such as P3600S
     */
    public static String getDuration(long dtstart, long dtend) {
        // Integer division truncates, so 3600500 ms gives "P3600S". An end before the start gives
        // a negative count such as "P-60S".
        return "P" + ((dtend - dtstart) / TIME_MILLI_SECONDS) + "S";
    }

    /**
     * delete temp ics file
     *
     * @param fileName path file name
     */
    public static void deleteTempIcsFile(String fileName) {
        try {
            // The file is deleted only while external storage is mounted. A failed delete is only
            // logged, never thrown.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File vcsFile = new File(fileName);
                if (!vcsFile.delete()) {
                    Log.verbose(TAG, "the VCS file delete unsuccessfully");
                }
            }
        } catch (SecurityException e) {
            Log.error(TAG, " deleteTempIcsFile() "
                    + "has no permission to delete. An SecurityException has occurred.");
        }

    }

    /*
     * null length safe isEmpty
     */
    public static boolean isEmpty(String str) {
        return (null == str || 0 == str.length());
    }

    /**
     * @param year the year
     * @param month zero-based month
     * @param day day of the month
     * @return the day of the year
     */
    public static int yearDay(int year, int month, int day) {
        int tempDay;
        tempDay = DAYS_IN_YEAR_PRECEDING_MONTH[month] + day;
        if (month >= 2 && isLeapYear(year)) {
            tempDay++;
        }
        return tempDay;
    }

    /**
     * @param yr the year
     * @return true if the year is a leap year
     */
    public static boolean isLeapYear(int yr) {
        // Divisible by 4, except century years not divisible by 400.
        return (0 == yr % 4) && ((0 != yr % 100) || (0 == yr % 400));
    }

    /**
     * @param dt UTC date time string
     * @param tz time zone to compare with the current one
     * @return true if the day of the month differs between tz and the current time zone
     */
    public static boolean isDtstartInConsistent(String dt, String tz) {
        CustTime dtStartContent = new CustTime(CustTime.TIMEZONE_UTC);
        dtStartContent.parse(dt);
        dtStartContent.switchTimezone(tz);

        CustTime currentTime = new CustTime(CustTime.TIMEZONE_UTC);
        currentTime.parse(dt);
        String currentTimezone = CustTime.getCurrentTimezone();
        currentTime.switchTimezone(currentTimezone);
        if (dtStartContent.getMonthDay() != currentTime.getMonthDay())
            return true;
        return false;
    }

    /**
     * An unparseable string yields offset 0 and so the first zone listed at UTC.
     */
    public static String getSenderTimezone(String str) {
        int offset = getOffsetFromTzValue(str);
        return getTzIdFromOffset(offset);
    }

    public static String getTimezoneLabel(String timezoneID) {
        String label = "";
        TimeZone tz = TimeZone.getTimeZone(timezoneID);
        int offset = tz.getRawOffset();
        if (offset < 0) {
            label = label + "-";
            offset = -offset;
        } else {
            label = label + "+";
        }
        // For example, a raw offset of -12600000 gives 3 hours and 30 minutes, so the label is
        // "-03:30". The raw offset leaves out daylight saving, and an unknown ID resolves to GMT,
        // giving "+00:00".
        int hours = offset / (60 * 60 * 1000);
        int minutes = offset % (60 * 60 * 1000) / (60 * 1000);
        if (hours < 10) {
            label = label + "0" + hours + ":";
        } else {
            label = label + hours + ":";
        }
        if (minutes < 10) {
            label = label + "0" + minutes;
        } else {
            label = label + minutes;
        }
        return label;
    }

    /**
     * @param content content
     * @param src src charset
     * @param dst des charset
     * @return converted string
     */
    public static final String convertStringCharset(String content, String src,
            String dst) {
        // Any empty argument gives "" rather than null. An unsupported dst also ends as "".
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return "";
        }

        if (src.equalsIgnoreCase(dst)) {
            return content;
        }

        // Unknown or illegal src names throw unchecked exceptions from Charset.forName; they are
        // not caught here. Characters src cannot represent are replaced during encoding.
        ByteBuffer buffer = Charset.forName(src).encode(content);
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        String result = null;
        try {
            // The bytes are reinterpreted as dst rather than transcoded back, so the text changes
            // unless both charsets agree on these bytes.
            result = new String(bytes, dst);
        } catch (UnsupportedEncodingException e) {
            result = "";
            Log.error(LOG_TAG, "Failed to encode: charset=" + dst);
        }

        return result;
    }

}
