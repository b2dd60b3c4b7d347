package com.huawei.calendar.service;

import com.android.calendar.month.eventtype.SubEvent;

/**
 * this class is display to show how many events that received.
 *
 */
public class ViewAllEvent extends SubEvent {
    private int mSharedEventsNum;

    public ViewAllEvent(int sharedEventsNum) {
        // 12 is the event type of the view all item
        super(TYPE_VIEW_ALL);
        mSharedEventsNum = sharedEventsNum;
    }

    public int getSharedEventsNum() {
        return mSharedEventsNum;
    }

    public void setSharedEventsNum(int sharedEventsNum) {
        mSharedEventsNum = sharedEventsNum;
    }
}
