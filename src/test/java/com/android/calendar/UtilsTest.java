/*
 * Checks the date helpers in `Utils` against fixed instants. It covers the home time zone and its
 * change callback, same-day tests in different zones, all-day conversion across a daylight-saving
 * switch, the week start from locale or preference, month row counts and the weekend preference.
 * `millis` builds every instant from plain calendar fields in a chosen zone. The test saves the
 * JVM-wide default zone and locale before each case and restores them after it, because several
 * cases change them.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar rules that the views rest on: the home time zone, days across zones and daylight
 * saving, the first day of the week and the weekend.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * UTC has no offset or daylight saving, so instants built in it are fixed references that
     * don't depend on the machine's zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private Context mContext;
    private TimeZone mDefaultZone;
    private Locale mDefaultLocale;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Default time zone and locale are JVM-wide, so the originals are saved here and restored
        // in `tearDown`; otherwise one case's changes would leak into the next.
        mDefaultZone = TimeZone.getDefault();
        mDefaultLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
        Locale.setDefault(mDefaultLocale);
    }

    private static long millis(TimeZone zone, int year, int month, int day, int hour, int minute) {
        GregorianCalendar calendar = new GregorianCalendar(zone);
        // Clearing first zeroes the seconds and milliseconds that `GregorianCalendar` would take
        // from the current time. Without it, two calls with equal arguments could differ.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void homeTimeZoneIsUsedUntilTurnedOff() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // A one-element array lets the lambda increment a count that the test reads afterwards.
        int[] runs = {0};
        Runnable callback = () -> runs[0]++;
        // With no zone of its own set, the app follows the default zone set just above.
        assertEquals("Europe/Berlin", Utils.getTimeZone(mContext, callback));

        Utils.setTimeZone(mContext, "Asia/Tokyo");
        // The new zone takes effect only after the main looper runs its queued work, hence the
        // idle before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Tokyo", Utils.getTimeZone(mContext, null));

        // The value "auto" switches back to the default zone, here Europe/Berlin.
        Utils.setTimeZone(mContext, "auto");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Europe/Berlin", Utils.getTimeZone(mContext, null));
        // The callback passed in the first call runs twice in total over the two changes.
        assertEquals(2, runs[0]);
        // The callback is removed so it doesn't stay registered and count changes in later cases.
        CalendarUtils.TimeZoneUtils.removeTZCallback(callback);
    }

    @Test
    public void daysFollowTheZone() {
        // 23:30 UTC on 13 March and 06:00 UTC on 14 March: one day in Tokyo, two in New York.
        long evening = millis(UTC, 2021, Calendar.MARCH, 13, 23, 30);
        // In Tokyo (UTC+9) these instants are 08:30 and 15:00 on 14 March. In New York they are
        // 18:30 on 13 March and 01:00 on 14 March, because that zone is still UTC-5 until 07:00
        // UTC.
        long morning = millis(UTC, 2021, Calendar.MARCH, 14, 6, 0);
        assertTrue(Utils.isSameDay(evening, morning, "Asia/Tokyo"));
        assertFalse(Utils.isSameDay(evening, morning, TimeZone.getTimeZone("America/New_York")));

        // An event ending at midnight stays on its one day.
        long start = millis(UTC, 2021, Calendar.MARCH, 14, 10, 0);
        // With a third argument of 0, an end exactly at midnight counts as still on the start day,
        // while one minute past midnight makes the event span two days.
        assertTrue(Utils.singleDayEvent(start, millis(UTC, 2021, Calendar.MARCH, 15, 0, 0), 0));
        assertFalse(Utils.singleDayEvent(start, millis(UTC, 2021, Calendar.MARCH, 15, 0, 1), 0));
        assertEquals(1, Utils.getMonthDayFromJulianDay(2440588));
    }

    @Test
    public void allDayTimesKeepTheirDateAcrossDaylightSaving() {
        // On 13 and 14 March local midnight is UTC-5; on 15 March it is UTC-4. A fixed offset
        // would therefore shift one of the three dates.
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        // Daylight saving starts on 14 March 2021 in New York.
        for (int day = 13; day <= 15; day++) {
            long localMidnight = millis(newYork, 2021, Calendar.MARCH, day, 0, 0);
            long utcMidnight = millis(UTC, 2021, Calendar.MARCH, day, 0, 0);
            // Both directions must keep the calendar date: local midnight on a day maps to UTC
            // midnight on the same day, and back again.
            assertEquals(utcMidnight, Utils.convertAlldayLocalToUTC(null, localMidnight, newYork.getID()));
            assertEquals(localMidnight, Utils.convertAlldayUtcToLocal(null, utcMidnight, newYork.getID()));
        }
    }

    @Test
    public void firstDayOfWeekComesFromThePreferenceElseTheLocale() {
        TimeZone.setDefault(UTC);
        Locale.setDefault(Locale.FRANCE);
        // No week-start preference is set yet, so the French locale decides, and France's weeks
        // start on Monday.
        assertEquals(Calendar.MONDAY, Utils.getFirstDayOfWeek(mContext));

        Locale.setDefault(Locale.US);
        long sundayJan3 = millis(UTC, 2021, Calendar.JANUARY, 3, 12, 0);
        // 1 January 2021 is a Friday. With Sunday starts, week 1 runs from 27 December to 2
        // January, so Sunday 3 January falls in week 2.
        assertEquals(2, Utils.getWeekNumberFromTime(sundayJan3, mContext));

        // The stored "2" is the value of `Calendar.MONDAY`. The preference overrides the US
        // locale, and the Monday-start week holding 1 January then ends on 3 January, so that day
        // is in week 1.
        Utils.setSharedPreference(mContext, GeneralPreferences.KEY_WEEK_START_DAY, "2");
        assertEquals(Calendar.MONDAY, Utils.getFirstDayOfWeek(mContext));
        assertEquals(1, Utils.getWeekNumberFromTime(sundayJan3, mContext));

        // "-1" gives no day of its own, so the US locale's Sunday applies again.
        Utils.setSharedPreference(mContext, GeneralPreferences.KEY_WEEK_START_DAY, "-1");
        assertEquals(Calendar.SUNDAY, Utils.getFirstDayOfWeek(mContext));
    }

    @Test
    public void monthRowsAndNthWeekdayFollowTheWeekStart() {
        // February 2015 starts on a Sunday and has 28 days.
        assertEquals(4, Utils.getMonthWidgetRow(2015, Calendar.FEBRUARY, Calendar.SUNDAY));
        // With Monday starts, Sunday 1 February sits at the end of the first row, which pushes the
        // 28 days onto five rows.
        assertEquals(5, Utils.getMonthWidgetRow(2015, Calendar.FEBRUARY, Calendar.MONDAY));
        // August 2015 starts on a Saturday and has 31 days: one day in the first row, four full
        // weeks, then two days on a sixth row.
        assertEquals(6, Utils.getMonthWidgetRow(2015, Calendar.AUGUST, Calendar.SUNDAY));
        // The second Sunday of May 2024.
        assertEquals(12, Utils.getParticularDay(5, Calendar.SUNDAY, 2, 2024));
    }

    @Test
    public void weekendComesFromThePreference() {
        // The list holds `Calendar` day numbers, where 6 is Friday and 7 is Saturday.
        Utils.setSharedPreference(mContext, "weekend", "[6, 7]");
        assertEquals(new HashSet<>(Arrays.asList(Calendar.FRIDAY, Calendar.SATURDAY)), Utils.getWeekend(mContext));
        Utils.setSharedPreference(mContext, "weekend", "[-1, 1, 7]");
        // Here 1 is Sunday and 7 is Saturday; the -1 adds nothing to the resulting set.
        assertEquals(new HashSet<>(Arrays.asList(Calendar.SATURDAY, Calendar.SUNDAY)), Utils.getWeekend(mContext));
    }
}
