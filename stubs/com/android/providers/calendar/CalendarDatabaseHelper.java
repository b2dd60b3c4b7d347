// Stand-in for the system calendar provider's database: the CalendarContract tables in an in-memory SQLite database, with the phone's own calendar.
package com.android.providers.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CalendarContract.Calendars;

import java.util.TimeZone;

/**
 * The tables of the calendar provider stand-in, with the CalendarContract column names and the
 * device maker's extra columns that the app reads. Events, Instances and CalendarAlerts are read
 * through views that join the event's calendar. Like the system provider, it holds the phone's own
 * calendar ("Phone", of type com.android.huawei.phone) from its first start.
 */
final class CalendarDatabaseHelper extends SQLiteOpenHelper {
    static final String CALENDARS = "Calendars";
    static final String EVENTS = "Events";
    static final String INSTANCES = "Instances";
    static final String ATTENDEES = "Attendees";
    static final String REMINDERS = "Reminders";
    static final String CALENDAR_ALERTS = "CalendarAlerts";
    static final String COLORS = "Colors";
    static final String EXTENDED_PROPERTIES = "ExtendedProperties";
    static final String MAP_ADDRESS_HISTORY = "map_address_history";
    static final String VIEW_EVENTS = "view_events";
    static final String VIEW_INSTANCES = "view_instances";
    static final String VIEW_CALENDAR_ALERTS = "view_calendar_alerts";

    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    /** Calendar columns that the event views show; _id, _sync_id, dirty, mutators and deleted are the event's own. */
    private static final String[] CALENDAR_VIEW_COLUMNS = {
        "account_name TEXT", "account_type TEXT", "name TEXT", "calendar_displayName TEXT",
        "calendar_color INTEGER", "calendar_color_index TEXT", "calendar_access_level INTEGER DEFAULT 0",
        "visible INTEGER NOT NULL DEFAULT 1", "sync_events INTEGER NOT NULL DEFAULT 0", "calendar_location TEXT",
        "calendar_timezone TEXT", "ownerAccount TEXT", "isPrimary INTEGER",
        "canOrganizerRespond INTEGER NOT NULL DEFAULT 1", "canModifyTimeZone INTEGER DEFAULT 1",
        "canPartiallyUpdate INTEGER DEFAULT 0", "maxReminders INTEGER DEFAULT 5",
        "allowedReminders TEXT DEFAULT '0,1'", "allowedAvailability TEXT DEFAULT '0,1'",
        "allowedAttendeeTypes TEXT DEFAULT '0,1,2'", "cal_sync1 TEXT", "cal_sync2 TEXT", "cal_sync3 TEXT",
        "cal_sync4 TEXT", "cal_sync5 TEXT", "cal_sync6 TEXT", "cal_sync7 TEXT", "cal_sync8 TEXT",
        "cal_sync9 TEXT", "cal_sync10 TEXT",
        // Device maker's extra column.
        "canReminder INTEGER DEFAULT 1",
    };

    private static final String[] SYNC_COLUMNS = {
        "_sync_id TEXT", "dirty INTEGER DEFAULT 0", "mutators TEXT", "deleted INTEGER NOT NULL DEFAULT 0",
    };

