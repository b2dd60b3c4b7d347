/*
 * Holds one calendar event shown in the month and week lists: its title, times, meeting details,
 * attendee status and display flags, each set and read through plain accessors. Start and end are
 * set together by setTimeMillise and drive isOneDayEvent and the sort order. compareTo orders
 * events by earlier start, then later end first, then title ignoring case, with null titles first.
 * equals and hashCode use the id and fall back to the title only when the id is ERROR_ID, so
 * events without a real id can match by title.
 */
package com.android.calendar.month.eventtype;

import android.content.Context;

import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.utils.TimeStamp;

/**
 * The item of month/week fragment
 *
 */
public class SimpleEvent extends SubEvent implements Cloneable, Comparable<SimpleEvent> {
    /**
     * Equal to ERROR_ID when the event has no real id; equals and hashCode then bring in the
     * title.
     */
    private long id;
    private String mMeetingType;
    private CustTime mSelectTime;
    private String mMeetingUri;
    private String mMeetingAppName;
    private String mMeetingAction;
    private int mMeetingMethod;
    private long mMeetingMinVersion;
    private int mMeetingStatus;
    private String mMeetingDescription;

    private String title;
    private int color = 0;

    private int selfAttendeeStatus;
    @TimeStamp
    private long startMillise;
    @TimeStamp
    private long endMillise;

    private boolean isAllDay;
    private boolean isCanceled;
    private boolean isSameDayStart;
    private boolean isSameDayEnd;
    private boolean isBirthday;
    /**
     * Kept apart from startMillise; setTimeMillise does not change it.
     */
    private long mOriginalStartMillise;

    private boolean mIsLunarCalendar = false;

    private String eventLocation;
    private CharSequence description;
    private String rrule;

    private int eventImportantType;
    private long eventTimeStamp;

    @TimeStamp
    private long selectMillis;

    /**
     * BEFORE is -1, so returning it puts this event before the other in an ascending sort.
     */
    private static final int BEFORE = -1;
    /**
     * Subtracted from the end time in isOneDayEvent.
     */
    private static final int MILLISE_PER_SECOND = 1000;
    private static final int ERROR_ID = -1;

    /**
     * constructor
     */
    public SimpleEvent() {
        // Plain calendar events use TYPE_EVENT; the int constructor lets callers pick another item
        // type.
        super(TYPE_EVENT);
    }

    /**
     * constructor
     */
    public SimpleEvent(int type) {
        super(type);
    }

    public void setMeetingType(String meetingType) {
        this.mMeetingType = meetingType;
    }

    public String getMeetingType() {
        return mMeetingType;
    }

    public void setSelectTime(CustTime time) {
        mSelectTime = time;
    }

    public CustTime getSelectTime() {
        return mSelectTime;
    }

    public void setMeetingUri(String meetingUri) {
        this.mMeetingUri = meetingUri;
    }

    public String getMeetingUri() {
        return mMeetingUri;
    }

    public void setMeetingAppName(String meetingAppName) {
        this.mMeetingAppName = meetingAppName;
    }

    public String getMeetingAppName() {
        return mMeetingAppName;
    }

    public void setMeetingAction(String meetingAction) {
        this.mMeetingAction = meetingAction;
    }

    public String getMeetingAction() {
        return mMeetingAction;
    }

    public void setMeetingMethod(int meetingMethod) {
        this.mMeetingMethod = meetingMethod;
    }

