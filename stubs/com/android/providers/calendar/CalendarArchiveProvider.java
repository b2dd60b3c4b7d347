// Stand-in for the system calendar provider's archive (authority com.android.providers.calendar.cloudArchived): archived quarters, events and the archive setting over SQLite; its cloud state tells whether there are events to archive.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import java.util.Calendar;

/**
 * The archive part of the host's calendar provider, as the app's archive screens use it: the
 * quarters that hold archived events (read with the "_count" of their events), the archived
 * events, and the one-row archive setting. The call "start_arichiving" moves the events that
 * ended before the current quarter out of the calendar into the archive, each under the quarter
 * of its end. The call "get_cloud_state" stands in for the cloud that knows how full the synced
 * calendar is: its "state" is 1 while the calendar holds events that archiving would move, else 0.
 * Tests register it with Robolectric.setupContentProvider beside CalendarProvider.
 */
public class CalendarArchiveProvider extends ContentProvider {
    private static final String AUTHORITY = "com.android.providers.calendar.cloudArchived";
    private static final String QUARTERS = "CalendarQuarterArc";
    private static final String EVENTS = "CalendarEventArc";
    private static final String META = "CalendarMetaArc";
    private static final String VIEW_QUARTERS = "view_quarters";
    private static final String SYNC_COLUMNS = "dirty INTEGER DEFAULT 0, last_time INTEGER, sync_data1 TEXT, "
            + "sync_data2 TEXT, sync_data3 TEXT, sync_data4 TEXT, sync_data5 TEXT, sync_data6 TEXT, "
            + "sync_data7 TEXT, sync_data8 TEXT, sync_data9 TEXT, sync_data10 TEXT";

    /** The calendar's event columns that the archive keeps and the history screens read. */
    private static final String[] EVENT_COLUMNS = {
        "calendar_id", "title", "eventLocation", "description", "dtstart", "dtend", "duration", "allDay",
        "rrule", "event_calendar_type", "event_image_type",
    };

    /** The calendar's events, as the provider itself changes them. */
    private static final Uri CALENDAR_EVENTS = Events.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calendarquarterarc", 1);
        MATCHER.addURI(AUTHORITY, "calendareventarc", 2);
        MATCHER.addURI(AUTHORITY, "calendarmetaarc", 3);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name: the archive lives in memory for as long as the provider.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + QUARTERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, QStart INTEGER, "
                        + "QEnd INTEGER, attachments TEXT, deleted INTEGER DEFAULT 0, " + SYNC_COLUMNS
                        + ", UNIQUE (QStart, QEnd))");
                db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _index INTEGER, "
                        + "calendar_id INTEGER, title TEXT, eventLocation TEXT, description TEXT, dtstart INTEGER, "
                        + "dtend INTEGER, duration TEXT, allDay INTEGER, rrule TEXT, event_calendar_type INTEGER, "
                        + "event_image_type TEXT)");
                db.execSQL("CREATE TABLE " + META + " (enable INTEGER, " + SYNC_COLUMNS + ")");
                // A quarter's events are those that end in it.
                String inQuarter = " WHERE dtend >= " + QUARTERS + ".QStart AND dtend < " + QUARTERS + ".QEnd";
                db.execSQL("CREATE VIEW " + VIEW_QUARTERS + " AS SELECT *, (SELECT COUNT(*) FROM " + EVENTS
                        + inQuarter + ") AS _count FROM " + QUARTERS);
                // Deleting a quarter deletes its archived events.
                db.execSQL("CREATE TRIGGER quarter_cleanup DELETE ON " + QUARTERS + " BEGIN DELETE FROM " + EVENTS
                        + inQuarter.replace(QUARTERS + ".", "old.") + "; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("start_arichiving".equals(method)) {
            archive();
        } else if ("get_cloud_state".equals(method)) {
            Bundle state = new Bundle();
            try (Cursor cursor = archivable(new String[] {Events._ID})) {
                state.putInt("state", cursor != null && cursor.getCount() > 0 ? 1 : 0);
            }
            return state;
        }
        return null;
    }

    /** The calendar's events that ended before this quarter: those that archiving moves. */
    private Cursor archivable(String[] projection) {
        return getContext().getContentResolver().query(CALENDAR_EVENTS, projection, "dtend < ? AND deleted = 0",
                new String[] {String.valueOf(quarterStart(System.currentTimeMillis(), 0))}, null);
    }

    /** Moves the calendar's events that ended before this quarter into the archive, recording their quarters. */
    private void archive() {
        ContentResolver resolver = getContext().getContentResolver();
        String[] projection = new String[EVENT_COLUMNS.length + 1];
        projection[0] = Events._ID;
        System.arraycopy(EVENT_COLUMNS, 0, projection, 1, EVENT_COLUMNS.length);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try (Cursor cursor = archivable(projection)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues event = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, event);
                long id = event.getAsLong(Events._ID);
                event.remove(Events._ID);
                event.put("_index", id);
                ContentValues quarter = new ContentValues();
                quarter.put("QStart", quarterStart(event.getAsLong(Events.DTEND), 0));
                quarter.put("QEnd", quarterStart(event.getAsLong(Events.DTEND), 3));
                db.insertWithOnConflict(QUARTERS, null, quarter, SQLiteDatabase.CONFLICT_IGNORE);
                db.insertOrThrow(EVENTS, null, event);
                resolver.delete(CALENDAR_EVENTS, Events._ID + " = ?", new String[] {String.valueOf(id)});
            }
        }
        resolver.notifyChange(Uri.parse("content://" + AUTHORITY), null);
    }

    /** The start of the quarter of the time in this zone, moved on by the given months. */
    private static long quarterStart(long millis, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) / 3 * 3, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(MATCHER.match(uri) == 1 ? VIEW_QUARTERS : table(uri), projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String table = table(uri);
        if (META.equals(table)) {
            // The setting is a single row.
            db.delete(META, null, null);
        }
        long id = db.insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 1:
                return QUARTERS;
            case 2:
                return EVENTS;
            case 3:
                return META;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