    private static final String[] EVENT_COLUMNS = {
        "calendar_id INTEGER NOT NULL", "title TEXT", "eventLocation TEXT", "description TEXT",
        "eventColor INTEGER", "eventColor_index TEXT", "eventStatus INTEGER",
        "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0", "dtstart INTEGER", "dtend INTEGER",
        "eventTimezone TEXT", "eventEndTimezone TEXT", "duration TEXT", "allDay INTEGER NOT NULL DEFAULT 0",
        "accessLevel INTEGER NOT NULL DEFAULT 0", "availability INTEGER NOT NULL DEFAULT 0",
        "hasAlarm INTEGER NOT NULL DEFAULT 0", "hasExtendedProperties INTEGER NOT NULL DEFAULT 0",
        "rrule TEXT", "rdate TEXT", "exrule TEXT", "exdate TEXT", "original_id INTEGER",
        "original_sync_id TEXT", "originalInstanceTime INTEGER", "originalAllDay INTEGER", "lastDate INTEGER",
        "hasAttendeeData INTEGER NOT NULL DEFAULT 0", "guestsCanModify INTEGER NOT NULL DEFAULT 0",
        "guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1", "guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1",
        "organizer TEXT", "isOrganizer INTEGER", "customAppPackage TEXT", "customAppUri TEXT",
        "uid2445 TEXT", "lastSynced INTEGER DEFAULT 0", "sync_data1 TEXT", "sync_data2 TEXT",
        "sync_data3 TEXT", "sync_data4 TEXT", "sync_data5 TEXT", "sync_data6 TEXT", "sync_data7 TEXT",
        "sync_data8 TEXT", "sync_data9 TEXT", "sync_data10 TEXT",
        // Device maker's extra columns.
        "event_calendar_type INTEGER DEFAULT 0", "event_image_type TEXT", "event_time_stamp INTEGER DEFAULT 0",
        "event_uuid TEXT", "founder_packagename TEXT", "hwext_alert_type INTEGER DEFAULT 0",
        "important_event_type INTEGER DEFAULT 0", "location_latitude TEXT", "location_longitude TEXT",
    };

    private static final String[] INSTANCE_COLUMNS = {
        "event_id INTEGER", "begin INTEGER", "end INTEGER", "startDay INTEGER", "endDay INTEGER",
        "startMinute INTEGER", "endMinute INTEGER",
    };

    private static final String[] ALERT_COLUMNS = {
        "event_id INTEGER", "begin INTEGER NOT NULL", "end INTEGER NOT NULL", "alarmTime INTEGER NOT NULL",
        "creationTime INTEGER", "receivedTime INTEGER", "notifyTime INTEGER", "state INTEGER", "minutes INTEGER",
    };

