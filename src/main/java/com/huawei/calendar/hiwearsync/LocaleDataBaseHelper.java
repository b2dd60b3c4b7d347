/*
 * Reads calendar events from the Android Calendar provider and turns them into SyncEvent objects
 * for syncing, giving each one a uuid stored as an extended property. queryNeedSyncEvents drives
 * the flow: it reads instances in a window around now and keeps one SyncEvent per event id, then
 * adds exception events of those series. Each candidate passes through getSyncData, which attaches
 * its calendar from a map cached for the whole run, plus its reminders, attendees and extended
 * properties. getSyncData also writes a new uuid to the provider when one is missing or repeated,
 * and drops events hidden by user preferences. The static lookups map a uuid back to an event id
 * and return an id of -1 on failure.
 */
package com.huawei.calendar.hiwearsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.hiwearsync.bean.Attendee;
import com.huawei.calendar.hiwearsync.bean.ReminderEntry;
import com.huawei.calendar.hiwearsync.bean.SyncCalendar;
import com.huawei.calendar.hiwearsync.bean.SyncEvent;
import com.huawei.calendar.onelink.ExtendCalendarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class LocaleDataBaseHelper {
    private static final String TAG = "HiWearSync";
    /**
     * The look-ahead window is MAX_DAYS days, so SEARCH_DURATION is 7 * 86,400,000 ms =
     * 604,800,000 ms.
     */
    private static final int MAX_DAYS = 7;
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    private static final long SEARCH_DURATION = DAY_IN_MILLIS * MAX_DAYS;
    /**
     * Selection on the Events table's event_uuid column, used by queryEventFromEventByUuid with
     * the uuid passed as a bound argument.
     */
    private static final String EVENT_WHERE = "event_uuid= ?";

    /**
     * Positions of columns within SYNC_INSTANCE_PROJECTION and SYNC_EVENT_PROJECTION. Both arrays
     * list the same 39 columns in the same order and differ only at position 0 (event_id versus
     * _id), so getSyncEventFromEventCursor can read a cursor from either query with these indexes.
     */
    private static final int EVENT_INDEX_ID = 0;

    private static final int EVENT_INDEX_TITLE = 1;

    private static final int EVENT_INDEX_DESCRIPTION = 2;

    private static final int EVENT_INDEX_EVENT_LOCATION = 3;

    private static final int EVENT_INDEX_ALL_DAY = 4;

    private static final int EVENT_INDEX_HAS_ALARM = 5;

    private static final int EVENT_INDEX_CALENDAR_ID = 6;

    private static final int EVENT_INDEX_DTSTART = 7;

    private static final int EVENT_INDEX_DTEND = 8;

    private static final int EVENT_INDEX_DURATION = 9;

    private static final int EVENT_INDEX_TIMEZONE = 10;

    private static final int EVENT_INDEX_RRULE = 11;

    private static final int EVENT_INDEX_SYNC_ID = 12;

    private static final int EVENT_INDEX_AVAILABILITY = 13;

    private static final int EVENT_INDEX_ACCESS_LEVEL = 14;

    private static final int EVENT_INDEX_EVENT_STATUS = 15;

    private static final int EVENT_INDEX_CALENDAR_TYPE = 16;

    private static final int EVENT_INDEX_IMAGE_TYPE = 17;

    private static final int EVENT_INDEX_LAST_DATE = 18;

    private static final int EVENT_INDEX_DIRTY = 19;

    private static final int EVENT_INDEX_DELETED = 20;

    private static final int EVENT_INDEX_HAS_EXTENDED_PROPERTIES = 21;

    private static final int EVENT_INDEX_HAS_ATTENDEE_DATA = 22;

    private static final int EVENT_INDEX_ORGANIZER = 23;

    /**
     * Read from the Events cursor in getExceptionEvents to link an exception row to the sync id of
     * its series.
     */
    private static final int EVENT_INDEX_ORIGINAL_SYNC_ID = 24;
    private static final int EVENT_INDEX_EXDATE = 25;

    private static final int EVENT_INDEX_ORIGINAL_INSTANCE_TIME = 26;
    private static final int EVENT_INDEX_SELF_ATTENDEE_STATUS = 27;

    private static final int EVENT_INDEX_EVENT_END_TIMEZONE = 28;

    private static final int EVENT_INDEX_SYNC_DATA1 = 29;

    private static final int EVENT_INDEX_SYNC_DATA2 = 30;

    private static final int EVENT_INDEX_SYNC_DATA3 = 31;

    private static final int EVENT_INDEX_SYNC_DATA4 = 32;

    private static final int EVENT_INDEX_SYNC_DATA5 = 33;

    private static final int EVENT_INDEX_SYNC_DATA6 = 34;

    private static final int EVENT_INDEX_SYNC_DATA7 = 35;

    private static final int EVENT_INDEX_SYNC_DATA8 = 36;

    private static final int EVENT_INDEX_SYNC_DATA9 = 37;

    private static final int EVENT_INDEX_SYNC_DATA10 = 38;

    /**
     * Positions within SYNC_CALENDAR_PROJECTION; each must match the array order or
     * getSyncCalendarFromCalendarCursor reads the wrong column.
     */
    private static final int CALENDAR_INDEX_ID = 0;

    private static final int CALENDAR_INDEX_NAME = 1;

    private static final int CALENDAR_INDEX_ACCOUNT_TYPE = 2;

    private static final int CALENDAR_INDEX_ACCOUNT_NAME = 3;

    private static final int CALENDAR_INDEX_DISPLAY_NAME = 4;

    private static final int CALENDAR_INDEX_COLOR = 5;

    private static final int CALENDAR_INDEX_ACCESS_LEVEL = 6;

    private static final int CALENDAR_INDEX_DIRTY = 7;

    private static final int CALENDAR_INDEX_DELETED = 8;

    private static final int CALENDAR_INDEX_CAL_SYNC1 = 9;

    private static final int CALENDAR_INDEX_CAL_SYNC2 = 10;

    private static final int CALENDAR_INDEX_CAL_SYNC3 = 11;

    private static final int CALENDAR_INDEX_CAL_SYNC4 = 12;

    private static final int CALENDAR_INDEX_CAL_SYNC5 = 13;

    private static final int CALENDAR_INDEX_CAL_SYNC6 = 14;

    private static final int CALENDAR_INDEX_CAL_SYNC7 = 15;

    private static final int CALENDAR_INDEX_CAL_SYNC8 = 16;

    private static final int CALENDAR_INDEX_CAL_SYNC9 = 17;

    private static final int CALENDAR_INDEX_CAL_SYNC10 = 18;

    private static final int CALENDAR_INDEX_OWNER_ACCOUNT = 19;

    private static final int CALENDAR_INDEX_SYNC_EVENTS = 20;

    private static final int CALENDAR_INDEX_TIME_ZONE = 21;

    private static final int CALENDAR_INDEX_ALLOWED_AVAILABILITY = 22;

    private static final int CALENDAR_INDEX_IS_PRIMARY = 23;

    private static final int CALENDAR_INDEX_ALLOWED_ATTENDEE_TYPES = 24;

    private static final int CALENDAR_INDEX_VISIBLE = 25;
    /**
     * Positions within REMINDERS_PROJECTION, read by getReminderFromCursor.
     */
    private static final int REMINDERS_INDEX_MINUTES = 0;
    private static final int REMINDERS_INDEX_METHOD = 1;
    private static final String[] REMINDERS_PROJECTION = new String[]{
            CalendarContract.Reminders.MINUTES,          // 0
            CalendarContract.Reminders.METHOD            // 1
    };
    /**
     * Positions within ATTENDEES_PROJECTION, read by getAttendeeFromCursor.
     */
    private static final int ATTENDEES_INDEX_NAME = 0;
    private static final int ATTENDEES_INDEX_EMAIL = 1;
    private static final int ATTENDEES_INDEX_RELATIONSHIP = 2;
    private static final int ATTENDEES_INDEX_STATUS = 3;
    private static final int ATTENDEES_INDEX_TYPE = 4;
    private static final int ATTENDEES_INDEX_IDENTITY = 5;
    private static final int ATTENDEES_INDEX_IDNAMESPACE = 6;
    /**
     * Raw column names for the attendee identity and its namespace, the last two entries of
     * ATTENDEES_PROJECTION.
     */
    private static final String ATTENDEE_IDENTITY = "attendeeIdentity";
    private static final String ATTENDEE_IDNAMESPACE = "attendeeIdNamespace";
    private static final String[] ATTENDEES_PROJECTION = new String[]{
            CalendarContract.Attendees.ATTENDEE_NAME,         // 0
            CalendarContract.Attendees.ATTENDEE_EMAIL,        // 1
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, // 2
            CalendarContract.Attendees.ATTENDEE_STATUS,       // 3
            CalendarContract.Attendees.ATTENDEE_TYPE,         // 4
            ATTENDEE_IDENTITY,                                // 5
            ATTENDEE_IDNAMESPACE,                             // 6
    };
    /**
     * Positions within EXTENDEDPROPERTIES_PROJECTION; the row id at position 2 is kept so
     * eventUpdateUuid can address the uuid row later.
     */
    private static final int EXTENDEDPROPERTIES_INDEX_NAME = 0;
    private static final int EXTENDEDPROPERTIES_INDEX_VALUE = 1;
    private static final int EXTENDEDPROPERTIES_INDEX_ID = 2;
    private static final String[] EXTENDEDPROPERTIES_PROJECTION = new String[]{
            CalendarContract.ExtendedProperties.NAME,         // 0
            CalendarContract.ExtendedProperties.VALUE,        // 1
            CalendarContract.ExtendedProperties._ID,           // 2
    };
    /**
     * Extended-property name whose value isEventVisible checks against the notepad and
     * intelligent-card preferences.
     */
    private static final String CATEGORIES = "categories";
    /**
     * Extended-property name under which an event's sync uuid is stored; addExtendedProperties
     * reads it, and eventAddUuid and eventUpdateUuid write it.
     */
    private static final String EXTENDED_UUID = "uuid";
    /**
     * Columns read from the Instances table. Position 0 is event_id, so every instance of a
     * recurring event carries the same id, which queryNeedSyncEvents uses to keep only the first
     * instance.
     */
    private static final String[] SYNC_INSTANCE_PROJECTION = new String[]{
            "event_id",                 // 0
            "title",                    // 1
            "description",              // 2
            "eventLocation",            // 3
            "allDay",                   // 4
            "hasAlarm",                 // 5
            "calendar_id",              // 6
            "dtstart",                  // 7
            "dtend",                    // 8
            "duration",                 // 9
            "eventTimezone",            // 10
            "rrule",                    // 11
            "_sync_id",                 // 12
            "availability",             // 13
            "accessLevel",              // 14
            "eventStatus",              // 15
            "event_calendar_type",      // 16
            "event_image_type",         // 17
            "lastDate",                 // 18
            "dirty",                    // 19
            "deleted",                  // 20
            "hasExtendedProperties",    // 21
            "hasAttendeeData",          // 22
            "organizer",                // 23
            "original_sync_id",         // 24
            "exdate",                   // 25
            "originalInstanceTime",     // 26
            "selfAttendeeStatus",       // 27
            "eventEndTimezone",         // 28
            "sync_data1",               // 29
            "sync_data2",               // 30
            "sync_data3",               // 31
            "sync_data4",               // 32
            "sync_data5",               // 33
            "sync_data6",               // 34
            "sync_data7",               // 35
            "sync_data8",               // 36
            "sync_data9",               // 37
            "sync_data10",              // 38
    };

    /**
     * Columns read from the Events table for exception events; identical to
     * SYNC_INSTANCE_PROJECTION except that position 0 is the event's own _id.
     */
    private static final String[] SYNC_EVENT_PROJECTION = new String[]{
            "_id",                      // 0
            "title",                    // 1
            "description",              // 2
            "eventLocation",            // 3
            "allDay",                   // 4
            "hasAlarm",                 // 5
            "calendar_id",              // 6
            "dtstart",                  // 7
            "dtend",                    // 8
            "duration",                 // 9
            "eventTimezone",            // 10
            "rrule",                    // 11
            "_sync_id",                 // 12
            "availability",             // 13
            "accessLevel",              // 14
            "eventStatus",              // 15
            "event_calendar_type",      // 16
            "event_image_type",         // 17
            "lastDate",                 // 18
            "dirty",                    // 19
            "deleted",                  // 20
            "hasExtendedProperties",    // 21
            "hasAttendeeData",          // 22
            "organizer",                // 23
            "original_sync_id",         // 24
            "exdate",                   // 25
            "originalInstanceTime",     // 26
            "selfAttendeeStatus",       // 27
            "eventEndTimezone",         // 28
            "sync_data1",               // 29
            "sync_data2",               // 30
            "sync_data3",               // 31
            "sync_data4",               // 32
            "sync_data5",               // 33
            "sync_data6",               // 34
            "sync_data7",               // 35
            "sync_data8",               // 36
            "sync_data9",               // 37
            "sync_data10",              // 38
    };

    /**
     * Calendar columns copied into each SyncCalendar by getSyncCalendarFromCalendarCursor.
     */
    private static final String[] SYNC_CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.NAME,                          // 1
            CalendarContract.Calendars.ACCOUNT_TYPE,                  // 2
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 3
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 4
            CalendarContract.Calendars.CALENDAR_COLOR,                // 5
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,         // 6
            CalendarContract.Calendars.DIRTY,                         // 7
            CalendarContract.Calendars.DELETED,                       // 8
            CalendarContract.Calendars.CAL_SYNC1,                     // 9
            CalendarContract.Calendars.CAL_SYNC2,                     // 10
            CalendarContract.Calendars.CAL_SYNC3,                     // 11
            CalendarContract.Calendars.CAL_SYNC4,                     // 12
            CalendarContract.Calendars.CAL_SYNC5,                     // 13
            CalendarContract.Calendars.CAL_SYNC6,                     // 14
            CalendarContract.Calendars.CAL_SYNC7,                     // 15
            CalendarContract.Calendars.CAL_SYNC8,                     // 16
            CalendarContract.Calendars.CAL_SYNC9,                     // 17
            CalendarContract.Calendars.CAL_SYNC10,                    // 18
            CalendarContract.Calendars.OWNER_ACCOUNT,                 // 19
            CalendarContract.Calendars.SYNC_EVENTS,                 // 20
            CalendarContract.Calendars.CALENDAR_TIME_ZONE,            // 21
            CalendarContract.Calendars.ALLOWED_AVAILABILITY,          // 22
            CalendarContract.Calendars.IS_PRIMARY,                    // 23
            CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES,        // 24
            CalendarContract.Calendars.VISIBLE,                       // 25
    };


    /**
     * Matches the value column only, so queryEventByUuid finds a row whatever the property name,
     * as long as its value equals the given uuid.
     */
    private static final String EXTENDED_PROPERTIES_EVENT_WHERE = "value= ?";
    /**
     * Attendees without an email are left out when loading an event's attendee list.
     */
    private static final String ATTENDEES_WHERE = "event_id=? AND attendeeEmail IS NOT NULL";
    /**
     * Serves two roles: the id set on a SyncEvent when a lookup fails, and the cursor position
     * just before the first row, so each moveToNext loop starts at row 0.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * Used for every content resolver query and write, and for reading the card visibility
     * preferences.
     */
    private Context mContext;

    public LocaleDataBaseHelper(Context context) {
        mContext = context;
    }

    /**
     * Queries the events to sync, from one day back to the search window ahead.
     *
     * @return List
     */
    public List<SyncEvent> queryNeedSyncEvents() {
        // The instances window runs from one day before now to MAX_DAYS plus one day after it:
        // with now = T, begin is T - 86,400,000 and end is T + 691,200,000, nine days in all.
        long currentMillis = CustTime.getCurrentMillis();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, currentMillis - DAY_IN_MILLIS);
        ContentUris.appendId(builder, currentMillis + SEARCH_DURATION + DAY_IN_MILLIS);

        ArrayList<SyncEvent> queryList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // When the provider has the important_event_type column, only rows where it is 0 are
            // read; otherwise every instance in the window is read.
            if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
                String selection = "important_event_type = 0";
                cursor = mContext.getContentResolver().query(builder.build(),
                        SYNC_INSTANCE_PROJECTION, selection, null, null);
            } else {
                cursor = mContext.getContentResolver().query(builder.build(),
                        SYNC_INSTANCE_PROJECTION, null, null, null);
            }
            // A null or empty cursor skips all processing, exception events included, so the
            // result is an empty list.
            boolean isEmpty = cursor == null || cursor.getCount() == 0;
            // Ids of events already handled, shared with getExceptionEvents so an exception event
            // that also appeared as an instance is not added twice.
            HashSet<Long> filterEventId = new HashSet<Long>();
            if (!isEmpty) {
                cursor.moveToPosition(INVALID_VALUE);
                // Sync ids of the events read from instances; getExceptionEvents keeps only
                // exceptions whose original sync id is in this set.
                HashSet<String> filterRegularEventSyncId = new HashSet<>();
                // Calendars are loaded once up front; getSyncData adds any calendar missing from
                // this map, so later events from the same calendar need no further query.
                HashMap<Long, SyncCalendar> syncCalendarMap = querySyncCalendars();
                // Every uuid accepted so far; getSyncData uses it to spot an event whose uuid
                // repeats an earlier one.
                ArrayList<String> uuids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // A recurring event yields one row per instance in the window, but only the
                    // first row per event id becomes a SyncEvent; a daily event, for example,
                    // gives several rows and one SyncEvent.
                    long instanceEventId = cursor.getInt(EVENT_INDEX_ID);
                    String instanceRegularEventSyncId = cursor.getString(EVENT_INDEX_SYNC_ID);
                    if (!filterEventId.contains(instanceEventId)) {
                        SyncEvent syncEvent = getSyncEventFromEventCursor(cursor);
                        // The id and sync id are recorded even if getSyncData later drops the
                        // event, so later instances of it are skipped while its exception events
                        // still qualify.
                        filterEventId.add(instanceEventId);
                        filterRegularEventSyncId.add(instanceRegularEventSyncId);
                        getSyncData(queryList, syncEvent, syncCalendarMap, uuids);
                    }
                }
                // Runs only after every instance is read, because it needs the full sets of series
                // sync ids and seen ids.
                getExceptionEvents(queryList, filterRegularEventSyncId,
                        syncCalendarMap, uuids, filterEventId);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // On a permission or argument failure, the events gathered so far are still returned.
            Log.error(TAG, "queryNeedSyncEventIds query events SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return queryList;
    }

    /**
     * Adds modified occurrences of the series found in the instance pass. It reads every Events
     * row that has an original sync id and keeps those whose original sync id is among the
     * collected series sync ids and whose own id was not already seen. Each kept row goes through
     * getSyncData with hasAlarm and hasAttendees forced to 0, so no reminders or attendees are
     * loaded for it. Failures are logged and leave queryList with whatever was already added.
     */
    private void getExceptionEvents(ArrayList<SyncEvent> queryList,
                                    HashSet<String> filterRegularEventSyncId,
                                    HashMap<Long, SyncCalendar> syncCalendarMap,
                                    ArrayList<String> uuids,
                                    HashSet<Long> filterEventId) {
        // The query is not limited to the time window; the checks below decide which rows count,
        // and try-with-resources closes the cursor on every path.
        try (Cursor cursor = mContext.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, SYNC_EVENT_PROJECTION,
                CalendarContract.Events.ORIGINAL_SYNC_ID + " IS NOT NULL", null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String exceptionSyncId = cursor.getString(EVENT_INDEX_ORIGINAL_SYNC_ID);
                long exceptionEventId = cursor.getInt(EVENT_INDEX_ID);
                // Example: a series with sync id S seen in the window makes any exception row with
                // original sync id S qualify, unless that row's own id already appeared as an
                // instance.
                if (!filterEventId.contains(exceptionEventId)
                        && filterRegularEventSyncId.contains(exceptionSyncId)) {
                    SyncEvent syncEvent = getSyncEventFromEventCursor(cursor);
                    syncEvent.setHasAlarm(0);
                    syncEvent.setHasAttendees(0);
                    getSyncData(queryList, syncEvent, syncCalendarMap, uuids);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "queryNeedSyncEventIds query events SecurityException");
        }
    }

    /**
     * Completes one SyncEvent and appends it to queryList. Order matters: the calendar is set
     * first because uuid writes need its account name and type. Extended properties are loaded
     * before the uuid check because they supply the stored uuid and the id of its row.
     */
    private void getSyncData(ArrayList<SyncEvent> queryList,
                             SyncEvent syncEvent,
                             HashMap<Long, SyncCalendar> syncCalendarMap,
                             ArrayList<String> uuids) {
        // Events without a positive calendar id are dropped before any query.
        if (syncEvent.getCalendarId() <= 0) {
            return;
        }
        SyncCalendar syncCalendar = syncCalendarMap.get(syncEvent.getCalendarId());
        // A calendar missing from the preloaded map is fetched by id and cached; if that also
        // fails, the event is dropped.
        if (syncCalendar == null) {
            syncCalendar = queryCalendar(syncEvent.getCalendarId());
            if (syncCalendar == null) {
                Log.error(TAG, "getSyncData Calendar is null");
                return;
            }
            syncCalendarMap.put(syncCalendar.getId(), syncCalendar);
        }
        syncEvent.setCalendar(syncCalendar);
        // Reminder and attendee rows are queried only when the event's flags say they exist.
        if (syncEvent.getHasAlarm() == 1) {
            addReminders(syncEvent);
        }
        if (syncEvent.getHasAttendees() == 1) {
            addAttendees(syncEvent);
        }
        // Always loaded, since both the uuid and the categories checked by isEventVisible live in
        // extended properties.
        addExtendedProperties(syncEvent);
        // With no stored uuid, a new one is generated and inserted as a new extended-property row,
        // then mirrored into the in-memory map.
        if (TextUtils.isEmpty(syncEvent.getUuid())) {
            eventAddUuid(syncEvent, syncCalendar);
            syncEvent.getExtendedProperties().put(EXTENDED_UUID, syncEvent.getUuid());
        } else if (uuids != null && uuids.contains(syncEvent.getUuid())) {
            // uuid already used by another event: give this one a fresh uuid
            eventUpdateUuid(syncEvent, syncCalendar);
            // The replacement uuid overwrites the existing row, addressed by its extended-property
            // id, so the stored value and this map agree.
            syncEvent.getExtendedProperties().put(EXTENDED_UUID, syncEvent.getUuid());
        } else {
            Log.info(TAG, "event uuid is not repeate and not empty");
        }
        // Hidden events still have their uuid written above, but they are neither returned nor
        // recorded in uuids, so a later event with the same uuid is not treated as a repeat.
        if (!isEventVisible(syncEvent)) {
            return;
        }
        queryList.add(syncEvent);
        uuids.add(syncEvent.getUuid());
    }

    /**
     * Returns false only when the event's categories property names a card type whose preference
     * is off. That means a notepad package while NotepadVisiable is false, or a value containing
     * the intelligent-card package string while IntelligentVisiable is false. Both preferences
     * default to true, and events with no extended properties or empty categories are visible.
     */
    private boolean isEventVisible(SyncEvent syncEvent) {
        boolean enableIntelligentCard =
                Utils.getSharedPreference(mContext,
                        "IntelligentVisiable", true);
        boolean enableNotepadCard = Utils.getSharedPreference(mContext,
                "NotepadVisiable", true);
        if (syncEvent.getExtendedProperties() != null) {
            String categories = (String) syncEvent.getExtendedProperties().get(CATEGORIES);
            if (!TextUtils.isEmpty(categories)) {
                boolean isNotePad = !enableNotepadCard && HwUtils.isNotepadPackage(categories);
                boolean isIntelligent = !enableIntelligentCard
                        && categories.contains("com.huawei.intelligent");
                if (isNotePad || isIntelligent) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Reads every calendar row into a map keyed by calendar id. A null or empty cursor gives an
     * empty map, and a caught exception gives the map as filled so far, never null.
     */
    public HashMap<Long, SyncCalendar> querySyncCalendars() {
        HashMap<Long, SyncCalendar> syncCalendarMap = new HashMap<Long, SyncCalendar>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    SYNC_CALENDAR_PROJECTION, null, null, null);
            boolean isEmpty = cursor == null || cursor.getCount() == 0;
            if (isEmpty) {
                return syncCalendarMap;
            }

            cursor.moveToPosition(INVALID_VALUE);
            while (cursor.moveToNext()) {
                SyncCalendar syncCalendar = getSyncCalendarFromCalendarCursor(cursor);
                syncCalendarMap.put(syncCalendar.getId(), syncCalendar);
            }

        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "querySyncCalendars SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return syncCalendarMap;
    }

    /**
     * Fetches one calendar by appending its id to the Calendars URI and reading the first row.
     * Returns null when no row matches or a caught exception occurs. The finally block closes the
     * cursor on every path, including the early returns.
     */
    public SyncCalendar queryCalendar(long calId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calId);

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri,
                    SYNC_CALENDAR_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return getSyncCalendarFromCalendarCursor(cursor);
            } else {
                return null;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "queryCalendar exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * queryEventByUuid.
     *
     * @param uuid string
     * @return SyncEvent
     */
    public static SyncEvent queryEventByUuid(Context context, String uuid) {
        // Finds the event that owns an extended property whose value equals uuid, and returns a
        // SyncEvent carrying only that event id and the uuid. Every failure path (null context or
        // uuid, SQLException, null or empty cursor) returns a SyncEvent with id -1, so callers
        // test the id rather than null. Only SQLException is caught; other exceptions from the
        // query reach the caller.
        SyncEvent syncEvent = new SyncEvent();

        if (context == null) {
            Log.error(TAG, "Query uuid error. Invalid context.");
            syncEvent.setId(INVALID_VALUE);
            return syncEvent;
        }

        if (uuid == null) {
            Log.error(TAG, "Query uuid error. Invalid uuid");
            syncEvent.setId(INVALID_VALUE);
            return syncEvent;
        }

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor;
        try {
            cursor = resolver.query(CalendarContract.ExtendedProperties.CONTENT_URI,
                    new String[]{"event_id"},
                    EXTENDED_PROPERTIES_EVENT_WHERE, new String[]{uuid}, null);
        } catch (SQLException e) {
            Log.error(TAG, "queryEvent Call:_query error!");
            syncEvent.setId(INVALID_VALUE);
            return syncEvent;
        }

        if (cursor == null) {
            Log.error(TAG, "Query event by uuid failed. Result is null.");
            syncEvent.setId(INVALID_VALUE);
            return syncEvent;
        }

        if (cursor.getCount() == 0) {
            syncEvent.setId(INVALID_VALUE);
            cursor.close();
            return syncEvent;
        }

        // With several matching rows, only the first row's event id is used.
        cursor.moveToFirst();
        syncEvent.setId(cursor.getLong(0));
        syncEvent.setUuid(uuid);

        cursor.close();

        return syncEvent;
    }

    /**
     * queryEventFromEventByUuid.
     *
     * @param uuid string
     * @return SyncEvent
     */
    public static SyncEvent queryEventFromEventByUuid(Context context, String uuid) {
        // Same contract as queryEventByUuid, but matches the event_uuid column of the Events table
        // directly. The cursor is closed in finally on both the success path and the early-return
        // paths.
        SyncEvent syncEvent = new SyncEvent();
        if (context == null || uuid == null) {
            Log.error(TAG, "context is null or uuid is null");
            syncEvent.setId(INVALID_VALUE);
            return syncEvent;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    EVENT_WHERE, new String[]{uuid}, null);

            if (cursor == null || cursor.getCount() == 0) {
                Log.error(TAG, "Query event by uuid failed. Result is null.");
                syncEvent.setId(INVALID_VALUE);
                return syncEvent;
            }
            // With several matching events, only the first row's id is used.
            cursor.moveToFirst();
            syncEvent.setId(cursor.getLong(0));
            syncEvent.setUuid(uuid);
        } catch (SQLException e) {
            Log.error(TAG, "queryEvent Call:_query error!");
            syncEvent.setId(INVALID_VALUE);
            return syncEvent;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return syncEvent;
    }

    /**
     * Generates a random uuid, stores it on the event, and inserts a new extended-property row
     * that links the event id to that uuid under the name uuid. The URI carries the calendar's
     * account name and type and marks the caller as a sync adapter, which the Calendar provider
     * requires for writes to extended properties.
     */
    private void eventAddUuid(SyncEvent syncEvent, SyncCalendar syncCalendar) {
        syncEvent.setUuid(UUID.randomUUID().toString());

        ContentValues eventProperty = new ContentValues();
        eventProperty.put(CalendarContract.ExtendedProperties.EVENT_ID, syncEvent.getId());
        eventProperty.put(CalendarContract.ExtendedProperties.NAME, EXTENDED_UUID);
        eventProperty.put(CalendarContract.ExtendedProperties.VALUE, syncEvent.getUuid());

        Uri uri = CalendarContract.ExtendedProperties.CONTENT_URI;
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, syncCalendar.getAccountName());
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, syncCalendar.getAccountType());
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        mContext.getContentResolver().insert(builder.build(), eventProperty);
    }

    /**
     * Replaces the value of an existing uuid row in place. The row is addressed by the
     * extended-property id recorded by addExtendedProperties, so this must run after that method
     * has found the row. It adds the same sync-adapter parameters as eventAddUuid.
     */
    private void eventUpdateUuid(SyncEvent syncEvent, SyncCalendar syncCalendar) {
        syncEvent.setUuid(UUID.randomUUID().toString());

        ContentValues eventProperty = new ContentValues();
        eventProperty.put(CalendarContract.ExtendedProperties.NAME, EXTENDED_UUID);
        eventProperty.put(CalendarContract.ExtendedProperties.VALUE, syncEvent.getUuid());

        // The path is the extended-properties content URI followed by the row id; row 42, for
        // example, gives .../extendedproperties/42.
        String propertyUri = "content://com.android.calendar/extendedproperties/" + syncEvent.getExtendPrimaryid();
        Uri.Builder builder = Uri.parse(propertyUri).buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, syncCalendar.getAccountName());
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, syncCalendar.getAccountType());
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        mContext.getContentResolver().update(builder.build(), eventProperty, null, null);
    }

    /**
     * Loads every reminder row for the event id as minutes and method pairs. The list is set only
     * when at least one row exists; with none, or on a caught exception, the event's reminders
     * stay as they were.
     */
    private void addReminders(SyncEvent syncEvent) {
        ArrayList<ReminderEntry> reminders = new ArrayList<ReminderEntry>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                    REMINDERS_PROJECTION,
                    "event_id = ? ", new String[]{String.valueOf(syncEvent.getId())}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToPosition(INVALID_VALUE);
                while (cursor.moveToNext()) {
                    reminders.add(getReminderFromCursor(cursor));
                }
                syncEvent.setReminders(reminders);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.warning(TAG, "addReminders error at eventId#" + syncEvent.getId());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ReminderEntry getReminderFromCursor(Cursor cursor) {
        int minuts = cursor.getInt(REMINDERS_INDEX_MINUTES);
        int method = cursor.getInt(REMINDERS_INDEX_METHOD);
        return new ReminderEntry(minuts, method);
    }

    /**
     * Loads the event's extended properties and picks up its uuid entry.
     *
     * @param syncEvent syncEvent
     */
    private void addExtendedProperties(SyncEvent syncEvent) {
        // Each row's name and value go into the map, and a later row with the same name overwrites
        // an earlier one. The map replaces the event's properties only when at least one row
        // exists.
        HashMap<String, String> extendedProperties = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    CalendarContract.ExtendedProperties.CONTENT_URI,
                    EXTENDEDPROPERTIES_PROJECTION,
                    "event_id = ? ",
                    new String[]{String.valueOf(syncEvent.getId())}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToPosition(INVALID_VALUE);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(EXTENDEDPROPERTIES_INDEX_NAME);
                    String value = cursor.getString(EXTENDEDPROPERTIES_INDEX_VALUE);
                    long extendPrimaryId = cursor.getLong(EXTENDEDPROPERTIES_INDEX_ID);
                    // The uuid row also records its row id, which eventUpdateUuid needs to rewrite
                    // the value; if several uuid rows exist, the last one read wins.
                    if (EXTENDED_UUID.equals(name)) {
                        syncEvent.setUuid(value);
                        syncEvent.setHasExtenedProrities(1);
                        syncEvent.setExtendPrimaryid(extendPrimaryId);
                    }
                    extendedProperties.put(name, value);
                }
                syncEvent.setExtendedProperties(extendedProperties);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.warning(TAG, "addExtendedProperties error at eventId#" + syncEvent.getId());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the event's attendees that have an email, per ATTENDEES_WHERE, and sets the list only
     * when at least one is found.
     */
    private void addAttendees(SyncEvent syncEvent) {
        ArrayList<Attendee> dateBaseAttendeeEntries = new ArrayList<Attendee>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI,
                    ATTENDEES_PROJECTION,
                    ATTENDEES_WHERE, new String[]{String.valueOf(syncEvent.getId())}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToPosition(INVALID_VALUE);
                while (cursor.moveToNext()) {
                    dateBaseAttendeeEntries.add(getAttendeeFromCursor(cursor));
                }
                syncEvent.setAttendeesList(dateBaseAttendeeEntries);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.warning(TAG, "addAttendees error at eventId#" + syncEvent.getId());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the current attendee row into a new Attendee; a null cursor yields an empty Attendee.
     */
    private Attendee getAttendeeFromCursor(Cursor cursor) {
        Attendee dBAttendeeEntry = new Attendee();
        if (cursor == null) {
            return dBAttendeeEntry;
        }
        dBAttendeeEntry.setName(cursor.getString(ATTENDEES_INDEX_NAME));
        dBAttendeeEntry.setEmail(cursor.getString(ATTENDEES_INDEX_EMAIL));
        dBAttendeeEntry.setStatus(cursor.getInt(ATTENDEES_INDEX_STATUS));
        dBAttendeeEntry.setRelationShip(cursor.getInt(ATTENDEES_INDEX_RELATIONSHIP));
        dBAttendeeEntry.setType(cursor.getInt(ATTENDEES_INDEX_TYPE));
        dBAttendeeEntry.setIdentity(cursor.getString(ATTENDEES_INDEX_IDENTITY));
        dBAttendeeEntry.setIdNamespace(cursor.getString(ATTENDEES_INDEX_IDNAMESPACE));
        return dBAttendeeEntry;
    }

    /**
     * Builds a SyncEvent from the current row of either the instances cursor or the events cursor,
     * relying on both projections sharing column positions. A null cursor yields an empty
     * SyncEvent.
     */
    private SyncEvent getSyncEventFromEventCursor(Cursor cursor) {
        SyncEvent syncEvent = new SyncEvent();
        if (cursor == null) {
            return syncEvent;
        }
        // Position 0 is event_id for instance rows and _id for event rows; both give the event's
        // id.
        syncEvent.setId(cursor.getInt(EVENT_INDEX_ID));
        syncEvent.setTitle(cursor.getString(EVENT_INDEX_TITLE));
        syncEvent.setDescription(cursor.getString(EVENT_INDEX_DESCRIPTION));
        syncEvent.setLocation(cursor.getString(EVENT_INDEX_EVENT_LOCATION));
        syncEvent.setAllDay(cursor.getInt(EVENT_INDEX_ALL_DAY));
        syncEvent.setHasAlarm(cursor.getInt(EVENT_INDEX_HAS_ALARM));
        syncEvent.setCalendarId(cursor.getInt(EVENT_INDEX_CALENDAR_ID));
        syncEvent.setStart(cursor.getLong(EVENT_INDEX_DTSTART));
        syncEvent.setTimezone(cursor.getString(EVENT_INDEX_TIMEZONE));
        String rrule = cursor.getString(EVENT_INDEX_RRULE);
        syncEvent.setRrule(rrule);
        syncEvent.setAvailability(cursor.getInt(EVENT_INDEX_AVAILABILITY));
        syncEvent.setAccessLevel(cursor.getInt(EVENT_INDEX_ACCESS_LEVEL));
        syncEvent.setEventCalendar(cursor.getInt(EVENT_INDEX_CALENDAR_TYPE));
        syncEvent.setImageType(cursor.getString(EVENT_INDEX_IMAGE_TYPE));
        syncEvent.setEventStatus(cursor.getInt(EVENT_INDEX_EVENT_STATUS));
        // Recurring events keep the duration string and leave the end unset; single events keep
        // dtend and leave the duration unset.
        if (!TextUtils.isEmpty(rrule)) {
            syncEvent.setDuration(cursor.getString(EVENT_INDEX_DURATION));
        } else {
            syncEvent.setEnd(cursor.getLong(EVENT_INDEX_DTEND));
        }
        syncEvent.setDirty(cursor.getInt(EVENT_INDEX_DIRTY));
        syncEvent.setHasExtenedProrities(cursor.getInt(EVENT_INDEX_HAS_EXTENDED_PROPERTIES));
        syncEvent.setHasAttendees(cursor.getInt(EVENT_INDEX_HAS_ATTENDEE_DATA));
        syncEvent.setOrganizer(cursor.getString(EVENT_INDEX_ORGANIZER));
        syncEvent.setSelfAttendeeStatus(cursor.getInt(EVENT_INDEX_SELF_ATTENDEE_STATUS));
        syncEvent.setEventEndTimezone(cursor.getString(EVENT_INDEX_EVENT_END_TIMEZONE));
        syncEvent.setOriginalSyncId(cursor.getString(EVENT_INDEX_ORIGINAL_SYNC_ID));
        syncEvent.setSyncId(cursor.getString(EVENT_INDEX_SYNC_ID));
        syncEvent.setExDate(cursor.getString(EVENT_INDEX_EXDATE));
        syncEvent.setOriginalInstanceTime(cursor.getLong(EVENT_INDEX_ORIGINAL_INSTANCE_TIME));
        syncEvent.setEventSyncData1(cursor.getString(EVENT_INDEX_SYNC_DATA1));
        syncEvent.setEventSyncData2(cursor.getString(EVENT_INDEX_SYNC_DATA2));
        syncEvent.setEventSyncData3(cursor.getString(EVENT_INDEX_SYNC_DATA3));
        syncEvent.setEventSyncData4(cursor.getString(EVENT_INDEX_SYNC_DATA4));
        syncEvent.setEventSyncData5(cursor.getString(EVENT_INDEX_SYNC_DATA5));
        syncEvent.setEventSyncData6(cursor.getString(EVENT_INDEX_SYNC_DATA6));
        syncEvent.setEventSyncData7(cursor.getString(EVENT_INDEX_SYNC_DATA7));
        syncEvent.setEventSyncData8(cursor.getString(EVENT_INDEX_SYNC_DATA8));
        syncEvent.setEventSyncData9(cursor.getString(EVENT_INDEX_SYNC_DATA9));
        syncEvent.setEventSyncData10(cursor.getString(EVENT_INDEX_SYNC_DATA10));
        return syncEvent;
    }

    /**
     * Copies the current calendar row into a new SyncCalendar, with the ten CAL_SYNC columns going
     * to syncData1 through syncData10; a null cursor yields an empty SyncCalendar.
     */
    private SyncCalendar getSyncCalendarFromCalendarCursor(Cursor cursor) {
        SyncCalendar syncCalendar = new SyncCalendar();
        if (cursor == null) {
            return syncCalendar;
        }
        syncCalendar.setId(cursor.getInt(CALENDAR_INDEX_ID));
        syncCalendar.setName(cursor.getString(CALENDAR_INDEX_NAME));
        syncCalendar.setAccountName(cursor.getString(CALENDAR_INDEX_ACCOUNT_NAME));
        syncCalendar.setAccountType(cursor.getString(CALENDAR_INDEX_ACCOUNT_TYPE));
        syncCalendar.setDisplayName(cursor.getString(CALENDAR_INDEX_DISPLAY_NAME));
        syncCalendar.setAccessLevel(cursor.getInt(CALENDAR_INDEX_ACCESS_LEVEL));
        syncCalendar.setCalendarColor(cursor.getInt(CALENDAR_INDEX_COLOR));
        syncCalendar.setDirty(cursor.getInt(CALENDAR_INDEX_DIRTY));
        syncCalendar.setDeleted(cursor.getInt(CALENDAR_INDEX_DELETED));
        syncCalendar.setSyncEvents(cursor.getInt(CALENDAR_INDEX_SYNC_EVENTS));
        syncCalendar.setIsPrimary(cursor.getInt(CALENDAR_INDEX_IS_PRIMARY));
        syncCalendar.setAllowedAttendeeTypes(cursor.getString(CALENDAR_INDEX_ALLOWED_ATTENDEE_TYPES));
        syncCalendar.setAllowedAvailability(cursor.getString(CALENDAR_INDEX_ALLOWED_AVAILABILITY));
        syncCalendar.setOwnerAccount(cursor.getString(CALENDAR_INDEX_OWNER_ACCOUNT));
        syncCalendar.setCalendarTimezone(cursor.getString(CALENDAR_INDEX_TIME_ZONE));
        syncCalendar.setSyncData1(cursor.getString(CALENDAR_INDEX_CAL_SYNC1));
        syncCalendar.setSyncData2(cursor.getString(CALENDAR_INDEX_CAL_SYNC2));
        syncCalendar.setSyncData3(cursor.getString(CALENDAR_INDEX_CAL_SYNC3));
        syncCalendar.setSyncData4(cursor.getString(CALENDAR_INDEX_CAL_SYNC4));
        syncCalendar.setSyncData5(cursor.getString(CALENDAR_INDEX_CAL_SYNC5));
        syncCalendar.setSyncData6(cursor.getString(CALENDAR_INDEX_CAL_SYNC6));
        syncCalendar.setSyncData7(cursor.getString(CALENDAR_INDEX_CAL_SYNC7));
        syncCalendar.setSyncData8(cursor.getString(CALENDAR_INDEX_CAL_SYNC8));
        syncCalendar.setSyncData9(cursor.getString(CALENDAR_INDEX_CAL_SYNC9));
        syncCalendar.setSyncData10(cursor.getString(CALENDAR_INDEX_CAL_SYNC10));
        syncCalendar.setVisible(cursor.getInt(CALENDAR_INDEX_VISIBLE));
        return syncCalendar;
    }

}
