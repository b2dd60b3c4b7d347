/*
 * Event for one Julian day that collects skipped events, adding each at most once as judged by
 * equals. Two instances are equal when their Julian days match; any other object is compared by
 * Event's equality.
 */
package com.android.calendar.day;

import com.android.calendar.Event;

import java.util.ArrayList;

public class MoreAlldayEvent extends Event {
    int mJulianDay;

    ArrayList<Event> mSkipEvents = new ArrayList<Event>();

    public void setJulianDay(int julianday) {
        mJulianDay = julianday;
    }

    public int getJulianDay() {
        return mJulianDay;
    }

    public void addSkipEvent(Event event) {
        if (!mSkipEvents.contains(event)) {
            mSkipEvents.add(event);
        }
    }

    public ArrayList<Event> getSkipEvents() {
        return mSkipEvents;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof MoreAlldayEvent) {
            if (mJulianDay == ((MoreAlldayEvent) obj).getJulianDay()) {
                return true;
            }

            return false;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