    /**
     * Unlike the system provider, which keeps its database in a file across restarts, this stub's
     * database exists only in memory, so each new helper starts with empty tables except for the
     * phone calendar added in onCreate.
     */
    CalendarDatabaseHelper(Context context) {
        // No name: the database lives in memory for as long as the provider.
        super(context, null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(CALENDARS, CALENDAR_VIEW_COLUMNS, SYNC_COLUMNS));
        db.execSQL(createTable(EVENTS, EVENT_COLUMNS, SYNC_COLUMNS));
        db.execSQL(createTable(INSTANCES, INSTANCE_COLUMNS, new String[] {"UNIQUE (event_id, begin, end)"}));
        db.execSQL(createTable(ATTENDEES, new String[] {
            "event_id INTEGER", "attendeeName TEXT", "attendeeEmail TEXT", "attendeeStatus INTEGER",
            "attendeeRelationship INTEGER", "attendeeType INTEGER", "attendeeIdentity TEXT",
            "attendeeIdNamespace TEXT",
        }));
        db.execSQL(createTable(REMINDERS, new String[] {
            "event_id INTEGER", "minutes INTEGER", "method INTEGER NOT NULL DEFAULT 0",
        }));
        db.execSQL(createTable(CALENDAR_ALERTS, ALERT_COLUMNS,
                new String[] {"UNIQUE (alarmTime, begin, event_id)"}));
        db.execSQL(createTable(COLORS, new String[] {
            "account_name TEXT NOT NULL", "account_type TEXT NOT NULL", "data TEXT",
            "color_type INTEGER NOT NULL", "color_index TEXT NOT NULL", "color INTEGER NOT NULL",
        }));
        db.execSQL(createTable(EXTENDED_PROPERTIES, new String[] {"event_id INTEGER", "name TEXT", "value TEXT"}));
        // Device maker's table of recently used event addresses.
        db.execSQL(createTable(MAP_ADDRESS_HISTORY, new String[] {
            "lat TEXT", "lon TEXT", "name TEXT", "time INTEGER", "address TEXT",
        }));

        String eventJoin = " JOIN " + CALENDARS + " ON (" + EVENTS + ".calendar_id = " + CALENDARS + "._id)";
        db.execSQL("CREATE VIEW " + VIEW_EVENTS + " AS SELECT " + EVENTS + "._id AS _id, "
                + eventViewColumns() + " FROM " + EVENTS + eventJoin);
        db.execSQL("CREATE VIEW " + VIEW_INSTANCES + " AS SELECT " + INSTANCES + "._id AS _id, "
                + names(INSTANCES, INSTANCE_COLUMNS) + ", " + eventViewColumns() + " FROM " + INSTANCES
                + " JOIN " + EVENTS + " ON (" + INSTANCES + ".event_id = " + EVENTS + "._id)" + eventJoin);
        db.execSQL("CREATE VIEW " + VIEW_CALENDAR_ALERTS + " AS SELECT " + CALENDAR_ALERTS + "._id AS _id, "
                + names(CALENDAR_ALERTS, ALERT_COLUMNS) + ", " + eventViewColumns() + " FROM " + CALENDAR_ALERTS
                + " JOIN " + EVENTS + " ON (" + CALENDAR_ALERTS + ".event_id = " + EVENTS + "._id)" + eventJoin);

        // Removing a calendar removes its events; removing an event removes what hangs on it.
        db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON " + CALENDARS + " BEGIN DELETE FROM " + EVENTS
                + " WHERE calendar_id = old._id; END");
        StringBuilder eventCleanup = new StringBuilder("CREATE TRIGGER events_cleanup DELETE ON " + EVENTS + " BEGIN ");
        for (String table : new String[] {INSTANCES, ATTENDEES, REMINDERS, CALENDAR_ALERTS, EXTENDED_PROPERTIES}) {
            eventCleanup.append("DELETE FROM ").append(table).append(" WHERE event_id = old._id; ");
        }
        db.execSQL(eventCleanup.append("END").toString());

        ContentValues phone = new ContentValues();
        phone.put("account_name", "Phone");
        phone.put("account_type", "com.android.huawei.phone");
        phone.put("ownerAccount", "Phone");
        phone.put("calendar_displayName", "Phone");
        phone.put("calendar_color", 0xff007dff);
        phone.put("calendar_access_level", Calendars.CAL_ACCESS_OWNER);
        phone.put("visible", 1);
        phone.put("sync_events", 1);
        phone.put("calendar_timezone", TimeZone.getDefault().getID());
        db.insert(CALENDARS, null, phone);
    }

    /**
     * This stub leaves the body empty, unlike the system provider's helper, which migrates older
     * schema versions. Because this database is always created fresh in memory at version 1, this
     * method is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String createTable(String table, String[]... columnGroups) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + ID);
        for (String[] columns : columnGroups) {
            for (String column : columns) {
                sql.append(", ").append(column);
            }
        }
        return sql.append(")").toString();
    }

    /** The event, sync and calendar columns of the views (without _id), with the display colour. */
    private static String eventViewColumns() {
        return names(EVENTS, EVENT_COLUMNS) + ", " + names(EVENTS, SYNC_COLUMNS) + ", "
                + names(CALENDARS, CALENDAR_VIEW_COLUMNS)
                + ", COALESCE(" + EVENTS + ".eventColor, " + CALENDARS + ".calendar_color) AS displayColor";
    }

    /** "table.column AS column" for each column definition. */
    private static String names(String table, String[] columns) {
        StringBuilder names = new StringBuilder();
        for (String column : columns) {
            String name = column.substring(0, column.indexOf(' '));
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(table).append('.').append(name).append(" AS ").append(name);
        }
        return names.toString();
    }
}
