/*
 * Models one displayed calendar event and loads lists of them from the calendar provider for a
 * range of Julian days. loadEvents runs two instance queries (timed rows, then all-day or
 * multi-day rows), an optional events-table query for important events, and an extended-properties
 * query that tags event ids by package. Rows are turned into Event objects through
 * buildEventsFromCursor, deleteRepeatEvents and generateEventFromCursor, and through
 * buildImportantEventsFromCursor. They are added to the caller's list only while its sequence
 * number is still current. Static fields carry resource strings, colors and id lists between these
 * steps. computePositions later assigns layout columns with a 64-bit mask per overlap group.
 */
package com.android.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.calendar.map.EncryptUtil;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.TimeUtils;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.onelink.ExtendEventHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Event extends BaseEvent implements Cloneable, Comparable<Event> {

    public static final String HWEXT_ALERT_TYPE = "hwext_alert_type";

    private static final String TAG = "CalEvent";

    /**
     * Id that equals and hashCode treat like 0: events carrying it are matched by title instead of
     * by id.
     */
    private static final int EVENT_ID_INVALID = -1;

    public static final int LUNAR_CALENDAR = 1;

    public static final int SOLAR_CALENDAR = 0;

    public static final String LOCATION_LATITUDE = "location_latitude";

    public static final String LOCATION_LONGITUDE = "location_longitude";

    public static final String IMPORTANT_EVENT_TYPE = "important_event_type";

    public static final String EVENT_CALENDAR_TYPE = "event_calendar_type";

    public static final String EVENT_IMAGE_TYPE = "event_image_type";

    private static final String DISPLAY_AS_ALLDAY = "dispAllday";

    /**
     * Selects timed instances: the provider-computed dispAllday alias at index 21 of
     * EVENT_PROJECTIONS is 0 when the row is not all-day and lasts at most one day.
     */
    private static final String EVENTS_WHERE = DISPLAY_AS_ALLDAY + "=0";

    /**
     * Used with the single argument "0" against the events table, so every row with a positive
     * important type matches, with no date bound at all.
     */
    private static final String IMPORTANT_EVENTS_WHERE = IMPORTANT_EVENT_TYPE + ">?";

    private static final String ALLDAY_WHERE = DISPLAY_AS_ALLDAY + "=1";

    /**
     * Only all-day rows with important type 0 match here; important rows with a positive type come
     * back through the separate important-events query instead.
     */
    private static final String ALLDAY_WHERE_WITH_IMPORTANT = DISPLAY_AS_ALLDAY + "=1 and "
            + IMPORTANT_EVENT_TYPE + "=0";

    /**
     * Timed rows sort by earliest begin, then longer first on a tie, then title; the all-day order
     * below adds startDay as its leading key.
     */
    private static final String SORT_EVENTS_BY = "begin ASC, end DESC, title ASC";

    private static final String SORT_ALLDAY_BY = "startDay ASC, begin ASC, end DESC, title ASC";

    public static final String EVENT_TIME_STAMP = "event_time_stamp";

    public static final String EXTENDED_SELECTION = "name =?";

    public static final String EXTENDED_SELECTION_CATEGORIES_AND_MEETING_STATUS = "name in(?,?)";

    public static final String[] EXTENDED_SELECTION_ARGS = new String[] {
        "categories"
    };

    /**
     * Columns for the events-table query of important events; the PROJECTION_IMPORTANT_* constants
     * index into this array, so reordering it means updating them too.
     */
    private static final String[] IMPORTANT_EVENT_PROJECTIONS = new String[] {
            "title", // 0
            "allDay", // 1
            "displayColor", // 2
            "eventTimezone", // 3
            "_id", // 4 eventId
            "hasAlarm", // 5
            "rrule", // 6
            "rdate", // 7
            "calendar_id", // 8
            "description", // 9
            "_sync_id", // 10
            IMPORTANT_EVENT_TYPE, // 11
            "dtstart", // 12
            "dtend", // 13
            EVENT_CALENDAR_TYPE, // 14
            EVENT_TIME_STAMP, // 15
            "sync_data7", // 16
    };

    /**
     * Columns for the instances queries, indexed by the PROJECTION_* constants without IMPORTANT.
     * Entry 21 is an expression evaluated by the provider: 1 when the row is all-day or longer
     * than DAY_IN_MILLIS, exposed as dispAllday for the where clauses.
     */
    private static final String[] EVENT_PROJECTIONS = new String[] {
            "title", // 0
            "eventLocation", // 1
            "allDay", // 2
            "displayColor", // 3
            "eventTimezone", // 4
            "event_id", // 5
            "begin", // 6
            "end", // 7
            "_id", // 8
            "startDay", // 9
            "endDay", // 10
            "startMinute", // 11
            "endMinute", // 12
            "hasAlarm", // 13
            "rrule", // 14
            "rdate", // 15
            "selfAttendeeStatus", // 16
            "organizer", // 17
            "guestsCanModify", // 18
            "calendar_id", // 19
            "sync_data2", // 20 birthday
            "allDay=1 OR (end-begin)>" + DateUtils.DAY_IN_MILLIS + " AS " + DISPLAY_AS_ALLDAY, // 21
            EVENT_IMAGE_TYPE, // 22 imageType
            "dtstart", // 23 dtstart
            "ownerAccount", // 24 calendars owner account
            "calendar_access_level", // 25 calendars access level
            "_sync_id", // 26 event _sync_id
            "description", // 27 description
            LOCATION_LONGITUDE, // 28 location longitude
            LOCATION_LATITUDE, // 29 location latitude
            EVENT_CALENDAR_TYPE, // 30 event calendar type: Solar/Lunar
            "account_type", // 31
            "sync_data7", // 32
    };

    /**
     * Resource strings and colors cached by buildEventsFromCursor each time it gets rows.
     * generateEventFromCursor, setImportantEvents and getTitleAndLocation read them, so they keep
     * their last loaded values, or Java defaults, until such a load has run.
     */
    private static String sNoTitleString;

    private static int sNoColorColor;

    private static int sDefaultColor;

    private static String sNoNameString;

    private static final int TYPE_LENGTH_LONG = 64;

    private static final int PROJECTION_TITLE_INDEX = 0;

    private static final int PROJECTION_IMPORTANT_TITLE_INDEX = 0;

    private static final int PROJECTION_LOCATION_INDEX = 1;

    private static final int PROJECTION_IMPORTANT_ALL_DAY_INDEX = 1;

    private static final int PROJECTION_ALL_DAY_INDEX = 2;

    private static final int PROJECTION_COLOR_INDEX = 3;

    private static final int PROJECTION_IMPORTANT_COLOR_INDEX = 2;

    private static final int PROJECTION_TIMEZONE_INDEX = 4;

    private static final int PROJECTION_IMPORTANT_TIMEZONE_INDEX = 3;

    private static final int PROJECTION_IMPORTANT_EVENT_ID_INDEX = 4;

    private static final int PROJECTION_EVENT_ID_INDEX = 5;

    private static final int PROJECTION_IMPORTANT_HAS_ALARM_INDEX = 5;

    private static final int PROJECTION_BEGIN_INDEX = 6;

    private static final int PROJECTION_IMPORTANT_RULE_INDEX = 6;

    private static final int PROJECTION_IMPORTANT_SYNC_ID_INDEX = 10;

    /**
     * loadEvents requires both entries, index 0 for reading and index 1 for writing.
     */
    private static final String[] CALENDARPERMISSIONS = new String[]{
        "android.permission.READ_CALENDAR",
        "android.permission.WRITE_CALENDAR"
    };

    private static final int PROJECTION_END_INDEX = 7;

    private static final int PROJECTION_IMPORTANT_RDATE_INDEX = 7;

    private static final int PROJECTION_CALENDAR_ID = 19;

    private static final int PROJECTION_IMPORTANT_CALENDAR_ID_INDEX = 8;

    private static final int PROJECTION_START_DAY_INDEX = 9;

    private static final int PROJECTION_END_DAY_INDEX = 10;

    private static final int PROJECTION_START_MINUTE_INDEX = 11;

    private static final int PROJECTION_END_MINUTE_INDEX = 12;

    private static final int PROJECTION_IMPORTANT_DTSTART_INDEX = 12;

    private static final int PROJECTION_IMPORTANT_DTEND_INDEX = 13;

    private static final int PROJECTION_HAS_ALARM_INDEX = 13;

    private static final int PROJECTION_RRULE_INDEX = 14;

    private static final int PROJECTION_IMPORTANT_CALENDAR_TYPE_INDEX = 14;

    private static final int PROJECTION_RDATE_INDEX = 15;

    private static final int PROJECTION_SELF_ATTENDEE_STATUS_INDEX = 16;

    private static final int PROJECTION_ORGANIZER_INDEX = 17;

    private static final int PROJECTION_GUESTS_CAN_MODIFY_INDEX = 18;

    private static final int PROJECTION_IMPORTANT_TIMESTAMP_INDEX = 15;

    static {
        // Before Jelly Bean the color at index 3 comes from the calendar's color column instead of
        // displayColor, so PROJECTION_COLOR_INDEX still points at a color.
        if (!Utils.isJellybeanOrLater()) {
            EVENT_PROJECTIONS[3] = "calendar_color";
        }
    }

    private static final int PROJECTION_SYNC_DATA2 = 20;

    private static final int PROJECTION_DISPLAY_AS_ALLDAY = 21;

    private static final int PROJECTION_IMAGE_TYPE = 22;

    private static final int PROJECTION_EVENT_DTSTART = 23;

    private static final int PROJECTION_CALENDARS_OWNER_ACCOUNT = 24;

    private static final int PROJECTION_CALENDAY_ACCESS_LEVEL = 25;

    private static final int PROJECTION_EVENT_SYNC_ID = 26;

    private static final int PROJECTION_IMPORTANT_DESCRIPTION_INDEX = 9;

    private static final int PROJECTION_IMPORTANT_TYPE_INDEX = 11;

    private static final int PROJECTION_EVENT_DESCRIPTION = 27;

    private static final int PROJECTION_LOCATION_LONGITUDE = 28;

    private static final int PROJECTION_LOCATION_LATITUDE = 29;

    private static final int PROJECTION_EVENT_CALENDAR_TYPE = 30;

    private static final int PROJECTION_CALENDAR_ACCOUNT_TYPE = 31;

    /**
     * List size seen by the previous load; addIntelligentEventPoint compares the new size with it
     * to report additions or removals.
     */
    private static int sIntelligentEventCount = 0;

    /**
     * Id lists shared by all loads. loadEvents refills the package-tagged lists in place, and the
     * builders read them to hide events. The canceled and meeting lists are replaced by whatever
     * Utils returns and drive the isCanceled and isMeetingEvent flags.
     */
    private static List sNotePadEventsList = new ArrayList();

    private static List sInteliigentEventsList = new ArrayList();

    private static List sCanceledEventList = new ArrayList();

    private static List sMeetingEventList = new ArrayList();

    public long id;

    public CharSequence title;

    public int color;

    /**
     * Start and end as read from the provider; the plain start and end fields can be changed later
     * through setters while these keep the loaded values.
     */
    public long originalStartMillis = 0; // milliseconds

    public long originalEndMillis = 0; // milliseconds

    public CharSequence location;

    public CharSequence description;

    public boolean allDay;

    /**
     * Julian day number; with startTime in minutes since midnight, startTime 90 means 01:30 on
     * that day.
     */
    public int startDay; // Julian start day

    public int originalStartDay; // Julian start day,only for recurring event

    public int endDay; // Julian end day

    public int startTime; // Minutes into the start day

    public int originalStartTime; // Minutes into the start day,only for
                                    // recurring event

    public int endTime; // Minutes into the end day

    public int originalEndTime;

    public int originalEndDay;

    public long startMillis; // UTC milliseconds since the epoch

    public long endMillis; // UTC milliseconds since the epoch

    public CharSequence timezone; // The display timezone

    public boolean hasAlarm;

    public Event nextLeft;

    public Event nextRight;

    public Event nextUp;

    public Event nextDown;

    /**
     * Layout rectangle used when drawing; copyTo copies it but clone leaves it at zero in the
     * copy.
     */
    public float left;

    public float right;

    public float top;

    public float bottom;

    /**
     * Set by doComputePositions when the event starts on the same day and minute that an earlier
     * listed event ends; that method never clears it.
     */
    public boolean shouldLimitEventHeight;

    public boolean isRepeating;

    private long mGroupId;

    public int selfAttendeeStatus;

    public String organizer;

    public boolean isOrganizer;

    public boolean guestsCanModify;

    /**
     * Layout results of doComputePositions: the assigned column (0 to 63), the widest active count
     * in the event's overlap group, and the most events active at once while this one was active.
     */
    private int mMaxColumns;

    private int mColumn;

    private int mOverlappingColumns;

    public long calendarId;

    public long contactId;

    public boolean isBirthday;

    public String imageType;

    public String rRule;

    public double latitude;

    public double longitude;

    /**
     * Index among the rows kept by deleteRepeatEvents, which uses it to take duplicates out of its
     * index map.
     */
    private int position;

    public boolean isCanModify = true;

    public boolean isFirstEventInSeries = true;

    public String syncId;

    public boolean isChanged = false;

    public CalendarEventModel model;

    public CalendarEventModel originalModel;

    public boolean isCanceled;

    public boolean isMeetingEvent;

    public int eventImportantType;

    public long eventTimeStamp;

    public String hwextServiceUri;

    /**
     * SOLAR_CALENDAR or LUNAR_CALENDAR as read from the event calendar type column; isLunarEvent
     * tests it.
     */
    private int mCalendarType;

    private static final int MINUTES_OF_DAY = 1440;

    private static final boolean IS_PROFILE = false;

    private int mHwextAlertType;

    public Float animLeft;

    public Float animRight;

    public String hwextServicePkgName;

    public String hwextServiceType;

    public String hwextServiceDescription;

    public static final String EXTENDED_PROJECTION[] = {
        "_id", "event_id", "name", "value"
    };

    static final String[] EXTENDED_MEETTING_STATUS_SELECTION_ARGS = new String[] {
            "meeting_status"
    };

    public static final float SIMILARITY_COEFFICIENT = 0.9f;

    /**
     * Scans bits from lowest to highest. For val 11 (binary 1011), bits 0 and 1 are set and bit 2
     * is clear, so it returns 2. When all 64 bits are set it returns 64, which doComputePositions
     * caps to 63.
     */
    public static int findFirstZeroBit(long val) {
        for (int ii = 0; ii < TYPE_LENGTH_LONG; ++ii) {
            if ((val & (1L << ii)) == 0) {
                return ii;
            }
        }
        return TYPE_LENGTH_LONG;
    }

    /**
     * Returns a copy so that callers cannot change the shared array the instance queries use.
     */
    public static String[] getEventProjections() {
        return EVENT_PROJECTIONS.clone();
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    @Override
    public String getRepeatRule() {
        return this.rRule;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getHwextAlertType() {
        return mHwextAlertType;
    }

    public void setHwextAlertType(int hwextAlertType) {
        this.mHwextAlertType = hwextAlertType;
    }

    public long getGroupId() {
        return this.mGroupId;
    }

    public void setGroupId(long id) {
        this.mGroupId = id;
    }

    /**
     * Makes a default one-hour event on a single day: startTime 540 (09:00) gives endTime 600, and
     * endMillis is startMillis plus one hour.
     */
    public void setNewEvent(int startDay, long startMillis, int startTime) {
        this.startDay = startDay;
        this.endDay = startDay;
        this.startMillis = startMillis;
        this.endMillis = startMillis + DateUtils.HOUR_IN_MILLIS;
        this.startTime = startTime;
        this.endTime = startTime + 60;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        super.clone();

        Event e = new Event();
        e.id = this.id;
        e.title = this.title;
        e.color = this.color;
        e.location = this.location;
        e.description = this.description;
        e.timezone = this.timezone;
        e.allDay = this.allDay;
        e.startDay = this.startDay;
        e.originalStartDay = this.originalStartDay;
        e.endDay = this.endDay;
        e.originalEndDay = this.originalEndDay;
        e.startTime = this.startTime;
        e.originalStartTime = this.originalStartTime;
        e.endTime = this.endTime;
        e.originalEndTime = this.originalEndTime;
        e.startMillis = this.startMillis;
        e.endMillis = this.endMillis;
        e.hasAlarm = this.hasAlarm;
        e.isRepeating = this.isRepeating;
        e.selfAttendeeStatus = this.selfAttendeeStatus;
        e.organizer = this.organizer;
        e.isOrganizer = this.isOrganizer;
        e.guestsCanModify = this.guestsCanModify;
        e.calendarId = this.calendarId;
        e.contactId = this.contactId;
        e.isBirthday = this.isBirthday;
        e.imageType = this.imageType;
        e.rRule = this.rRule;
        e.isCanModify = this.isCanModify;
        e.isFirstEventInSeries = this.isFirstEventInSeries;
        e.syncId = this.syncId;
        e.originalStartMillis = this.originalStartMillis;
        e.originalEndMillis = this.originalEndMillis;
        e.isCanceled = this.isCanceled;
        e.isMeetingEvent = this.isMeetingEvent;
        e.longitude = this.longitude;
        e.latitude = this.latitude;
        e.copyCompatibleFrom(this);
        return e;
    }

    /**
     * Overwrites dest in place; a null dest is ignored. The compatibility data is reset first, so
     * nothing left from dest's previous event survives copyCompatibleFrom. Unlike clone, this also
     * copies the layout rectangle.
     */
    public final void copyTo(final Event dest) {
        if (dest != null) {
            dest.resetCompatibleData();
            dest.id = this.id;
            dest.title = this.title;
            dest.color = this.color;
            dest.location = this.location;
            dest.description = this.description;
            dest.timezone = this.timezone;
            dest.allDay = this.allDay;
            dest.startDay = this.startDay;
            dest.endDay = this.endDay;
            dest.startTime = this.startTime;
            dest.endTime = this.endTime;
            dest.startMillis = this.startMillis;
            dest.endMillis = this.endMillis;
            dest.hasAlarm = this.hasAlarm;
            dest.isRepeating = this.isRepeating;
            dest.selfAttendeeStatus = this.selfAttendeeStatus;
            dest.organizer = this.organizer;
            dest.isOrganizer = this.isOrganizer;
            dest.guestsCanModify = this.guestsCanModify;
            dest.calendarId = this.calendarId;
            dest.contactId = this.contactId;
            dest.isBirthday = this.isBirthday;
            dest.imageType = this.imageType;
            dest.longitude = this.longitude;
            dest.latitude = this.latitude;
            dest.left = this.left;
            dest.right = this.right;
            dest.top = this.top;
            dest.bottom = this.bottom;
            dest.rRule = this.rRule;
            dest.isCanModify = this.isCanModify;
            dest.isFirstEventInSeries = this.isFirstEventInSeries;
            dest.syncId = this.syncId;
            dest.originalStartMillis = this.originalStartMillis;
            dest.originalEndMillis = this.originalEndMillis;
            dest.originalStartTime = this.originalStartTime;
            dest.originalEndTime = this.originalEndTime;
            dest.originalStartDay = this.originalStartDay;
            dest.originalEndDay = this.originalEndDay;
            dest.isCanceled = this.isCanceled;
            dest.isMeetingEvent = this.isMeetingEvent;
            dest.copyCompatibleFrom(this);
        }
    }

    /**
     * Returns a blank event. Unlike a plain constructor, imageType, rRule and syncId are set to
     * empty strings rather than null, and isOrganizer and isCanModify start as true.
     */
    public static final Event newInstance() {
        Event e = new Event();
        e.id = 0;
        e.title = null;
        e.color = 0;
        e.location = null;
        e.description = null;
        e.allDay = false;
        e.startDay = 0;
        e.endDay = 0;
        e.startTime = 0;
        e.endTime = 0;
        e.startMillis = 0;
        e.endMillis = 0;
        e.hasAlarm = false;
        e.isRepeating = false;
        e.selfAttendeeStatus = 0;
        e.calendarId = 0;
        e.contactId = 0;
        e.isBirthday = false;
        e.imageType = "";
        e.longitude = 0;
        e.latitude = 0;
        e.rRule = "";
        e.isCanModify = true;
        e.isOrganizer = true;
        e.isFirstEventInSeries = true;
        e.syncId = "";
        e.originalStartMillis = 0;
        e.originalEndMillis = 0;
        e.originalStartTime = 0;
        e.originalEndTime = 0;
        e.originalStartDay = 0;
        e.originalEndDay = 0;
        e.isCanceled = false;
        e.isMeetingEvent = false;
        return e;
    }

    /**
     * Field-by-field match, stricter than equals, which looks only at the id for saved events.
     * Either argument being null gives false, while TextUtils.equals treats two null text fields
     * as equal.
     */
    public static boolean isSameEvent(Event left, Event right) {
        return left != null
                && right != null
                && (left.id == right.id)
                && TextUtils.equals(left.title, right.title)
                && (left.allDay == right.allDay)
                && (left.startDay == right.startDay)
                && (left.endDay == right.endDay)
                && (left.startMillis == right.startMillis)
                && (left.endMillis == right.endMillis)
                && (left.startTime == right.startTime)
                && (left.endTime == right.endTime)
                && (left.originalStartMillis == right.originalStartMillis)
                && (left.originalEndMillis == right.originalEndMillis)
                && (left.originalStartDay == right.originalStartDay)
                && (left.originalEndDay == right.originalEndDay)
                && (left.originalStartTime == right.originalStartTime)
                && (left.originalEndTime == right.originalEndTime)
                && TextUtils.equals(left.location, right.location)
                && (left.color == right.color)
                && TextUtils.equals(left.description, right.description)
                && (left.hasAlarm == right.hasAlarm)
                && (left.isRepeating == right.isRepeating)
                && (left.selfAttendeeStatus == right.selfAttendeeStatus)
                && (left.calendarId == right.calendarId)
                && (left.isBirthday == right.isBirthday)
                && TextUtils.equals(left.imageType, right.imageType)
                && TextUtils.equals(left.rRule, right.rRule)
                && (left.isCanModify == right.isCanModify)
                && (left.isFirstEventInSeries == right.isFirstEventInSeries)
                && TextUtils.equals(left.syncId, right.syncId);
    }

    /**
     * 从Provider加载数据.
     */
    public static void loadEvents(final Context context, final ArrayList<Event> events,
            final int startDay, final int numDays, final int sequenceNumber,
            final AtomicInteger sequenceNumberRef) {
        // Without context or either calendar permission the method returns before touching events,
        // so the caller's list keeps its old contents.
        if (context == null || !CompatUtils.hasPermission(context, CALENDARPERMISSIONS[0])
            || !CompatUtils.hasPermission(context, CALENDARPERMISSIONS[1])) {
            return;
        }

        if (events == null) {
            return;
        }

        Log.info(TAG, "loadEvents: request load events");
        // The list is cleared before any query, so a missing preferences object or a stale
        // sequence number leaves it empty rather than unchanged.
        events.clear();
        // The day range is inclusive: startDay 2460000 with numDays 7 queries days 2460000 to
        // 2460006.
        int endDay = startDay + numDays - 1;
        Cursor alldayCur = null;
        Cursor rEventCur = null;
        Cursor dbCursor = null;
        Cursor extendedCursor = null;

        try {
            SharedPreferences prefs = GeneralPreferences
                    .getSharedPreferences(context);
            if (prefs == null) {
                Log.warning(TAG, "prefs is null");
                return;
            }

            // When set, both instance queries skip rows whose self attendee status is 2, the
            // declined status in CalendarContract.
            boolean hideDeclined = prefs.getBoolean(
                    "preferences_hide_declined", false);

            String where = EVENTS_WHERE;
            String whereAlldayEvents = ALLDAY_WHERE;
            // get important event begin
            boolean isImportantTypeExists =
                    ExtendCalendarEvent.isHwEventImportantTypeExists(context);
            // The important-type column may be missing from the provider; only when it exists are
            // important all-day rows moved out of the all-day query and read by rEventCur instead.
            if (isImportantTypeExists) {
                whereAlldayEvents = ALLDAY_WHERE_WITH_IMPORTANT;
            }

            if (hideDeclined) {
                where += " AND selfAttendeeStatus!=2";
                whereAlldayEvents += " AND selfAttendeeStatus!=2";
            }

            // Both instance queries use the same columns, so generateEventFromCursor can read
            // either cursor with the same indexes.
            ContentResolver cr = context.getContentResolver();
            // The Uri used to query for regular events.
            dbCursor = instancesQuery(cr, EVENT_PROJECTIONS, startDay, endDay,
                    where, null, SORT_EVENTS_BY);
            // The Uri used to query for allday events.
            alldayCur = instancesQuery(cr, EVENT_PROJECTIONS, startDay, endDay,
                    whereAlldayEvents, null, SORT_ALLDAY_BY);
            // query important all day event
            if (isImportantTypeExists) {
                // This query has no date range, so every important event is returned whatever days
                // are being loaded.
                rEventCur = eventsQueryForImportantEvents(cr,
                        IMPORTANT_EVENT_PROJECTIONS,
                        IMPORTANT_EVENTS_WHERE,
                        new String[] {
                            String.valueOf(0)
                        }, null);
            }

            // extended property
            sNotePadEventsList.clear();
            // Cleared before the extended-properties scan so that ids from a previous load do not
            // stay hidden.
            sInteliigentEventsList.clear();
            sCanceledEventList.clear();
            sMeetingEventList.clear();
            // Reads properties named "categories", ordered by event id. Each value is treated as a
            // package name that tags the owning event.
            extendedCursor = context.getContentResolver().query(CalendarContract.ExtendedProperties.CONTENT_URI,
                    EXTENDED_PROJECTION, EXTENDED_SELECTION, EXTENDED_SELECTION_ARGS, "event_id");
            // Read on every load because generateEventFromCursor sets isCanceled and
            // isMeetingEvent from these lists.
            sCanceledEventList = Utils.getCanceledEventsList(context);
            sMeetingEventList = Utils.getMeetingEventsList(context);
            if (extendedCursor != null && extendedCursor.moveToFirst()) {
                int idColumn = extendedCursor.getColumnIndex("event_id");
                int valueColumn = extendedCursor.getColumnIndexOrThrow("value");
                // moveToFirst only checks for rows; rewinding to -1 lets the while loop visit the
                // first row too.
                extendedCursor.moveToPosition(-1);
                while (extendedCursor.moveToNext()) {
                    String eventPackageName = extendedCursor.getString(valueColumn);
                    long eventId = extendedCursor.getLong(idColumn);
                    if (!TextUtils.isEmpty(eventPackageName)) {
                        try {
                            // An id is added to the intelligent list when the value contains a
                            // fixed package-name substring, and to the notepad list when HwUtils
                            // recognizes the value as a notepad package; one id can land in both
                            // lists.
                            if (eventPackageName.contains("com.huawei.intelligent")) {
                                sInteliigentEventsList.add(eventId);
                            }
                            if (HwUtils.isNotepadPackage(eventPackageName)) {
                                sNotePadEventsList.add(eventId);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.error(TAG, "Occurs ArrayIndexOutOfBoundsException!");
                        }
                    }
                }
            }

            // if sequenceNumber is not old, go ahead and write events
            if ((sequenceNumberRef != null) && (sequenceNumber == sequenceNumberRef.get())) {
                // Runs only if no newer request has changed sequenceNumberRef since this call
                // began. All-day rows are added first, then timed rows, then important events, and
                // later steps may enrich the same list.
                buildEventsFromCursor(events, alldayCur, context, startDay, endDay);
                buildEventsFromCursor(events, dbCursor, context, startDay, endDay);
                buildImportantEventsFromCursor(events, rEventCur, context);
                // data compatible
                ExtendEventHelper helper = new ExtendEventHelper(context);

                Log.info(TAG, "loadEvents: events.size " + events.size());
                helper.updateAgendaEventInfo(events, context);
                addIntelligentEventPoint(context);
            } else {
                // A stale request builds nothing, so its caller gets the empty list left by clear.
                Log.warning(TAG, "loadEvents: sequenceNumber "
                        + sequenceNumberRef);
            }
        } finally {
            // Every cursor opened above is closed here, including on early returns and exceptions.
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (alldayCur != null) {
                alldayCur.close();
            }
            if (extendedCursor != null) {
                extendedCursor.close();
            }
            if (rEventCur != null) {
                rEventCur.close();
            }
        }
    }

    /**
     * Reports an increase when more intelligent-tagged ids are found than on the last load and a
     * decrease when fewer are found. Because the count starts at 0, the first load that finds any
     * such ids after the process starts reports an increase.
     */
    private static void addIntelligentEventPoint(Context context) {
        if (sIntelligentEventCount < sInteliigentEventsList.size()) {// create the
                                                            // intelligent
                                                            // events
            sIntelligentEventCount = sInteliigentEventsList.size();
            CalendarReporter.reportEventFromIntelligent(true);
        } else if (sIntelligentEventCount > sInteliigentEventsList.size()) {// delete
            // the
            // intelligent
            // events
            sIntelligentEventCount = sInteliigentEventsList.size();
            CalendarReporter.reportEventFromIntelligent(false);
        } else {
            Log.info(TAG, "addIntelligentEventPoint sIntelligentEventCount else.");
        }
    }

    /**
     * 查询普通事件.
     *
     * @param cr
     *            ContentResolver.
     * @param projection
     *            projection.
     * @param begin
     *            查询开始的julian day.
     * @param end
     *            查询结束的juliay day.
     * @param where
     *            where.
     * @param selectionArgs
     *            selection args.
     * @param orderBy
     *            order by.
     * @return Cursor.
     */
    private static Cursor instancesQuery(ContentResolver cr, String[] projection, int begin,
            int end, String where, String[] selectionArgs, String orderBy) {
        // Returns only visible calendars' instances between Julian days begin and end. The
        // caller's where clause is wrapped in parentheses and joined to "visible=?".
        String visibility = "1";

        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);

        String selection = "visible=?";
        String[] selArgs = new String[] {
            visibility
        };

        // With where "dispAllday=0" and no arguments, the selection becomes "(dispAllday=0) AND
        // visible=?" with arguments ["1"]. Caller arguments are copied with "1" appended last so
        // the placeholders still line up; with an empty where they are ignored.
        if (!TextUtils.isEmpty(where)) {
            selection = "(" + where + ") AND " + selection;
            if ((selectionArgs != null) && (selectionArgs.length > 0)) {
                selArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                selArgs[selArgs.length - 1] = visibility;
            }
        }
        Cursor cursor = null;
        try {
            // The provider cursor is closed in finally on every path, after matrixCursorFromCursor
            // has built the returned cursor from it.
            cursor = cr.query(builder.build(), projection, selection, selArgs, orderBy);
            return Utils.matrixCursorFromCursor(cursor);
        } catch (SQLiteException e) {
            Log.error(TAG, "SQLite query exception!");
        } catch (IllegalStateException e) {
            Log.error(TAG, "SQLite query state is error!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after a caught SQLite or state error; callers treat null as no rows.
        return null;
    }

    /**
     * 查询重要事件.
     *
     * @param cr
     *            ContentResolver
     * @param projection
     *            events projection
     * @param where
     *            where condition
     * @param selectionArgs
     *            array selection args
     * @param orderBy
     *            order by
     * @return Cursor
     */
    private static Cursor eventsQueryForImportantEvents(ContentResolver cr,
            String[] projection, String where, String[] selectionArgs, String orderBy) {
        // Returns the provider cursor as is, so the caller must close it, as loadEvents does in
        // its finally block. On a caught SQLite or state error it returns null.
        try {
            return cr.query(CalendarContract.Events.CONTENT_URI, projection, where, selectionArgs, orderBy);
        } catch (SQLiteException e) {
            Log.error(TAG, "SQLite query exception!");
        } catch (IllegalStateException e) {
            Log.error(TAG, "SQLite query state is error!");
        }
        return null;
    }

    private static void buildEventsFromCursor(ArrayList<Event> events, Cursor cEvents, Context context,
            int start, int end) {
        // Nothing is added for a null or empty cursor, and the static strings and colors are then
        // not reloaded.
        if ((cEvents == null) || (events == null) || context == null) {
            Log.error(TAG, "buildEventsFromCursor: null cursor or null events list!");
            return;
        }

        int count = cEvents.getCount();

        if (count == 0) {
            return;
        }

        // Both visibility preferences default to true, so tagged events are shown unless the user
        // has turned them off.
        final boolean isIntelligentVisible = Utils.getSharedPreference(context,
                "IntelligentVisiable", true);
        boolean isNotepadVisible = Utils.getSharedPreference(context,
                "NotepadVisiable", true);
        // Reloads the shared strings and colors on each call so they follow the current resources,
        // for example after a language change.
        Resources res = context.getResources();
        sNoTitleString = res.getString(R.string.no_title_label);
        sNoColorColor = res.getColor(R.color.event_center);
        sDefaultColor = res.getColor(R.color.select_phone_default_chipColor);
        sNoNameString = res.getString(R.string.no_name);
        // The GMT offset is read once here and passed down rather than looked up for every row.
        long gmtOff = TimeUtils.getCurrentGMTOff(context);
        deleteRepeatEvents(events, cEvents, context, start, end, isIntelligentVisible, isNotepadVisible, gmtOff);
    }

    private static void buildImportantEventsFromCursor(ArrayList<Event> events,
            Cursor cEvents, Context context) {
        // Relies on sDefaultColor already loaded by buildEventsFromCursor, which loadEvents calls
        // first; if neither instance cursor had rows, the color keeps its previous value.
        if ((cEvents == null) || (events == null) || context == null) {
            Log.error(TAG, "buildImportantEventsFromCursor: null cursor or null events list!");
            return;
        }
        int count = cEvents.getCount();

        if (count == 0) {
            return;
        }

        // Kept events go into repeatRdateList and duplicates into dumRdateList; only the kept ones
        // reach the caller's list.
        final ArrayList<Event> repeatRdateList = new ArrayList<Event>();
        final ArrayList<Event> dumRdateList = new ArrayList<Event>();

        // setImportantEvents loops until isAfterLast, so it expects the cursor on the first row.
        cEvents.moveToFirst();
        setImportantEvents(cEvents, repeatRdateList, dumRdateList);

        events.addAll(repeatRdateList);
        int size = dumRdateList.size();
        if (size > 0) {
            // The duplicates' ids are collected as strings and passed together to
            // deleteRepeatEventsById.
            String[] ids = new String[size];
            for (int i = 0; i < size; i++) {
                ids[i] = String.valueOf(dumRdateList.get(i).getId());
            }
            deleteRepeatEventsById(ids, context);
            dumRdateList.clear();
        }
    }

    /**
     * Walks every row from the current position. Rows that compatibility checks hide are skipped,
     * and the rest are kept or marked duplicate. Julian day and minute fields are not set here, so
     * they stay 0 for important events.
     */
    private static void setImportantEvents(Cursor cEvents, ArrayList<Event> repeatRdateList,
            ArrayList<Event> dumRdateList) {
        while (!cEvents.isAfterLast()) {
            Event e = new Event();
            e.id = cEvents.getLong(PROJECTION_IMPORTANT_EVENT_ID_INDEX);
            e.parseCompatibleFromCursor(cEvents);
            // Compatibility data is parsed before the other columns because canShow decides from
            // it whether the row is read at all.
            if (!DataCompatHandler.canShow(e)) {
                Log.info(TAG, "important event can't show from compatible:"
                        + e.getId() + ", " + e.compatibleToJson());
                cEvents.moveToNext();
                continue;
            }
            e.title = cEvents.getString(PROJECTION_IMPORTANT_TITLE_INDEX);
            e.allDay = cEvents.getInt(PROJECTION_IMPORTANT_ALL_DAY_INDEX) != 0;
            e.color = HwUtils.getDisplayColorFromCursor(cEvents, PROJECTION_IMPORTANT_COLOR_INDEX,
                    sDefaultColor);
            e.timezone = cEvents.getString(PROJECTION_IMPORTANT_TIMEZONE_INDEX);
            e.description = cEvents.getString(PROJECTION_IMPORTANT_DESCRIPTION_INDEX);
            // Important events are read from the events table, so dtstart and dtend describe the
            // series, not one instance; start and original start are the same value here.
            long startMillis = cEvents.getLong(PROJECTION_IMPORTANT_DTSTART_INDEX);
            long endMillis = cEvents.getLong(PROJECTION_IMPORTANT_DTEND_INDEX);

            e.mCalendarType = cEvents.getInt(PROJECTION_IMPORTANT_CALENDAR_TYPE_INDEX);

            e.startMillis = startMillis;
            e.originalStartMillis = startMillis;
            e.endMillis = endMillis;

            e.eventImportantType = cEvents.getInt(PROJECTION_IMPORTANT_TYPE_INDEX);
            e.hasAlarm = cEvents.getInt(PROJECTION_IMPORTANT_HAS_ALARM_INDEX) != 0;
            e.rRule = cEvents.getString(PROJECTION_IMPORTANT_RULE_INDEX);

            String rDate = cEvents.getString(PROJECTION_IMPORTANT_RDATE_INDEX);
            e.eventTimeStamp = cEvents.getLong(PROJECTION_IMPORTANT_TIMESTAMP_INDEX);
            // Repeating when either an RRULE or an RDATE is present.
            e.isRepeating = (!TextUtils.isEmpty(e.rRule) || !TextUtils.isEmpty(rDate));
            e.calendarId = cEvents.getInt(PROJECTION_IMPORTANT_CALENDAR_ID_INDEX);

            // A row duplicates a kept one when title, start, end and important type all match. The
            // first row seen is kept and later matches go to dumRdateList.
            boolean isDumplicated = false;
            int keptSize = repeatRdateList.size();
            if (keptSize > 0) {
                Event rdateEvent;
                for (int j = 0; j < keptSize; j++) {
                    rdateEvent = repeatRdateList.get(j);
                    if (TextUtils.equals(e.title, rdateEvent.title)
                            && (e.startMillis == rdateEvent.startMillis)
                            && (e.endMillis == rdateEvent.endMillis)
                            && (e.eventImportantType == rdateEvent.eventImportantType)) {
                        isDumplicated = true;
                        dumRdateList.add(e);
                        break;
                    }
                }
            }
            // The cursor advances before the duplicate check is acted on, so both branches move to
            // the next row.
            cEvents.moveToNext();

            if (isDumplicated) {
                continue;
            }
            repeatRdateList.add(e);
        }
    }

    /**
     * Builds events from one instances cursor, dropping rows outside start..end, rows hidden by
     * compatibility data and rows hidden by the visibility preferences. It then groups the kept
     * events by start minute, collects the duplicates isContainDeleteEvents finds within each
     * group, removes them and adds the rest to events.
     */
    private static void deleteRepeatEvents(final ArrayList<Event> events, Cursor cEvents,
            final Context context, int start, final int end, final boolean isIntelligentVisible,
            boolean isNotepadVisible, long gmtOff) {
        Event e;
        int ii = 0;
        final HashMap<Integer, Event> eventIndexMap = new HashMap<Integer, Event>();
        final ArrayList<BaseEvent> repeatList = new ArrayList<BaseEvent>();
        final ArrayList<BaseEvent> repeatListOne = new ArrayList<BaseEvent>();
        final HashMap<Long, ArrayList<Event>> eventsMap = new HashMap<Long, ArrayList<Event>>();
        // Rewinds so the first row is read; the cursor may have been moved by an earlier reader.
        cEvents.moveToPosition(-1);
        while (cEvents.moveToNext()) {
            e = generateEventFromCursor(cEvents, context, gmtOff);

            // Skip events outside the requested range of days.
            if ((e.startDay > end) || (e.endDay < start)) {
                continue;
            }
            if (!DataCompatHandler.canShow(e)) {
                // Event does not have all information required to show in UI.
                Log.info(TAG, "Event can't show from compatible:"
                        + e.getId() + ", " + e.compatibleToJson());
                continue;
            }

            if (!isIntelligentVisible && sInteliigentEventsList.contains(e.id)) {
                continue;
            }
            if (!isNotepadVisible && sNotePadEventsList.contains(e.id)) {
                continue;
            }
            // Positions count only kept rows, so they match the keys of eventIndexMap.
            e.setPosition(ii);

            // Group events by their start time truncated to the minute.
            CustTime time = new CustTime();
            // Instances at 10:30:00 and 10:30:59 fall into the same bucket once seconds and
            // milliseconds are zeroed, and become candidates for duplicate checking.
            time.set(e.startMillis);
            time.setSecond(0);
            time.setMillsecond(0);
            long startMinute = time.toMillis(true) / DateUtils.MINUTE_IN_MILLIS;
            if (eventsMap.containsKey(startMinute)) {
                ArrayList<Event> sameMinuteEvents = eventsMap.get(startMinute);
                sameMinuteEvents.add(e);
            } else {
                ArrayList<Event> sameMinuteEvents = new ArrayList<Event>();
                sameMinuteEvents.add(e);
                eventsMap.put(startMinute, sameMinuteEvents);
            }

            eventIndexMap.put(ii, e);
            ii++;
        }

        // Only buckets with two or more events are checked. repeatListOne holds the events already
        // accepted in the current bucket and repeatList gathers duplicates from all buckets.
        for (Map.Entry<Long, ArrayList<Event>> entry : eventsMap.entrySet()) {
            ArrayList<Event> eventList = entry.getValue();
            if (eventList != null && eventList.size() > 1) {
                repeatListOne.clear();
                int cout = eventList.size();
                for (int a = 0; a < cout; a++) {
                    Event event = eventList.get(a);
                    // An event whose id is already in repeatList is neither accepted nor compared
                    // again.
                    if (isEventIdContainsInList(repeatList, event)) {
                        Log.info(TAG, "id already contains in repeatList:" + event.getId());
                        continue;
                    }

                    // isContainDeleteEvents compares the event with those accepted so far in the
                    // bucket; when it returns true the event is not accepted, and repeatList may
                    // have grown.
                    if (isContainDeleteEvents(context, event, repeatListOne, repeatList)) {
                        continue;
                    }
                    repeatListOne.add(event);
                }
            }
        }
        repeatListOne.clear();
        eventsMap.clear();
        ii = 0;
        // Now remove repeatList on eventList.
        for (int g = 0; g < repeatList.size(); g++) {
            // Duplicates are removed through the positions set during the row loop.
            ii = repeatList.get(g).getPosition();
            eventIndexMap.remove(ii);
        }
        // The full duplicate list is passed to deleteRepeatEvent before it is cleared.
        deleteRepeatEvent(context, repeatList);
        repeatList.clear();
        // HashMap iteration order is unspecified, so the appended events are not guaranteed to
        // follow cursor order.
        events.addAll(eventIndexMap.values());
    }

    /**
     * Converts the current instances row into an Event. Instance begin and end become both the
     * current and the original times, birthday and title rules are applied, and the flags for
     * modification, cancellation, meeting and lunar type are set.
     */
    private static Event generateEventFromCursor(Cursor cEvents, Context context, long gmtOffset) {
        Event e = new Event();
        e.id = cEvents.getLong(PROJECTION_EVENT_ID_INDEX);
        e.title = cEvents.getString(PROJECTION_TITLE_INDEX);
        e.location = cEvents.getString(PROJECTION_LOCATION_INDEX);
        e.description = cEvents.getString(PROJECTION_EVENT_DESCRIPTION);
        e.timezone = cEvents.getString(PROJECTION_TIMEZONE_INDEX);
        e.allDay = cEvents.getInt(PROJECTION_ALL_DAY_INDEX) != 0;
        e.organizer = cEvents.getString(PROJECTION_ORGANIZER_INDEX);
        e.guestsCanModify = cEvents.getInt(PROJECTION_GUESTS_CAN_MODIFY_INDEX) != 0;

        long startMillis = 0;
        long endMillis = 0;

        startMillis = cEvents.getLong(PROJECTION_BEGIN_INDEX);
        endMillis = cEvents.getLong(PROJECTION_END_INDEX);

        e.originalStartMillis = startMillis;
        e.startMillis = startMillis;
        e.startTime = cEvents.getInt(PROJECTION_START_MINUTE_INDEX);
        e.originalStartTime = e.startTime;
        e.startDay = cEvents.getInt(PROJECTION_START_DAY_INDEX);
        e.originalStartDay = e.startDay;
        e.originalEndMillis = endMillis;
        e.endMillis = endMillis;
        e.endTime = cEvents.getInt(PROJECTION_END_MINUTE_INDEX);
        e.originalEndTime = e.endTime;
        e.endDay = cEvents.getInt(PROJECTION_END_DAY_INDEX);
        e.originalEndDay = e.endDay;

        e.hasAlarm = cEvents.getInt(PROJECTION_HAS_ALARM_INDEX) != 0;

        // Only timed events have their Julian days recomputed; all-day rows keep the provider's
        // values.
        if (!e.allDay) {
            // get start julian day; 2440588 is the julian day of the epoch
            if (e.startDay <= CustTime.EPOCH_JULIAN_DAY) {
                // 如果julian day不合法，则自己算
                CustTime time = new CustTime();
                time.set(e.startMillis);
                String timezone = Utils.getTimeZone(context, null);
                time.setTimeZone(timezone);
                // The recomputed day uses the offset of the user's display time zone at that
                // instant, not the gmtOffset argument.
                e.startDay = TimeUtils.getJulianDay(e.startMillis, time.getGmtoff());
            }

            if (e.endDay <= CustTime.EPOCH_JULIAN_DAY) {
                // 如果julian day不合法，则自己算
                CustTime time = new CustTime();
                time.set(e.endMillis);
                String timezone = Utils.getTimeZone(context, null);
                time.setTimeZone(timezone);
                e.endDay = TimeUtils.getJulianDay(e.endMillis, time.getGmtoff());
                // An end at exactly 00:00 belongs to the previous day. For 22:00 on day N to 00:00
                // on day N+1, endDay becomes N. This applies only when the end day was recomputed.
                long endMinuteOfDay = time.getHour() * 60 + time.getMinute();
                if (endMinuteOfDay == 0 && e.endDay > e.startDay) {
                    e.endDay = e.endDay - 1;
                }
            }
        }

        e.rRule = cEvents.getString(PROJECTION_RRULE_INDEX);
        String rDate = cEvents.getString(PROJECTION_RDATE_INDEX);

        // Either an RRULE or an RDATE marks the instance as part of a repeating series.
        if (TextUtils.isEmpty(e.rRule) && TextUtils.isEmpty(rDate)) {
            e.isRepeating = false;
        } else {
            e.isRepeating = true;
        }

        e.selfAttendeeStatus = cEvents.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
        e.imageType = cEvents.getString(PROJECTION_IMAGE_TYPE);
        String strLatitude = cEvents.getString(PROJECTION_LOCATION_LATITUDE);
        String strLongitude = cEvents.getString(PROJECTION_LOCATION_LONGITUDE);
        try {
            // Both coordinates are stored encrypted and decrypted before parsing. They are read
            // only when both are present; if parsing fails, any coordinate not yet assigned stays
            // 0.
            if (strLatitude != null && strLongitude != null) {
                e.longitude = Double.valueOf(EncryptUtil.decryptAES(strLongitude));
                e.latitude = Double.valueOf(EncryptUtil.decryptAES(strLatitude));
            }
        } catch (NumberFormatException ex) {
            Log.warning(TAG, "generateEventFromCursor longitude" + " occur NumberFormatException1");
        }
        e.calendarId = cEvents.getInt(PROJECTION_CALENDAR_ID);

        // 构建生日事件信息
        if (e.allDay && e.isRepeating) {
            // Only all-day repeating events in a birthday calendar are treated as birthdays; every
            // other event gets contactId -1.
            boolean isBirthdayCalendar = Utils.isBirthdayCalendar(context, e.calendarId);
            if (isBirthdayCalendar) {
                e.isBirthday = true;
                try {
                    // sync_data2 holds the contact id; a null or non-numeric value makes
                    // Long.parseLong throw NumberFormatException, which leaves contactId at -1.
                    e.contactId = Long.parseLong(cEvents.getString(PROJECTION_SYNC_DATA2));
                } catch (NumberFormatException ex) {
                    Log.warning(TAG, "generateEventFromCursor"
                            + " the sync data 2 column parse to long error");
                    e.contactId = -1;
                }

            } else {
                e.contactId = -1;
                e.isBirthday = false;
            }
        } else {
            e.contactId = -1;
            e.isBirthday = false;
        }

        // 生成生日日程标题
        if (e.title == null || e.title.length() == 0) {
            // A birthday without a title uses the no-name string inside the birthday format, and
            // other untitled events get the cached no-title label. A titled birthday wraps its
            // title in the same format.
            if (e.isBirthday) {
                String newTitle = context.getResources().getString(
                        R.string.somebody_birthday, sNoNameString);
                e.title = newTitle;
            } else {
                e.title = sNoTitleString;
            }
        } else {
            if (e.isBirthday) {
                String newTitle = context.getResources()
                        .getString(R.string.somebody_birthday, e.title);
                e.title = newTitle;
            } else {
                Log.info(TAG, "generateEventFromCursor e else.");
            }
        }

        // A null color column gives the fixed no-color color; otherwise HwUtils reads the value
        // and falls back to sDefaultColor.
        if (!cEvents.isNull(PROJECTION_COLOR_INDEX)) {
            e.color = HwUtils.getDisplayColorFromCursor(cEvents, PROJECTION_COLOR_INDEX,
                    sDefaultColor);
        } else {
            e.color = sNoColorColor;
        }

        // Check if this is the first event in the recurring series.
        long eventStart = cEvents.getLong(PROJECTION_EVENT_DTSTART);
        // The instance is first in its series when its begin equals the event's dtstart; for a
        // non-repeating event both are the same value.
        e.isFirstEventInSeries = startMillis == eventStart;
        e.syncId = cEvents.getString(PROJECTION_EVENT_SYNC_ID);
        String calendarOwner = cEvents.getString(PROJECTION_CALENDARS_OWNER_ACCOUNT);
        // A null owner account becomes an empty string so the comparisons below cannot throw.
        calendarOwner = calendarOwner == null ? "" : calendarOwner;
        // 忽略大小写根据组织者判断是否是主人
        e.isOrganizer = calendarOwner.equals(e.organizer);
        // equalsIgnoreCase returns false for a null organizer, so such an event counts as
        // organized by someone else.
        boolean isSameOrganizer = calendarOwner.equalsIgnoreCase(e.organizer);
        int calendarAccessLevel = cEvents.getInt(PROJECTION_CALENDAY_ACCESS_LEVEL);
        // 当拥有者对日历允许修改时则可以编辑,本地日历允许编辑
        boolean isModifyAccess = calendarAccessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        // Events from this fixed local account type can be edited whoever the organizer is, given
        // enough access.
        String localAccountType = "com.android.huawei.custom";
        boolean isLocalAccount = TextUtils.equals(cEvents.getString(PROJECTION_CALENDAR_ACCOUNT_TYPE),
                localAccountType);
        // Editing needs contributor access or higher, plus either the same organizer or the local
        // account type. A contributor-level calendar owned by a.b with organizer A.B allows
        // editing, while organizer c.d does not unless the account is local.
        e.isCanModify = (isSameOrganizer || isLocalAccount) && isModifyAccess;
        if (sCanceledEventList.contains(e.id)) {
            e.isCanceled = true;
        }
        // Any non-birthday event organized by someone else, or listed as a meeting, is flagged as
        // a meeting event.
        if (!e.isBirthday && (!isSameOrganizer || sMeetingEventList.contains(e.id))) {
            e.isMeetingEvent = true;
        }
        e.mCalendarType = cEvents.getInt(PROJECTION_EVENT_CALENDAR_TYPE);
        // Compatibility data is parsed last and read from the same row; deleteRepeatEvents checks
        // it through DataCompatHandler.canShow.
        e.parseCompatibleFromCursor(cEvents);
        return e;
    }

    /**
     * Computes a column position for each event in the array of events. This
     * call also populates the overlap and max column fields in each event,
     * which are used to size and place each event.
     *
     * @param events
     *            the events to position
     * @param minDurationMillis
     *            minimum duration used when checking whether an event is still active
     */
    static void computePositions(ArrayList<Event> events, long minDurationMillis) {
        if (events == null) {
            return;
        }

        // compute normal positions first, then all day positions
        doComputePositions(events, minDurationMillis, false);
        // Each pass handles only events whose drawAsAllday value matches, so the two passes never
        // share columns or groups.
        doComputePositions(events, minDurationMillis, true);
    }

    /**
     * Sweeps the events in list order, treating that order as time order. Each event takes the
     * lowest column not used by events still active. Events sharing an unbroken run of activity
     * form a group, and each member gets the group's largest active count as its maximum columns.
     */
    private static void doComputePositions(ArrayList<Event> events, long minDurationMillis, boolean doAllDay) {
        long colMask = 0;
        final ArrayList<Event> activeList = new ArrayList<Event>();
        final ArrayList<Event> groupList = new ArrayList<Event>();
        // A negative minimum duration is treated as 0.
        long minDuration = minDurationMillis < 0 ? 0 : minDurationMillis;
        long placedCount = 0;
        int maxColumns = 0;
        int num = events.size();
        for (int i = 0; i < num; i++) {
            final Event ev = events.get(i);
            // Reset before placement so that values left from an earlier layout do not survive.
            if (ev.drawAsAllday() != doAllDay) {
                continue;
            }

            ev.setMaxColumns(0);
            ev.setColumn(0);

            // Collect the columns already taken by overlapping active events.
            if (!doAllDay) {
                colMask = removeNonAlldayActiveEvents(ev, activeList.iterator(),
                        minDuration, colMask);
            } else {
                colMask = computeAlldayEventColumnMask(ev, activeList.iterator(),
                        0);
            }

            // 顺序排列时候，如果后一个事件开始时间和前一个事件结束时间相同的情况下，排列高度进行压缩。
            if (!ev.drawAsAllday()) {
                // Compares with every earlier event in the list, of either kind. If event A ends
                // on day 100 at minute 600 and B starts on day 100 at minute 600, B is flagged.
                for (int ii = 0; ii < i; ii++) {
                    if (ev.startDay == events.get(ii).endDay
                            && ev.startTime == events.get(ii).endTime) {
                        ev.shouldLimitEventHeight = true;
                    }
                }
            }

            // placedCount counts the events placed in this pass and is 0 only for the first
            // one. A new group therefore starts on the first event, or whenever no earlier event
            // is still active. Closing a group gives every member the group's widest column count,
            // then resets the mask and the counter. In the all-day pass nothing is ever removed
            // from activeList, so after the first event the whole pass forms one group.
            if (activeList.isEmpty() || placedCount == 0) {
                // 设置分组的最大排列样式
                int listSize = groupList.size();
                // Closing the group: with A 09:00 to 10:00 and B 09:30 to 10:30 active together,
                // maxColumns is 2. When C starts at 10:45 both have ended, so A and B get 2 and C
                // starts a new group in column 0.
                for (int j = 0; j < listSize; j++) {
                    Event groupMember = groupList.get(j);
                    groupMember.setMaxColumns(maxColumns);
                }
                groupList.clear();
                maxColumns = 0;
                colMask = 0;
            }

            // find first zero bit.
            int col = findFirstZeroBit(colMask);
            // 特殊情况:超过64列的情况
            if (col == TYPE_LENGTH_LONG) {
                // When all 64 columns are taken, later events share column 63.
                col = TYPE_LENGTH_LONG -1;
            }
            // The new column is marked taken so the next overlapping event picks a different one.
            colMask |= (1L << col);
            ev.setColumn(col);

            activeList.add(ev);
            int len = activeList.size();
            // Counts only ever increase, so each event keeps the largest number of events active
            // at once during its lifetime.
            for (int ii = 0; ii < len; ii++) {
                Event activeEvent = activeList.get(ii);
                if (activeEvent.getOverlappingColumns() < len) {
                    activeEvent.setOverlappingColumns(len);
                }
            }

            // 此处理的是，设定同一个组内的，最大排列数量
            groupList.add(ev);
            // activeList now includes ev, so the group's width counts it too.
            int groupSize = activeList.size();
            if (maxColumns < groupSize) {
                maxColumns = groupSize;
            }
            placedCount++;
        }
        // 设置最后一组的最大排列
        int listSize = groupList.size();
        // The last group is never closed inside the loop, so its members get their maximum here.
        for (int j = 0; j < listSize; j++) {
            Event groupMember = groupList.get(j);
            groupMember.setMaxColumns(maxColumns);
        }
    }

    /**
     * Marks the columns of active all-day events whose day ranges intersect ev's. An active event
     * on days 10 to 12 in column 0 and a new one on days 12 to 13 overlap on day 12, so bit 0 is
     * set and the new event takes column 1. Nothing is removed from the active list.
     */
    private static long computeAlldayEventColumnMask(final Event ev,
            final Iterator<Event> eventIterator, long colMask) {
        Event activeEvent;
        while (eventIterator.hasNext()) {
            activeEvent = eventIterator.next();
            // disjoint events don't overlap
            if (activeEvent.endDay >= ev.startDay && activeEvent.startDay <= ev.endDay) {
                // Evt overlap another event.
                // Set the bitmask to prevent from another evt to set the
                // same bit
                colMask |= (1L << activeEvent.getColumn());
            }
        }
        return colMask;
    }

    /**
     * Drops active events that have ended by the time ev starts and frees their columns; the
     * events still active keep their bits in the returned mask.
     */
    private static long removeNonAlldayActiveEvents(final Event ev,
            Iterator<Event> eventIterator, long minDurationMillis, long colMask) {
        Event activeEvent;
        long start = ev.getStartMillis();
        while (eventIterator.hasNext()) {
            activeEvent = eventIterator.next();
            // An event stays active while it, stretched to at least the given
            // minimum duration, ends after the start of the event being placed.
            long activeStart = activeEvent.getStartMillis();
            long activeEnd = activeEvent.getEndMillis();
            long duration = activeEnd - activeStart;
            if (duration <= minDurationMillis) {
                duration = minDurationMillis;
            }
            // Short events count as lasting the minimum duration. With a 30-minute minimum, an
            // event from 09:00 to 09:10 is treated as ending at 09:30, so it is still active for
            // an event starting at 09:20.
            if ((activeStart + duration) > start) {
                continue;
            }
            // An event ending exactly when ev starts is removed, so back-to-back events can reuse
            // the same column.
            colMask &= ~(1L << activeEvent.getColumn());
            eventIterator.remove();
        }
        return colMask;
    }

    /**
     * Logs only the current wall-clock time, at error level, and prints no event fields.
     */
    public final void dump() {
        long time = System.currentTimeMillis();
        Log.error("CAL", "EVENT TIME = " + time);
    }

    /**
     * Builds the title followed by ", " and the location, unless the title already ends with the
     * location text. "Lunch" with "Cafe" gives "Lunch, Cafe", while "Lunch at Cafe" stays
     * unchanged.
     */
    public String getTitleAndLocation() {
        if (title == null) {
            Log.warning(TAG, "getTitleAndLocation() title is null");
            // A null title is replaced in the field itself with the cached no-title label, so
            // later reads see the label too.
            title = sNoTitleString;
        }
        String text = title.toString();
        if (location != null) {
            String locationString = location.toString();
            if (!text.endsWith(locationString)) {
                text += ", " + locationString;
            }
        }

        return text;
    }

    public void setOverlappingColumns(int overlappingColumns) {
        this.mOverlappingColumns = overlappingColumns;
    }

    public int getMaxColumns() {
        return mMaxColumns;
    }

    public void setColumn(int column) {
        this.mColumn = column;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setMaxColumns(int maxColumns) {
        this.mMaxColumns = maxColumns;
    }

    public int getOverlappingColumns() {
        return mOverlappingColumns;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    /**
     * Exactly 24 hours counts, so an event from 00:00 to 00:00 the next day is drawn as all-day
     * even when allDay is false.
     */
    public boolean drawAsAllday() {
        return allDay || endMillis - startMillis >= DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Orders by earlier start first; on equal starts the later end comes first, so longer events
     * lead. Equal times fall back to a case-insensitive title order with null titles first, and a
     * null argument sorts after this event.
     */
    @Override
    public int compareTo(Event another) {
        if (another == null) {
            // non-null always > null
            return -1;
        }

        // 时间先后排序
        long beginLong = startMillis;
        long endLong = endMillis;
        long beginLongAnother = another.startMillis;
        if (beginLong > beginLongAnother) {
            return 1;
        } else if (beginLong == beginLongAnother) {
            long endLongAnother = another.endMillis;
            if (endLong > endLongAnother) {
                // Same start, but this event ends later, so it sorts before the shorter one.
                return -1;
            } else if (endLong == endLongAnother) {
                // 属于同一时间段时,以标题字典排列
                if (title == null) {
                    return another.title == null ? 0 : -1;
                }
                if (another.title == null) {
                    return 1;
                }
                // "apple" and "Banana" with the same times compare as a before b regardless of
                // case.
                return title.toString().compareToIgnoreCase(another.title.toString());
            }
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int hashCode() {
        Long boxedId = id;
        // An empty title hashes the same as a null one, leaving only the id.
        // Ids other than -1 and 0 are compared by id alone in equals, so only the id is hashed.
        if (title == null || "".equals(title.toString()) || (id != EVENT_ID_INVALID && id != 0)) {
            return boxedId.hashCode();
        }
        return boxedId.hashCode() + title.toString().hashCode();
    }

    /**
     * Events with id -1 match only others with -1, and events with id 0 only others with 0, and in
     * both cases the titles must be equal and non-null. Any other id matches the same id, so two
     * saved events with different titles but the same id are equal.
     */
    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }
        if (another instanceof Event) {
            Event cu = (Event) another;
            if (id == EVENT_ID_INVALID) {
                if (cu.id == EVENT_ID_INVALID) {
                    if (title != null && title.equals(cu.title)) {
                        return true;
                    }
                }
            } else if (id == 0) {
                if (cu.id == 0) {
                    if (title != null && title.equals(cu.title)) {
                        return true;
                    }
                }
            } else {
                if (cu.id != EVENT_ID_INVALID && id == cu.id) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getNoTitleString() {
        return sNoTitleString;
    }

    /**
     * Identifies one occurrence of a series: same id and same original start day, so instances
     * moved in time still match.
     */
    public boolean isSameEventInstance(Object another) {
        if (another == null) {
            return false;
        }
        if (another instanceof Event) {
            Event ce = (Event) another;
            if (id == ce.id && originalStartDay == ce.originalStartDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the original range crosses midnight into a later day and the end is not exactly
     * midnight. 22:00 on day 100 to 02:00 on day 101 qualifies; 22:00 to 00:00 on day 101 does
     * not, because the end time is 0.
     */
    public boolean isOverOneDayEvent() {
        if (originalEndDay > originalStartDay && originalEndTime > 0
                && originalStartTime < MINUTES_OF_DAY) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string without a context; all-day events show the all-day label instead of
     * a time range.
     */
    public String getEventTime(Context context) {
        if (context == null) {
            return "";
        }
        String timeRange;
        if (allDay) {
            timeRange = context.getString(R.string.all_day);
        } else {
            timeRange = Utils.formatDateRange(context, startMillis, endMillis,
                    DateUtils.FORMAT_SHOW_TIME);
        }
        return timeRange;
    }

    /**
     * Passes the instance's current start and end as the standard CalendarContract begin and end
     * extras; a null intent is ignored.
     */
    public void putStartAndEndToIntent(Intent intent) {
        if (intent != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        }
    }

    public boolean compareEventId(long otherId) {
        return this.id == otherId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getEnd() {
        return endMillis;
    }

    @Override
    public String getTitle() {
        return title == null ? null : title.toString();
    }

    @Override
    public String getLocation() {
        return location == null ? null : location.toString();
    }

    @Override
    public String getDescription() {
        return description == null ? null : description.toString();
    }

    @Override
    public long getCalendarId() {
        return calendarId;
    }

    @Override
    public boolean isMeetingEvent() {
        return isMeetingEvent;
    }

    @Override
    public boolean isBirthday() {
        return isBirthday;
    }

    /**
     * Only events whose calendar type was read as 1 count as lunar; events built any other way
     * keep 0, which is solar.
     */
    @Override
    public boolean isLunarEvent() {
        return mCalendarType == LUNAR_CALENDAR;
    }
}
