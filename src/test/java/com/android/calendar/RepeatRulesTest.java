/*
 * Seeds recurring events through CalendarSeed and loads them with Event.loadEvents over a range of
 * Julian days, comparing loaded start times with instants built in Asia/Shanghai. setUp makes
 * Shanghai the default zone and tearDown restores the zone it found, so expected instants and
 * loaded instances are read in one zone; one test switches to Los Angeles before it seeds. Julian
 * days come from epoch days plus JULIAN_DAY_OF_EPOCH, and load sorts by start so arrays compare in
 * a fixed order.
 */
package com.android.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import com.android.calendar.hap.vcalendar.VCSToICSRRuleTranslator;
import com.android.calendar.testing.CalendarSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The repeat rules that the month, week, agenda and widget views rest on, read the way those views
 * read them (Event.loadEvents over a range of days): weekly days with a count, an end date with
 * removed and moved instances, an all-day day in another zone, and an imported vCalendar rule.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatRulesTest {
    private static final ZoneId SHANGHAI = ZoneId.of("Asia/Shanghai");
    private static final long HOUR = 60L * 60 * 1000;
    /**
     * Julian day number of 1970-01-01. Example: 2024-01-01 is epoch day 19723, so julianDay(2024,
     * 1, 1) gives 2460311.
     */
    private static final int JULIAN_DAY_OF_EPOCH = 2440588;

    private TimeZone mDefaultZone;
    private long mCalendarId;

    @Before
    public void setUp() {
        mDefaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(SHANGHAI));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        mCalendarId = CalendarSeed.setUp();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    private static long at(int year, int month, int day, int hour) {
        // Local hour in Shanghai, UTC+8: at(2024, 1, 1, 10) is 02:00 UTC, which is why the rules
        // below write T020000Z.
        return LocalDateTime.of(year, month, day, hour, 0).atZone(SHANGHAI).toInstant().toEpochMilli();
    }

    private static int julianDay(int year, int month, int day) {
        return (int) LocalDate.of(year, month, day).toEpochDay() + JULIAN_DAY_OF_EPOCH;
    }

    /** The events of the days from startDay on, as the views load them, in start order. */
    private static ArrayList<Event> load(int startDay, int numDays) {
        ArrayList<Event> events = new ArrayList<>();
        Event.loadEvents(RuntimeEnvironment.getApplication(), events, startDay, numDays, 0, new AtomicInteger());
        // The order loadEvents fills the list in is not relied on; sorting by start fixes it.
        events.sort((a, b) -> Long.compare(a.startMillis, b.startMillis));
        return events;
    }

    private static long[] starts(ArrayList<Event> events) {
        return events.stream().mapToLong(event -> event.startMillis).toArray();
    }

    @Test
    public void weeklyDaysWithCountBecomeInstances() {
        // Monday 1 January 2024, on Mondays and Wednesdays, four times.
        CalendarSeed.addEvent(mCalendarId, "Gym", at(2024, 1, 1, 10), at(2024, 1, 1, 11), false,
                "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE;COUNT=4");

        // 35 days from Monday 25 December 2023 cover the whole series; COUNT=4 ends it at the
        // second Wednesday, 10 January.
        assertArrayEquals(new long[] {at(2024, 1, 1, 10), at(2024, 1, 3, 10), at(2024, 1, 8, 10), at(2024, 1, 10, 10)},
                starts(load(julianDay(2023, 12, 25), 35)));
        // A day in the middle of the series gets only its own instance.
        assertArrayEquals(new long[] {at(2024, 1, 3, 10)}, starts(load(julianDay(2024, 1, 3), 1)));
    }

    @Test
    public void untilEndsTheSeriesAndExceptionsReplaceInstances() {
        // UNTIL of 02:00Z on 5 January is 10:00 in Shanghai, exactly the start of that day's
        // instance, so 5 January is the last one.
        long series = CalendarSeed.addEvent(mCalendarId, "Stand-up", at(2024, 1, 1, 10), at(2024, 1, 1, 11), false,
                "FREQ=DAILY;UNTIL=20240105T020000Z");
        ContentValues exdate = new ContentValues();
        // EXDATE removes the 2 January 10:00 instance.
        exdate.put(Events.EXDATE, "20240102T020000Z");
        CalendarSeed.resolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, series), exdate, null, null);
        // The instance of 3 January moves to 15:00.
        ContentValues moved = new ContentValues();
        moved.put(Events.CALENDAR_ID, mCalendarId);
        moved.put(Events.TITLE, "Stand-up");
        moved.put(Events.ORIGINAL_ID, series);
        // The exception row is tied to its series by ORIGINAL_ID and to one instance by
        // ORIGINAL_INSTANCE_TIME.
        moved.put(Events.ORIGINAL_INSTANCE_TIME, at(2024, 1, 3, 10));
        moved.put(Events.DTSTART, at(2024, 1, 3, 15));
        moved.put(Events.DTEND, at(2024, 1, 3, 16));
        moved.put(Events.EVENT_TIMEZONE, SHANGHAI.getId());
        CalendarSeed.resolver().insert(Events.CONTENT_URI, moved);
        // The instance of 4 January is cancelled.
        ContentValues cancelled = new ContentValues(moved);
        // A copy of the moved row pointed at 4 January and marked cancelled, so that instance
        // shows nowhere.
        cancelled.put(Events.ORIGINAL_INSTANCE_TIME, at(2024, 1, 4, 10));
        cancelled.put(Events.STATUS, Events.STATUS_CANCELED);
        CalendarSeed.resolver().insert(Events.CONTENT_URI, cancelled);

        // 1 January as scheduled, 3 January at its moved time, 5 January as the last; 2 January is
        // excluded and 4 January cancelled.
        assertArrayEquals(new long[] {at(2024, 1, 1, 10), at(2024, 1, 3, 15), at(2024, 1, 5, 10)},
                starts(load(julianDay(2024, 1, 1), 31)));
        try (Cursor cursor = CalendarSeed.resolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, series),
                new String[] {Events.LAST_DATE}, null, null, null)) {
            cursor.moveToFirst();
            // LAST_DATE is the end of the last instance, 5 January 11:00.
            assertEquals(at(2024, 1, 5, 11), cursor.getLong(0));
        }
    }

    @Test
    public void allDayEventKeepsItsDateInEveryZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        // All-day start stored at UTC midnight; in Los Angeles that instant is still the evening
        // of 31 December, yet the loaded day must be 1 January.
        long newYear = LocalDate.of(2024, 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        CalendarSeed.addEvent(mCalendarId, "Holiday", newYear, newYear + 24 * HOUR, true, "FREQ=YEARLY");
        int day = julianDay(2025, 1, 1);

        // Loading the day before through the day after catches an instance shifted by a day either
        // way.
        ArrayList<Event> events = load(day - 1, 3);
        assertEquals(1, events.size());
        assertEquals(day, events.get(0).startDay);
        // A 24-hour all-day event starts and ends on the same Julian day.
        assertEquals(day, events.get(0).endDay);
    }

    @Test
    public void importedMonthlyRuleRepeatsOnNthWeekdays() throws Exception {
        VCSToICSRRuleTranslator translator = new VCSToICSRRuleTranslator();
        // vCalendar 1.0: monthly on the first and the second-last Monday, three times.
        translator.parse("MP1 1+ 2- MO #3");
        CalendarSeed.addEvent(mCalendarId, "Review", at(2024, 1, 1, 9), at(2024, 1, 1, 10), false,
                translator.toString());

        // Mondays of January 2024 fall on 1, 8, 15, 22 and 29, so the first is 1 January and the
        // second-last 22 January; the third instance, 5 February, is February's first Monday and
        // ends the count.
        assertArrayEquals(new long[] {at(2024, 1, 1, 9), at(2024, 1, 22, 9), at(2024, 2, 5, 9)},
                starts(load(julianDay(2024, 1, 1), 366)));
    }
}
