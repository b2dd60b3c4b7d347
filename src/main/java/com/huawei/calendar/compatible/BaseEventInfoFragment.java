/*
 * Serves as the shared base for dialog fragments that show one calendar event, holding the event
 * ID, instance start and end times, holiday details and launch flags that callers set through its
 * setters. reloadEvents asks the subclass's query handler to run an asynchronous query on mUri
 * with token 1. It picks the column list according to which extension columns the calendar
 * provider reports. On pad layouts hosted in a DayContainerFragment, reloadEventsInPad hands an
 * already loaded Event straight to the subclass instead. EventInfoViewBean carries the identifying
 * values of one event instance between callers.
 */
package com.huawei.calendar.compatible;

import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.day.DayContainerFragment;
import com.huawei.calendar.onelink.ExtendCalendarEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * event info fragment base class
 *
 */
public abstract class BaseEventInfoFragment extends DialogFragment {
    private static final int TOKEN_QUERY_EVENT = 1;

    /**
     * Base query columns in a fixed order. The extended lists built below only append to a copy,
     * so positions 0 to 27 mean the same column in every projection this class hands out.
     */
    private static final String[] EVENT_PROJECTIONS = new String[] {
            Events._ID,                      // 0
            Events.TITLE,                    // 1
            Events.RRULE,                    // 2
            Events.ALL_DAY,                  // 3
            Events.CALENDAR_ID,              // 4
            Events.DTSTART,                  // 5
            Events._SYNC_ID,                 // 6
            Events.EVENT_TIMEZONE,           // 7
            Events.DESCRIPTION,              // 8
            Events.EVENT_LOCATION,           // 9
            Calendars.CALENDAR_ACCESS_LEVEL, // 10
            Events.DISPLAY_COLOR,            // 11
            Events.HAS_ATTENDEE_DATA,        // 12
            Events.ORGANIZER,                // 13
            Events.HAS_ALARM,                // 14
            Calendars.MAX_REMINDERS,         // 15
            Calendars.ALLOWED_REMINDERS,     // 16
            Events.CUSTOM_APP_PACKAGE,       // 17
            Events.CUSTOM_APP_URI,           // 18
            Events.ORIGINAL_SYNC_ID,         // 19
            Events.DTEND,                    // 20
            Events.DURATION,                 // 21
            "event_calendar_type",           // 22
            "event_image_type",              // 23
            "location_longitude",            // 24
            "location_latitude",             // 25
            "eventEndTimezone",              // 26
            "sync_data7",                    // 27
    };

    /**
     * Static fields initialize in textual order, so this must stay after EVENT_PROJECTIONS or the
     * copy would be made from a null array. The result has 29 columns, with the alert type at
     * index 28.
     */
    private static final String[] EVENT_MEETING_PROJECTIONS_EXT = getMeetingProjectionsExt();

    protected Context mContext;

    protected Uri mUri;

    protected long mEventId;

    protected long mStartMillis;

    protected long mEndMillis;

    protected CharSequence mHolidayTitle;

    protected int mHolidayTime;

    protected String mHolidayName;

    protected boolean mIsWidgetLaunch;

    protected boolean mIsHolidayInfo;

    protected boolean mIsEmptyInfo;

    public CharSequence getHolidayTitle() {
        return mHolidayTitle;
    }

    /**
     * The int argument is widened to long before comparing, so an ID of 5 matches an mEventId of
     * 5L.
     */
    public boolean compareEventId(int eventId) {
        return (mEventId == eventId);
    }

    protected abstract String getLogTag();

    protected abstract void setEventToInfoInPad(Event event);

    protected abstract AsyncQueryService getQueryHandler();

    public abstract void showContactsInfo();

    /**
     * Only logs a warning when either the handler or mUri is null. When the provider has the
     * alert-type column, getProjections is used and may add the importance column too. Otherwise
     * the base 28 columns are queried, even if the importance column exists.
     */
    public void reloadEvents() {
        AsyncQueryService handler = getQueryHandler();
        if (handler != null && mUri != null) {
            if (ExtendCalendarEvent.isHwExtAlertTypeExists(mContext)) {
                handler.startQuery(TOKEN_QUERY_EVENT, null, mUri, getProjections(), null, null, null);
            } else {
                handler.startQuery(TOKEN_QUERY_EVENT, null, mUri, EVENT_PROJECTIONS, null, null, null);
            }
            return;
        }

        Log.warning(getLogTag(), "reloadEvents->handler or uri is null");
    }

