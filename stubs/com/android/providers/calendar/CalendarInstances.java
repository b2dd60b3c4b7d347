// Stand-in for the system calendar provider's instance expansion: fills the Instances table from Events.
package com.android.providers.calendar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps the Instances table expanded over the union of the ranges asked for so far. Repeating
 * events go through RecurrenceProcessor in their own zone (all-day ones in UTC). An exception row
 * (ORIGINAL_ID or ORIGINAL_SYNC_ID with ORIGINAL_INSTANCE_TIME) takes the place of the series
 * instance it names, and a cancelled exception just removes it. Days and minutes of timed
 * instances are in the device's zone, those of all-day instances in UTC, where an all-day end at
 * midnight ends the day before (minute 1440).
 */
final class CalendarInstances {
    private static final String TAG = "CalendarInstances";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final long MINUTE_MILLIS = 60L * 1000;
    private static final int EPOCH_JULIAN_DAY = 2440588;
    /** The Events columns that expansion and LAST_DATE read. */
    static final String[] EVENT_COLUMNS = {
        Events._ID, Events.CALENDAR_ID, Events._SYNC_ID, Events.DTSTART, Events.DTEND, Events.DURATION,
        Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.RRULE, Events.RDATE, Events.EXRULE, Events.EXDATE,
        Events.ORIGINAL_ID, Events.ORIGINAL_SYNC_ID, Events.ORIGINAL_INSTANCE_TIME, Events.STATUS,
    };

    /**
     * The expanded range and zone live only in these fields, so a new instance starts with none
     * and its first ensure rebuilds the table; the system provider keeps them in its
     * CalendarMetaData table.
     */
    private long mBegin = Long.MAX_VALUE;
    private long mEnd = Long.MIN_VALUE;
    private String mZone;

    /** Drops all instances; the next query expands again. */
    synchronized void invalidate(SQLiteDatabase db) {
        db.delete(CalendarDatabaseHelper.INSTANCES, null, null);
        mBegin = Long.MAX_VALUE;
        mEnd = Long.MIN_VALUE;
    }

