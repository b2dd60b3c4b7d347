/*
 * Carries one calendar event as a mutable bean: ids and sync keys, text fields, start, end and
 * recurrence values, int flags, and three collections for reminders, attendees and string extended
 * properties, plus a reference to its SyncCalendar. Each field has a plain getter and setter with
 * no validation or cross-field logic, so consistency between related fields is up to the caller.
 * The collections start as empty instances and are handed out and taken in by reference, so
 * changes made through a returned list or map show up in this event.
 */
package com.huawei.calendar.hiwearsync.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncEvent {

    /**
     * No initializer, so it reads 0 for a new instance, unlike id and calendarId which start at
     * -1.
     */
    private long extendPrimaryid;

    /**
     * calendarId is stored independently of the calendar reference below; setCalendar does not
     * update it and setCalendarId does not touch the reference.
     */
    private long calendarId = -1;

    private long id = -1;

    /**
     * guid starts null and is kept apart from uuid and syncId; setting one leaves the others
     * unchanged.
     */
    private String guid = null;

    /**
     * dirty starts at 0 and eventStatus at 1; both setters accept any int.
     */
    private int dirty = 0;

    private int eventStatus = 1;

    /**
     * eventSyncData1 to eventSyncData10 are ten independent String slots that start null and are
     * not interpreted here.
     */
    private String eventSyncData1;
    private String eventSyncData2;
    private String eventSyncData3;
    private String eventSyncData4;
    private String eventSyncData5;
    private String eventSyncData6;
    private String eventSyncData7;
    private String eventSyncData8;
    private String eventSyncData9;
    private String eventSyncData10;

    private String syncId;

    private int eventVersion;

    /**
     * originalSyncId starts null and originalInstanceTime at 0; the class does not check that they
     * are set together.
     */
    private String originalSyncId = null;

    private long originalInstanceTime;

    private String title = null;

    private String description = null;

    private String location = null;

    private String organizer;

    private int selfAttendeeStatus;

    private String timezone = null;

    /**
     * start, end and lastDate start at -1 and are plain longs; nothing here checks that end
     * follows start or derives end from duration.
     */
    private long start = -1;

    private long end = -1;

    private long lastDate = -1;

    /**
     * allDay and hasAlarm start at 0; hasAlarm is not updated when reminders change, so a caller
     * that edits the list sets the flag too.
     */
    private int allDay = 0;

    private int hasAlarm = 0;

    /**
     * Begins as an empty list; ReminderEntry.equals makes contains and remove treat methods 0 and
     * 1 as the same reminder, and sorting it by natural order puts larger minute values first.
     */
    private ArrayList<ReminderEntry> reminders = new ArrayList<ReminderEntry>();

    private String duration = null;

    private String rrule = null;

    private int availability = 0;

    private int accessLevel = 0;

    private int eventCalendar = 0;

    /**
     * Starts as an empty string, unlike title, description and location, which start null.
     */
    private String imageType = "";

    /**
     * Begins as an empty map; hasExtenedProrities is a separate int that nothing here keeps in
     * step with the map's contents.
     */
    private HashMap<String, String> extendedProperties = new HashMap<String, String>();

    /**
     * hasAttendees starts at 0 and, like hasAlarm, is not derived from attendeesList.
     */
    private int hasAttendees = 0;

    private ArrayList<Attendee> attendeesList = new ArrayList<Attendee>();

    /**
     * Starts null, so getCalendar returns null until setCalendar is called.
     */
    private SyncCalendar calendar;

    private String exDate = null;

    private String eventTime = null;

    /**
     * No initializer, so it reads 0 until setHasExtenedProrities is called.
     */
    private int hasExtenedProrities;

    private String eventEndTimezone;

    private String uuid;

    public long getExtendPrimaryid() {
        return extendPrimaryid;
    }

    public void setExtendPrimaryid(long extendPrimaryid) {
        this.extendPrimaryid = extendPrimaryid;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public int getEventVersion() {
        return eventVersion;
    }

    public void setEventVersion(int eventVersion) {
        this.eventVersion = eventVersion;
    }

    public String getEventSyncData1() {
        return eventSyncData1;
    }

    public void setEventSyncData1(String eventSyncData1) {
        this.eventSyncData1 = eventSyncData1;
    }

    public String getEventSyncData2() {
        return eventSyncData2;
    }

    public void setEventSyncData2(String eventSyncData2) {
        this.eventSyncData2 = eventSyncData2;
    }

    public String getEventSyncData3() {
        return eventSyncData3;
    }

    public void setEventSyncData3(String eventSyncData3) {
        this.eventSyncData3 = eventSyncData3;
    }

    public String getEventSyncData4() {
        return eventSyncData4;
    }

    public void setEventSyncData4(String eventSyncData4) {
        this.eventSyncData4 = eventSyncData4;
    }

    public String getEventSyncData5() {
        return eventSyncData5;
    }

    public void setEventSyncData5(String eventSyncData5) {
        this.eventSyncData5 = eventSyncData5;
    }

    public String getEventSyncData6() {
        return eventSyncData6;
    }

    public void setEventSyncData6(String eventSyncData6) {
        this.eventSyncData6 = eventSyncData6;
    }

    public String getEventSyncData7() {
        return eventSyncData7;
    }

    public void setEventSyncData7(String eventSyncData7) {
        this.eventSyncData7 = eventSyncData7;
    }

    public String getEventSyncData8() {
        return eventSyncData8;
    }

    public void setEventSyncData8(String eventSyncData8) {
        this.eventSyncData8 = eventSyncData8;
    }

    public String getEventSyncData9() {
        return eventSyncData9;
    }

    public void setEventSyncData9(String eventSyncData9) {
        this.eventSyncData9 = eventSyncData9;
    }

    public String getEventSyncData10() {
        return eventSyncData10;
    }

    public void setEventSyncData10(String eventSyncData10) {
        this.eventSyncData10 = eventSyncData10;
    }

    public String getOriginalSyncId() {
        return originalSyncId;
    }

    public void setOriginalSyncId(String originalSyncId) {
        this.originalSyncId = originalSyncId;
    }

    public long getOriginalInstanceTime() {
        return originalInstanceTime;
    }

    public void setOriginalInstanceTime(long originalInstanceTime) {
        this.originalInstanceTime = originalInstanceTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getEventCalendar() {
        return eventCalendar;
    }

    public void setEventCalendar(int eventCalendar) {
        this.eventCalendar = eventCalendar;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public int getHasExtenedProrities() {
        return hasExtenedProrities;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public int getHasAttendees() {
        return hasAttendees;
    }

    public void setHasAttendees(int hasAttendees) {
        this.hasAttendees = hasAttendees;
    }

    public void setHasExtenedProrities(int hasExtenedProrities) {
        this.hasExtenedProrities = hasExtenedProrities;
    }

    public String getExDate() {
        return exDate;
    }

    public void setExDate(String exDate) {
        this.exDate = exDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this event.
     */
    public ArrayList<Attendee> getAttendeesList() {
        return attendeesList;
    }

    /**
     * Keeps the caller's list by reference; passing null makes getAttendeesList return null
     * instead of an empty list.
     */
    public void setAttendeesList(ArrayList<Attendee> attendeesList) {
        this.attendeesList = attendeesList;
    }

    public ArrayList<ReminderEntry> getReminders() {
        return reminders;
    }

    /**
     * Replaces the list by reference, so later edits to the caller's list show through
     * getReminders; hasAlarm is left unchanged.
     */
    public void setReminders(ArrayList<ReminderEntry> reminders) {
        this.reminders = reminders;
    }

    public SyncCalendar getCalendar() {
        return calendar;
    }

    /**
     * Stores the reference only; the SyncCalendar's id is not copied into calendarId.
     */
    public void setCalendar(SyncCalendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Returns the map itself, so callers can add or remove properties directly.
     */
    public HashMap<String, String> getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(HashMap<String, String> extendedProperties) {
        this.extendedProperties = extendedProperties;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public int getSelfAttendeeStatus() {
        return selfAttendeeStatus;
    }

    public void setSelfAttendeeStatus(int selfAttendeeStatus) {
        this.selfAttendeeStatus = selfAttendeeStatus;
    }

    public String getEventEndTimezone() {
        return eventEndTimezone;
    }

    /**
     * Stored separately from timezone; neither setter reads or changes the other.
     */
    public void setEventEndTimezone(String eventEndTimezone) {
        this.eventEndTimezone = eventEndTimezone;
    }
}
