/*
 * Holds one event occurrence for the agenda: its ids, text, day numbers, begin and end times,
 * color, type and display flags. It is filled by one of the field constructors, by the copy
 * constructor, or by parseFromCursor followed by the setters, which return this so calls can be
 * chained. The multi-day flag is derived from the start and end day numbers and is never passed
 * in. mCornerType, read and written through getType and setType, is kept apart from mEventType.
 */
package com.android.calendar.agenda;

import android.database.Cursor;
import android.text.TextUtils;

import com.android.calendar.BaseEvent;

import java.util.HashMap;

/**
 *
 *  agenda event info
 *
 */
public class AgendaEventInfo extends BaseEvent {
    /**
     * Values for mFlag; the constructors without an earlyType argument leave mFlag at FLAG_START,
     * which is 0.
     */
    static final int FLAG_START = 0;

    static final int FLAG_MID = 1;

    static final int FLAG_END = 2;

    /**
     * Starting value of mCornerType until setType is called or a copy takes the source's value.
     */
    static final int DEFAULT_CORNER_TYPE = -1;

    /**
     * Values for mEventType; isBirthday tests for EVENT_TYPE_BIRTHDAY.
     */
    static final int EVENT_TYPE_NORMAL = 0;

    static final int EVENT_TYPE_HOLIDAY = 1;

    static final int EVENT_TYPE_BIRTHDAY = 2;

    private long mId;
    private long mCalendarId;
    private String mTitle;
    private String mLocation;
    private String mDescription;
    private int mStartDay;
    private int mEndDay;
    private long mBegin;
    private long mEnd;
    private int mDisplayColor;
    private boolean mIsAllDay;
    private boolean mIsMultiDayEvent;
    private int mEventType;
    private int mFlag;

    // the day which event start.
    private int mDay = 0;

    private boolean mIsSetDayHead;

    private int mEventCalendar = 0;

    /**
     * Starts empty, but the constructors and parseFromCursor overwrite it with whatever they are
     * given, and a cursor string can be null.
     */
    private String mEventImageType = "";

    private boolean mIsCanceled;

    private int mSelfAttendeeStatus;

    private boolean mIsMeetingEvent;

    private String mRepeatRule;

    /**
     * Set only through setPosition or the copy constructor; the field constructors leave it at 0.
     */
    private int mPosition;

    /**
     * The Hwext fields are set only by their setters or the copy constructor; no constructor
     * argument or cursor column fills them.
     */
    private String mHwextServiceType;
    private String mHwextServiceUri;
    private String mHwextServicePkgName;
    private long mHwextServiceMinVersion;
    private String mHwextServiceDescription;

    /**
     * Sets the fields to zeros and empty strings. mDay, mRepeatRule and the Hwext fields keep
     * their Java defaults, and mCornerType stays at -1.
     */
    AgendaEventInfo() {
        super();
        mId = 0;
        mCalendarId = 0;
        mTitle = "";
        mLocation = "";
        mDescription = "";
        mStartDay = 0;
        mEndDay = 0;
        mBegin = 0;
        mEnd = 0;
        mDisplayColor = 0;
        mIsAllDay = false;
        mIsMultiDayEvent = false;
        mEventType = 0;
        mFlag = 0;
    }

    /**
     * earlyType becomes mFlag, isEventOrTask becomes mIsMeetingEvent, and mRepeatRule stays null.
     * The multi-day flag is derived here: start day 100 and end day 102 give true.
     */
    AgendaEventInfo(long id, long calendarId, String title, String location, String description,
                           int eventStartDay, int eventEndDay, long begin, long end,
                           int day, int color, int type, boolean isAllDay, int earlyType, boolean isSetDayHead,
                           int eventCalendar, String eventImageType, boolean isCanceled, int attendeeStatus, boolean isEventOrTask) {
        super();
        mId = id;
        mCalendarId = calendarId;
        mTitle = title;
        mLocation = location;
        mDescription = description;
        mStartDay = eventStartDay;
        mEndDay = eventEndDay;

        mBegin = begin;
        mEnd = end;
        mDisplayColor = color;
        mEventType = type;
        mDay = day;
        mIsAllDay = isAllDay;
        mIsMultiDayEvent = (mEndDay != mStartDay);
        mFlag = earlyType;
        mIsSetDayHead = isSetDayHead;
        mEventCalendar = eventCalendar;
        mEventImageType = eventImageType;

        mIsCanceled = isCanceled;
        mSelfAttendeeStatus = attendeeStatus;
        mIsMeetingEvent = isEventOrTask;
    }

