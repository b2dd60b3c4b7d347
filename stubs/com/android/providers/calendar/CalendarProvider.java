// Stand-in for the system calendar provider (authority com.android.calendar): the CalendarContract tables over SQLite.
package com.android.providers.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's calendar provider, as the app uses it: calendars, events (with the calendar's
 * columns), instances by time ("instances/when/begin/end"), by Julian day
 * ("instances/whenbyday/startDay/endDay") and by text ("instances/search/begin/end/query"),
 * attendees, reminders, alerts, colours, extended properties and the address history. Writes
 * without {@link CalendarContract#CALLER_IS_SYNCADAPTER} mark events dirty, and their deletes of
 * synced events only mark them deleted. Every change is announced on the table's URI and on
 * {@link CalendarContract#CONTENT_URI}. After each change it keeps a scheduled alert row for each
 * reminder of the instances of the coming week and one alarm for the earliest of them, which
 * broadcasts {@link CalendarContract#ACTION_EVENT_REMINDER}, and drops the alerts of an instance
 * that a moved or deleted event no longer has. Tests and the start register it with
 * Robolectric.setupContentProvider; it is not part of the app's manifest.
 */
public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int CALENDARS_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENTS_ID = 4;
    private static final int INSTANCES_WHEN = 5;
    private static final int INSTANCES_WHEN_BY_DAY = 6;
    private static final int INSTANCES_SEARCH = 7;
    private static final int ATTENDEES = 8;
    private static final int ATTENDEES_ID = 9;
    private static final int REMINDERS = 10;
    private static final int REMINDERS_ID = 11;
    private static final int CALENDAR_ALERTS = 12;
    private static final int CALENDAR_ALERTS_ID = 13;
    private static final int COLORS = 14;
    private static final int EXTENDED_PROPERTIES = 15;
    private static final int EXTENDED_PROPERTIES_ID = 16;
    private static final int MAP_ADDRESS_HISTORY = 17;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final long ALARM_WINDOW_MILLIS = 7 * DAY_MILLIS;
    /** Scheduled alerts that a reminder made, not a snooze: their alarm is the reminder's minutes before the begin. */
    private static final String REMINDER_ALERTS =
            "CalendarAlerts.state = ? AND alarmTime = CalendarAlerts.begin - minutes * 60000";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = CalendarContract.AUTHORITY;
        MATCHER.addURI(authority, "calendars", CALENDARS);
        MATCHER.addURI(authority, "calendars/#", CALENDARS_ID);
        MATCHER.addURI(authority, "events", EVENTS);
        MATCHER.addURI(authority, "events/#", EVENTS_ID);
        MATCHER.addURI(authority, "instances/when/*/*", INSTANCES_WHEN);
        MATCHER.addURI(authority, "instances/whenbyday/*/*", INSTANCES_WHEN_BY_DAY);
        MATCHER.addURI(authority, "instances/search/*/*/*", INSTANCES_SEARCH);
        MATCHER.addURI(authority, "attendees", ATTENDEES);
        MATCHER.addURI(authority, "attendees/#", ATTENDEES_ID);
        MATCHER.addURI(authority, "reminders", REMINDERS);
        MATCHER.addURI(authority, "reminders/#", REMINDERS_ID);
        MATCHER.addURI(authority, "calendar_alerts", CALENDAR_ALERTS);
        MATCHER.addURI(authority, "calendar_alerts/#", CALENDAR_ALERTS_ID);
        MATCHER.addURI(authority, "colors", COLORS);
        MATCHER.addURI(authority, "extendedproperties", EXTENDED_PROPERTIES);
        MATCHER.addURI(authority, "extendedproperties/#", EXTENDED_PROPERTIES_ID);
        MATCHER.addURI(authority, "map_address_history", MAP_ADDRESS_HISTORY);
    }

    private CalendarDatabaseHelper mHelper;
    private final CalendarInstances mInstances = new CalendarInstances();
    private PendingIntent mAlarm;

    @Override
    public boolean onCreate() {
        mHelper = new CalendarDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == EVENTS) {
            return "vnd.android.cursor.dir/event";
        }
        return match == EVENTS_ID ? "vnd.android.cursor.item/event" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        List<String> segments = uri.getPathSegments();
        String where = null;
        List<String> args = new ArrayList<>();
        if (match == INSTANCES_WHEN || match == INSTANCES_SEARCH) {
            long begin = Long.parseLong(segments.get(2));
            long end = Long.parseLong(segments.get(3));
            mInstances.ensure(db, begin, end);
            where = "begin <= ? AND end >= ?";
            args.add(String.valueOf(end));
            args.add(String.valueOf(begin));
            if (match == INSTANCES_SEARCH) {
                where += searchWhere(segments.get(4), args);
            }
        } else if (match == INSTANCES_WHEN_BY_DAY) {
            int startDay = Integer.parseInt(segments.get(2));
            int endDay = Integer.parseInt(segments.get(3));
            // One day more on each side covers any zone's offset.
            mInstances.ensure(db, (startDay - EPOCH_JULIAN_DAY - 1) * DAY_MILLIS,
                    (endDay - EPOCH_JULIAN_DAY + 2) * DAY_MILLIS);
            where = "startDay <= ? AND endDay >= ?";
            args.add(String.valueOf(endDay));
            args.add(String.valueOf(startDay));
        } else if (isItem(match)) {
            where = "_id = ?";
            args.add(uri.getLastPathSegment());
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(readTable(match, uri));
        Cursor cursor = builder.query(db, projection, combine(where, selection),
                combine(args, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        // The system provider's clients get a cross-process cursor, whose column lookup ignores case.
        return new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String columnName) {
                String name = columnName.substring(columnName.lastIndexOf('.') + 1);
                String[] names = getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase(name)) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getColumnIndexOrThrow(String columnName) {
                int index = getColumnIndex(columnName);
                if (index < 0) {
                    throw new IllegalArgumentException("column '" + columnName + "' does not exist");
                }
                return index;
            }
        };
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == EVENTS) {
            if (!isSyncAdapter(uri) && !row.containsKey(Events.DIRTY)) {
                row.put(Events.DIRTY, 1);
            }
            row.put(Events.LAST_DATE, CalendarInstances.lastDate(row));
            if (!row.containsKey(Events.ORGANIZER) && row.containsKey(Events.CALENDAR_ID)) {
                // As in the system provider, a new event's organizer is its calendar's owner.
                row.put(Events.ORGANIZER, DatabaseUtils.stringForQuery(db, "SELECT "
                        + CalendarContract.Calendars.OWNER_ACCOUNT + " FROM " + CalendarDatabaseHelper.CALENDARS
                        + " WHERE _id = ?", new String[] {row.getAsString(Events.CALENDAR_ID)}));
                if (!row.containsKey(Events.IS_ORGANIZER)) {
                    // Not set explicitly, it reads 1 when the organizer is the calendar's owner.
                    row.put(Events.IS_ORGANIZER, 1);
                }
            }
        } else if (match == MAP_ADDRESS_HISTORY && !row.containsKey("time")) {
            row.put("time", System.currentTimeMillis());
        } else if (isItem(match)) {
            throw new IllegalArgumentException("Can't insert into " + uri);
        }
        long id = db.insertOrThrow(writeTable(match, uri), null, row);
        changed(db, match, uri);
        return ContentUris.withAppendedId(baseUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        String where = combine(isItem(match) ? "_id = ?" : null, selection);
        String[] args = combine(isItem(match) ? Arrays.asList(uri.getLastPathSegment()) : new ArrayList<>(),
                selectionArgs);
        String table = writeTable(match, uri);
        ContentValues row = new ContentValues(values);
        List<Long> eventIds = new ArrayList<>();
        if (match == EVENTS || match == EVENTS_ID) {
            if (!isSyncAdapter(uri) && !row.containsKey(Events.DIRTY)) {
                row.put(Events.DIRTY, 1);
            }
            eventIds = ids(db, table, where, args);
        }
        int count = db.update(table, row, where, args);
        for (long id : eventIds) {
            updateLastDate(db, id);
        }
        changed(db, match, uri);
        return count;
    }

    /**
     * Applies the operations in one transaction, as the system provider does, so that a reader sees
     * all of a batch or none of it. The instances' lock is taken first, in the same order as a query
     * that expands instances, so that the two never wait on each other.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        synchronized (mInstances) {
            db.beginTransaction();
            try {
                ContentProviderResult[] results = super.applyBatch(operations);
                db.setTransactionSuccessful();
                return results;
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        String where = combine(isItem(match) ? "_id = ?" : null, selection);
        String[] args = combine(isItem(match) ? Arrays.asList(uri.getLastPathSegment()) : new ArrayList<>(),
                selectionArgs);
        String table = writeTable(match, uri);
        int count;
        if (match == EVENTS || match == EVENTS_ID) {
            count = 0;
            for (long id : ids(db, table, where, args)) {
                count += deleteEvent(db, id, isSyncAdapter(uri));
            }
        } else {
            count = db.delete(table, where, args);
        }
        changed(db, match, uri);
        return count;
    }

    /**
     * A sync adapter, or anyone for an event never synced, removes the event and its exceptions;
     * others only mark a synced event deleted, for its sync adapter to remove.
     */
    private static int deleteEvent(SQLiteDatabase db, long id, boolean syncAdapter) {
        String[] idArg = {String.valueOf(id)};
        if (!syncAdapter && DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + CalendarDatabaseHelper.EVENTS
                + " WHERE _id = ? AND _sync_id IS NOT NULL", idArg) > 0) {
            ContentValues deleted = new ContentValues();
            deleted.put(Events.DELETED, 1);
            deleted.put(Events.DIRTY, 1);
            return db.update(CalendarDatabaseHelper.EVENTS, deleted, "_id = ?", idArg);
        }
        db.delete(CalendarDatabaseHelper.EVENTS, "original_id = ?", idArg);
        return db.delete(CalendarDatabaseHelper.EVENTS, "_id = ?", idArg);
    }

    private static void updateLastDate(SQLiteDatabase db, long id) {
        try (Cursor cursor = db.query(CalendarDatabaseHelper.EVENTS, CalendarInstances.EVENT_COLUMNS, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                ContentValues lastDate = new ContentValues();
                lastDate.put(Events.LAST_DATE, CalendarInstances.lastDate(row));
                db.update(CalendarDatabaseHelper.EVENTS, lastDate, "_id = ?", new String[] {String.valueOf(id)});
            }
        }
    }

    private static List<Long> ids(SQLiteDatabase db, String table, String where, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(table, new String[] {"_id"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    /**
     * Instances are expanded again after any change of events or calendars; the reminders' alarm
     * is set again and observers are told.
     */
    private void changed(SQLiteDatabase db, int match, Uri uri) {
        if (match == EVENTS || match == EVENTS_ID || match == CALENDARS || match == CALENDARS_ID) {
            mInstances.invalidate(db);
        }
        scheduleAlarm(db);
        getContext().getContentResolver().notifyChange(baseUri(uri), null);
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
    }

    /**
     * Drops the scheduled reminder alerts whose instance or reminder is gone, and the alerts of any
     * state of an instance that its event no longer has (moved or deleted) where the instances
     * cover it: not ended and beginning within the coming week. Adds the alerts of the instances
     * that begin in the coming week, and sets the alarm for the earliest one. The instances' lock
     * comes first, as in a query.
     */
    private void scheduleAlarm(SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        String[] scheduled = {String.valueOf(CalendarAlerts.STATE_SCHEDULED)};
        synchronized (mInstances) {
            mInstances.ensure(db, now, now + ALARM_WINDOW_MILLIS);
            db.execSQL("DELETE FROM CalendarAlerts WHERE " + REMINDER_ALERTS + " AND NOT EXISTS (SELECT 1 FROM"
                    + " Instances JOIN Reminders USING (event_id) WHERE Instances.event_id = CalendarAlerts.event_id"
                    + " AND Instances.begin = CalendarAlerts.begin AND Instances.end = CalendarAlerts.end"
                    + " AND Reminders.minutes = CalendarAlerts.minutes)", scheduled);
            db.execSQL("DELETE FROM CalendarAlerts WHERE CalendarAlerts.end >= ? AND CalendarAlerts.begin <= ?"
                    + " AND NOT EXISTS (SELECT 1 FROM Instances WHERE Instances.event_id = CalendarAlerts.event_id"
                    + " AND Instances.begin = CalendarAlerts.begin AND Instances.end = CalendarAlerts.end)",
                    new Object[] {now, now + ALARM_WINDOW_MILLIS});
            db.execSQL("INSERT OR IGNORE INTO CalendarAlerts (event_id, begin, end, alarmTime, creationTime, state,"
                    + " minutes) SELECT event_id, begin, end, begin - minutes * 60000, ?, ?, minutes"
                    + " FROM Instances JOIN Reminders USING (event_id) WHERE begin BETWEEN ? AND ?",
                    new Object[] {now, CalendarAlerts.STATE_SCHEDULED, now, now + ALARM_WINDOW_MILLIS});
            long next = DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MIN(alarmTime), -1) FROM CalendarAlerts WHERE " + REMINDER_ALERTS, scheduled);
            AlarmManager alarms = getContext().getSystemService(AlarmManager.class);
            if (mAlarm != null) {
                alarms.cancel(mAlarm);
            }
            if (next >= 0) {
                mAlarm = PendingIntent.getBroadcast(getContext(), 0, new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                        ContentUris.withAppendedId(CalendarContract.CONTENT_URI, next)), PendingIntent.FLAG_IMMUTABLE);
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, mAlarm);
            }
        }
    }

    /** Each word of the query must be in the title, the description or the location. */
    private static String searchWhere(String query, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (String word : query.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String pattern = "%" + word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            where.append(" AND (title LIKE ? ESCAPE '\\' OR description LIKE ? ESCAPE '\\'"
                    + " OR eventLocation LIKE ? ESCAPE '\\')");
            args.add(pattern);
            args.add(pattern);
            args.add(pattern);
        }
        return where.toString();
    }

    private static boolean isItem(int match) {
        return match == CALENDARS_ID || match == EVENTS_ID || match == ATTENDEES_ID || match == REMINDERS_ID
                || match == CALENDAR_ALERTS_ID || match == EXTENDED_PROPERTIES_ID;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false);
    }

    /** The content URI of the table, without the row id or query parameters. */
    private static Uri baseUri(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority())
                .appendPath(uri.getPathSegments().get(0)).build();
    }

    private static String readTable(int match, Uri uri) {
        switch (match) {
            case EVENTS:
            case EVENTS_ID:
                return CalendarDatabaseHelper.VIEW_EVENTS;
            case INSTANCES_WHEN:
            case INSTANCES_WHEN_BY_DAY:
            case INSTANCES_SEARCH:
                return CalendarDatabaseHelper.VIEW_INSTANCES;
            case CALENDAR_ALERTS:
            case CALENDAR_ALERTS_ID:
                return CalendarDatabaseHelper.VIEW_CALENDAR_ALERTS;
            default:
                return writeTable(match, uri);
        }
    }

    private static String writeTable(int match, Uri uri) {
        switch (match) {
            case CALENDARS:
            case CALENDARS_ID:
                return CalendarDatabaseHelper.CALENDARS;
            case EVENTS:
            case EVENTS_ID:
                return CalendarDatabaseHelper.EVENTS;
            case ATTENDEES:
            case ATTENDEES_ID:
                return CalendarDatabaseHelper.ATTENDEES;
            case REMINDERS:
            case REMINDERS_ID:
                return CalendarDatabaseHelper.REMINDERS;
            case CALENDAR_ALERTS:
            case CALENDAR_ALERTS_ID:
                return CalendarDatabaseHelper.CALENDAR_ALERTS;
            case COLORS:
                return CalendarDatabaseHelper.COLORS;
            case EXTENDED_PROPERTIES:
            case EXTENDED_PROPERTIES_ID:
                return CalendarDatabaseHelper.EXTENDED_PROPERTIES;
            case MAP_ADDRESS_HISTORY:
                return CalendarDatabaseHelper.MAP_ADDRESS_HISTORY;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String combine(String where, String selection) {
        if (where == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? where : "(" + where + ") AND (" + selection + ")";
    }

    private static String[] combine(List<String> args, String[] selectionArgs) {
        List<String> all = new ArrayList<>(args);
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.isEmpty() ? selectionArgs : all.toArray(new String[0]);
    }
}