    /** Makes sure that all instances overlapping [begin, end] are in the table. */
    synchronized void ensure(SQLiteDatabase db, long begin, long end) {
        // Instance days and minutes follow only the device's default zone in this stub, whereas
        // the system provider can instead use a fixed home zone set through
        // CalendarContract.CalendarCache.
        String zone = TimeZone.getDefault().getID();
        if (!zone.equals(mZone)) {
            invalidate(db);
            mZone = zone;
        }
        if (begin >= mBegin && end <= mEnd) {
            return;
        }
        long from = Math.min(begin, mBegin);
        long to = Math.max(end, mEnd);
        db.beginTransaction();
        try {
            // Each time the range grows, the whole union is deleted and expanded again; the system
            // provider expands only the part of the range it does not yet have.
            db.delete(CalendarDatabaseHelper.INSTANCES, null, null);
            expand(db, from, to);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        mBegin = from;
        mEnd = to;
    }

    /**
     * The event's Events.LAST_DATE: the start of its last instance plus its length, or null for a
     * series without end.
     */
    static Long lastDate(ContentValues row) {
        Long dtstart = row.getAsLong(Events.DTSTART);
        if (dtstart == null) {
            return null;
        }
        long length = length(dtstart, row.getAsLong(Events.DTEND), row.getAsString(Events.DURATION));
        String rrule = row.getAsString(Events.RRULE);
        if (TextUtils.isEmpty(rrule) && TextUtils.isEmpty(row.getAsString(Events.RDATE))) {
            return dtstart + length;
        }
        try {
            long last = new RecurrenceProcessor().getLastOccurence(time(dtstart, isAllDay(row),
                    row.getAsString(Events.EVENT_TIMEZONE)), recurrence(row));
            return last == -1 ? null : last + length;
        } catch (DateException | EventRecurrence.InvalidFormatException e) {
            Log.w(TAG, "Bad recurrence " + rrule + ": " + e.getMessage());
            return dtstart + length;
        }
    }

    private static void expand(SQLiteDatabase db, long from, long to) {
        List<ContentValues> events = new ArrayList<>();
        try (Cursor cursor = db.query(CalendarDatabaseHelper.EVENTS, EVENT_COLUMNS, "deleted = 0",
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                events.add(row);
            }
        }
        Map<String, Long> idsBySyncId = new HashMap<>();
        for (ContentValues row : events) {
            if (row.getAsString(Events._SYNC_ID) != null) {
                idsBySyncId.put(row.getAsString(Events.CALENDAR_ID) + "/" + row.getAsString(Events._SYNC_ID),
                        row.getAsLong(Events._ID));
            }
        }
        Map<Long, Set<Long>> replaced = new HashMap<>();
        for (ContentValues row : events) {
            Long original = row.getAsLong(Events.ORIGINAL_ID);
            if (original == null && row.getAsString(Events.ORIGINAL_SYNC_ID) != null) {
                original = idsBySyncId.get(row.getAsString(Events.CALENDAR_ID) + "/"
                        + row.getAsString(Events.ORIGINAL_SYNC_ID));
            }
            Long instanceTime = row.getAsLong(Events.ORIGINAL_INSTANCE_TIME);
            if (original != null && instanceTime != null) {
                replaced.computeIfAbsent(original, key -> new HashSet<>()).add(instanceTime);
            }
        }
        for (ContentValues row : events) {
            Integer status = row.getAsInteger(Events.STATUS);
            boolean exception = row.getAsLong(Events.ORIGINAL_INSTANCE_TIME) != null;
            if (exception && status != null && status == Events.STATUS_CANCELED) {
                continue;
            }
            Set<Long> skipped = replaced.get(row.getAsLong(Events._ID));
            for (long begin : starts(row, from, to)) {
                if (skipped == null || !skipped.contains(begin)) {
                    insertInstance(db, row, begin, from, to);
                }
            }
        }
    }

    /** Start times of the event's instances that may overlap [from, to]. */
    private static long[] starts(ContentValues row, long from, long to) {
        Long dtstart = row.getAsLong(Events.DTSTART);
        if (dtstart == null) {
            return new long[0];
        }
        String rrule = row.getAsString(Events.RRULE);
        String rdate = row.getAsString(Events.RDATE);
        if (TextUtils.isEmpty(rrule) && TextUtils.isEmpty(rdate)) {
            return new long[] {dtstart};
        }
        long length = length(dtstart, row.getAsLong(Events.DTEND), row.getAsString(Events.DURATION));
        try {
            return new RecurrenceProcessor().expand(time(dtstart, isAllDay(row),
                    row.getAsString(Events.EVENT_TIMEZONE)), recurrence(row), from - length, to + 1);
        } catch (DateException | EventRecurrence.InvalidFormatException e) {
            Log.w(TAG, "Bad recurrence " + rrule + ": " + e.getMessage());
            return new long[] {dtstart};
        }
    }

    private static void insertInstance(SQLiteDatabase db, ContentValues row, long begin, long from, long to) {
        long end = begin + length(row.getAsLong(Events.DTSTART), row.getAsLong(Events.DTEND),
                row.getAsString(Events.DURATION));
        if (begin > to || end < from) {
            return;
        }
        TimeZone zone = isAllDay(row) ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        int endDay = julianDay(end, zone);
        int endMinute = minuteOfDay(end, zone);
        if (isAllDay(row) && endMinute == 0 && end > begin) {
            endDay--;
            endMinute = 24 * 60;
        }
        ContentValues values = new ContentValues();
        values.put("event_id", row.getAsLong(Events._ID));
        values.put("begin", begin);
        values.put("end", end);
        values.put("startDay", julianDay(begin, zone));
        values.put("endDay", endDay);
        values.put("startMinute", minuteOfDay(begin, zone));
        values.put("endMinute", endMinute);
        db.insertWithOnConflict(CalendarDatabaseHelper.INSTANCES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The length of each instance: DTEND - DTSTART, else DURATION, else 0. */
    private static long length(Long dtstart, Long dtend, String duration) {
        if (dtend != null && dtstart != null) {
            return dtend - dtstart;
        }
        if (!TextUtils.isEmpty(duration)) {
            Duration parsed = new Duration();
            try {
                parsed.parse(duration);
                return parsed.getMillis();
            } catch (DateException e) {
                Log.w(TAG, "Bad duration " + duration);
            }
        }
        return 0;
    }

    private static Time time(long millis, boolean allDay, String timezone) {
        Time time = new Time(allDay ? Time.TIMEZONE_UTC : timezone != null ? timezone : TimeZone.getDefault().getID());
        time.set(millis);
        return time;
    }

    private static RecurrenceSet recurrence(ContentValues row) {
        return new RecurrenceSet(row.getAsString(Events.RRULE), row.getAsString(Events.RDATE),
                row.getAsString(Events.EXRULE), row.getAsString(Events.EXDATE));
    }

    private static boolean isAllDay(ContentValues row) {
        Integer allDay = row.getAsInteger(Events.ALL_DAY);
        return allDay != null && allDay != 0;
    }

    private static int julianDay(long millis, TimeZone zone) {
        return (int) Math.floorDiv(millis + zone.getOffset(millis), DAY_MILLIS) + EPOCH_JULIAN_DAY;
    }

    private static int minuteOfDay(long millis, TimeZone zone) {
        return (int) (Math.floorMod(millis + zone.getOffset(millis), DAY_MILLIS) / MINUTE_MILLIS);
    }
}