    /**
     * Differs from the other field constructor because it takes repeatRule and always sets mFlag
     * to 0, which is FLAG_START.
     */
    AgendaEventInfo(long id, long calendarId, String title, String location, String description,
                           int eventStartDay, int eventEndDay, long begin, long end,
                           int day, int color, int type, boolean isAllDay, boolean isSetDayHead,
                           int eventCalendar, String eventImageType, boolean isCanceled, int attendeeStatus, boolean isEventOrTask, String repeatRule) {
        super();
        mId = id;
        mCalendarId = calendarId;
        mTitle = title;
        mLocation = location;
        mDescription = description;
        mStartDay = eventStartDay;
        mEndDay = eventEndDay;
        mIsMultiDayEvent = mEndDay != mStartDay;
        mBegin = begin;
        mEnd = end;
        mDay = day;
        mDisplayColor = color;
        mEventType = type;
        mIsAllDay = isAllDay;
        mFlag = 0;
        mIsSetDayHead = isSetDayHead;
        mEventCalendar = eventCalendar;
        mEventImageType = eventImageType;
        mIsCanceled = isCanceled;
        mSelfAttendeeStatus = attendeeStatus;
        mIsMeetingEvent = isEventOrTask;
        mRepeatRule = repeatRule;
    }

    /**
     * A null source returns early and leaves a blank object with Java defaults and mCornerType at
     * -1. Otherwise every field is copied, including position, repeat rule, the Hwext fields and
     * corner type, copyCompatibleFrom is called with the source, and the multi-day flag is
     * computed again from the copied days.
     */
    AgendaEventInfo(AgendaEventInfo eventInfo) {
        super();
        if (eventInfo == null) {
            return;
        }
        mId = eventInfo.mId;
        mCalendarId = eventInfo.mCalendarId;
        mStartDay = eventInfo.mStartDay;
        mTitle = eventInfo.mTitle;
        mLocation = eventInfo.mLocation;
        mDescription = eventInfo.mDescription;
        mBegin = eventInfo.mBegin;
        mEnd = eventInfo.mEnd;
        mDisplayColor = eventInfo.mDisplayColor;
        mEventCalendar = eventInfo.mEventCalendar;
        mEventImageType = eventInfo.mEventImageType;
        mSelfAttendeeStatus = eventInfo.mSelfAttendeeStatus;

        mEndDay = eventInfo.mEndDay;
        this.copyCompatibleFrom(eventInfo);

        mIsAllDay = eventInfo.mIsAllDay;
        mIsCanceled = eventInfo.mIsCanceled;
        mIsMeetingEvent = eventInfo.mIsMeetingEvent;
        mEventType = eventInfo.mEventType;
        mFlag = eventInfo.mFlag;
        mDay = eventInfo.mDay;
        mIsMultiDayEvent = mStartDay != mEndDay;
        mIsSetDayHead = eventInfo.mIsSetDayHead;
        mPosition = eventInfo.mPosition;
        mRepeatRule = eventInfo.mRepeatRule;

        mHwextServiceType = eventInfo.mHwextServiceType;
        mHwextServiceUri = eventInfo.mHwextServiceUri;
        mHwextServicePkgName = eventInfo.mHwextServicePkgName;
        mHwextServiceMinVersion = eventInfo.mHwextServiceMinVersion;
        mHwextServiceDescription = eventInfo.mHwextServiceDescription;

        mCornerType = eventInfo.mCornerType;
    }

