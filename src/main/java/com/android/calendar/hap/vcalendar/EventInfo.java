package com.android.calendar.hap.vcalendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.onelink.ExtendCalendarEvent;

import java.util.ArrayList;
import java.util.List;

/**
  * Event information
  *
  */
public class EventInfo {
    /**
     * event import type key
     */
    private static final String EVENT_IMPORTANT_TYPE = "important_event_type";

    /**
     * event calendar type key
     */
    private static final String EVENT_CALENDAR_TYPE = "event_calendar_type";

    /**
     * event alarm
     */
    public static final String EVENT_HAS_AALARM = "1";

    /**
     * event image type key
     */
    private static final String EVENT_IMAGE_TYPE = "event_image_type";

    /**
      * tag
      */
    private static final String TAG = "EventInfo";

    private String description;

    /**
     * dtend, dtstart and lastDate use -1 to mean unset after reset.
     */
    private long dtend;

    private long dtstart;

    private String duration;

    /**
     * hasAlarm holds "1" (EVENT_HAS_AALARM) once an alert reminder is known. The parser sets the
     * same literal for each TRIGGER.
     */
    private String hasAlarm;

    private long lastDate;

    private String rrule;

    /**
     * The status is kept as a string: "0" for TENTATIVE, "1" for CONFIRMED and "2" for CANCELLED
     * or DECLINED when parsed.
     */
    private String status;

    private String title;

    private String eventLocation;

    private String latitude;

    private String longitude;

    /**
     * This is 0 for SOLAR and 1 for any other parsed calendar type.
     */
    private int eventCalendarType;

    private String tz;

    private boolean isAllday;

    /**
     * The list holds minute counts as strings, in the order added. Duplicates are kept.
     */
    private List<String> reminderList;

    /**
     * The access level is -1 after reset and is filled from ACCESS_LEVEL when read from a cursor.
     */
    private int visibilty;

    private String eventImageType;

    /**
     * This is 0, 1 or 2 for NORMALEVENTTYPE, UPIMPORTANTEVENTTYPE and DOWNIMPORTANTEVENTTYPE.
     */
    private int eventImportantType;

    // 0 means normal alert; 1 means any other alert
    private int alertType = 0;

    /**
     * Reset all the information of EventInfo
     */
    public void reset() {
        description = null;
        // -1 marks each time as unset, so a caller can tell missing DTSTART, DTEND or COMPLETED
        // from a real epoch value.
        dtend = -1;
        dtstart = -1;
        duration = null;
        hasAlarm = null;
        lastDate = -1;
        rrule = null;
        status = null;
        title = null;
        eventLocation = null;
        latitude = null;
        longitude = null;
        tz = null;
        visibilty = -1;
        isAllday = false;
        eventImageType = null;
        eventCalendarType = 0;
        eventImportantType = 0;
        alertType = 0;
        reminderList = null;
    }

    /**
      * Set the information of EventInfo
      *
      * @param description
      *            the description of the EventInfo
      * @param dtend
      *            the dtend of the EventInfo
      * @param dtstart
      *            the dtstart of the EventInfo
      * @param duration
      *            the duration of the EventInfo
      * @param hasAlarm
      *            the hasAlarm of the EventInfo
      * @param lastDate
      *            the lastDate of the EventInfo
      * @param rrule
      *            the rrule of the EventInfo
      * @param status
      *            the status of the EventInfo
      * @param title
      *            the title of the EventInfo
      * @param eventLocation
      *            the eventLocation of the EventInfo
      * @param tz
      *            the tz of the EventInfo
      * @param visibilty
      *            the visibilty of the EventInfo
      * @param eventImageType
      *            the event image type of the EventInfo
      * @param eventCalendarType
      *            the event calendar type of the EventInfo
      * @param eventImportantType
      *            the event important type of the EventInfo
      */
    public void set(String description, long dtend, long dtstart,
            String duration, String hasAlarm, long lastDate, String rrule,
            String status, String title, String eventLocation, String tz,
            int visibilty, String eventImageType, int eventCalendarType,
            int eventImportantType, int alertType) {
        // This overload never touches latitude, longitude, isAllday or reminderList, which keep
        // their previous values.
        this.description = description;
        this.dtend = dtend;
        this.dtstart = dtstart;
        this.duration = duration;
        this.hasAlarm = hasAlarm;
        this.lastDate = lastDate;
        this.rrule = rrule;
        this.status = status;
        this.title = title;
        this.eventLocation = eventLocation;
        this.tz = tz;
        this.visibilty = visibilty;
        this.eventImageType = eventImageType;
        this.eventCalendarType = eventCalendarType;
        this.eventImportantType = eventImportantType;
        this.alertType = alertType;
    }

