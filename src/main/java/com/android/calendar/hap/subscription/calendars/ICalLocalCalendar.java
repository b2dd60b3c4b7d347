/*
 * Translates Gregorian dates into a local calendar's year, month and day by looking them up in a
 * static table of anchors, each pairing a Julian day with the local date on that day, shared by
 * all instances. onResume takes the calendar id from preferences and fills the table from ICU when
 * the id is supported there, and otherwise from a CSV file. getCalendarInfo refills the table
 * lazily if it is empty or flagged stale, then searches it. Both run under one lock. Lookups
 * return null until an id of 10 or more has been set through onResume or setDisplayId.
 */
package com.android.calendar.hap.subscription.calendars;

import android.content.Context;
import android.icu.util.Calendar;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.hap.subscription.icu4j.ICU4JFormatHelper;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ICalLocalCalendar {
    public static final String KEY_MONTH = "month";
    public static final String KEY_MONTHDAY = "monthday";
    public static final String KEY_YEAR = "year";
    /**
     * Months added per pass in fillCalendarsFormICU; the next pass steps back one day from the
     * first of the month, so successive entries still fall on consecutive month ends.
     */
    private static final int AMOUNT_FOR_CALENDAR = 2;
    private static final int MAX_DISPLAYLOCAL_DAY = 31;
    private static final int MAX_DISPLAYLOCAL_MONTH = 12;
    private static final int MAX_DISPLAYLOCAL_YEAR = 2100;
    private static final int MAX_MONTH_INDEX = 11;
    /**
     * getCalendarInfo returns null for any display id whose numeric value is below this, which
     * covers the "0000" and "-0001" defaults.
     */
    private static final int MIN_DISPLAYID = 10;
    private static final int MIN_DISPLAYLOCAL_DAY = 1;
    private static final int MIN_DISPLAYLOCAL_MONTH = 0;
    private static final int MIN_DISPLAYLOCAL_YEAR = 1900;
    private static final String TAG = "ICalLocalCalendar";
    /**
     * Empty array used only as a monitor; it serialises onResume and getCalendarInfo across
     * instances because the table and id it guards are static.
     */
    private static final byte[] S_LOCK = new byte[0];
    /**
     * The lookup assumes entries are in ascending Julian-day order, since it takes the first entry
     * at or after the queried day.
     */
    private static ArrayList<LocalDate> sCalendars = new ArrayList<>();
    /**
     * Id the static table currently belongs to; onResume compares its own preference value against
     * it to detect a switch.
     */
    private static String sDisplayId = "-0001";
    private Context mContext;
    private String mDisplayId = "-0001";
    private String mDirectory;
    /**
     * Set when the id changed or the last fill failed, so getCalendars rebuilds the table on the
     * next lookup.
     */
    private boolean mIsResetData = false;

    public ICalLocalCalendar(Context context) {
        this.mContext = context;
        String[] pathArray = Utils.getInnerSdcardPath(this.mContext);
        // When the first storage path is null, mDirectory stays null.
        if (pathArray[0] != null) {
            this.mDirectory = pathArray[0] + "/Calendar/calendars";
        }
    }

    public static void setDisplayId(String id) {
        sDisplayId = id;
    }

    public void onResume() {
        synchronized (S_LOCK) {
            this.mDisplayId = HwUtils.getSharePrefCalendarDisplayId(this.mContext);
            // An empty preference falls back to "0000", which is below MIN_DISPLAYID, so lookups
            // then return null.
            if (TextUtils.isEmpty(this.mDisplayId)) {
                this.mDisplayId = "0000";
            }
            // The comparison must happen before setDisplayId overwrites the static id, or a switch
            // would never be seen.
            this.mIsResetData = !this.mDisplayId.equals(sDisplayId);
            setDisplayId(this.mDisplayId);
            if (ICU4JFactory.isICUSupported(sDisplayId)) {
                // The ICU table is rebuilt only on an id change or when empty, while the file
                // branch below reloads on every resume.
                if (this.mIsResetData || sCalendars.isEmpty()) {
                    // A failed fill leaves the flag set, so the next lookup retries.
                    this.mIsResetData = !fillCalendarsFormICU();
                }
            } else {
                this.mIsResetData = !fillCalendarsFormFile(this.mDirectory);
            }
        }
    }

    public HashMap<String, String> getCalendarInfo(int day, int month, int year) {
        CustTime calendarTime = new CustTime(CustTime.TIMEZONE_UTC);
        // month arrives 1-based and is converted to CustTime's 0-based month before the Julian day
        // is computed.
        calendarTime.set(year, month - 1, day);
        return getCalendarInfo(CustTime.getJulianDay(calendarTime.toMillis(false), calendarTime.getGmtoff()));
    }

    public HashMap<String, String> getCalendarInfo(int julianDay) {
        long stringToDisplayId = Utils.stringToLong(sDisplayId);
        int i = 0;
        if (stringToDisplayId < MIN_DISPLAYID) {
            return null;
        }
        CustTime localcalendar = new CustTime(CustTime.TIMEZONE_UTC);
        localcalendar.setJulianDay(julianDay);
        localcalendar.normalize(true);
        // Rejects years outside 1 to 5000, month indexes outside 0 to 11, and days past the
        // month's length, all before taking the lock.
        boolean errorFlag = localcalendar.getYear() < 1 || localcalendar.getYear() > 5000;
        boolean errorFlag2 = localcalendar.getMonth() < 0 || localcalendar.getMonth() > MAX_MONTH_INDEX;
        int localMonthDay = localcalendar.getMonthDay();
        boolean errorFlag3 = localMonthDay < 1
                || localMonthDay > Utils.getMonthMaxMonthDay(localcalendar.getYear(), localcalendar.getMonth());
        if (errorFlag || errorFlag2 || errorFlag3) {
            Log.error(TAG, "the date is error!");
            return null;
        }
        synchronized (S_LOCK) {
            getCalendars();
            if (sCalendars.isEmpty()) {
                return null;
            }
            int index = -1;
            int size = sCalendars.size();
            while (true) {
                if (i >= size) {
                    break;
                } else if (julianDay <= sCalendars.get(i).julianDay) {
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
            HashMap<String, String> result = null;
            if (index != -1) {
                LocalDate calendar = sCalendars.get(index);
                result = new HashMap<>(3);
                result.put(KEY_YEAR, calendar.localYear);
                result.put(KEY_MONTH, calendar.localMonth);
                // Counts back from the anchor's local day: an anchor with day "30" at Julian day
                // 2450010 and a query of 2450006 give monthday 26.
                result.put(KEY_MONTHDAY, Integer.toString(Utils.stringToInt(calendar.day) - (calendar.julianDay - julianDay)));
            }
            return result;
        }
    }

    private void getCalendars() {
        // Every failed fill leaves the table empty, so a failure is retried on later lookups even
        // though the flag is cleared here.
        if (sCalendars.isEmpty() || this.mIsResetData) {
            this.mIsResetData = false;
            if (!ICU4JFactory.isICUSupported(sDisplayId)) {
                if (!fillCalendarsFormFile(this.mDirectory)) {
                    Log.error(TAG, "fill dada error from file!");
                }
                return;
            }
            if (!fillCalendarsFormICU()) {
                Log.error(TAG, "fill dada error from icu!");
            }
        }
    }

    /**
     * Builds one entry per local month from the month before 1900 up to the local month holding
     * the 2100 end date.
     */
    private boolean fillCalendarsFormICU() {
        sCalendars.clear();
        Calendar calendar = ICU4JFormatHelper.getLocalCalendarBySpecifiedGregorian(sDisplayId, MIN_DISPLAYLOCAL_YEAR,
                MIN_DISPLAYLOCAL_MONTH, MIN_DISPLAYLOCAL_DAY, Locale.getDefault());
        if (calendar == null) {
            return false;
        }
        // Moves to the last day of the previous local month; the loop steps back once more, so the
        // first entry is the end of the month two before the start date's month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Calendar endCalendar = ICU4JFormatHelper.getLocalCalendarBySpecifiedGregorian(sDisplayId, MAX_DISPLAYLOCAL_YEAR,
                MAX_DISPLAYLOCAL_MONTH, MAX_DISPLAYLOCAL_DAY, Locale.getDefault());
        if (endCalendar == null) {
            return false;
        }
        // Moves to the last day of the local month holding the end date; that day bounds the loop.
        endCalendar.set(Calendar.DAY_OF_MONTH, 1);
        endCalendar.add(Calendar.MONTH, 1);
        endCalendar.add(Calendar.DAY_OF_MONTH, -1);
        long endTime = endCalendar.getTimeInMillis();
        for (long beginTime = calendar.getTimeInMillis(); beginTime <= endTime; beginTime = calendar.getTimeInMillis()) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Calendar jcalendar = Calendar.getInstance(Locale.US);
            jcalendar.setTimeInMillis(calendar.getTimeInMillis());
            LocalDate datebean = new LocalDate();
            datebean.julianDay = SubscriptionUtils.convertDateToJulianday(jcalendar);
            // A zero Julian day means the conversion failed, so the partial table is dropped and
            // lookups see it as empty.
            if (datebean.julianDay == 0) {
                Log.error(TAG, "fillCalendarsFormICU->calendar date is wrong!");
                sCalendars.clear();
                return false;
            }
            // Indexes 0, 1 and 2 of the helper's result are read as local year, month and day.
            int[] yearMonthDay = ICU4JFormatHelper.getLocalDayMonthYear(calendar);
            datebean.localYear = String.valueOf(yearMonthDay[0]);
            datebean.localMonth = String.valueOf(yearMonthDay[1]);
            datebean.day = String.valueOf(yearMonthDay[2]);
            sCalendars.add(datebean);
            calendar.add(Calendar.MONTH, AMOUNT_FOR_CALENDAR);
        }
        return true;
    }

    private static boolean fillCalendarsFormFile(String path) {
        sCalendars.clear();
        // The file is named after the current display id plus ".csv" inside the given directory.
        String calendarFile = Utils.getFilePath(path, sDisplayId + ".csv");
        File file = new File(calendarFile);
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        boolean isSuccess = true;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            while (true) {
                String readline = reader.readLine();
                if (readline == null) {
                    break;
                }
                // Column 0 is a date converted to a Julian day; columns 1 to 3 are the local year,
                // month and day.
                String[] calendarArray = readline.split(",");
                LocalDate datebean = new LocalDate();
                datebean.julianDay = SubscriptionUtils.convertDateToJulianday(calendarArray[0]);
                if (datebean.julianDay == 0) {
                    Log.error(TAG, "some date String is wrong!");
                    sCalendars.clear();
                    isSuccess = false;
                    break;
                }
                // Lines with fewer than four columns still add an entry, but its local fields stay
                // null.
                if (calendarArray.length > 3) {
                    datebean.localYear = calendarArray[1];
                    datebean.localMonth = calendarArray[2];
                    datebean.day = calendarArray[3];
                }
                sCalendars.add(datebean);
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "fillCalendarsFormFile error occur NumberFormatException");
            sCalendars.clear();
            isSuccess = false;
        } catch (IOException e2) {
            Log.error(TAG, "fillCalendarsFormFile error occur IOException");
            sCalendars.clear();
            isSuccess = false;
        } finally {
            eleaserResources(fileInputStream, inputStreamReader, reader);
        }
        return isSuccess;
    }

    /**
     * Each close is tried on its own, so one failure does not skip the others; the stream closes
     * first, then its reader wrappers.
     */
    private static void eleaserResources(FileInputStream fileInputStream, InputStreamReader inputStreamReader, BufferedReader reader) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException ex) {
                Log.error(TAG, "fileInputStream close failed");
            }
        }
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (IOException ex2) {
                Log.error(TAG, "inputStreamReader close failed");
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex3) {
                Log.error(TAG, "reader close failed");
            }
        }
    }

    /**
     * One table anchor; the outer class reads and writes its private fields directly.
     */
    public static class LocalDate {
        private String day;
        private int julianDay;
        private String localMonth;
        private String localYear;

        public LocalDate() {
        }
    }
}
