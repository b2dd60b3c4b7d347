package com.android.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.android.calendar.hap.vcalendar.VCSToICSRRuleTranslator;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * The repeat rules that the month, week, agenda and widget views rest on: the calendar provider
 * turns events into instances (weekly days with a count, an end date, removed and moved
 * instances, all-day days, imported rules), and event lengths come from RFC 5545 durations.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatRulesTest {
    private static final ZoneId SHANGHAI = ZoneId.of("Asia/Shanghai");
    private static final long HOUR = 60L * 60 * 1000;

    private TimeZone mDefaultZone;
    private long mCalendarId;

    @Before
    public void setUp() {
        mDefaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(SHANGHAI));
        mCalendarId = CalendarSeed.setUp();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    private static long at(int year, int month, int day, int hour) {
        return LocalDateTime.of(year, month, day, hour, 0).atZone(SHANGHAI).toInstant().toEpochMilli();
    }

    /** Begin times of the instances in [begin, end], as the views ask for them. */
    private static long[] instances(long begin, long end) {
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);
        try (Cursor cursor = CalendarSeed.resolver().query(builder.build(), new String[] {Instances.BEGIN},
                "visible=1", null, Instances.BEGIN)) {
            long[] begins = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                begins[i] = cursor.getLong(0);
            }
            return begins;
        }
    }

    @Test
    public void weeklyDaysWithCountBecomeInstances() {
        // Monday 1 January 2024, on Mondays and Wednesdays, four times.
        CalendarSeed.addEvent(mCalendarId, "Gym", at(2024, 1, 1, 10), at(2024, 1, 1, 11), false,
                "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE;COUNT=4");

        assertArrayEquals(new long[] {at(2024, 1, 1, 10), at(2024, 1, 3, 10), at(2024, 1, 8, 10), at(2024, 1, 10, 10)},
                instances(at(2023, 12, 1, 0), at(2024, 3, 1, 0)));
        // A range in the middle of the series gets only the instances it overlaps.
        assertArrayEquals(new long[] {at(2024, 1, 3, 10)}, instances(at(2024, 1, 3, 10) + HOUR / 2, at(2024, 1, 7, 0)));
    }

    @Test
    public void untilEndsTheSeriesAndExceptionsReplaceInstances() {
        long series = CalendarSeed.addEvent(mCalendarId, "Stand-up", at(2024, 1, 1, 10), at(2024, 1, 1, 11), false,
                "FREQ=DAILY;UNTIL=20240105T020000Z");
        ContentValues exdate = new ContentValues();
        exdate.put(Events.EXDATE, "20240102T020000Z");
        CalendarSeed.resolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, series), exdate, null, null);
        // The instance of 3 January moves to 15:00.
        ContentValues moved = new ContentValues();
        moved.put(Events.CALENDAR_ID, mCalendarId);
        moved.put(Events.ORIGINAL_ID, series);
        moved.put(Events.ORIGINAL_INSTANCE_TIME, at(2024, 1, 3, 10));
        moved.put(Events.DTSTART, at(2024, 1, 3, 15));
        moved.put(Events.DTEND, at(2024, 1, 3, 16));
        moved.put(Events.EVENT_TIMEZONE, SHANGHAI.getId());
        CalendarSeed.resolver().insert(Events.CONTENT_URI, moved);
        // The instance of 4 January is cancelled.
        ContentValues cancelled = new ContentValues(moved);
        cancelled.put(Events.ORIGINAL_INSTANCE_TIME, at(2024, 1, 4, 10));
        cancelled.put(Events.STATUS, Events.STATUS_CANCELED);
        CalendarSeed.resolver().insert(Events.CONTENT_URI, cancelled);

        assertArrayEquals(new long[] {at(2024, 1, 1, 10), at(2024, 1, 3, 15), at(2024, 1, 5, 10)},
                instances(at(2024, 1, 1, 0), at(2024, 2, 1, 0)));
        try (Cursor cursor = CalendarSeed.resolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, series),
                new String[] {Events.LAST_DATE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(at(2024, 1, 5, 11), cursor.getLong(0));
        }
    }

    @Test
    public void allDayEventKeepsItsDateInEveryZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        long newYear = LocalDate.of(2024, 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        CalendarSeed.addEvent(mCalendarId, "Holiday", newYear, newYear + 24 * HOUR, true, "FREQ=YEARLY");
        int julianDay = (int) LocalDate.of(2025, 1, 1).toEpochDay() + 2440588;

        Uri.Builder builder = Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, julianDay - 1);
        ContentUris.appendId(builder, julianDay + 1);
        try (Cursor cursor = CalendarSeed.resolver().query(builder.build(),
                new String[] {Instances.START_DAY, Instances.END_DAY, Instances.TITLE}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(julianDay, cursor.getInt(0));
            assertEquals(julianDay, cursor.getInt(1));
        }
    }

    @Test
    public void importedMonthlyRuleRepeatsOnNthWeekdays() throws Exception {
        VCSToICSRRuleTranslator translator = new VCSToICSRRuleTranslator();
        // vCalendar 1.0: monthly on the first and the second-last Monday, three times.
        translator.parse("MP1 1+ 2- MO #3");
        CalendarSeed.addEvent(mCalendarId, "Review", at(2024, 1, 1, 9), at(2024, 1, 1, 10), false,
                translator.toString());

        assertArrayEquals(new long[] {at(2024, 1, 1, 9), at(2024, 1, 22, 9), at(2024, 2, 5, 9)},
                instances(at(2024, 1, 1, 0), at(2024, 12, 31, 0)));
    }

    /** The end of an event stored with a DURATION, as the import and the event views compute it. */
    private static long end(long start, String duration) throws DateException {
        Duration parsed = new Duration();
        parsed.parse(duration);
        return parsed.addTo(start);
    }

    @Test
    public void durationsGiveTheEnd() throws Exception {
        assertEquals(1000 + 24 * HOUR, end(1000, "P1D"));
        assertEquals(1000 + HOUR, end(1000, "P3600S"));
        assertEquals(1000 + 90 * 60 * 1000, end(1000, "PT1H30M"));
        assertEquals(HOUR - 15 * 60 * 1000, end(HOUR, "-PT15M"));
        try {
            end(1000, "1H");
            fail();
        } catch (DateException expected) {
            // A duration must start with P.
        }
    }
}