    /**
      * Set the information of EventInfo
      *
      * @param query
      *            the cursor holding the event row
      * @param context
      *            the context used to query the reminders
      */
    public void set(Cursor query, Context context) {

        // A null cursor leaves every field unchanged. The cursor must already sit on the event
        // row, because all columns are read from its current position.
        if (query != null) {
            description = query.getString(query.getColumnIndex(Events.DESCRIPTION));
            dtstart = query.getLong(query.getColumnIndex(Events.DTSTART));

            dtend = query.getLong(query.getColumnIndex(Events.DTEND));

            duration = query.getString(query
                    .getColumnIndex(Events.DURATION));

            eventLocation = query.getString(query
                    .getColumnIndex(Events.EVENT_LOCATION));

            // Latitude and longitude are read through literal column names, not CalendarContract
            // constants, and must match the names used in putInfoToValues.
            latitude = query
                    .getString(query
                            .getColumnIndex("location_latitude"));
            longitude = query
                    .getString(query
                            .getColumnIndex("location_longitude"));

            hasAlarm = query.getString(query
                    .getColumnIndex(Events.HAS_ALARM));
            rrule = query.getString(query.getColumnIndex(Events.RRULE));

            status = query.getString(query
                    .getColumnIndex(Events.STATUS));
            title = query.getString(query.getColumnIndex(Events.TITLE));
            eventImageType = query.getString(query
                    .getColumnIndex(EVENT_IMAGE_TYPE));
            eventCalendarType = query.getInt(query
                    .getColumnIndex(EVENT_CALENDAR_TYPE));

            // These extension columns are read only when the provider reports them. Otherwise
            // eventImportantType and alertType keep their current values.
            if (ExtendCalendarEvent.isHwEventImportantTypeExists(context)) {
                eventImportantType = query.getInt(query
                        .getColumnIndex(EVENT_IMPORTANT_TYPE));
            }
            if (ExtendCalendarEvent.isHwExtAlertTypeExists(context)) {
                alertType = query.getInt(query
                        .getColumnIndex("hwext_alert_type"));
            }
            lastDate = query.getLong(query
                    .getColumnIndex(Events.LAST_DATE));
            visibilty = query.getInt(query
                    .getColumnIndex(Events.ACCESS_LEVEL));

            int alldayValue = query
                    .getInt(query
                            .getColumnIndex(Events.ALL_DAY));
            // Only the value 1 counts as all-day; any other value means a timed event.
            isAllday = alldayValue == 1 ? true : false;

            tz = query.getString(query
                    .getColumnIndex("eventTimeZone"));
            // An empty zone falls back to the device's current timezone, so a loaded event always
            // carries a zone.
            if (Utils.isEmpty(tz)) {
                tz = CustTime.getCurrentTimezone();
            }

            // The row id keys the reminders query. Reminders are loaded only when context is
            // non-null.
            int id = query
                    .getInt(query
                            .getColumnIndex("_id"));
            setRemindersForEvent(context, id);
        }
    }

    /**
     * The existing list is reused after clearing old entries. Rows are then read from the cursor's
     * current position to its end.
     */
    private void setReminders(Cursor cursor) {
        if (reminderList == null) {
            reminderList = new ArrayList<String>();
        } else {
            reminderList.clear();
        }
        while (cursor.moveToNext()) {
            int method = cursor.getInt(cursor
                    .getColumnIndex(Reminders.METHOD));
            int alarmMethodAlert = 1;
            // Only rows whose method is 1, the alert method, are kept. Each kept row sets
            // hasAlarm. When none match, hasAlarm keeps the value read from the event row.
            if (method == alarmMethodAlert) {
                String minutes = cursor.getString(cursor
                        .getColumnIndex(Reminders.MINUTES));
                reminderList.add(minutes);
                hasAlarm = EVENT_HAS_AALARM;
            }
        }
    }

