package com.android.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.android.common.Rfc822Validator;
import com.huawei.calendar.utils.IntentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The event the editor works on: its fields, calendar, guests and reminders, as read from the
 * provider and written back by EditEventHelper.
 */
public class CalendarEventModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A coordinate that was never set; a location with it is not kept in the address history.
     */
    private static final double NO_COORDINATE = -10000.0;

    public String mUri;
    public long mId;
    public int mCalendarId;
    public String mCalendarDisplayName;
    public int mCalendarColor;
    public int mCalendarMaxReminders;
    public String mCalendarAllowedReminders;
    public String mCalendarAllowedAttendeeTypes;
    public String mCalendarAllowedAvailability;
    public int mCalendarAccessLevel;
    public String mAccountType;
    public int mReminderStatus;

    public String mSyncId;
    public String mOwnerAccount;
    public String mTitle;
    public String mLocation;
    public String mDescription;
    public String mRrule;
    public String mOrganizer;
    public String mOrganizerDisplayName;
    public boolean mIsOrganizer;
    public boolean mIsOrganizerCanRespond;
    public int mOwnerAttendeeId;
    public int mSelfAttendeeStatus;
    public boolean mIsGuestsCanModify;
    public boolean mIsHasAttendeeData;

    public String mOriginalSyncId;
    public long mOriginalId;
    public long mOriginalStart;
    public long mOriginalEnd;
    public boolean mIsFirstEventInSeries;

    public long mStart;
    public long mEnd;
    public String mDuration;
    public String mTimezone;
    public boolean mIsAllDay;
    public boolean mIsHasAlarm;
    public boolean mIsEnhancedRemind;
    public int mAvailability;
    public int mAccessLevel;
    public int mEventStatus;

    public int mImportantEventType;
    public int mEventCalendar;
    public String mImageType;
    public boolean mIsAddCardToDesktop;
    public String mFounderPackageName;
    public double mLatitude;
    public double mLongitude;

    public boolean mIsModelUpdatedWithEventCursor;

    public ArrayList<ReminderEntry> mReminders;
    public LinkedHashMap<String, Attendee> mAttendeesList;
    public LinkedHashMap<String, Attendee> mOptionalAttendeesList;

    private boolean mIsInitialAllDay;

    public CalendarEventModel() {
        mReminders = new ArrayList<>();
        mAttendeesList = new LinkedHashMap<>();
        mOptionalAttendeesList = new LinkedHashMap<>();
        clear();
    }

    /**
     * A new event in the calendar's time zone, with the default reminders of a timed event and the
     * fields an insert intent gives (title, description, location, rule, guests).
     *
     * @param context a context
     * @param intent the editor's intent, may be null
     */
    public CalendarEventModel(Context context, Intent intent) {
        this();
        mTimezone = CalendarUtils.TimeZoneUtils.getTimeZone(context, null);
        refreshModeWhenSwitchAllDay(false, context);
        if (intent == null) {
            return;
        }
        String title = IntentUtils.getStringExtra(intent, CalendarContract.Events.TITLE);
        if (title != null) {
            mTitle = title;
        }
        String description = IntentUtils.getStringExtra(intent, CalendarContract.Events.DESCRIPTION);
        if (description != null) {
            mDescription = description;
        }
        String location = IntentUtils.getStringExtra(intent, CalendarContract.Events.EVENT_LOCATION);
        if (location != null) {
            mLocation = location;
        }
        String rrule = IntentUtils.getStringExtra(intent, CalendarContract.Events.RRULE);
        if (!TextUtils.isEmpty(rrule)) {
            mRrule = rrule;
        }
        String emails = IntentUtils.getStringExtra(intent, Intent.EXTRA_EMAIL);
        if (!TextUtils.isEmpty(emails)) {
            addAttendees(emails, null);
        }
        mImportantEventType = IntentUtils.getIntExtra(intent, "importantFlag", 0);
    }

    /**
     * Resets every field to that of a new event without a calendar.
     */
    public void clear() {
        mUri = null;
        mId = -1;
        mCalendarId = -1;
        mCalendarDisplayName = null;
        mCalendarColor = 0;
        mCalendarMaxReminders = 0;
        mCalendarAllowedReminders = null;
        mCalendarAllowedAttendeeTypes = null;
        mCalendarAllowedAvailability = null;
        mCalendarAccessLevel = CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        mAccountType = null;
        mReminderStatus = 0;

        mSyncId = null;
        mOwnerAccount = null;
        mTitle = null;
        mLocation = null;
        mDescription = null;
        mRrule = null;
        mOrganizer = null;
        mOrganizerDisplayName = null;
        // The one who creates an event organizes it and may add guests.
        mIsOrganizer = true;
        mIsOrganizerCanRespond = false;
        mOwnerAttendeeId = -1;
        mSelfAttendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
        mIsGuestsCanModify = false;
        mIsHasAttendeeData = true;

        mOriginalSyncId = null;
        mOriginalId = -1;
        mOriginalStart = 0;
        mOriginalEnd = 0;
        mIsFirstEventInSeries = false;

        mStart = 0;
        mEnd = 0;
        mDuration = null;
        mTimezone = TimeZone.getDefault().getID();
        mIsAllDay = false;
        mIsHasAlarm = false;
        mIsEnhancedRemind = false;
        mAvailability = CalendarContract.Events.AVAILABILITY_BUSY;
        mAccessLevel = CalendarContract.Events.ACCESS_DEFAULT;
        mEventStatus = CalendarContract.Events.STATUS_CONFIRMED;

        mImportantEventType = 0;
        mEventCalendar = 0;
        mImageType = null;
        mIsAddCardToDesktop = false;
        mFounderPackageName = null;
        mLatitude = NO_COORDINATE;
        mLongitude = NO_COORDINATE;

        mIsModelUpdatedWithEventCursor = false;
        mIsInitialAllDay = false;

        mReminders.clear();
        mAttendeesList.clear();
        mOptionalAttendeesList.clear();
    }

    /**
     * An event can be saved once it has a calendar.
     *
     * @return true when it has one
     */
    public boolean isValid() {
        return mCalendarId != -1;
    }

    public void setInitialAllDay(boolean isAllDay) {
        mIsInitialAllDay = isAllDay;
    }

    /**
     * Puts the default reminder of all-day or of timed events, from the settings, in place of
     * the reminders. "None" in the settings leaves no reminder.
     *
     * @param isAllDay whether the event is now all day
     * @param context a context for the settings
     */
    public void refreshModeWhenSwitchAllDay(boolean isAllDay, Context context) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        if (prefs == null) {
            return;
        }
        String key = isAllDay ? GeneralPreferences.KEY_ALLDAY_DEFAULT_REMINDER
                : GeneralPreferences.KEY_DEFAULT_REMINDER;
        int minutes = GeneralPreferences.NO_REMINDER;
        try {
            minutes = Integer.parseInt(prefs.getString(key, GeneralPreferences.NO_REMINDER_STRING));
        } catch (NumberFormatException e) {
            Log.warning("CalendarEventModel", "bad default reminder in " + key);
        }
        mReminders.clear();
        if (minutes != GeneralPreferences.NO_REMINDER) {
            mReminders.add(ReminderEntry.valueOf(minutes, CalendarContract.Reminders.METHOD_ALERT));
        }
    }

    public void addAttendee(Attendee attendee) {
        mAttendeesList.put(attendee.mEmail, attendee);
    }

    public void addOptionalAttendee(Attendee attendee) {
        mOptionalAttendeesList.put(attendee.mEmail, attendee);
    }

    /**
     * Adds the guests of an address list such as "Ann <ann@example.com>, bob@example.com".
     *
     * @param attendees the address list
     * @param validator drops the invalid addresses, may be null to keep all
     */
    public void addAttendees(String attendees, Rfc822Validator validator) {
        for (Attendee attendee : parseAttendees(attendees, validator)) {
            addAttendee(attendee);
        }
    }

    public void addOptionalAttendees(String attendees, Rfc822Validator validator) {
        for (Attendee attendee : parseAttendees(attendees, validator)) {
            addOptionalAttendee(attendee);
        }
    }

    private static ArrayList<Attendee> parseAttendees(String attendees, Rfc822Validator validator) {
        ArrayList<Attendee> result = new ArrayList<>();
        if (TextUtils.isEmpty(attendees)) {
            return result;
        }
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(attendees)) {
            String email = token.getAddress();
            if (TextUtils.isEmpty(email) || (validator != null && !validator.isValid(email))) {
                continue;
            }
            result.add(new Attendee(token.getName(), email));
        }
        return result;
    }

    public String getAttendeesString() {
        return TextUtils.join(", ", mAttendeesList.keySet());
    }

    public String getOptionalAttendeesString() {
        return TextUtils.join(", ", mOptionalAttendeesList.keySet());
    }

    /**
     * Whether the repeat rule, all-day state and zone equal the original's, and this instance
     * keeps the start and end it was opened with.
     *
     * @param originalModel the event as read from the provider
     * @return true when the timing of the series is unchanged
     */
    public boolean isSameRepeatEvent(CalendarEventModel originalModel) {
        if (originalModel == null) {
            return false;
        }
        return TextUtils.equals(mRrule, originalModel.mRrule)
                && mIsAllDay == originalModel.mIsAllDay
                && TextUtils.equals(mTimezone, originalModel.mTimezone)
                && mStart == mOriginalStart && mEnd == mOriginalEnd;
    }

    /**
     * Whether nothing that a save writes differs from the original.
     *
     * @param originalModel the event as read from the provider, null for a new event
     * @return true when unchanged
     */
    public boolean isUnchanged(CalendarEventModel originalModel) {
        if (originalModel == null) {
            return false;
        }
        // An opened instance is compared with its own times, a whole event with the original's.
        boolean isTimeUnchanged = mOriginalStart > 0
                ? mStart == mOriginalStart && mEnd == mOriginalEnd
                : mStart == originalModel.mStart && mEnd == originalModel.mEnd;
        return isTimeUnchanged
                && mCalendarId == originalModel.mCalendarId
                && mIsAllDay == originalModel.mIsAllDay
                && TextUtils.equals(mTitle, originalModel.mTitle)
                && TextUtils.equals(mDescription, originalModel.mDescription)
                && TextUtils.equals(mLocation, originalModel.mLocation)
                && TextUtils.equals(mRrule, originalModel.mRrule)
                && TextUtils.equals(mTimezone, originalModel.mTimezone)
                && mAvailability == originalModel.mAvailability
                && mAccessLevel == originalModel.mAccessLevel
                && mImportantEventType == originalModel.mImportantEventType
                && mEventCalendar == originalModel.mEventCalendar
                && TextUtils.equals(mImageType, originalModel.mImageType)
                && mIsEnhancedRemind == originalModel.mIsEnhancedRemind
                && mLatitude == originalModel.mLatitude
                && mLongitude == originalModel.mLongitude
                && mReminders.equals(originalModel.mReminders)
                && TextUtils.equals(getAttendeesString(), originalModel.getAttendeesString())
                && TextUtils.equals(getOptionalAttendeesString(),
                        originalModel.getOptionalAttendeesString());
    }

    /**
     * A guest of the event.
     */
    public static class Attendee implements Serializable {
        private static final long serialVersionUID = 1L;

        public String mName;
        public String mEmail;
        public int mStatus;

        public Attendee(String name, String email) {
            mName = name;
            mEmail = email;
            mStatus = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
        }

        public String getEmail() {
            return mEmail;
        }

        /**
         * Gets the name, or the address when there is no name.
         *
         * @return the name to show
         */
        public String getDisplayName() {
            return TextUtils.isEmpty(mName) ? mEmail : mName;
        }
    }

    /**
     * A reminder: minutes before the event and the alert method. Entries sort by minutes, then
     * by method.
     */
    public static class ReminderEntry implements Comparable<ReminderEntry>, Serializable {
        private static final long serialVersionUID = 1L;

        private final int mMinutes;
        private final int mMethod;

        private ReminderEntry(int minutes, int method) {
            mMinutes = minutes;
            mMethod = method;
        }

        public static ReminderEntry valueOf(int minutes, int method) {
            return new ReminderEntry(minutes, method);
        }

        public int getMinutes() {
            return mMinutes;
        }

        public int getMethod() {
            return mMethod;
        }

        @Override
        public int compareTo(ReminderEntry another) {
            if (mMinutes != another.mMinutes) {
                return Integer.compare(mMinutes, another.mMinutes);
            }
            return Integer.compare(mMethod, another.mMethod);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ReminderEntry)) {
                return false;
            }
            ReminderEntry other = (ReminderEntry) obj;
            return mMinutes == other.mMinutes && mMethod == other.mMethod;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mMinutes, mMethod);
        }
    }
}