    public int getMeetingMethod() {
        return mMeetingMethod;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setMeetingMinVersion(int meetingMinVersion) {
        this.mMeetingMinVersion = meetingMinVersion;
    }

    public long getMeetingMinVersion() {
        return mMeetingMinVersion;
    }

    public void setMeetingStatus(int meetingStatus) {
        this.mMeetingStatus = meetingStatus;
    }

    public int getMeetingStatus() {
        return mMeetingStatus;
    }

    public void setMeetingDescription(String meetingDescription) {
        this.mMeetingDescription = meetingDescription;
    }

    public String getMeetingDescription() {
        return mMeetingDescription;
    }

    public long getStartMillise() {
        return startMillise;
    }

    public void setOriginalStartMillise(long startMillise) {
        this.mOriginalStartMillise = startMillise;
    }

    public long getOriginalStartMillise() {
        return mOriginalStartMillise;
    }

    public void setIsLunarEvent(boolean isLunarCalendar) {
        this.mIsLunarCalendar = isLunarCalendar;
    }

    public boolean isLunarEvent() {
        return mIsLunarCalendar;
    }

    public long getEndMillise() {
        return endMillise;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setIsAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setIsBirthday(boolean isBirthday) {
        this.isBirthday = isBirthday;
    }

    public boolean isBirthday() {
        return isBirthday;
    }

    public void setSelfAttendeeStatus(int selfAttendeeStatus) {
        this.selfAttendeeStatus = selfAttendeeStatus;
    }

    public int getSelfAttendeeStatus() {
        return selfAttendeeStatus;
    }

    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getEventImportantType() {
        return eventImportantType;
    }

    public void setEventImportantType(int eventImportantType) {
        this.eventImportantType = eventImportantType;
    }

    public long getEventTimeStamp() {
        return eventTimeStamp;
    }

    public void setEventTimeStamp(long eventTimeStamp) {
        this.eventTimeStamp = eventTimeStamp;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    /**
     * is one day event
     *
     * @param context Context
     * @return true if is one day event, else false
     */
    public boolean isOneDayEvent(Context context) {
        // The end is moved back one second so an event ending exactly at midnight counts as one
        // day: 09:00 to next-day 00:00 checks 09:00 against 23:59:59 of the same day and returns
        // true.
        if (Utils.isSameDay(startMillise, endMillise - MILLISE_PER_SECOND,
                Utils.getTimeZone(context, null))) {
            return true;
        }
        return false;
    }

    @Override
    public SimpleEvent clone() throws CloneNotSupportedException {
        // Narrows the superclass result so callers get a SimpleEvent without a cast.
        return (SimpleEvent) super.clone();
    }

    /**
     * Both bounds are stored as given; nothing checks that the end is after the start.
     */
    public void setTimeMillise(long startMillis, long endMillis) {
        this.startMillise = startMillis;
        this.endMillise = endMillis;
    }

    public void setIsSameDayStart(boolean isSameDayStart) {
        this.isSameDayStart = isSameDayStart;
    }

    public boolean isSameDayStart() {
        return isSameDayStart;
    }

    public void setIsSameDayEnd(boolean isSameDayEnd) {
        this.isSameDayEnd = isSameDayEnd;
    }

    public boolean isSameDayEnd() {
        return isSameDayEnd;
    }

    /**
     * set select millis
     *
     * @param selectMillis select millis
     */
    public void setSelectMillis(long selectMillis) {
        this.selectMillis = selectMillis;
    }

    /**
     * get select millis
     *
     * @return select millis
     */
    public long getSelectMillis() {
        return selectMillis;
    }

    @Override
    public int compareTo(SimpleEvent o) {
        if (o == null) {
            // if o is null, then put this earlier;
            return BEFORE;
        }
        // Only the other event's start is read up front; its end is read only when the starts tie.
        long lfs = this.startMillise;
        long lfe = this.endMillise;
        long rfs = o.startMillise;

        // An earlier start sorts first; for equal starts the later end sorts first, so with both
        // starting at 10:00, an event ending at 12:00 gets -1 against one ending at 11:00.
        if (lfs > rfs) {
            return 1;
        } else if (lfs == rfs) {
            long rfe = o.endMillise;
            if (lfe > rfe) {
                return BEFORE;
            } else if (lfe == rfe) {
                // A null title only on this event sorts it first. A null title only on the other event
                // sorts this one after it.
                if (this.title == null) {
                    // Two null titles compare as 0, so events with the same times and no title tie
                    // in sort order.
                    return (o.getTitle() == null) ? 0 : BEFORE;
                }
                if (o.getTitle() == null) {
                    return 1;
                }
                // Case is ignored here, so "apple" sorts before "Banana", and titles differing
                // only in case compare as 0.
                return this.title.compareToIgnoreCase(o.getTitle());
            } else {
                return 1;
            }
        } else {
            return BEFORE;
        }
    }

    @Override
    public int hashCode() {
        CharSequence szTitle = title;
        // The title is added only for events without a real id. Otherwise the hash is the id's hash alone.
        if (id == ERROR_ID && szTitle != null && !"".equals(szTitle.toString())) {
            // Long.hashCode of -1 is 0, so an id-less event titled "Lunch" hashes to the title's
            // hash alone, while id 5 hashes to 5.
            return Long.valueOf(id).hashCode() + szTitle.toString().hashCode();
        } else {
            return Long.valueOf(id).hashCode();
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        // Objects of any other type are never equal.
        if (object instanceof SimpleEvent) {
            SimpleEvent schEvent = (SimpleEvent) object;
            // Two id-less events are equal only when this title is non-null and matches the
            // other's exactly, case included, unlike compareTo.
            if (this.id == ERROR_ID) {
                return ((schEvent.id == ERROR_ID) && this.title != null && this.title.equals(
                        schEvent.getTitle()));
            } else if (schEvent.id != ERROR_ID && this.id == schEvent.id) {
                return true;
            }
        }
        return false;
    }
}