    // CHECKSTYLE:OFF
    private void setRemindersForEvent(Context context, int eventId) {
        // Without a context no reminders are queried, and reminderList keeps any earlier entries.
        if (context == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String[] args = {
            String.valueOf(eventId)
        };
        // try-with-resources closes the cursor. A null cursor from the query leaves the list
        // unchanged.
        try (Cursor cursor = contentResolver.query(Reminders.CONTENT_URI, null,
          Reminders.EVENT_ID + " = ?", args, null)) {
          if (cursor != null) {
              setReminders(cursor);
          }
        } catch (SecurityException e) {
          // A permission failure is logged, and reminderList is left as it was.
          Log.error(TAG, "Some permission error may happened!");
        }
    }
    // CHECKSTYLE:ON

    /**
     * adds a reminder.
     * @param minutes minutes
     *
     */
    public void addReminderList(String minutes) {
        // The list is created on first use. minutes is appended as given, including null or a
        // duplicate.
        if (reminderList == null) {
            reminderList = new ArrayList<String>();
        }
        reminderList.add(minutes);
    }

    /**
     * get Event Calendar Type.
     * @return int
     */
    public int getEventCalendarType() {
        return eventCalendarType;
    }

    /**
      * Get the description of the EventInfo
      *
      * @return the description of the EventInfo
      */
    public String getDescription() {
        return description;
    }

    /**
      * Get the dtend of the EventInfo
      *
      * @return the dtend of the EventInfo
      */
    public long getEventDtend() {
        return dtend;
    }

    /**
      * Get the dtstart of the EventInfo
      *
      * @return the dtstart of the EventInfo
      */
    public long getEventDtstart() {
        return dtstart;
    }

    /**
      * Get the duration of the EventInfo
      *
      * @return the duration of the EventInfo
      */
    public String getDuration() {
        return duration;
    }

    /**
      * Get the hasAlarm of the EventInfo
      *
      * @return the hasAlarm of the EventInfo
      */
    public String getHasAlarm() {
        return hasAlarm;
    }

    /**
      * Get the lastDate of the EventInfo
      *
      * @return the lastDate of the EventInfo
      */
    public long getLastDate() {
        return lastDate;
    }

    /**
      * Get the rrule of the EventInfo
      *
      * @return the rrule of the EventInfo
      */
    public String getRrule() {
        return rrule;
    }

    /**
      * Get the status of the EventInfo
      *
      * @return the status of the EventInfo
      */
    public String getStatus() {
        return status;
    }

    /**
      * Get the title of the EventInfo
      *
      * @return the title of the EventInfo
      */
    public String getTitle() {
        return title;
    }

    /**
      * Get the getEventLocation of the EventInfo
      *
      * @return the getEventLocation of the EventInfo
      */
    public String getEventLocation() {
        return eventLocation;
    }

    /**
      * Get the latitude of the EventInfo
      *
      * @return the latitude of the EventInfo
      */
    public String getLatitude() {
        return latitude;
    }

    /**
      * Get the longitude of the EventInfo
      *
      * @return the longitude of the EventInfo
      */
    public String getLongitude() {
        return longitude;
    }

    /**
      * Get the reminderList of the EventInfo
      *
      * @return the reminderList of the EventInfo
      */
    public List<String> getReminderList() {
        return reminderList;
    }

    /**
      * Get the tz of the EventInfo
      *
      * @return the tz of the EventInfo
      */
    public String getTz() {
        return tz;
    }

    /**
      * Check whether is allday event
      *
      * @return the isAllday of the EventInfo
      */
    public boolean isAlldayEvent() {
        return isAllday;
    }

    /**
      * Get the visibilty of the EventInfo
      *
      * @return the visibilty of the EventInfo
      */
    public int getVisibilty() {
        return visibilty;
    }

    /**
      * Get the event image Type of the EventInfo
      *
      * @return the event image Type of the EventInfo
      */
    public String getEventImageType() {
        return eventImageType;
    }

    /**
      * Set the description of the EventInfo
      *
      * @param description
      *            the description of the EventInfo
      */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
      * Set the dtend of the EventInfo
      *
      * @param dtend
      *            the dtend of the EventInfo
      */
    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    /**
      * Set the dtstart of the EventInfo
      *
      * @param dtstart
      *            the dtstart of the EventInfo
      */
    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    /**
      * Set the duration of the EventInfo
      *
      * @param duration
      *            the duration of the EventInfo
      */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Get the important event type of the EventInfo
     *
     * @return event important type of the EventInfo
     */
    public int getEventImportantType() {
        return eventImportantType;
    }

    /**
     * Set the important event type of the EventInfo
     *
     * @param eventImportantType
     *            the important event type of the EventInfo
     */
    public void setEventImportantType(int eventImportantType) {
        this.eventImportantType = eventImportantType;
    }

    /**
      * Set the hasAlarm of the EventInfo
      *
      * @param hasAlarm
      *            the hasAlarm of the EventInfo
      */
    public void setHasAlarm(String hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    /**
      * Set the lastDate of the EventInfo
      *
      * @param lastDate
      *            the lastDate of the EventInfo
      */
    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    /**
      * Set the rrule of the EventInfo
      *
      * @param rrule
      *            the rrule of the EventInfo
      */
    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    /**
      * Set the status of the EventInfo
      *
      * @param status
      *            the status of the EventInfo
      */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
      * Set the title of the EventInfo
      *
      * @param title
      *            the title of the EventInfo
      */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
      * Set the EventLocation of the EventInfo
      *
      * @param eventLocation
      *            the EventLocation of the EventInfo
      */
    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    /**
      * Set the latitude of the EventInfo
      *
      * @param latitude
      *            the latitude of the EventInfo
      */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
      * Set the longitude of the EventInfo
      *
      * @param longitude
      *            the longitude of the EventInfo
      */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
      * Set the reminderList of the EventInfo
      *
      * @param reminderList
      *            the reminderList of the EventInfo
      */
    public void setReminderList(List<String> reminderList) {
        this.reminderList = reminderList;
    }

    /**
      * Set the tz of the EventInfo
      *
      * @param tz
      *            the tz of the EventInfo
      */
    public void setTz(String tz) {
        this.tz = tz;
    }

    /**
      * Set is all day event
      *
      * @param isAlldayEvent
      *            the isAlldayEvent of the EventInfo
      */
    public void setAlldayEvent(boolean isAlldayEvent) {
        this.isAllday = isAlldayEvent;
    }

    /**
      * Set the visibilty of the EventInfo
      *
      * @param visibilty
      *            the visibilty of the EventInfo
      */
    public void setVisibilty(int visibilty) {
        this.visibilty = visibilty;
    }

    /**
      * Set the event image type of the EventInfo
      *
      * @param eventImageType
      *            the event image type of the EventInfo
      */
    public void setEventImageType(String eventImageType) {
        this.eventImageType = eventImageType;
    }

    /**
     * Set the event calendar type of the EventInfo
     *
     * @param eventCalendarType
     *            the event calendar type of the EventInfo
     */
    public void setEventCalendarType(int eventCalendarType) {
        this.eventCalendarType = eventCalendarType;
    }

    /**
      * compare the visibilty of the EventInfo with an access level
      *
      * @param access_level
      *            the access level to compare with
      * @return boolean
      */
    public boolean compareVisibilty(int access_level) {
        // The comparison is true only on an exact match. After reset the stored level is -1.
        return this.visibilty == access_level;
    }

    /**
      * whether the param is null
      *
      * @param param
      *            String
      * @return boolean
      */
    public boolean isNullValue(String param) {
        // A string of only whitespace counts as empty, the same as null.
        final boolean isEmpty = param == null
                                || param.trim().length() < 1 ? true : false;
        return isEmpty;
    }

    /**
      * whether the reminder list is not null and not empty
      *
      * @return boolean
      */
    public boolean isValidReminderList() {
        return reminderList != null && reminderList.size() > 0;
    }

    /**
     * compares two events if they are same in event calendar type.
     *
     * @param eventCalendarType event calendar tyep
     * @return whether they are same
     */
    public boolean compareEventCalendarType(int eventCalendarType) {
        return this.eventCalendarType == eventCalendarType;
    }

    /**
     * if the eventImageType is empty.
     * @return boolean
     */
    public boolean isEmptyEventImageType() {
        return TextUtils.isEmpty(eventImageType);
    }

    /**
     * if the rrule is empty.
     * @return boolean
     */
    public boolean isEmptyRrule() {
        return TextUtils.isEmpty(rrule);
    }

    /**
     * compare alarm
     * @param alarm alarm
     * @return boolean
     */
    public boolean isEqualsAlarm(String alarm) {
        // alarm must not be null. A null hasAlarm compares as false.
        return alarm.equals(this.hasAlarm);
    }

    @Override
    public String toString() {
        // Latitude, longitude, tz, the all-day flag, the important type and the alert type are not
        // printed.
        return "EventInfo [description=" + description + ", dtend=" + dtend
                + ", dtstart=" + dtstart + ", duration=" + duration
                + ", hasAlarm=" + hasAlarm + ", lastDate=" + lastDate
                + ", rrule=" + rrule + ", status=" + status + ", title="
                + title + ", eventLocation=" + eventLocation
                + ", visibilty = " + visibilty + ", reminderList="
                + reminderList + ", eventImageType=" + eventImageType
                + ", eventCalendarType=" + eventCalendarType + "]";
    }

    /**
      * Put event infomation to the values
      *
      * @param values
      *            ContentValues
      */
    public void putInfoToValues(Context context, ContentValues values) {
        values.put(Events.DTSTART, getEventDtstart());
        if (isAlldayEvent()) {
            values.put(Events.ALL_DAY, 1);
        } else {
            // The all-day flag is stored as 1 or 0, the same encoding read back by set(Cursor,
            // Context).
            values.put(Events.ALL_DAY, 0);
        }

        // A recurring event is stored with DURATION and with DTEND and LAST_DATE null, as the
        // Android calendar provider expects for recurring rows. A one-off event is stored the
        // other way round.
        if (!isEmptyRrule()) {
            if (getDuration() == null) {
                // A missing duration is derived from dtstart and dtend, so dtend must hold a real
                // time when a recurring event had no DUE or DURATION property.
                setDuration(Utils.getDuration(getEventDtstart(),
                        getEventDtend()));
            }
            values.put(Events.DURATION, getDuration());
            // The columns are put as explicit nulls rather than left out, so an update built from
            // these values also clears stale end or last-date columns.
            values.put(Events.DTEND, (Long) null);
            values.put(Events.LAST_DATE, (String) null);
        } else {
            values.put(Events.DTEND, getEventDtend());
            values.put(Events.DURATION, (String) null);
            values.put(Events.LAST_DATE, getLastDate());
        }
        values.put(Events.EVENT_LOCATION, getEventLocation());
        values.put("location_latitude", getLatitude());
        values.put("location_longitude", getLongitude());
        values.put(Events.TITLE, getTitle());
        values.put(Events.STATUS, getStatus());

        // The description is passed through Utils.substring with a 5000 limit. A null result is
        // not put at all, so values keeps any description already in it.
        String description1 = com.android.calendar.Utils.substring(getDescription(),
                5000);
        if (description1 != null) {
            values.put(Events.DESCRIPTION, description1);
        }

        values.put(Events.RRULE, getRrule());
        values.put(Events.EVENT_TIMEZONE, getTz());
        // The provider's column is a NOT NULL 0/1 flag, so an unset hasAlarm is stored as 0.
        values.put(Events.HAS_ALARM, isEqualsAlarm(EVENT_HAS_AALARM) ? 1 : 0);
        values.put(EVENT_CALENDAR_TYPE, getEventCalendarType());
        values.put(EVENT_IMAGE_TYPE, getEventImageType());

        // Extension columns are written only when the provider reports them, mirroring the check
        // made when reading from a cursor.
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(context)) {
            values.put(EVENT_IMPORTANT_TYPE, getEventImportantType());
        }

        if (ExtendCalendarEvent.isHwExtAlertTypeExists(context)) {
            values.put("hwext_alert_type", getAlertType());
        }

    }

    /**
     * get alert type
     * @return int
     */
    public int getAlertType() {
        return alertType;
    }

    /**
     * set alert type
     * @param alertType int
     */
    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }
}
