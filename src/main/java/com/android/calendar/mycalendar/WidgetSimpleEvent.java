/*
 * Holds the fields the widget needs for one event, built either from a provider Bundle or from a
 * Parcel through CREATOR. writeToParcel and createFromParcel must keep the same field order and
 * types. mIsCancel is not parcelled, so it reads false after a parcel round trip. The getters add
 * derived checks: declined attendance, empty location, zero color, an id of zero, and duration.
 */
package com.android.calendar.mycalendar;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;

import com.android.calendar.Log;

/**
 * Represent the event entity class simply, only the basic data needed by the widget.
 */

public class WidgetSimpleEvent implements Parcelable {
    private static final String TAG = "WidgetSimpleEvent";

    /**
     * A null source yields an event with all fields at their defaults rather than null.
     */
    public static final Creator<WidgetSimpleEvent> CREATOR = new Creator<WidgetSimpleEvent>() {

        @Override
        public WidgetSimpleEvent[] newArray(int size) {
            return new WidgetSimpleEvent[size];
        }

        @Override
        public WidgetSimpleEvent createFromParcel(Parcel source) {
            WidgetSimpleEvent widgetEvent = new WidgetSimpleEvent();
            if (source == null) {
                Log.error(TAG, "createFromParcel source is null");
            } else {
                widgetEvent.mId = source.readLong();
                widgetEvent.mColor = source.readInt();
                widgetEvent.mTitle = source.readString();
                widgetEvent.mLocation = source.readString();
                widgetEvent.mImageType = source.readString();
                widgetEvent.mStartMillise = source.readLong();
                widgetEvent.mEndMillise = source.readLong();
                // Booleans travel as int 1 or 0, matching writeToParcel.
                widgetEvent.isAllDay = source.readInt() == 1;
                widgetEvent.mSelfAttendeeStatus = source.readInt();
            }
            return widgetEvent;
        }
    };

    private long mId;

    private int mColor;

    private String mTitle;

    private String mLocation;

    private String mImageType;

    private long mStartMillise;

    private long mEndMillise;

    private boolean isAllDay;

    private int mSelfAttendeeStatus;

    /**
     * Set only by the Bundle constructor; never written to or read from a Parcel.
     */
    private boolean mIsCancel;

    /**
     * Keys must match what the provider puts in the Bundle; the end time uses the key endMillis
     * while the start uses startMillise. Missing keys give 0, false or null, and a null bundle
     * leaves every field at its default.
     */
    public WidgetSimpleEvent(Bundle bundle) {
        if (bundle != null) {
            mId = bundle.getLong("id");
            mColor = bundle.getInt("color");
            isAllDay = bundle.getBoolean("isAllDay");
            mTitle = bundle.getString("title");
            mLocation = bundle.getString("location");
            mImageType = bundle.getString("imageType");
            mStartMillise = bundle.getLong("startMillise");
            mEndMillise = bundle.getLong("endMillis");
            mSelfAttendeeStatus = bundle.getInt("selfAttendeeStatus");
            mIsCancel = bundle.getBoolean("isCancel");
        }
    }

    public WidgetSimpleEvent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Log.error(TAG, "writeToParcel dest is null");
        } else {
            dest.writeLong(mId);
            dest.writeInt(mColor);
            dest.writeString(mTitle);
            dest.writeString(mLocation);
            dest.writeString(mImageType);
            dest.writeLong(mStartMillise);
            dest.writeLong(mEndMillise);
            dest.writeInt(isAllDay ? 1 : 0);
            dest.writeInt(mSelfAttendeeStatus);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public boolean isDeclined() {
        // True only for the CalendarContract declined status; every other value, including the
        // default 0, returns false.
        return mSelfAttendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
    }

    public long getEndMillise() {
        return mEndMillise;
    }

    public long getStartMillise() {
        return mStartMillise;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEmptyLocation() {
        // Whitespace-only locations also count as empty.
        return mLocation == null || mLocation.trim().length() == 0;
    }

    public String getLocation() {
        return mLocation;
    }

    public boolean isColorZeor() {
        return mColor == 0;
    }

    public int getPaintColor() {
        return mColor;
    }

    public long getEndStartOffset() {
        // Duration in milliseconds; it is zero when start equals end, which isAllDayOneLine treats
        // as one line.
        return mEndMillise - mStartMillise;
    }

    public boolean isHolidayEventId() {
        return mId == 0;
    }
}