    /**
     * Starts from the 29-column list and, when the provider has the importance column, returns a
     * new 30-column copy with it at index 29, leaving the shared static array unchanged.
     */
    protected String[] getProjections() {
        String[] projections = EVENT_MEETING_PROJECTIONS_EXT;
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
            List<String> temp = new ArrayList<>(Arrays.asList(projections));
            temp.add("important_event_type");
            projections = temp.toArray(new String[0]);
        }
        return projections;
    }

    private static String[] getMeetingProjectionsExt() {
        List<String> temp = new ArrayList<>(Arrays.asList(EVENT_PROJECTIONS));
        temp.add("hwext_alert_type");
        return temp.toArray(new String[0]);
    }

    protected static String[] getEventProjections() {
        return EVENT_PROJECTIONS;
    }

    /**
     * Only acts when the parent fragment is a DayContainerFragment; in any other host the call is
     * ignored.
     */
    public void reloadEventsInPad(Event event) {
        if (isPadDayViewContainer()) {
            setEventToInfoInPad(event);
        }
    }

    protected boolean isPadDayViewContainer() {
        return getParentFragment() instanceof DayContainerFragment;
    }

    /**
     * An IllegalStateException from the framework dismiss is logged and swallowed, so callers
     * never see it.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException ex) {
            Log.error(getLogTag(), "dismiss fail, IllegalStateException");
        }
    }

    public long getEventId() {
        return mEventId;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    public long getEndMillis() {
        return mEndMillis;
    }

    public void setWidgetLaunch(boolean isWidgetLaunch) {
        mIsWidgetLaunch = isWidgetLaunch;
    }

    /**
     * One-shot read that returns true at most once after setWidgetLaunch(true). It clears the
     * flag, so the next call returns false until the flag is set again.
     */
    protected boolean getWidgetLaunch() {
        if (mIsWidgetLaunch) {
            mIsWidgetLaunch = false;
            return true;
        }

        return false;
    }

    public void setHolidayInfo(boolean isHolidayInfo) {
        mIsHolidayInfo = isHolidayInfo;
    }

    public boolean isHolidayInfo() {
        return mIsHolidayInfo;
    }

    /**
     * Stores the holiday time and name only; the holiday flag is set separately through
     * setHolidayInfo(boolean).
     */
    public void setHolidayInfo(int holidayTime, String holidayName) {
        mHolidayTime = holidayTime;
        mHolidayName = holidayName;
    }

    public void setEmptyInfo(boolean isEmptyInfo) {
        mIsEmptyInfo = isEmptyInfo;
    }

    public boolean isEmptyInfo() {
        return mIsEmptyInfo;
    }

    /**
     * Value holder for one event instance. The ID and attendee response can be changed later,
     * while the times and the important event title are fixed at construction.
     */
    public static class EventInfoViewBean {
        private long mEventId;

        private long mStartMillis;

        private long mEndMillis;

        private String mImportantEventTitle;

        private int mAttendeeResponse;

        /**
         * Leaves the important event title null for events that have none.
         */
        public EventInfoViewBean(long eventId, long startMillis, long endMillis, int attendeeResponse) {
            this(eventId, null, startMillis, endMillis, attendeeResponse);
        }

        public EventInfoViewBean(long eventId, String importantEventTitle, long startMillis, long endMillis, int attendeeResponse) {
            this.mEventId = eventId;
            this.mStartMillis = startMillis;
            this.mEndMillis = endMillis;
            this.mImportantEventTitle = importantEventTitle;
            this.mAttendeeResponse = attendeeResponse;
        }

        public long getEventId() {
            return mEventId;
        }

        public void setEventId(long mEventId) {
            this.mEventId = mEventId;
        }

        public long getStartMillis() {
            return mStartMillis;
        }

        public long getEndMillis() {
            return mEndMillis;
        }

        public String getImportantEventTitle() {
            return mImportantEventTitle;
        }

        public int getAttendeeResponse() {
            return mAttendeeResponse;
        }

        public void setAttendeeResponse(int mAttendeeResponse) {
            this.mAttendeeResponse = mAttendeeResponse;
        }
    }
}
