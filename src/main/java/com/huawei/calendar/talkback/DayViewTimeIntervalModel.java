/*
 * Pairs an on-screen rectangle with the calendar event it belongs to, storing both references as
 * given and exposing them through getters.
 */
package com.huawei.calendar.talkback;

import android.graphics.Rect;

import com.android.calendar.Event;

public class DayViewTimeIntervalModel {
    private static final String TAG = "DayViewTimeIntervalModel";
    private Rect mRect;
    private Event mEvent;

    public DayViewTimeIntervalModel(Rect rect, Event event) {
        mRect = rect;
        mEvent = event;
    }

    public Rect getRect() {
        return mRect;
    }

    public Event getEvent() {
        return mEvent;
    }
}