    /**
     * Reads each column by name from the cursor's current row, so the caller must move the cursor
     * to a row first. The all-day flag, event type, day, flag, canceled and meeting flags and
     * repeat rule are not read here and must be set through the setters, which this method's
     * return value allows.
     */
    AgendaEventInfo parseFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("event_id"));
        mStartDay = cursor.getInt(cursor.getColumnIndex("startDay"));
        mTitle = cursor.getString(cursor.getColumnIndex("title"));
        mLocation = cursor.getString(cursor.getColumnIndex("eventLocation"));
        mDescription = cursor.getString(cursor.getColumnIndex("description"));
        mBegin = cursor.getLong(cursor.getColumnIndex("begin"));
        mEnd = cursor.getLong(cursor.getColumnIndex("end"));
        mDisplayColor = cursor.getInt(cursor.getColumnIndex("displayColor"));

        mEventCalendar = cursor.getInt(cursor.getColumnIndex("event_calendar_type"));
        mEventImageType = cursor.getString(cursor.getColumnIndex("event_image_type"));
        mSelfAttendeeStatus = cursor.getInt(cursor.getColumnIndex("selfAttendeeStatus"));
        mCalendarId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
        mEndDay = cursor.getInt(cursor.getColumnIndex("endDay"));
        // Derived only after both day numbers are read, so an event whose start day equals its end
        // day is single-day.
        mIsMultiDayEvent = mStartDay != mEndDay;

        parseCompatibleFromCursor(cursor);

        return this;
    }

    /**
     * The setters from here down return this, so they can be chained after parseFromCursor or a
     * constructor.
     */
    AgendaEventInfo setIsCanceled(boolean isCanceled) {
        mIsCanceled = isCanceled;
        return this;
    }

    AgendaEventInfo setIsMeetingEvent(boolean isMeetingEvent) {
        mIsMeetingEvent = isMeetingEvent;
        return this;
    }

    AgendaEventInfo setEventType(int eventTypes) {
        mEventType = eventTypes;
        return this;
    }

    AgendaEventInfo setIsAllDay(boolean isAllDay) {
        mIsAllDay = isAllDay;
        return this;
    }

    AgendaEventInfo setDay(int day) {
        mDay = day;
        return this;
    }

    AgendaEventInfo setFlag(int flag) {
        mFlag = flag;
        return this;
    }

    AgendaEventInfo setIsSetDayHead(boolean isSetDayHead) {
        mIsSetDayHead = isSetDayHead;
        return this;
    }

    AgendaEventInfo setRepeatRule(String repeatRule) {
        mRepeatRule = repeatRule;
        return this;
    }

    public void setHwextServiceType(String hwextServiceType){
        mHwextServiceType = hwextServiceType;
    }
    public String getHwextServiceType(){
        return mHwextServiceType;
    }

    public void setHwextServiceUri(String hwextServiceUri){
        mHwextServiceUri = hwextServiceUri;
    }
    public String getHwextServiceUri(){
        return mHwextServiceUri;
    }

    public void setHwextServicePkgName(String hwextServicePkgName){
        mHwextServicePkgName = hwextServicePkgName;
    }
    public String getHwextServicePkgName(){
        return mHwextServicePkgName;
    }

     /**
      * Takes an int but stores it in a long field, which getMeetingMinVersion returns.
      */
     public void setMeetingMinVersion(int minVersion){
            mHwextServiceMinVersion  = minVersion;
     }
    public long getMeetingMinVersion(){
        return mHwextServiceMinVersion;
    }

    public void setHwextServiceDescription(String hwextServiceDescription){
        mHwextServiceDescription = hwextServiceDescription;
    }
    public String getHwextServiceDescription(){
        return mHwextServiceDescription;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public String getRepeatRule() {
        return mRepeatRule;
    }

    @Override
    public boolean isLunarEvent() {
        // calendar type 1 is the lunar calendar
        if (mEventCalendar == 1) {
            return true;
        }
        return false;
    }

    public long getBegin() {
        return mBegin;
    }

    @Override
    public long getEnd() {
        return mEnd;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public long getCalendarId() {
        return mCalendarId;
    }

    public boolean isAllDay() {
        return mIsAllDay;
    }

    /**
     * The int type is widened to long before the comparison, so passing EVENT_TYPE_HOLIDAY, which
     * is 1, matches a holiday event.
     */
    boolean eventTypeCompare(long eventType) {
        return mEventType == eventType;
    }

    int getEventType() {
        return mEventType;
    }

    public int getDay() {
        return mDay;
    }

    /**
     * Both checks include the given day: with mDay 5, isLargeEqualDay(5) and isSamllEqualDay(5)
     * are both true, and isLargeEqualDay(6) is false.
     */
    public boolean isLargeEqualDay(int day) {
        return mDay >= day;
    }

    public boolean isSamllEqualDay(int day) {
        return mDay <= day;
    }

    boolean compareId(long id) {
        return mId == id;
    }

    /**
     * A null map gives false; only the keys are checked, so the Integer values play no part.
     */
    boolean containId(HashMap<Long, Integer> ids) {
        if (ids == null) {
            return false;
        } else {
            return ids.containsKey(mId);
        }
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    boolean isMultiDayEvent() {
        return mIsMultiDayEvent;
    }

    public int getFlag() {
        return mFlag;
    }

    boolean compareEventCalendar(int type) {
        return mEventCalendar == type;
    }

    @Override
    public String getLocation() {
        return mLocation;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public boolean compareDay(int day) {
        return mDay == day;
    }

    public boolean isSetDayHead() {
        return mIsSetDayHead;
    }

    public int getEndDay() {
        return mEndDay;
    }

    public int getStartDay() {
        return mStartDay;
    }

    int getDisplayColor() {
        return mDisplayColor;
    }

    int getEventCalendar() {
        return mEventCalendar;
    }

    String getEventImageType() {
        return mEventImageType;
    }

    void setDisplayColor(int displayColor) {
        mDisplayColor = displayColor;
    }

    /**
     * A null location and an empty location both count as empty.
     */
    boolean isEmptyLocation() {
        return TextUtils.isEmpty(mLocation);
    }

    boolean isCanceledEvent() {
        return mIsCanceled;
    }

    int getEventSelfAttendeeStatus() {
        return mSelfAttendeeStatus;
    }

    /**
     * Returns the isEventOrTask flag given at construction or the value set through
     * setIsMeetingEvent.
     */
    @Override
    public boolean isMeetingEvent() {
        return mIsMeetingEvent;
    }

    @Override
    public boolean isBirthday() {
        return getEventType() == EVENT_TYPE_BIRTHDAY;
    }

    /**
     * As a field initializer it is set to -1 before any constructor body runs; only the copy
     * constructor and setType change it.
     */
    private int mCornerType = DEFAULT_CORNER_TYPE;

    public int getType() {
        return mCornerType;
    }

    public void setType(int type) {
        mCornerType = type;
    }
}
